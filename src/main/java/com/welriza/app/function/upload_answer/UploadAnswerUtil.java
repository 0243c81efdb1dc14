/*
 * Uploads an answer image to object storage in two steps. First it asks the exam API for STS
 * upload data, using the answer id, file name and category id from UploadParams. That request runs
 * on an IO thread and its result is handled on the main thread. On a 200 status it builds an OSS
 * client from the returned key, secret and token and puts the local file under the returned bucket
 * and object key. UploadCallback receives percentage progress, then either the object key or a
 * single Throwable, with completion posted to the UI thread through the given Activity.
 */
package com.welriza.app.function.upload_answer;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.welriza.app.activity.App;
import com.welriza.app.bean.contest.OssResponse;
import com.welriza.app.bean.oss.StsResponse;
import com.welriza.app.network.ApiClient;
import com.welriza.app.util.LogUtil;

import java.net.HttpURLConnection;

import api.ExamApi;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UploadAnswerUtil {

    private Context context;

    private static final String TAG = "UploadAnswerUtil";
    /**
     * Shared by reference and read only when uploadAnswerImage runs, so setter calls made before
     * that call change what is sent to the STS endpoint.
     */
    private UploadParams params;

    public UploadAnswerUtil(Context context, UploadParams params) {
        this.context = context;
        this.params = params;
    }

    /**
     * 获取STS信息并上传答案图片
     *
     */
    public void uploadAnswerImage(Activity activity, String filePath, UploadCallback callback) {
        // Each call builds a new request from the current params; nothing is sent until the
        // subscribe below.
        Observable<OssResponse> stsBean = ApiClient.getApiRetrofit()
                .create(ExamApi.class)
                .getAnswerOssSts(params.getAnswerId(), params.getFileName(), params.getCategoryId());


        // The STS request runs on an IO thread and results are observed on the main thread, so
        // onError2 from this stage and the status check in onNext both run on the UI thread.
        stsBean.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<OssResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onError2(e);
                        }
                    }

                    @Override
                    public void onNext(OssResponse bean) {
                        // Success is judged by the status inside the response data, not by the
                        // HTTP layer. For example, a status of 403 becomes onError2 with "http
                        // code = 403".
                        if (bean.getData().status == HttpURLConnection.HTTP_OK) {
                            // The StsResponse carries the endpoint, bucket, object key and
                            // temporary credentials used for the upload.
                            uploadToOss(UploadAnswerUtil.this, activity, filePath, callback, bean.getData(), params);
                        } else {
                            if (callback != null) {
                                callback.onError2(new Throwable("http code = " + bean.getData().status));
                            }
                        }
                    }
                });

    }

    private static void uploadToOss(UploadAnswerUtil util, Activity activity, String filePath, UploadCallback callback, StsResponse stsBean, UploadParams params) {
        util.uploadImage(activity, filePath, callback, stsBean, params);
    }


    /**
     * The STS key, secret and token go straight into the client. Nothing here fetches new ones, so
     * the transfer depends on them staying valid until it finishes.
     */
    private void uploadImage(Activity activity, String filePath, UploadCallback callback, StsResponse stsBean, UploadParams params) {

        String endPoint = stsBean.Endpoint;
        OSSStsTokenCredentialProvider stsTokenCredentialProvider = new OSSStsTokenCredentialProvider(stsBean.AccessKeyId, stsBean.AccessKeySecret, stsBean.SecurityToken);
        // The application context is used, so the client does not hold on to the Activity.
        OSSClient ossClient = new OSSClient(App.getInstance().getApplicationContext(), endPoint, stsTokenCredentialProvider);


        // Bucket and object key come from the server response, not from UploadParams.
        PutObjectRequest putObjectRequest = new PutObjectRequest(stsBean.Bucket, stsBean.ObjectKey, filePath);
        // 设置进度回调
        putObjectRequest.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                if (callback != null) {
                    // Multiplying by 1.0 makes the division floating point. For example, 512 of
                    // 2048 bytes gives 0.25 * 100 = 25.0. This call is not posted through
                    // runOnUiThread, unlike the completion callbacks.
                    callback.onProgress2(currentSize * 1.0 / totalSize * 100);
                }
            }
        });

        // The call returns at once, and the result arrives on an SDK thread, which is why each
        // outcome below is posted through activity.runOnUiThread.
        ossClient.asyncPutObject(putObjectRequest, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                LogUtil.debug(TAG, "oss 上传图片失败");

                // A failure may carry a client exception, a service exception or both; only the
                // client one is reported when both are present.
                if (clientException != null) {
                    // 本地异常如网络异常等
                    clientException.printStackTrace();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onError2(clientException);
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
                                callback.onError2(serviceException);
                            }
                        }
                    });
                }


                // Generic failure, reported only when no specific exception was given.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The null checks make this block do nothing when a specific exception was
                        // already posted, so each failure produces exactly one onError2.
                        if (callback != null && clientException == null && serviceException == null) {
                            callback.onError2(new Throwable("oss async task failure!"));
                        }
                    }
                });
            }

            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                LogUtil.debug(TAG, "oss 上传图片成功");

                // The key is read here, outside the Runnable, so the caller receives exactly the
                // key the object was stored under.
                String objectKey = request.getObjectKey();

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSuccess(objectKey);
                        }
                    }
                });

                // Diagnostic only; it logs whether the SDK invoked onSuccess on the main thread.
                LogUtil.debug(TAG, "is UI thread ? " + (Looper.myLooper() == Looper.getMainLooper()));
            }
        });
    }


    /**
     * onSuccess and onError2 always arrive on the UI thread. onProgress2 receives a 0–100
     * percentage on whatever thread the SDK reports progress from.
     */
    public interface UploadCallback {
        void onSuccess(String objectKey);

        void onError2(Throwable throwable);

        void onProgress2(Double aDouble);
    }

    /**
     * Mutable holder of the three values sent with the STS request.
     */
    public static class UploadParams {
        private int answerId;
        private String fileName;
        private int categoryId;

        public UploadParams(int answerId, String fileName, int categoryId) {
            this.answerId = answerId;
            this.fileName = fileName;
            this.categoryId = categoryId;
        }

        public int getAnswerId() {
            return answerId;
        }

        public String getFileName() {
            return fileName;
        }

        public int getCategoryId() {
            return categoryId;
        }

        public void setAnswerId(int answerId) {
            this.answerId = answerId;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public void setCategoryId(int categoryId) {
            this.categoryId = categoryId;
        }
    }
}
