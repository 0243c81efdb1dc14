/*
 * Shows a cached splash advertisement for three seconds and then sends the user to the tab page.
 * The ad arrives as JSON in the "splashAdCache" extra and is parsed once in onCreate. It drives
 * the image URL, the analytics properties and the click target. Three pieces of state coordinate
 * the exits: closed marks that this screen already routed to the tab page, clickedAd marks that a
 * tap opened a course or web page, and countDownTimer is cancelled on that tap so the timer does
 * not route away underneath the opened page. onResume and onDestroy read these to decide whether
 * they still need to route to the tab page.
 */
package com.welriza.app.activity.splash;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.welriza.app.R;
import com.welriza.app.activity.BaseActivity;
import com.welriza.app.activity.BrowerActivity;
import com.welriza.app.activity.PageRouter;
import com.welriza.app.bean.class_center.AdResponse;
import com.welriza.app.util.DeviceUtils;
import com.welriza.app.util.SensorsTracker;
import com.coorchice.library.SuperTextView;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * 广告页面
 *
 */
public class PosterActivity extends BaseActivity {
    /**
     * Returned by getPosterUrl when the ad or its image info is missing.
     */
    private String fallbackUrl = "";
    private AdResponse.Ad ad;
    private SuperTextView finishTextView;
    private ImageView sivSplash;
    /**
     * Seconds shown on the skip button; it also sets the timer length, so 3 gives 3000 ms.
     */
    private int secondsLeft = 3;
    private CountDownTimer countDownTimer;
    /**
     * Set before each route to the tab page from this screen, so onDestroy does not route a second
     * time.
     */
    private boolean closed = false;
    private boolean isShown = false;

    /**
     * Set when a tap opened a course or web page; onResume checks it when the user comes back.
     */
    private boolean clickedAd = false;

    /**
     * Expects the ad serialized as JSON, as SplashActivity reads it from its per-subject cache.
     */
    public static void launch(Context context, String adJson) {
        Intent intent = new Intent(context, PosterActivity.class);
        intent.putExtra("splashAdCache", adJson);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Below API 16 the window is made fullscreen through the window flag.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_poster);
        String adJson = getIntent().getStringExtra("splashAdCache");
        // The ad is parsed before any listener is attached, because every handler and the view
        // event at the end of onCreate read ad.
        ad = new Gson().fromJson(adJson, new TypeToken<AdResponse.Ad>() {
        }.getType());

        // 跳过按钮
        finishTextView = findViewById(R.id.btn_jump);

        // 广告的图片
        sivSplash = (ImageView) findViewById(R.id.iv_poster);

        finishTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                HashMap<String, Object> mp = new HashMap<>(10);
                mp.put("AdID", ad.getId());
                mp.put("AdName", ad.getProduct_name());
                mp.put("XueKe", ad.getSubject_type());
                mp.put("AdType", "闪屏");
                mp.put("MuBiaoDiZhi", ad.getImg_href());
                // A class id of zero means there is no course and is reported as an empty string;
                // a class id of 25 becomes "25".
                mp.put("CourseID", ad.getClass_id() != 0 ? "" + ad.getClass_id() : "");
                SensorsTracker.INSTANCE.trackEvent("AdvertisementCloseClick", mp);

