/*
 * Declares the Retrofit sign-in and account-binding endpoints, each returning an Observable of the
 * server's response. The v1 endpoints post form fields, while accessV3 and quickLoginV3 send one
 * object as the request body, serialized by whichever converter the Retrofit instance was built
 * with. The QQ and WeChat logins both return a QQLoginResponse, and bindAccount ties a mobile
 * number and code to an account through its unionid.
 */
package api;

import com.welriza.app.bean.auth.CheckUserResponse;
import com.welriza.app.bean.login.QQLoginResponse;
import com.welriza.app.bean.user.QuickLoginResponse;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

public interface LoginApi {

    /**
     * bind new qq or wx user
     */
    @POST("v1/Auth/bind")
    @FormUrlEncoded
    Observable<QuickLoginResponse> bindAccount(@Field("mobile") String mobile,
                                               @Field("mobile_code") String mobileCode,
                                               @Field("unionid") String unionid,
                                               @Field("code") String code,
                                               @Field("role") String role,
                                               @Field("nickname") String nickname,
                                               @Field("auth_nickname") String authNickname,
                                               @Field("type") String type);

    /**
     * 登录
     */
    @POST("v1/Auth/access")
    @FormUrlEncoded
    Observable<QuickLoginResponse> login(@Field("mobile") String mobile, @Field("password") String password);

    /**
     * 登录
     */
    @POST("v3/auth/access")
    Observable<QuickLoginResponse> accessV3(@Body Object body);

    /**
     * qq login
     */
    @POST("v1/Auth/qqLoginForApp")
    @FormUrlEncoded
    Observable<QQLoginResponse> qqLogin(@Field("unionid") String unionid,
                                        @Field("nickname") String nickName);

    /**
     * 快捷登录
     */
    @POST("v1/Auth/quickLogin")
    @FormUrlEncoded
    Observable<QuickLoginResponse> quickLogin(@Field("mobile") String mobile,
                                              @Field("pic_code") String picCode,
                                              @Field("mobile_code") String mobileCode);


    /**
     * 快捷登录
     */
    @POST("v3/passport/quickLogin")
    Observable<QuickLoginResponse> quickLoginV3(@Body Object jsonObject);


    /**
     * 微信登录
     */
    @POST("v1/Auth/wxLoginForApp")
    @FormUrlEncoded
    Observable<QQLoginResponse> wxLogin(@Field("code") String code);

    @POST("v1/Auth/checkUser")
    @FormUrlEncoded
    Observable<CheckUserResponse> checkUser(@Field("mobile") String mobile,
                                            @Field("mobile_code") String mobileCode);
}
