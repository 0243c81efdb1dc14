/*
 * Debug screen for the chat service. On create it asks the chat API for server nodes and derives a
 * websocket base URL plus its "/sub" address, which the button handlers need. click1 pulls the
 * Authorization cookie and asks ZhixinIMService to connect, click2 joins a fixed room with that
 * token, and click3 posts typed text over HTTP while the activity is bound. Binding starts in
 * onStart and ends in onStop, so imService is non-null only between the connection callback and
 * the unbind.
 */
package com.welriza.app.activity.test;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.BaseActivity;
import com.welriza.app.activity.live.live_play.chat.ZhixinIMService;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.bean.im.IMServerResponse;
import com.welriza.app.network.ApiClient;
import com.welriza.app.network.ServerUrls;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

import java.util.List;

import okhttp3.Cookie;

import api.ChatRoomApi;

import base.BaseResponse;

public class TestActivity extends BaseActivity {

    private static final String TAG = "TestActivity";
    private EditText messageInput;
    private String serverUrl;
    private String subUrl;
    private String authToken;
    /**
     * Retrofit client for the IM API base URL, created in onCreate; both the server-list request
     * and click3 depend on it.
     */
    private ChatRoomApi messageApi;

    /**
     * Set only by onServiceConnected and cleared on disconnect or unbind; click3 uses it as the bound or
     * not-bound check.
     */
    private ZhixinIMService imService;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, final IBinder service) {
            // The cast assumes the service runs in this process and returns its LocalBinder; a
            // binder of any other type would throw ClassCastException.
            ZhixinIMService.LocalBinder binder = (ZhixinIMService.LocalBinder) service;
            imService = binder.getService();
            imService.setMessageListener(new ZhixinIMService.MessageListener() {
                @Override
                public void onMessage2(final String message) {

                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Detaches the listener before dropping the reference, so the service no longer holds
            // a callback into this activity.
            if (imService != null) {
                imService.setMessageListener(null);
                imService = null;
            }
        }
    };

    /**
     * Takes the last cookie named Authorization from the persisted jar, and its whole toString
     * form, not just the value, becomes authToken. If none matches, authToken keeps its earlier
     * value, which is null on first use.
     */
    private void connectWithCookies(String subUrl) {
        final List<Cookie> cookies = new SharedPrefsCookiePersistor(App.getInstance()).loadAll();
        for (Cookie cookie : cookies) {
            if ("Authorization".equals(cookie.name())) {
                authToken = cookie.toString();
            }

            Log.d(TAG, "cookie name " + cookie.name() + "   " + cookie.toString());
        }

        ZhixinIMService.startConnect(this, subUrl, authToken);
    }


    public static void start(Context context) {
        Intent intent = new Intent(context, TestActivity.class);
        context.startActivity(intent);
    }


    private boolean bound = false;

    public void click1(View view) {
        // subUrl stays null until the server-list request succeeds, so taps before that do
        // nothing.
        if (TextUtils.isEmpty(subUrl)) {
            return;
        }

        connectWithCookies(subUrl);
    }

    public void click2(View view) {
        // Joining needs both the sub URL and a token captured by an earlier click1.
        if (TextUtils.isEmpty(subUrl) || TextUtils.isEmpty(authToken)) {
            return;
        }
        String roomId = "5772";
        ZhixinIMService.startJoinRoom(this, subUrl, authToken, roomId, 2);
    }

    public void click3(View view) {
        final String msg = messageInput.getText().toString().trim();
        if (TextUtils.isEmpty(msg)) {
            return;
        }

        // The message goes over HTTP, not through the service, but it is only sent while the
        // service is bound.
        if (imService == null) {
            return;
        }

        String roomId = "5772";
        messageApi.pushRoomMessage(2, roomId, 1, 0, 0, msg, getString(R.string.product_name))
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse response) {
                        super.onNext(response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });


        // The input is cleared as soon as the request starts, whatever its outcome.
        messageInput.setText("");
    }

    /**
     * Static accessors used from the anonymous subscriber in onCreate; the setters return the
     * value they store.
     */
    private static String getServerUrl(TestActivity testActivity) {
        return testActivity.serverUrl;
    }

    private static String setServerUrl(TestActivity testActivity, String serverUrl) {
        testActivity.serverUrl = serverUrl;
        return serverUrl;
    }

    private static String setSubUrl(TestActivity testActivity, String subUrl) {
        testActivity.subUrl = subUrl;
        return subUrl;
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        messageInput = (EditText) findViewById(R.id.et_edtitext);

        messageApi = ApiClient.createRetrofit(ServerUrls.getImapiUrl()).create(ChatRoomApi.class);


        messageApi.getServerList("web", "开罗尔")
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<IMServerResponse>() {
                    @Override
                    public void onNext(IMServerResponse response) {
                        super.onNext(response);
                        if (response.getCode() == 0) {
                            if (response.getData() != null) {
                                // Only the first node is used, which assumes the array has at
                                // least one entry. Port 3103 is appended only when the API base
                                // URL contains the marker string; otherwise the default wss port
                                // applies.
                                String node = response.getData().getNodes()[0];
                                if (ServerUrls.getApiUrl().contains("examplecorp")) {
                                    setServerUrl(TestActivity.this, "wss://" + node + ":3103");
                                } else {
                                    setServerUrl(TestActivity.this, "wss://" + node);
                                }

                                setSubUrl(TestActivity.this, getServerUrl(TestActivity.this) + "/sub");

                                Log.d(TAG, "getServers: " + getServerUrl(TestActivity.this));

                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public void onStart() {
        super.onStart();
        // BIND_AUTO_CREATE creates the service if it is not running; the matching unbind is in
        // onStop.
        Intent intent = new Intent(this, ZhixinIMService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void onStop() {
        super.onStop();
        if (imService != null) {
            imService.setMessageListener(null);
            imService = null;
        }
        unbindService(serviceConnection);
    }
}
