/*
 * Declares Retrofit endpoints for pricing a cart before items are added, reading group-share and
 * non-group info by id, and fetching offline class details. Each method returns an RxJava
 * Observable that sends its request only when subscribed. calCartPrice sends its whole params
 * object as the request body through the Retrofit instance's converter. getNotGroupInfo and
 * getOfflineClassInfo send their product id under the query name class_id.
 */
package api;

import com.welriza.app.bean.cart.ldl.CalCartPriceParams;
import com.welriza.app.bean.cart.ldl.CalCartPriceResponse;
import com.welriza.app.bean.ldl.GroupShareInfoResponse;
import com.welriza.app.bean.offline.GroupInfoResponse;
import com.welriza.app.bean.offline.OfflineClassInfoResponse;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Retrofit's create method builds the implementation, and each relative path here resolves against
 * the base URL of the Retrofit instance that creates it.
 */
public interface CartGroupApi {


    /**
     * 加入购物车之前计算价格
     */
    @POST("v1/cart/calCartPrice")
    Observable<CalCartPriceResponse> calCartPrice(@Body CalCartPriceParams params);

    /**
     * 获取分享者信息
     *
     * @param groupId
     */
    @GET("v1/marketing/getGroupInfoByGroupId")
    Observable<GroupShareInfoResponse> getGroupShareInfoById(@Query("group_id") String groupId);

    /**
     * @param productId
     * @param goodsType
     */
    @GET("v1/marketing/getNotGroupByGroupId")
    Observable<GroupInfoResponse> getNotGroupInfo(@Query("class_id") String productId, @Query("goods_type") int goodsType);


    /*
    * 获取的是线下课的
    * v1/offline/getByClassId
    * */
    @GET("v1/offline/getByClassId")
    Observable<OfflineClassInfoResponse> getOfflineClassInfo(@Query("class_id") String productId);
}
