/*
 * Uploads a user's avatar image to object storage. An RxJava request first fetches STS data, and
 * on a 200 status its endpoint, bucket and object key are used for the put. The OSS client does
 * not take those credentials directly. Its federation provider makes a second, blocking STS call
 * whenever the SDK asks for a token. Completion reaches AvatarUploadCallback on the UI thread as
 * one onSuccess or one onError. The deprecated uploadAvatarViaApi instead sends the image and its
 * dimensions to the user API as a multipart request and only logs the outcome.
 */
package com.welriza.app.function.upload_avatar;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.welriza.app.activity.App;
import com.welriza.app.bean.edit_user.AvatarData;
import com.welriza.app.bean.oss.StsResponse;
import com.welriza.app.bean.user.UserInfo;
import com.welriza.app.network.ApiClient;
import com.welriza.app.network.CallbackErrorHandler;
import com.welriza.app.network.SimpleResultCallback;
import com.welriza.app.util.ImageUtils;
import com.welriza.app.util.LogUtil;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import api.ErrorHandler;
import api.OssStsApi;
import api.UserApi;

import retrofit2.Call;
import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UploadAvatarUtil {
    /**
     * Read only by uploadAvatarViaApi, where it is passed to ErrorHandler.
     */
    private Context context;

    /**
     * This tag string is the same one UploadAnswerUtil uses, so log lines from both classes appear
     * under one tag.
     */
    private static final String TAG = "UploadAnswerUtil";

    public UploadAvatarUtil(Context context) {
        this.context = context;
    }


    /**
     * 获取STS信息并上传头像
     */
    public void fetchStsAndUpload(Activity activity, String filePath, AvatarUploadCallback callback) {
        // getSts takes no arguments, unlike the answer flow. The server alone decides the object
        // key.
        Observable<StsResponse> bean = ApiClient.getApiRetrofit()
                .create(OssStsApi.class)
                .getSts();
        // The STS request runs on an IO thread and its result is handled on the main thread, so
        // early errors reach the callback on the UI thread.
        bean.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<StsResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }

                    @Override
                    public void onNext(StsResponse bean) {
                        // Success is judged by the status field in the body. Any other value is
                        // reported through onError.
                        if (bean.status == HttpURLConnection.HTTP_OK) {
                            // Only Endpoint, Bucket and ObjectKey from this response are used
                            // later. Credentials come from the provider's own request.
                            uploadAvatarToOss(UploadAvatarUtil.this, activity, filePath, callback, bean);
                        } else {
                            if (callback != null) {
                                callback.onError(new Throwable("http code = " + bean.status));
                            }
                        }
                    }
                });

    }


    private static void uploadAvatarToOss(UploadAvatarUtil util, Activity activity, String filePath, AvatarUploadCallback callback, StsResponse stsBean) {
        util.uploadAvatar(activity, filePath, callback, stsBean);
    }


    private void uploadAvatar(Activity activity, String filePath, AvatarUploadCallback callback, StsResponse stsBean) {

        String endPoint = stsBean.Endpoint;


        // The SDK calls getFederationToken from its own worker thread whenever it needs
        // credentials, so the blocking execute() below does not run on the UI thread.
        OSSFederationCredentialProvider credentialProvider = new OSSFederationCredentialProvider() {
            @Override
            public OSSFederationToken getFederationToken() {

                OssStsApi ossStsApi = ApiClient.getApiRetrofit().create(OssStsApi.class);
                // A Call-returning variant of the STS endpoint, so it can be executed
                // synchronously inside the provider.
                Call<StsResponse> stsCallback = ossStsApi.getStsCall();

                try {
                    Response<StsResponse> stsResponse = stsCallback.execute();
                    // Both checks must pass: an HTTP success and a body status of 200. For
                    // example, HTTP 200 with a body status of 500 falls through and returns null.
                    if (stsResponse.isSuccessful() && stsResponse.body() != null) {
                        if (stsResponse.body().status == 200) {
                            String ak = stsResponse.body().AccessKeyId;
                            String sk = stsResponse.body().AccessKeySecret;
                            String token = stsResponse.body().SecurityToken;
                            // Expiration is passed along so the SDK knows when this token stops
                            // being valid.
                            String expiration = stsResponse.body().Expiration;
                            OSSFederationToken federationToken = new OSSFederationToken(ak, sk, token, expiration);
                            return federationToken;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    LogUtil.debug("OSS: STS令牌获取失败 " + e.getMessage());
                }

                // Reached on an IOException or on any non-success response; the provider gives no
                // token in that case.
                return null;
            }
        };


        OSSClient ossClient = new OSSClient(App.getInstance().getApplicationContext(), endPoint, credentialProvider);


        // No progress callback is set here, unlike the answer upload, so callers get only the
        // final outcome.
        PutObjectRequest putObjectRequest = new PutObjectRequest(stsBean.Bucket, stsBean.ObjectKey, filePath);

        // The call returns at once, and completion arrives on an SDK thread, hence the
        // runOnUiThread wrappers below.
        ossClient.asyncPutObject(putObjectRequest, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                LogUtil.debug(TAG, "oss 上传头像失败");

                // When both exceptions are present, only the client one is reported.
                if (clientException != null) {
                    // 本地异常如网络异常等
                    clientException.printStackTrace();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onError(clientException);
                            }
                        }
                    });
                } else if (serviceException != null) {
                    // 服务异常
                    LogUtil.error("ErrorCode", serviceException.getErrorCode());
                    LogUtil.error("RequestId", serviceException.getRequestId());
                    LogUtil.error("HostId", serviceException.getHostId());
                    LogUtil.error("RawMessage", serviceException.getRawMessage());

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onError(serviceException);
                            }
                        }
                    });
                }


                // Generic failure, reported only when no specific exception was given.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The null checks make this block do nothing once a specific exception has
                        // been posted, so each failure yields exactly one onError.
                        if (callback != null && clientException == null && serviceException == null) {
                            callback.onError(new Throwable("oss async task failure!"));
                        }
                    }
                });
            }

            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                LogUtil.debug(TAG, "oss 上传头像成功");

                // No object key is passed back, unlike the answer upload; the caller learns only
                // that the put succeeded.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                });

                // Diagnostic only; it logs whether the SDK invoked onSuccess on the main thread.
                LogUtil.debug(TAG, "is UI thread ? " + (Looper.myLooper() == Looper.getMainLooper()));
            }
        });
    }


    /**
     * For the STS and OSS path, both methods are called on the UI thread: via observeOn for STS
     * errors and via runOnUiThread for upload results.
     */
    public interface AvatarUploadCallback {
        void onSuccess();

        void onError(Throwable throwable);
    }


    /**
     * Sends the image straight to the user API instead of object storage, as an image part plus a
     * JSON text part describing its size.
     */
    @Deprecated
    public void uploadAvatarViaApi(String filePath, AvatarUploadCallback callback) {
        File file = new File(filePath);

        UserApi userApi = ApiClient.getApiRetrofit().create(UserApi.class);

        AvatarData data = new AvatarData();
        // Width and height are read from the image file at index 0 and index 1, then serialized
        // with Gson into the text part.
        int[] wh = ImageUtils.getImageSize(filePath);
        data.width = wh[0];
        data.height = wh[1];
        String json = new Gson().toJson(data);

        RequestBody bodyImg = RequestBody.create(MediaType.parse("image/*"), file);
        RequestBody bodyToken = RequestBody.create(MediaType.parse("text/plain"), json);

        userApi.uploadAvatar(bodyToken, bodyImg)
                .enqueue(new CallbackErrorHandler<UserInfo>(new SimpleResultCallback<UserInfo>() {
                    @Override
                    public void onFailure(Call<UserInfo> call, Throwable t) {
                        LogUtil.debug("头像上传error" + t.getMessage());
                        new ErrorHandler().handleError(context, t);
                    }

                    @Override
                    public void onSuccess(Call<UserInfo> call, UserInfo response) {
                        // A result of 1 counts as success. Any other value is only logged as a
                        // failure.
                        if (response.getResult() == 1) {
                            LogUtil.debug("头像上传成功");
                        } else {
                            LogUtil.debug("头像上传失败");
                        }
                    }
                }));
    }
}
