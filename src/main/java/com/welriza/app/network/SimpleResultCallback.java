/*
 * Each of the three callbacks does nothing by default, so a CallbackErrorHandler wrapping a
 * subclass drops any event the subclass does not override.
 */
package com.welriza.app.network;

import retrofit2.Call;

/**
 * 实现类只需要实现自己关心的回调方法即可，不必实现ResultCallback的三个方法，简化重复代码。
 */

public abstract class SimpleResultCallback<T> implements ResultCallback<T> {
    @Override
    public void onSuccess(Call<T> call, T response) {
    }

    @Override
    public void onError(Call<T> call, int code) {
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
    }
}