                // closed is set first so that the routing in onDestroy is skipped when finish()
                // destroys this screen.
                closed = true;
                PageRouter.routeUrl(activityContext, PageRouter.routeNames.get("tab"), new HashMap<String, Object>());
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        sivSplash.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {

                HashMap<String, Object> mp = new HashMap<>(10);

                mp.put("AdID", ad.getId());
                mp.put("AdName", ad.getProduct_name());
                mp.put("XueKe", ad.getSubject_type());
                mp.put("AdType", "闪屏");
                mp.put("MuBiaoDiZhi", ad.getImg_href());
                mp.put("CourseID", ad.getClass_id() != 0 ? "" + ad.getClass_id() : "");

                SensorsTracker.INSTANCE.trackEvent("AdvertisementClick", mp);

                // A non-zero class id opens the course detail page; otherwise the ad's link opens
                // in the in-app browser.
                if (ad != null) {
                    if (ad.getClass_id() != 0) {
                        HashMap<String, Object> mpPage = new HashMap<>();
                        HashMap<String, Object> utmMap = new HashMap<>();
                        // Without a utm config the course page still receives utmMap, but it is
                        // empty.
                        if (ad.getAd_utm_config() != null) {
                            utmMap.put("utm_source", ad.getAd_utm_config().get("utm_source"));
                            utmMap.put("utm_medium", ad.getAd_utm_config().get("utm_medium"));
                            utmMap.put("utm_content", ad.getAd_utm_config().get("utm_content"));
                            utmMap.put("utm_campaign", ad.getAd_utm_config().get("utm_campaign"));
                        }
                        mpPage.put("classId", ad.getClass_id());
                        mpPage.put("goodsType", 2);
                        mpPage.put("enterPosition", 0);
                        mpPage.put("utmMap", utmMap);

                        // Setting the flag and cancelling the timer keep the countdown from
                        // routing to the tab page while the course page is open; when the user
                        // returns, onResume finishes this screen.
                        clickedAd = true;
                        PageRouter.routeUrl(activityContext, PageRouter.routeNames.get("courseDetail"), mpPage);
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                            countDownTimer = null;
                        }
                    } else {
                        // With an empty link and no class id, the tap only records analytics and
                        // the countdown keeps running.
                        if (ad.getImg_href() != null && !ad.getImg_href().isEmpty()) {
                            clickedAd = true;
                            BrowerActivity.start(activityContext, ad.getImg_href());

                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                                countDownTimer = null;
                            }
                        }
                    }
                }

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // 直接通过图片URL加载图片
        Glide.with(this).load(getPosterUrl()).into(sivSplash);

        // 3秒后进入主界面，结束当前界面
        countDownTimer = new CountDownTimer(secondsLeft * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                finishTextView.setText("跳过" + secondsLeft);
                secondsLeft--;
            }

            // When time runs out without a click or skip, the tab page opens and this screen
            // closes.
            public void onFinish() {
                closed = true;
                PageRouter.routeUrl(activityContext, PageRouter.routeNames.get("tab"), new HashMap<String, Object>());
                finish();
            }
        }.start();

        HashMap<String, Object> mp = new HashMap<>(10);
        mp.put("AdID", ad.getId());
        mp.put("AdName", ad.getProduct_name());
        mp.put("XueKe", ad.getSubject_type());
        mp.put("AdType", "闪屏");
        mp.put("MuBiaoDiZhi", ad.getImg_href());
        mp.put("CourseID", ad.getClass_id() != 0 ? "" + ad.getClass_id() : "");

        SensorsTracker.INSTANCE.trackEvent("AdvertisementView", mp);
    }

    public String getPosterUrl() {
        if (null != ad && ad.getImg_src_json() != null) {
            // Tablets get the pad image and other devices get the phone image.
            if (DeviceUtils.isLargeLayout(activityContext)) {
                return ad.getImg_src_json().android_pad_img;
            }
            return ad.getImg_src_json().android_phone_img;
        }
        return fallbackUrl;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // Covers a screen destroyed before any exit path routed to the tab page.
        if (!closed) {
            PageRouter.routeUrl(activityContext, PageRouter.routeNames.get("tab"), new HashMap<String, Object>());
            finish();
        }
    }

    /**
     * Left empty so the back key cannot leave the ad; the only exits are skip, the timer or an ad
     * click.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("广告", "clickedAd " + clickedAd);
        // The flag is false after onCreate, so the first resume does nothing. It is true only when
        // the user returns from a page opened by an ad tap, and it is cleared before routing.
        if (clickedAd) {
            clickedAd = false;
            closed = true;
            PageRouter.routeUrl(activityContext, PageRouter.routeNames.get("tab"), new HashMap<String, Object>());
            finish();
        }
    }
}
