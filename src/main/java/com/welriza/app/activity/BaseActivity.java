/*
 * Base for the app's activities: on creation it registers itself with AppExitUtil, drops instances
 * relaunched with the brought-to-front flag, pushes itself on the ScreenManager stack, applies the
 * stored theme and then calls the initData hook. Every setContentView overload repaints the status
 * bar afterwards, so subclasses get the default bar once their layout is set. MobclickAgent
 * statistics are reported on pause and resume only when the stored flag is on.
 */
package com.welriza.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.welriza.app.R;
import com.welriza.app.util.AppExitUtil;
import com.welriza.app.util.PreferenceUtil;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePalApplication;

import prefs.PrefKeys;
import retrofit2.Call;

public class BaseActivity extends RxAppCompatActivity {

    public String className = getClass().getSimpleName();

    public Context activityContext;
    /**
     * Read once at construction; 101 selects the dark theme in applyTheme, and any other value,
     * including the default 100, selects the light one.
     */
    private   int     currentTheme = PreferenceUtil.getInt(LitePalApplication.getContext(), "CURRENT_THEME", 100);
    private ScreenManager activityHelper = ScreenManager.getInstance();

    /**
     * cancelAllRequests cancels every call a subclass adds here.
     */
    public List<Call> calls = new ArrayList<Call>();
    private boolean statEnabled = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read once per activity, so a change to the preference only affects activities created
        // afterwards.
        statEnabled = PreferenceUtil.getBoolean2(this, PrefKeys.STAT_ENABLED, false);

        // Registration happens before the brought-to-front check, so a finished instance is still
        // registered and onDestroy removes it again.
        AppExitUtil.addActivity(this);
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        activityHelper.pushActivity(this);
        // setTheme only affects views inflated after it, so it runs here, before subclasses call
        // setContentView after super.onCreate.
        applyTheme();
        activityContext = this;

        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppExitUtil.removeActivity(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (statEnabled) {
            MobclickAgent.onPause(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (statEnabled) {
            MobclickAgent.onResume(this);
        }
    }

    public void cancelAllRequests() {
        if (calls != null) {
            for (Call call : calls) {
                call.cancel();
            }
        }
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        applyDefaultStatusBar();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        applyDefaultStatusBar();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        applyDefaultStatusBar();
    }

    public void applyDefaultStatusBar() {
        setStatusBarColor2(Color.WHITE);
    }

    public void setStatusBarColor2(int color) {
        applyStatusBar(color, true);
    }

    public void applyStatusBar(int color, boolean darkStatusBarIcons) {
        try {
            // Below Android 6.0 nothing changes, since the light status bar flag needs API 23.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                // White is mapped to transparent, so applyDefaultStatusBar ends with a transparent
                // bar with dark icons over the window background.
                if (color == Color.WHITE) {
                    color = Color.TRANSPARENT;
                }
                getWindow().setStatusBarColor(color);

                View decor = getWindow().getDecorView();
                int visibility = decor.getSystemUiVisibility();
                // Only the light-status-bar bit is set or cleared and the other visibility flags
                // are kept, e.g. flags 0 with dark icons become SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.
                if (darkStatusBarIcons) {
                    visibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    visibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                decor.setSystemUiVisibility(visibility);

                // The layout's root view pads itself by the system bar insets so content is not
                // drawn under the bar; this only finds a child once a layout is set.
                ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
                if (contentView != null) {
                    View view = contentView.getChildAt(0);
                    if (view instanceof ViewGroup) {
                        ((ViewGroup) view).setFitsSystemWindows(true);
                        ((ViewGroup) view).setClipToPadding(true);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initData() {

    }


    public void applyTheme() {
        if (currentTheme != 101) {
            setTheme(R.style.AppTheme);
        } else {
            setTheme(R.style.AppThemeDark);
        }
    }

}
