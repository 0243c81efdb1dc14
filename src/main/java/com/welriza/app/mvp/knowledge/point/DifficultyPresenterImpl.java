/*
 * Sends the chosen difficulty to the server and, only once that succeeds, stores it locally and
 * tells the view. getDifficulty reads that stored value back.
 */
package com.welriza.app.mvp.knowledge.point;

import android.content.Context;

import androidx.annotation.NonNull;

import com.welriza.app.activity.App;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.network.ApiClient;
import com.welriza.app.util.PreferenceUtil;

import api.UserApi;

import rx.Subscriber;

import base.BaseResponse;

public class DifficultyPresenterImpl implements DifficultyContract.DifficultyPresenterContract {

    private final DifficultyContract.DifficultyView view;
    private Context context;

    public DifficultyPresenterImpl(Context context, @NonNull DifficultyContract.DifficultyView view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void start() {

    }

    @Override
    public void setDifficulty(final int difficulty) {
        // The request is bound to the view's lifecycle, so its callbacks stop once the view ends.
        ApiClient.getApiRetrofit().create(UserApi.class)
                .updateDifficulty(difficulty)
                .compose(view.bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the stored difficulty is left unchanged and only a toast is
                        // shown.
                        e.printStackTrace();
                        App.getInstance().showToast("难度设置失败，请重试");
                    }

                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        PreferenceUtil.putInt2(context, "diffcult", difficulty);
                        // Only 1 gets the advanced message; 0 or any other value gets the basic
                        // one.
                        App.getInstance().showToast(difficulty == 1 ? "已选择进阶难度" : "已选择初阶难度");
                        view.onDifficultySelected(difficulty);
                    }
                });
    }

    @Override
    public int getDifficulty() {
        // Returns 1 when nothing has been saved yet, under the same "diffcult" key that
        // setDifficulty writes.
        return PreferenceUtil.getInt(context, "diffcult", 1);
    }
}
