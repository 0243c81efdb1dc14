/*
 * Covers the wallet and live-room gifts: wallet history, paying, cancelling an order by order_no,
 * a property list, and gift listing, sending, ranking and switches. Two pay methods share
 * v1/Protonpay/pay: payProton sends number as an int and parses a ProtonChargeResponse, while
 * payProtonWithOpenId sends number as a String plus open_id and parses a BaseResponse. The two
 * getSwitch methods share a path too: the global one sends no room_id, and since Retrofit skips
 * null query values, calling getGiftSwitch with null sends the same request.
 */
package api;

import com.welriza.app.bean.charge.ProtonChargeResponse;
import com.welriza.app.bean.live.GiftOpenResponse;
import com.welriza.app.bean.live.GiftRankingResponse;
import com.welriza.app.bean.live.GiftResponse;
import com.welriza.app.bean.live.GiftStaticResponse;
import com.welriza.app.bean.proton.HistoryResponse;
import com.welriza.app.bean.proton.MyPropertyBean;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import base.BaseResponse;

import rx.Observable;

/**
 * b钱包和礼物的接口
 */

public interface WalletGiftApi {

    /**
     * 获取b钱包的历史记录
     * @param page
     * @param pageSize
     */
    @GET("v1/Protonpay/history")
    Observable<HistoryResponse> getProtonHistory(@Query("page") String page, @Query("page_size") String pageSize);



    /**
     * 支付
     * @param number
     * @param version
     * @param channelId
     */
    @FormUrlEncoded
    @POST("v1/Protonpay/pay")
    Observable<ProtonChargeResponse> payProton(@Field("number") int number,
                                               @Field("version") String version,
                                               @Field("channel") String channelId);

    /**
     * 取消支付订单
     * @param orderNum
     */
    @FormUrlEncoded
    @POST("v1/Protonpay/cancel")
    Observable<BaseResponse> cancelProtonPay(@Field("order_no") String orderNum);

    /**
     * getMyProperty uses a v3 path while the other methods here use v1; all paths are relative, so
     * they share one base URL. Like getProtonHistory it takes page and page_size as strings that
     * go out unchanged, so "1" and "20" produce ?page=1&page_size=20, and null for either drops
     * that parameter.
     */
    @GET("v3/userProperty/myProperty")
    Observable<MyPropertyBean> getMyProperty(@Query("page") String page, @Query("page_size") String pageSize);

    /**
     * 带 open_id 的支付
     * @param number
     * @param version
     * @param channelId
     * @param openId
     */
    @FormUrlEncoded
    @POST("v1/Protonpay/pay")
    Observable<BaseResponse> payProtonWithOpenId(@Field("number") String number,
                                               @Field("version") String version,
                                               @Field("channel") String channelId,
                                               @Field("open_id") String openId);

    /**
     * 获取直播间的礼物
     */
    @GET("v1/Liveroomgift/gifts")
    Observable<GiftResponse> getGifts();

    /**
     *  查询房间礼物信息
     * @param roomId
     */

    @GET("v1/Liveroomgift/roomGift")
    Observable<GiftStaticResponse> getRoomGift(@Query("room_id") String roomId);
    /**
     * 发送礼物
     * @param roomId
     * @param code
     * @param number
     */
    @FormUrlEncoded
    @POST("v1/Liveroomgift/send")
    Observable<BaseResponse> sendGift(@Field("room_id") String roomId,
                                      @Field("code") String code,
                                      @Field("num") String number);

    /**
     * 房间礼物排行
     * @param roomId
     */
    @GET("v1/Liveroomgift/roomRanking")
    Observable<GiftRankingResponse> getRoomGiftRanking(@Query("room_id") String roomId);

    /**
     * 全局开关，不传 room_id
     */
    @GET("v1/Liveroomgift/getSwitch")
    Observable<GiftOpenResponse> getGiftSwitchGlobal();

    /**
     * 房间礼物开关
     * @param room_id
     */
    @GET("v1/Liveroomgift/getSwitch")
    Observable<GiftOpenResponse> getGiftSwitch(@Query("room_id") String room_id);


}
