/*
 * Shows the user's learning achievements for the current subject: monthly counts, two circular
 * completion percentages and a three-column grid of achievement badges. onCreate sets up the views
 * and the adapter, then starts two separate requests through UserApi. The user-info response fills
 * the title, the badge grid and the percentages, and it also supplies userId. The achievements
 * response fills the monthly counts and is kept in achievementResponse. The share action on the
 * title bar needs both results, and it does nothing until the achievements response has been
 * stored. Tapping a badge opens a dialog with that badge's details.
 */
package com.welriza.app.activity.user.achievement;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.BaseActivity;
import com.welriza.app.adapter.AchievementAdapter;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.bean.subject.Subject;
import com.welriza.app.bean.user.AchievementResponse;
import com.welriza.app.bean.user.UserInfo;
import com.welriza.app.function.share.ShareActionExecutor;
import com.welriza.app.function.share.ShareContent;
import com.welriza.app.function.share.ShareDialogHelper;
import com.welriza.app.function.subject.SubjectManager;
import com.welriza.app.network.ApiClient;
import com.welriza.app.widget.CircleProgress;
import com.welriza.app.widget.ItemOffsetDecoration;
import com.welriza.app.widget.TitleBar;
import com.welriza.app.widget.dialog.AchievementDialog;
import com.umeng.socialize.UMShareAPI;

import api.UserApi;

/**
 * 我的成就.
 */
public class AchievementActivity extends BaseActivity {

    private TitleBar titleBar;

    private TextView signDayText;
    private TextView kpFinishText;
    private TextView questionFinishText;
    private CircleProgress kpProgress;
    private TextView kpProgressText;
    private CircleProgress questionProgress;
    private TextView questionProgressText;
    private RecyclerView recyclerView;

    private UserApi service;

    /**
     * 数据，是获取成就时返回的实体.
     */
    private AchievementResponse achievementResponse;

    /**
     * Set from the user-info response and appended to the share link. It stays null if that
     * response has not arrived or its code was not 1.
     */
    private String userId;

    private AchievementAdapter adapter;

