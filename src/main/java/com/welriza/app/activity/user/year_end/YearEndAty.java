/*
 * Shows a year-end review web page in a BrowerFragment, with a share action in the title bar. Both
 * the page URL and the share link pick their host from App.isReleaseBuild(). Opening the screen
 * clears PrefKeys.SHOW_YEAR_END, the flag YearEndHelper checks before showing its dialog. The back
 * key steps through web history before closing the screen.
 */
package com.welriza.app.activity.user.year_end;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.welriza.app.BrowerFragment;
import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.BaseActivity;
import com.welriza.app.function.share.ShareActionExecutor;
import com.welriza.app.function.share.ShareCallback;
import com.welriza.app.function.share.ShareContent;
import com.welriza.app.function.share.ShareDialogHelper;
import com.welriza.app.util.PreferenceUtil;
import com.welriza.app.widget.TitleBar;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import prefs.PrefKeys;

/**
 * 年终回顾
 */

public class YearEndAty extends BaseActivity {

    private TitleBar titleBar;
    private BrowerFragment browerFragment;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from other apps reached during sharing are passed to the share SDK so it can
        // finish its flow.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // goBackIfPossible returning true means the page went back in its own history. Only when
        // it returns false, or the fragment was never created, does the activity handle back
        // normally.
        if (browerFragment != null && browerFragment.goBackIfPossible()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_year_end);

        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitle("回顾2019的痕迹");
        titleBar.setRightIcon(R.drawable.btn_share);
        titleBar.setClickListener(new TitleBar.ClickListener() {
            @Override
            public void onLeftClick(View leftView) {
                finish();
            }

            @Override
            public void onRightClick(View rightView) {
                // The share content is rebuilt on every tap of the share icon, including decoding
                // the thumbnail bitmap again.
                ShareContent content = new ShareContent();
                // The share link uses the same host choice as the page but a different path.
                String port = App.getInstance().isReleaseBuild() ? "https://www.physics-school.example" : "https://staging.physics-school.example";
                content.targetUrl = port + "/user/messageBoard/2019";
                // The title's %s is filled with the string stored under "leader_check", and the
                // summary reuses the same text.
                content.title = String.format("%s党是一群什么样的人？", PreferenceUtil.getString2(activityContext, "leader_check"));
                content.summary = content.title;
                Bitmap thumbnail = BitmapFactory.decodeResource(getResources(), R.drawable.icon_year_end_share);
                content.thumbnail = thumbnail;
                ShareCallback callback = new ShareCallback() {

                    @Override
                    public void onSuccess2(SHARE_MEDIA media) {

                    }

                    @Override
                    public void onError3(SHARE_MEDIA media, Throwable t) {

                    }
                };
                ShareActionExecutor shareAction = new ShareActionExecutor(content);
                ShareDialogHelper.showWithCallback(YearEndAty.this, callback, shareAction);
            }
        });

        String port2019 = App.getInstance().isReleaseBuild() ? "https://www.physics-school.example" : "https://staging.physics-school.example";
        String url = port2019 + "/user/share2019";
        // The fragment is tagged with its class's simple name when it is added to the
        // R.id.container layout.
        if (savedInstanceState != null) {
            browerFragment = (BrowerFragment) getSupportFragmentManager().findFragmentByTag(BrowerFragment.class.getSimpleName());
        }
        if (browerFragment == null) {
            browerFragment = BrowerFragment.newInstance(url);
            final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.container, browerFragment, BrowerFragment.class.getSimpleName());
            ft.show(browerFragment).commit();
        }

        // Writing false stops YearEndHelper.showYearEndDialog from showing the dialog again once
        // this page has been opened, because that method treats a missing value as true.
        PreferenceUtil.putBoolean2(this, PrefKeys.SHOW_YEAR_END, false);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, YearEndAty.class);
        context.startActivity(intent);
    }
}
