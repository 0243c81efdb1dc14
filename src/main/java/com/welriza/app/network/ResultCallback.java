package com.welriza.app.network;

import retrofit2.Call;

/**
 * 这是支持Retrofit的网络请求结果回调函数。由泛型指定返回结果的类型，避免了代码中对返回结果进行强制类型转换。
 */

public interface ResultCallback<T> {
    /**
     * 请求成功时回调
     */
    void onSuccess(Call<T> call, T response);

    /**
     * 请求失败后回调
     */
    void onError(Call<T> call, int code);

    /**
     * 出现异常时回调，如网络错误，解析异常等
     */
    void onFailure(Call<T> call, Throwable t);
}
