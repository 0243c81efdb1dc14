/*
 * Declares the endpoints for the quark balance: a paged, type-filtered transaction list, a deposit
 * and a withdrawal, each returning an Observable. The TYPE_ strings are interface fields, so they
 * are implicitly public static final and can be passed as the type path segment of getTransactions
 * alongside the page number and the num query.
 */
package api;

import com.welriza.app.bean.quark.DepositResponse;
import com.welriza.app.bean.quark.QuarkTransactionResponse;
import com.welriza.app.bean.quark.WithdrawResponse;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.POST;
import retrofit2.http.Query;
import rx.Observable;

public interface PaymentApi {

    /**
     * With SOURCE retention this marker is not kept at run time, so reflection cannot see it.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface SourceOnlyMarker {
    }

    String TYPE_NONE = "";
    String TYPE_CONSUMPTION = "consumption";
    String TYPE_DEPOSIT = "deposit";
    String TYPE_REFUND = "refund";
    String TYPE_WITHDRAW = "withdraw";

    /**
     * 获取夸克交易明细
     */
    @GET("v1/ZhixinCoin/get/{page}/{type}")
    Observable<QuarkTransactionResponse> getTransactions(@Path("page") int page, @Path("type") String type,
                                                         @Query("num") int num);

    /**
     * 存储夸克
     */
    @FormUrlEncoded
    @POST("v1/ZhixinCoin/deposit")
    Observable<DepositResponse> deposit(@Field("number") int number);

    /**
     * 提现夸克
     */
    @FormUrlEncoded
    @POST("v1/ZhixinCoin/withdraw")
    Observable<WithdrawResponse> withdraw(@Field("channel") String channel, @Field("number") String number,
                                          @Field("alipay_account") String alipayAccount, @Field("user-name") String name,
                                          @Field("bank") String bank, @Field("branch") String branch,
                                          @Field("card_number") String accountNumber);

}
