/*
 * Shows a full-screen guide built from the drawables in guideImages, and writes NEEDS_USER_GUIDE
 * as false as soon as it opens. The confirm button is shown 200 ms after the last page is reached.
 * Pressing it sends the user to the "tab" route if the disclaimer was already agreed; otherwise it
 * opens the disclaimer dialog first. Declining clears the agreement and closes every screen
 * through ScreenManager. Accepting stores the agreement, starts the analytics SDKs and then
 * routes.
 */
package com.welriza.app.activity.splash;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.BaseActivity;
import com.welriza.app.activity.Disclaimer;
import com.welriza.app.activity.PageRouter;
import com.welriza.app.activity.ScreenManager;
import com.welriza.app.util.PreferenceUtil;
import com.coorchice.library.SuperTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import prefs.PrefKeys;

public class UserGuideActivity extends BaseActivity {
    private ViewPager pager;
    private SuperTextView confirmButton;

    /**
     * Each drawable here becomes one pager page in onCreate. With one entry, the single-page
     * branch below is taken and no page listener is attached.
     */
    private int[] guideImages = {R.drawable.img_user_guide_2};

    /**
     * Filled once in onCreate before the adapter is set. GuidePagerAdapter reads it by position,
     * so its size is the page count.
     */
    private List<View> pageViews = new ArrayList<>();


    public static void launch(Context context) {
        Intent intent = new Intent(context, UserGuideActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_user_guide);
        pager = (ViewPager) findViewById(R.id.viewpager);
        confirmButton = (SuperTextView) findViewById(R.id.btn_confirm);


        // Writing false when this screen opens marks the guide as seen, so the splash does not
        // open it again.
        PreferenceUtil.putBoolean2(this, PrefKeys.NEEDS_USER_GUIDE, false);

        // Read once at creation and captured by the click handler. An agreement saved elsewhere
        // later is not seen here; the dialog's accept path routes on its own instead.
        final Boolean disclaimerAgreed = PreferenceUtil.getBoolean2(this, PrefKeys.DISCLAIMER_AGREED, false);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (disclaimerAgreed) {
                    PageRouter.routeUrl(activityContext, PageRouter.routeNames.get("tab"), new HashMap<String, String>());
                    finish();
                } else {
                    final Disclaimer disclaimer = new Disclaimer(activityContext);
                    final View disclaimerView = disclaimer.getRootView();
                    final MaterialDialog dialog = new MaterialDialog.Builder(activityContext)
                            .customView(disclaimerView, true)
                            .show();
                    // Decline path: the dialog closes, false is stored, and ScreenManager finishes
                    // all activities, so the app closes rather than routing.
                    disclaimer.getRootView().findViewById(R.id.neutralText).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            PreferenceUtil.putBoolean2(activityContext, PrefKeys.DISCLAIMER_AGREED, false);
                            ScreenManager.getInstance().finishAll();
                        }
                    });
                    // Accept path: the agreement is stored before initAnalyticsSdks runs and
                    // before routing to the tab screen, and this guide then finishes.
                    disclaimer.getRootView().findViewById(R.id.positiveText).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            PreferenceUtil.putBoolean2(activityContext, PrefKeys.DISCLAIMER_AGREED, true);
                            App.getInstance().initAnalyticsSdks();
                            PageRouter.routeUrl(activityContext, PageRouter.routeNames.get("tab"), new HashMap<String, String>());
                            finish();
                        }
                    });
                }
            }
        });

        for (int guideImage : guideImages) {
            // Inflated with no parent because the pager itself attaches each view in
            // instantiateItem. The layout's root must be an ImageView, or this cast throws.
            ImageView itemImage = (ImageView) LayoutInflater.from(this).inflate(R.layout.item_user_guide, null);
            itemImage.setImageResource(guideImage);
            pageViews.add(itemImage);
        }
        GuidePagerAdapter adapter = new GuidePagerAdapter();
        pager.setAdapter(adapter);
        // ViewPager does not fire onPageSelected for the page it first shows, so a lone page can
        // never reach the listener's last-page case and needs this timer.
        if (pageViews.size() == 1) {
            confirmButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    confirmButton.setVisibility(View.VISIBLE);
                }
            }, 200);
        } else {
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {
                }

                @Override
                public void onPageSelected(int i) {
                    // With 3 pages, the button appears 200 ms after index 2 is selected, and it is
                    // hidden at once when the user moves back to index 0 or 1.
                    if (i == pageViews.size() - 1) {
                        confirmButton.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                confirmButton.setVisibility(View.VISIBLE);
                            }
                        }, 200);
                    } else {
                        confirmButton.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }
            });
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 100 triggers SplashActivity.trackAppInstallEvent whatever the grant results
        // are.
        if (requestCode == 100) {
            SplashActivity.trackAppInstallEvent(this);
        }
    }

    /**
     * Serves the prebuilt pageViews directly, so the same View objects are reused across add and
     * remove. isViewFromObject can therefore compare by identity.
     */
    public class GuidePagerAdapter extends PagerAdapter {

        private GuidePagerAdapter() {
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view stays in pageViews after removal, so a later instantiateItem for the same
            // position adds it back.
            container.removeView(pageViews.get(position));
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

    }
}
