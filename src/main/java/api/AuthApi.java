package api;

import com.welriza.app.bean.user.LoginResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

import base.BaseResponse;

import rx.Observable;

/**
 * 登录认证
 */
public interface AuthApi {

    /**
     * 密码登录
     *
     * @param moble   手机号
     * @param passord 密码
     */
    @FormUrlEncoded
    @POST("v1/Login/login")
    @Deprecated
    Observable<LoginResponse> loginByPassword(@Field("mobile")String moble,
                                    @Field("password")String passord);
    
    /**
     * 注册
     * @param mobile 手机号
     * @param vertifyCode 验证码
     * @param password 密码
     * @param nickName 昵称
     * @param role 角色
     */
    @FormUrlEncoded
    @POST("v1/Register/register")
    Observable<BaseResponse> register(@Field("mobile") String mobile,
                                      @Field("mobile_code") String vertifyCode,
                                      @Field("password") String password,
                                      @Field("nick_name") String nickName,
                                      @Field("role") String role);
    
    /**
     * 校验手机号
     * @param mobile 手机号
     * @param action 行为
     */
    @FormUrlEncoded
    @POST("v1/Register/verify")
    Observable<BaseResponse> verifyMobile(@Field("mobile") String mobile,@Field("action") String action);
    
    /**
     * 重置密码
     * @param mobile 手机号
     * @param vertifyCode 验证码
     * @param password 密码
     */
    @FormUrlEncoded
    @POST("v1/Register/resetPassword")
    Observable<BaseResponse> resetPassword(@Field("mobile") String mobile,
                                      @Field("mobile_code") String vertifyCode,
                                      @Field("password") String password);

    /**
     * 退出登录
     */
    @GET("v1/Logout/logout")
    Observable<String> logout();


}
