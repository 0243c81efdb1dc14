/*
 * Shows a learning path built from a LearnMapResponse passed in the launching Intent, together
 * with a UserInfo and a raw skill-locks string. start() packs these three values as extras under
 * the EXTRA_ keys, and onCreate reads them back before initViews fills the list and header. The
 * last map entry becomes the current target, shown in the header and in the collapsed title.
 * Collapsing the app bar fades the toolbar toward the brand colour. The button asks for
 * confirmation, then opens TargetKnowPointSelectAct with the same user info and skill locks.
 */
package com.welriza.app.activity.study;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welriza.app.R;
import com.welriza.app.activity.BaseActivity;
import com.welriza.app.adapter.LearningNewAdapter;
import com.welriza.app.bean.learnmap.LearnMap;
import com.welriza.app.bean.learnmap.LearnMapResponse;
import com.welriza.app.bean.skilltree.SkillLock;
import com.welriza.app.bean.user.UserInfo;
import com.welriza.app.util.ThemeUtil;
import com.welriza.app.util.SensorsTracker;
import com.welriza.app.widget.dialog.LearnPathHelpDialog;
import com.google.android.material.appbar.AppBarLayout;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

public class LearningMapActivity extends BaseActivity implements View.OnClickListener, LearningNewAdapter.OnNodeClickListener {
    /**
     * start() writes and onCreate reads these keys, so both sides must keep using the same
     * constants.
     */
    public static final String EXTRA_LEARN_MAP_RESPONSE = "LEARN_MAP_RESPONSE";
    public static final String EXTRA_USER_INFO = "userInfo";
    public static final String EXTRA_SKILL_LOCKS = "skillLocks";
    private LearningNewAdapter adapter;
    private PtrFrameLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * initViews dereferences this without a null check, so it must be read from the Intent before
     * initViews runs.
     */
    private LearnMapResponse learnMapResponse;
    private TextView titleView;
    private TextView selectTargetView;
    private NestedScrollView scrollView;
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    /**
     * Holds the last entry of the map list; stays null for an empty list, and the title texts then
     * keep their layout defaults.
     */
    private LearnMap learnMap;
    private List<SkillLock> skillLockList;
    /**
     * Passed through unchanged to TargetKnowPointSelectAct; this screen only logs it.
     */
    private String skillLocks;
    private UserInfo userInfo;

    private void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_ask).setOnClickListener(this);
        findViewById(R.id.button).setOnClickListener(this);
        appBarLayout = findViewById(R.id.appbar_layout);
        toolbar = findViewById(R.id.toolbar);
        titleView = findViewById(R.id.tv_title);
        selectTargetView = findViewById(R.id.select_target_view);
        recyclerView = findViewById(R.id.recyclerView);
        adapter = new LearningNewAdapter(activityContext, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(activityContext));
        recyclerView.setAdapter(adapter);
        // The list does not scroll on its own, so scrolling is left to the enclosing scroll
        // container and the app bar.
        recyclerView.setNestedScrollingEnabled(false);
        adapter.setNodes(learnMapResponse.getLearngMapList());
        // The last element is treated as the target, e.g. a list of 3 maps makes index 2 the
        // target.
        int size = learnMapResponse.getLearngMapList().size();
        if (size > 0) {
            learnMap = learnMapResponse.getLearngMapList().get(size - 1);
        }
        if (learnMap != null) {
            selectTargetView.setText(learnMap.getText());
            titleView.setText(learnMap.getText());
        }
        // Resolved once from the theme and captured by the listener below, so each offset change
        // reuses the same colour.
        final int brandColor = ThemeUtil.getThemeColor(activityContext, R.attr.brandColorGreen, R.color.brandColorGreen);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // An offset of 0 means fully expanded; that case changes nothing, so the toolbar
                // keeps the colour it was last given.
                if (verticalOffset != 0) {
                    // Fully collapsed once the absolute offset reaches the total scroll range: the
                    // title appears and the toolbar gets the opaque colour.
                    if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                        titleView.setVisibility(View.VISIBLE);
                        toolbar.setBackgroundColor(brandColor);
                    } else {
                        titleView.setVisibility(View.INVISIBLE);
                        // While partly collapsed the toolbar receives brandColor faded in proportion
                        // to how far the bar has collapsed.
                        int alpha = (int) (Color.alpha(brandColor) * (Math.abs(verticalOffset) / (float) appBarLayout.getTotalScrollRange()));
                        // Example: brand alpha 255, scroll range 200, offset -50 gives 255 * 0.25
                        // = 63.
                        toolbar.setBackgroundColor(Color.argb(alpha, Color.red(brandColor), Color.green(brandColor), Color.blue(brandColor)));
                    }
                }
            }
        });
        scrollView = findViewById(R.id.scroll_view);
    }

    /**
     * The negative button only dismisses. The positive button opens the target selection screen
     * and leaves this activity running underneath.
     */
    private void showResetTargetDialog() {
        new AlertDialog.Builder(activityContext)
                .setMessage("是否取消原有目标，选择新的目标知识点？")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        TargetKnowPointSelectAct.start(activityContext, userInfo, skillLocks);
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                })
                .show();
    }

    private static final String TAG = "LearningMapActivity";

    /**
     * The response and userInfo must be Serializable, because onCreate reads them back with
     * getSerializableExtra.
     */
    public static void start(Context context, LearnMapResponse response, UserInfo userInfo, String skillLocks) {
        Intent intent = new Intent(context, LearningMapActivity.class);
        intent.putExtra(EXTRA_LEARN_MAP_RESPONSE, response);
        intent.putExtra(EXTRA_USER_INFO, userInfo);
        intent.putExtra(EXTRA_SKILL_LOCKS, skillLocks);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        // Without the map response the activity returns before setContentView and initViews, so no
        // views are wired.
        if (!intent.hasExtra(EXTRA_LEARN_MAP_RESPONSE)) {
            return;
        }
        setContentView(R.layout.activity_learning_map);
        userInfo = (UserInfo) intent.getSerializableExtra(EXTRA_USER_INFO);
        skillLocks = intent.getStringExtra(EXTRA_SKILL_LOCKS);
        Log.d(TAG, "skillLocks " + skillLocks);
        learnMapResponse = (LearnMapResponse) intent.getSerializableExtra(EXTRA_LEARN_MAP_RESPONSE);
        initViews();
    }

    @Override
    public void setStatusBarColor2(int color) {
        // Ignores the requested colour and always passes the brand green resource to the base
        // class.
        super.setStatusBarColor2(activityContext.getResources().getColor(R.color.brandColorGreen));
    }

    @Override
    public void onNodeClick(int position, LearnMap learnMap) {
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_ask:
                SensorsTracker.INSTANCE.trackEventByName(activityContext, "学习_知识路径说明_点击");
                new LearnPathHelpDialog(activityContext).show();
                break;
            case R.id.button:
                showResetTargetDialog();
                break;
        }
        // Tracking runs after the switch for every click, including ids not handled above.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
