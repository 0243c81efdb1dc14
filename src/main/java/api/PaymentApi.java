package api;

import com.welriza.app.bean.quark.DepositResponse;
import com.welriza.app.bean.quark.QuarkTransactionResponse;
import com.welriza.app.bean.quark.WithdrawResponse;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import http.FieldParam;
import http.FormRequest;
import http.GetRequest;
import http.PathParam;
import http.PostRequest;
import http.QueryParam;
import rx.Observable;

/**
 * Declares the payment endpoints; each method returns a cold Observable, so no request is sent
 * until it is subscribed.
 */
public interface PaymentApi {

    /**
     * Marker with SOURCE retention, discarded at compile time, so nothing can read it at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface SourceOnlyMarker {
    }

    /**
     * Empty type string; placed in the {type} path segment it leaves that segment blank.
     */
    String TYPE_NONE = "";
    /**
     * The TYPE_ constants are the values getTransactions accepts for its {type} path segment.
     */
    String TYPE_CONSUMPTION = "consumption";
    String TYPE_DEPOSIT = "deposit";
    String TYPE_REFUND = "refund";
    String TYPE_WITHDRAW = "withdraw";

    /**
     * 获取夸克交易明细
     */
    @GetRequest("v1/ZhixinCoin/get/{page}/{type}")
    Observable<QuarkTransactionResponse> getTransactions(@PathParam("page") int page, @PathParam("type") String type,
                                                         @QueryParam("num") int num);

    /**
     * 存储夸克
     */
    @FormRequest
    @PostRequest("v1/ZhixinCoin/deposit")
    Observable<DepositResponse> deposit(@FieldParam("number") int number);

    /**
     * 提现夸克
     */
    @FormRequest
    @PostRequest("v1/ZhixinCoin/withdraw")
    Observable<WithdrawResponse> withdraw(@FieldParam("channel") String channel, @FieldParam("number") String number,
                                          @FieldParam("alipay_account") String alipayAccount, @FieldParam("user-name") String name,
                                          @FieldParam("bank") String bank, @FieldParam("branch") String branch,
                                          @FieldParam("card_number") String accountNumber);

}
