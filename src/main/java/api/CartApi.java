/*
 * Retrofit declarations for the shopping cart endpoints: reading the cart, its item count, a price
 * calculation, a switch value, adding goods and deleting them. Each call returns an RxJava
 * Observable that sends its request only once it is subscribed to, so a caller that never
 * subscribes sends nothing.
 */
package api;

import com.welriza.app.bean.cart.CalCartPriceResponse;
import com.welriza.app.bean.cart.CartCountResponse;
import com.welriza.app.bean.cart.CartResponse;
import com.welriza.app.bean.cart.CartSwitchResponse;

import base.BaseResponse;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface CartApi {

    @GET("v1/Cart/Get")
    Observable<CartResponse> getCart();

    /**
     * Same read as getCart but with a goods_type query filter; the int is always sent, so this
     * method has no unfiltered form.
     */
    @GET("v1/cart/get")
    Observable<CartResponse> getCartByType(@Query("goods_type") int goodsType);

    @GET("v1/Cart/getCartCount")
    Observable<CartCountResponse> getCartCount();

    @GET("v1/Cart/calCartPrice")
    Observable<CalCartPriceResponse> calCartPrice(@Query("goods_info") String goodsInfos);

    @GET("v1/Cart/getSwitch")
    Observable<CartSwitchResponse> getCartSwitch();

    /**
     * All four values go as form fields; a null goodsIds or subclass string is left out of the
     * body, while the two ints are always sent.
     */
    @FormUrlEncoded
    @POST("v1/Cart/Add")
    Observable<BaseResponse> addToCart(@Field("goodsIds") String goodsIds,
                                       @Field("is_push_live") int isPushLive,
                                       @Field("created_way") int orderType,
                                       @Field("from_subclass_id") String subclass);

    @FormUrlEncoded
    @POST("v1/cart/add")
    Observable<BaseResponse> addCartGoods(@Field("goodsIds") String goodsIds);

    @POST("v1/cart/add")
    Observable<BaseResponse> addCartFromBody(@Body Object cartBody);

    @FormUrlEncoded
    @POST("v1/Cart/Del")
    Observable<BaseResponse> deleteCartGoods(@Field("goodsIds") String goodsIds);

}
