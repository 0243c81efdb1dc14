/*
 * Retrofit declarations for orders and payment: creating orders, paying for them, listing and
 * querying them, refunds, express numbers and an offline order cache. Several endpoints appear
 * more than once with different parameters or response classes, so the method a caller picks
 * decides how the reply is parsed. Most methods return an RxJava Observable that sends its request
 * on subscribe; chargeWithCallback returns a plain Call instead.
 */
package api;

import com.welriza.app.bean.charge.ChargeResponse;
import com.welriza.app.bean.offline.OfflineOrderResponse;
import com.welriza.app.bean.order.OrderCancelResponse;
import com.welriza.app.bean.order.OrderCreateResponse;
import com.welriza.app.bean.order.OrderDetailResponse;
import com.welriza.app.bean.order.OrderListResponse;
import com.welriza.app.bean.order.OrderListResponse2;
import com.welriza.app.bean.order.OrderListResponse3;
import com.welriza.app.bean.order.OrderRefundAmountResponse;
import com.welriza.app.bean.order.OrderRefundResponse;

import base.BaseResponse;
import base.BaseResponse2;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface ChargeApi {


    /**
     * Uses a lowercase "charge" path with a state filter; getPagedOrdersV2 goes to a different
     * path, getPagedOrders, with the same three query names.
     */
    @GET("v1/charge/pagedOrders")
    Observable<OrderListResponse3> getPagedOrders(@Query("page") int page,
                                                  @Query("page_size") int pageSize,
                                                  @Query("state") int state);

    /**
     * Same endpoint as queryOrderDetailV2 apart from the case of the path, parsed into
     * OrderDetailResponse rather than OrderListResponse2.
     */
    @GET("v1/charge/queryOrderNew")
    Observable<OrderDetailResponse> queryOrderDetail(@Query("order_no") String order_no);

    // 通过bean创建离线缓存
    @POST("v1/charge/cacheOfflineOrder")
    Observable<BaseResponse2> cacheOfflineOrder(@Body OfflineOrderResponse.DataBean bean);

    @GET("v1/charge/getCacheOfflineOrder")
    Observable<OfflineOrderResponse> getCacheOfflineOrder(@Query("class_id") String class_id);

    @GET("v1/Charge/getRefundAmount")
    Observable<OrderRefundAmountResponse> getRefundAmount(@Query("order_no") String order_no);

    /**
     * Sends any object as a converter-serialized body and parses the reply into the order response
     * class from the ldl package, not the one imported above.
     */
    @POST("v1/charge/create")
    Observable<com.welriza.app.bean.ldl.order.OrderCreateResponse> createLdlOrder(@Body Object orderBody);

    /**
     * createOrder and createOrderWithPrice post to the same path; the second only adds a price
     * field, passed as a string.
     */
    @FormUrlEncoded
    @POST("v1/Charge/create")
    Observable<OrderCreateResponse> createOrder(@Field("products_info") String productsInfos);

    @FormUrlEncoded
    @POST("v1/Charge/create")
    Observable<OrderCreateResponse> createOrderWithPrice(@Field("products_info") String productsInfos, @Field("price") String price);

    /**
     * from_source and coupon_id are ints and so are always in the form; a caller with no coupon
     * still has to pass some value.
     */
    @FormUrlEncoded
    @POST("v1/Charge/CreateShoppingCartOrder")
    Observable<OrderCreateResponse> createShoppingCartOrder(@Field("products_info") String products_info,
                                                            @Field("from_source") int from_source,
                                                            @Field("coupon_id") int couponId);

    /**
     * goods_type and all are strings, so passing null drops that field from the form rather than
     * sending an empty value.
     */
    @FormUrlEncoded
    @POST("v1/Charge/getOrdersPaged")
    Observable<OrderListResponse> getOrdersPaged(@Field("page") int page,
                                                 @Field("page_size") int pageSize,
                                                 @Field("goods_type") String goodsType,
                                                 @Field("all") String all);

    /**
     * quark travels alongside channel and order_no; any null string is omitted from the form.
     */
    @FormUrlEncoded
    @POST("v1/Charge/charge")
    Observable<ChargeResponse> charge(@Field("channel") String channel,
                                      @Field("order_no") String order_no,
                                      @Field("quark") String quark);

    @FormUrlEncoded
    @POST("v1/Charge/cancel")
    Observable<OrderCancelResponse> cancelOrder(@Field("order_no") String orderNo);

    /**
     * Same request as charge, but as a Call: nothing is sent until the caller runs execute or
     * enqueue, and one Call object can be run only once.
     */
    @FormUrlEncoded
    @POST("v1/Charge/charge")
    Call<ChargeResponse> chargeWithCallback(@Field("channel") String channel,
                                            @Field("order_no") String orderNo,
                                            @Field("quark") String quark);

    @FormUrlEncoded
    @POST("v1/Charge/saveExpressNo")
    Observable<BaseResponse> saveExpressNo(@Field("order_no") String order_no,
                                           @Field("express_no") String express_no);

    @FormUrlEncoded
    @POST("v1/Charge/refund")
    Observable<OrderRefundResponse> refundOrder(@Field("order_no") String order_no);

    /**
     * check_charged is an int flag sent on every call; queryOrder hits this same path but parses
     * into OrderListResponse.
     */
    @GET("v1/Charge/queryOrder")
    Observable<OrderListResponse2> queryOrderCharged(@Query("order_no") String order_no, @Query("check_charged") int isCheck);

    @GET("v1/Charge/getPagedOrders")
    Observable<OrderListResponse2> getPagedOrdersV2(@Query("page") int page,
                                                    @Query("page_size") int pageSize,
                                                    @Query("state") int state);

    @GET("v1/Charge/queryOrderNew")
    Observable<OrderListResponse2> queryOrderDetailV2(@Query("order_no") String order_no);

    /**
     * Kept for callers that still parse into OrderListResponse; queryOrderCharged is the same
     * request with an OrderListResponse2 reply.
     */
    @Deprecated
    @GET("v1/Charge/queryOrder")
    Observable<OrderListResponse> queryOrder(@Query("order_no") String order_no, @Query("check_charged") int isCheck);

}
