package api;

import com.welriza.app.bean.auth.CheckUserResponse;
import com.welriza.app.bean.login.QQLoginResponse;
import com.welriza.app.bean.user.QuickLoginResponse;

import http.BodyParam;
import http.FieldParam;
import http.FormRequest;
import http.PostRequest;
import rx.Observable;

/**
 * Declares the login endpoints. The v1 calls post form fields, and the v3 calls post a JSON body
 * object.
 */
public interface LoginApi {

    /**
     * bind new qq or wx user
     */
    @PostRequest("v1/Auth/bind")
    @FormRequest
    Observable<QuickLoginResponse> bindAccount(@FieldParam("mobile") String mobile,
                                               @FieldParam("mobile_code") String mobileCode,
                                               @FieldParam("unionid") String unionid,
                                               @FieldParam("code") String code,
                                               @FieldParam("role") String role,
                                               @FieldParam("nickname") String nickname,
                                               @FieldParam("auth_nickname") String authNickname,
                                               @FieldParam("type") String type);

    /**
     * 登录
     */
    @PostRequest("v1/Auth/access")
    @FormRequest
    Observable<QuickLoginResponse> login(@FieldParam("mobile") String mobile, @FieldParam("password") String password);

    /**
     * 登录
     */
    @PostRequest("v3/auth/access")
    Observable<QuickLoginResponse> accessV3(@BodyParam Object body);

    /**
     * qq login
     */
    @PostRequest("v1/Auth/qqLoginForApp")
    @FormRequest
    Observable<QQLoginResponse> qqLogin(@FieldParam("unionid") String unionid,
                                        @FieldParam("nickname") String nickName);

    /**
     * 快捷登录
     */
    @PostRequest("v1/Auth/quickLogin")
    @FormRequest
    Observable<QuickLoginResponse> quickLogin(@FieldParam("mobile") String mobile,
                                              @FieldParam("pic_code") String picCode,
                                              @FieldParam("mobile_code") String mobileCode);


    /**
     * 快捷登录
     */
    @PostRequest("v3/passport/quickLogin")
    Observable<QuickLoginResponse> quickLoginV3(@BodyParam Object jsonObject);


    /**
     * 微信登录
     */
    @PostRequest("v1/Auth/wxLoginForApp")
    @FormRequest
    Observable<QQLoginResponse> wxLogin(@FieldParam("code") String code);

    /**
     * Checks the mobile number together with its SMS code, with no password sent.
     */
    @PostRequest("v1/Auth/checkUser")
    @FormRequest
    Observable<CheckUserResponse> checkUser(@FieldParam("mobile") String mobile,
                                            @FieldParam("mobile_code") String mobileCode);
}
