/*
 * Retrofit calls for the user account: profile reads and saves, mobile number changes and SMS
 * codes, role, subject and difficulty choices, sharing, sign-in, feedback, avatar upload and a
 * captcha image. Most return Observables; createFeedback and uploadAvatar return Calls that send
 * nothing until executed or enqueued. Form posts drop null string fields, while int fields are
 * always sent.
 */
package api;

import com.welriza.app.bean.class_label.ClassLabelsResponse;
import com.welriza.app.bean.user.AchievementResponse;
import com.welriza.app.bean.user.SigninResponse;
import com.welriza.app.bean.user.UserInfo;
import com.welriza.app.bean.user.UserInfoLapi;
import com.welriza.app.bean.user.UserShareInfoResponse;

import base.BaseResponse;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

import rx.Observable;

public interface UserApi {

    @GET("v1/User/getInfo")
    Observable<UserInfo> getUserInfo();

    @GET("v1/Labels/getAllResourceLabel")
    Observable<ClassLabelsResponse> getAllResourceLabels();

    /**
     * The Java name mobile_action maps to the form field "action"; the password travels in the
     * same form body.
     */
    @FormUrlEncoded
    @POST("v1/User/modifyUserMobile")
    Observable<BaseResponse> modifyUserMobile(@Field("action") String mobile_action,
                                              @Field("mobile") String mobile,
                                              @Field("mobile_code") String mobile_code,
                                              @Field("password") String password);

    @FormUrlEncoded
    @POST("v1/User/useGuide")
    Observable<BaseResponse> useGuide(@Field("subject_guide") int subject_guide);

    @GET("v1/user/getMySms")
    Observable<BaseResponse> getMySms();

    @FormUrlEncoded
    @POST("v1/user/authCurMobile")
    Observable<BaseResponse> authCurrentMobile(@Field("mobile_code") String mobile_code);

    /**
     * Seven query values; any null string is absent from the URL, so the aliafs values are simply
     * left out when a caller passes null.
     */
    @GET("v1/Sms/get")
    Observable<BaseResponse> getSmsCode(@Query("mobile") String mobile,
                                        @Query("scene") String scene,
                                        @Query("need_check") String need_check,
                                        @Query("aliafs_token") String aliafs_token,
                                        @Query("aliafs_sessionid") String aliafs_sessionid,
                                        @Query("aliafs_sig") String aliafs_sig,
                                        @Query("aliafs_scene") String aliafs_scene);

    /**
     * Saves every profile field in one post and parses the reply as UserInfo; gender is an int and
     * is always sent, so a caller changing one field still passes all ten values.
     */
    @FormUrlEncoded
    @POST("v1/User/saveInfo")
    Observable<UserInfo> saveUserInfo(@Field("real_name") String real_name,
                                      @Field("nickname") String nickname,
                                      @Field("signature") String signature,
                                      @Field("gender") int gender,
                                      @Field("birthdate") String birthdate,
                                      @Field("graduation_year") String graduation_year,
                                      @Field("province") String province,
                                      @Field("school") String school,
                                      @Field("target_university") String target_university,
                                      @Field("grade") String grade);

    /**
     * The state is sent as an int form field on every call.
     */
    @FormUrlEncoded
    @POST("v1/User/setState")
    Observable<BaseResponse> setUserState(@Field("state") int state);

    @GET("v1/User/shareSelfInfo")
    Observable<AchievementResponse> shareSelfInfo();

    // The part name carries a filename so the image part is sent as a file upload
    @Deprecated
    @Multipart
    @POST("v1/User/uploadAvatar")
    Call<UserInfo> uploadAvatar(@Part("avatar_data") RequestBody app_name,
                                @Part("file\"; filename=\"avatar.png\" ") RequestBody image);


    /**
     * Returns a Call; all five fields are strings, and any null one is dropped from the form.
     */
    @FormUrlEncoded
    @POST("v1/Feedback/create")
    Call<BaseResponse> createFeedback(@Field("desc") String desc,
                                      @Field("desc_type") String desc_type,
                                      @Field("app_version") String app_version,
                                      @Field("device") String device,
                                      @Field("client_type") String client_type);

    @GET("v1/User/shareInfo")
    Observable<UserShareInfoResponse> getShareInfo(@Query("user_id") String userId);

    /**
     * Streaming keeps the body out of memory until it is read: the subscriber gets the open
     * ResponseBody and must read and close it.
     */
    @Deprecated
    @Streaming
    @GET("v1/Sms/getCaptcha")
    Observable<ResponseBody> getSmsCaptcha();

    @FormUrlEncoded
    @POST("v1/User/chooseRole")
    Observable<BaseResponse> chooseRole(@Field("role") String role);

    /**
     * The id, the mobile number and its code are sent together in one form.
     */
    @FormUrlEncoded
    @POST("v1/User/removeBind")
    Observable<BaseResponse> removeBind(@Field("id") String id,
                                        @Field("mobile") String mobile,
                                        @Field("mobile_code") String mobileCode);

    @GET("v1/Task/signin")
    Observable<SigninResponse> signin();

    /**
     * Versioned v3 path that takes a product_name query and parses into UserInfoLapi rather than
     * UserInfo.
     */
    @GET("v3/user/getInfo")
    Observable<UserInfoLapi> getUserInfoV3(@Query("product_name") String productName);

    @FormUrlEncoded
    @POST("v1/User/switchSubject")
    Observable<BaseResponse> switchSubject(@Field("subject") String subject);

    @FormUrlEncoded
    @POST("v1/User/updateDifficulty")
    Observable<BaseResponse> updateDifficulty(@Field("difficulty") int difficulty);
}
