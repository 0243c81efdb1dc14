/*
 * Retrofit call that pages through the user's VIP cards, filtered by vip_type.
 */
package api;

import com.welriza.app.bean.vip_card.VipCardBean;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface VipCardApi {
    /**
     * All three values are ints, so each one is always in the query.
     */
    @GET("v3/vipcard/myVipCards")
    Observable<VipCardBean> getMyVipCards(@Query("page") int page,
                                          @Query("page_size") int pageSize,
                                          @Query("vip_type") int vipType);
}
