/*
 * Activity that shows a panel with a countdown, a falling quota number, a colored discount line,
 * an apply button and a close icon. The apply button routes to a detail page with fixed
 * parameters. The close icon slides the panel left and hides it once the animation ends. An
 * interval subscription lowers quota by QuotaStep's step every 10 seconds and cancels itself when
 * quota lands between 6 and 10; otherwise onDestroy cancels it.
 */
package com.welriza.app.activity.live.live_play;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.iwgang.countdownview.CountdownView;

import com.welriza.app.R;
import com.welriza.app.activity.PageRouter;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.util.LogUtil;
import com.welriza.app.util.PriceFormatter;
import com.welriza.app.util.QuotaStep;
import com.welriza.app.widget.button.StateButton;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.Subscription;

public class TestLayoutActivity extends AppCompatActivity {



    /**
     * Starts at 30 and is lowered only by the interval subscriber; tv_quota shows its current
     * value.
     */
    private  int quota = 30;
    /**
     * Kept in a field so both the subscriber and onDestroy can cancel the interval.
     */
    private Subscription countdownSubscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test);

        FrameLayout fl_union = findViewById(R.id.fl_union);
        CountdownView cvTime = findViewById(R.id.cv_union_time);
        // 30 * 60 * 1000 = 1,800,000 ms, a 30-minute countdown started as soon as the screen is
        // created.
        cvTime.start(30*60*1000);
        TextView tvQuota = findViewById(R.id.tv_quota);
        tvQuota.setText(quota+"");

        ImageView closeUnion = findViewById(R.id.iv_close_union);

        TextView tvDiscount=findViewById(R.id.tv);
        tvDiscount.setText(buildDiscountText());

        StateButton apply = findViewById(R.id.btn_apply);
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The detail fields go in a nested map under the key parmars, while goodsType and
                // from sit at the top level of the map passed to the router.
                HashMap<String, Object> map = new HashMap<>();
                HashMap<String, Object> parmars = new HashMap<>();
                parmars.put("unionId", 203);
                parmars.put("unionTitle", "多学科联报");
                parmars.put("expireTime", 1609227909);
                map.put("parmars", parmars);
                map.put("goodsType", 2);
                map.put("from", 0);

                // The route URL is looked up by name in PageRouter.routeNames.
                PageRouter.routeUrl(TestLayoutActivity.this, PageRouter.routeNames.get("unionClassDetail"), map);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });


        LogUtil.error("动画------>"+fl_union.getTranslationX());
        // Animates from the current X offset to -1000 px, moving the panel left; it is built once
        // here and started by the close icon.
        ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(fl_union, "translationX",fl_union.getTranslationX(), -1000f);
        slideAnimator.setDuration(500);

        closeUnion.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                LogUtil.error("动画------>开始了吗");

                slideAnimator.start();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        slideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                LogUtil.error("动画------>开始了吗11");

                // Set to GONE after the slide so the panel no longer takes layout space.
                fl_union.setVisibility(View.GONE);
                if(slideAnimator!= null)
                {
                    slideAnimator.cancel();
                }
            }
        });


        // Observable.interval first emits after 10 seconds, then every 10 seconds.
        countdownSubscription = Observable.interval(10, TimeUnit.SECONDS)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Long aLong) {
                        // Worked example with a step of 5: 30 → 25 → 20 → 15 → 10, so the fourth
                        // tick lands in 6..10 and unsubscribes.
                        quota = quota - QuotaStep.INSTANCE.getStep();
                        tvQuota.setText(quota+"");
                        // Stops only on a value inside 6..10 inclusive; values outside that range
                        // keep the interval running until onDestroy.
                        if(quota >=6 &&quota <=10)
                        {
                            countdownSubscription.unsubscribe();
                        }

                    }
                });



    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribing again after the subscriber already stopped itself has no further effect in
        // RxJava.
        if (countdownSubscription != null) {
            countdownSubscription.unsubscribe();
        }
    }

    /**
     * Wraps the formatted 3.5 in a font tag with its own color and parses it with Html.fromHtml,
     * so only the number is colored within the surrounding text.
     */
    public Spanned buildDiscountText(){
        double discount = 3.5;
        String discString =  "<font color='#FFA50D'>"+ PriceFormatter.format(discount)+"</font>";
        String unionStr = "最高立享" + discString + "折";
        return Html.fromHtml(unionStr);
    }

}
