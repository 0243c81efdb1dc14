/*
 * Fetches, through the DataDownloadApi Retrofit service, the item list for a book and the download
 * address of one item, and publishes the results to the UI through two LiveData holders. Both
 * requests use the schedulers from RxSchedulers and deliver their results in onNext. Observers of
 * getDataList and getDownloadUrlBundle receive a value only when a response is non-null, and
 * onError does nothing beyond the ZXSubscriber handling.
 */
package com.welriza.app.activity.more.download;

import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.welriza.app.activity.App;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.bean.data_download.DataDownloadUrlResponse;
import com.welriza.app.bean.data_download.DataListResponse;
import com.welriza.app.network.ApiClient;

import api.DataDownloadApi;

public class DataDownloadModel extends AndroidViewModel {

    /**
     * Set only when the list request returns code 1. Any other code shows the server message as a
     * toast and keeps the previous value.
     */
    private MutableLiveData<DataListResponse> dataList = new MutableLiveData<>();

    /**
     * Each request that gets a non-null response posts a new Bundle with the id, fileName,
     * needProton and url keys.
     */
    private MutableLiveData<Bundle> downloadUrlBundle = new MutableLiveData<>();

    public DataDownloadModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<DataListResponse> getDataList() {
        return dataList;
    }

    /**
     * ftpPath is sent as the request argument and also stored under fileName. When the code is not
     * 1, url holds the literal text "proton not enough" instead of an address, so observers must
     * check it before using it as a link.
     */
    public void requestDownloadUrl(int bookId, int needProton, String ftpPath) {
        final Bundle bundle = new Bundle();
        bundle.putInt("id", bookId);
        bundle.putString("fileName", ftpPath);
        bundle.putInt("needProton", needProton);
        ApiClient.getApiRetrofit().create(DataDownloadApi.class).getDownloadUrl(ftpPath)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<DataDownloadUrlResponse>() {
                    @Override
                    public void onNext(DataDownloadUrlResponse response) {
                        super.onNext(response);
                        // A null response posts nothing, so observers get neither a value nor an
                        // error for that request.
                        if (response != null) {
                            if (response.getCode() == 1) {
                                bundle.putString("url", response.download_url);
                                getDownloadUrlBundle().setValue(bundle);
                            } else {
                                bundle.putString("url","proton not enough");
                                getDownloadUrlBundle().setValue(bundle);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    public MutableLiveData<Bundle> getDownloadUrlBundle() {
        return downloadUrlBundle;
    }

    public void loadDataList(int bookId) {
        ApiClient.getApiRetrofit().create(DataDownloadApi.class).getDataList(bookId)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<DataListResponse>() {
                    @Override
                    public void onNext(DataListResponse response) {
                        super.onNext(response);
                        if (response != null) {
                            if (response.getCode() == 1) {
                                getDataList().setValue(response);
                            } else {
                                App.getInstance().showToast(response.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }
}