    /**
     * Taps on cells whose item has no achievement record attached are ignored, so only entries
     * that carry server data open the dialog. The icon is drawn with the record's getDone() state.
     */
    private AchievementAdapter.OnItemClickListener itemClickListener = new AchievementAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int position, View childView) {
            AchievementDialog dialog = new AchievementDialog(AchievementActivity.this);
            AchievementItem item = adapter.getItem(position);
            if (item.achievement == null) {
                return;
            }
            dialog.show();
            dialog.setIcon(item.iconRes, item.achievement.getDone());
            dialog.setTextStr(item.achievement.getExplain(), item.achievement.getDescription());
        }
    };

    /**
     * 获取成就
     */
    private void fetchAchievements() {
        // The subscription is tied to the activity lifecycle through bindToLifecycle and scheduled
        // by RxSchedulers. Errors go to ZXSubscriber's own handling.
        service.shareSelfInfo()
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<AchievementResponse>(this) {
                    @Override
                    public void onNext(AchievementResponse response) {
                        super.onNext(response);
                        // Only a result of 1 counts as success. Any other result leaves the
                        // monthly counts untouched and achievementResponse null, which keeps the
                        // share button inert.
                        if (response.getResult() == 1) {
                            bindResponse(response);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * 获取详细用户信息
     */
    private void fetchUserInfo() {
        service.getUserInfo()
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<UserInfo>(this) {
                    @Override
                    public void onNext(UserInfo info) {
                        super.onNext(info);
                        // Only code 1 updates the screen. This response is checked with getCode(),
                        // while the achievements response is checked with getResult().
                        if (info.getCode() == 1) {
                            userId = info.getUser_id();
                            Subject subject = SubjectManager.getCurrentSubject();
                            String title = "学习成就" + "_" + subject.getName();
                            titleBar.setTitle(title);
                            // The server's achievement list and the current subject code are
                            // handed to the adapter together.
                            adapter.setAchievements(info.getGetAllAchievement(), subject.getSubject());
                            // Each percentage is rounded to two decimals by scaling by 100,
                            // rounding, then dividing by 100. For example, 7 watched of 9 gives
                            // 0.7778 × 100 = 77.78, then × 100 = 7777.8, which rounds to 7778, and
                            // 7778 / 100 = 77.78.
                            double kp = Math.round(info.getVideo_watched() * 1.f / info.getVideo_total() * 100f * 100) / 100d;
                            double question = Math.round(info.getQuestion_answed() * 1.f / info.getQuestion_total() * 100f * 100) / 100d;
                            kpProgress.setProgress((float)kp);
                            // Exactly 100 is shown with no decimals; any other value gets two
                            // decimals, so 77.78 shows as "77.78%" and 0 as "0.00%". String.format
                            // uses the default locale, so the decimal separator follows the
                            // device.
                            kpProgressText.setText((kp == 100d ? "100" : String.format("%.2f", kp)) + "%");

                            questionProgress.setProgress((float)question);
                            questionProgressText.setText((question == 100d? "100": String.format("%.2f", question)) + "%");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    private void initViews() {
        titleBar = findViewById(R.id.titleBar);
        titleBar.setMode(TitleBar.Mode.TITLE);
        titleBar.setRightIcon(R.drawable.icon_nav_share);
        titleBar.setClickListener(new TitleBar.ClickListener() {
            @Override
            public void onRightClick(View v) {
                // Sharing waits until the achievements response has been bound, because the
                // summary needs its continuous sign-in count.
                if (achievementResponse == null || userId == null) {
                    return;
                }
                ShareContent content = new ShareContent();
                content.title = "快来看我在蓝鲸学堂的成就了";
                content.summary = String.format("我在「蓝鲸学堂」已经连续签到%1$d天\n", achievementResponse.getSigninContinuous());
                // The link is the getDeviceId() value followed by the path and userId. Sharing
                // also waits until the user-info request has set userId.
                content.targetUrl = App.getInstance().getWebBaseUrl() + "User/share/" + userId;
                content.thumbnail = BitmapFactory.decodeResource(getResources(), R.drawable.icon_share_chievement);
                ShareDialogHelper.show(AchievementActivity.this, new ShareActionExecutor(content));
            }

            @Override
            public void onLeftClick(View v) {
                finish();
            }
        });

        signDayText = findViewById(R.id.tv_currentmonth_signday);

        kpFinishText = findViewById(R.id.tv_currentmonth_finishkp);

        questionFinishText = findViewById(R.id.tv_currentmonth_finishquestions);

        kpProgress = findViewById(R.id.cp_kp);
        kpProgressText = findViewById(R.id.tv_progress_kp);

        questionProgress = findViewById(R.id.cp_question);
        questionProgressText = findViewById(R.id.tv_progress_question);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setFocusable(false);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new ItemOffsetDecoration(2));
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);


        // The listener reads adapter on every tap, so the adapter must be assigned before any tap
        // can arrive.
        adapter = new AchievementAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(itemClickListener);
    }

    /**
     * The launch intent carries no extras, because the screen loads all of its data from the
     * server.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, AchievementActivity.class));
    }

    /**
     * Stores the response for the share action and writes the three monthly counts. The "" +
     * prefix turns each value into a String, so setText gets text and never takes an int as a
     * resource id.
     */
    private void bindResponse(AchievementResponse response) {
        achievementResponse = response;
        signDayText.setText("" + response.getSigninOfMonth());

        kpFinishText.setText("" + response.getSkillPerMonth());

        questionFinishText.setText("" + response.getQuestionPerMonth());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the Umeng share SDK, so share flows opened from this screen can
        // complete.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_achievement);
        // Views and the adapter must exist before the requests start, because both success
        // callbacks write into them. The service must also be created before either fetch runs.
        initViews();

        service = ApiClient.getApiRetrofit().create(UserApi.class);
        fetchUserInfo();
        // The two requests are started one after the other without waiting for each other, so
        // either may finish first. Only the share action depends on both.
        fetchAchievements();
    }
}
