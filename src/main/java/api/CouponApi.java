/*
 * Retrofit calls for coupons: listing the user's coupons, applying one, and finding coupons that
 * fit a set of item codes, each as an Observable.
 */
package api;

import com.welriza.app.bean.coupon.CouponHistoryResponse;
import com.welriza.app.bean.coupon.CouponListResponse;

import base.BaseResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface CouponApi {

    @GET("v1/Coupon/getUserCoupons")
    Observable<CouponHistoryResponse> getUserCoupons();

    /**
     * The encrypted int is sent on every call alongside the codes; useCoupon and getCouponForItems
     * pass the same pair.
     */
    @FormUrlEncoded
    @POST("v1/Coupon/useCoupon")
    Observable<BaseResponse> useCoupon(@Field("code") String codes,
                                       @Field("id") String couponId,
                                       @Field("encrypted") int encrypted);

    @GET("v1/Coupon/getCouponForItems")
    Observable<CouponListResponse> getCouponForItems(@Query("code") String codes,
                                                     @Query("encrypted") int encrypted);
}
