/*
 * Adapts a Retrofit Callback to the three-way ResultCallback: transport failures go to onFailure,
 * unsuccessful or bodiless replies to onError with the HTTP status, and usable bodies to
 * onSuccess. A BaseResponse body with result -1 and message NotLogin becomes onFailure with a
 * LoginTimeoutException.
 */
package com.welriza.app.network;

import android.util.Log;

import base.BaseResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 提供友好的网络错误处理方法，免除写空指针异常等
 */
public class CallbackErrorHandler<T> implements Callback<T> {
    private ResultCallback<T> callback;

    public CallbackErrorHandler(ResultCallback<T> callback){
        this.callback = callback;
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        t.printStackTrace();
        if (t.getMessage() != null){
            Log.e("RetrofitCallBack", t.getMessage());
        }
        callback.onFailure(call, t);
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // Example: a 204 reply has a null body and goes to onError(call, 204); a 500 reply goes to
        // onError(call, 500).
        if (response.isSuccessful() && response.errorBody() == null && response.body() != null) {
            if(response.body() instanceof BaseResponse){
                BaseResponse baseResponse = (BaseResponse) response.body();
                if(baseResponse.getResult() == -1 && "NotLogin".equals(baseResponse.getMsg())){
                    callback.onFailure(call, new LoginTimeoutException("登录过期，需重新登录"));
                }else{
                    callback.onSuccess(call, response.body());
                }
            }else {
                callback.onSuccess(call, response.body());
            }
        } else {
            callback.onError(call, response.code());
        }
    }
}
