/*
 * Hosts three tab fragments in one container, creating each on its first selection and afterwards
 * only hiding and showing it, with each tagged "tab" plus its index so a recreated activity can
 * find them again. Other code reaches it through the static start methods, whose intent action
 * handleAction turns into finishing the app, opening the login screen or switching to the user
 * tab; because of CLEAR_TOP and SINGLE_TOP a running instance gets these through onNewIntent. It
 * also switches tabs on sticky EventBus events, recreates itself on a theme event, logs out on a
 * local broadcast, and shows guide overlays and runs sign-in for the tab fragments.
 */
package com.welriza.app.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.welriza.app.R;
import com.welriza.app.activity.live.TabLiveFragment;
import com.welriza.app.activity.login.NewLoginActivity;
import com.welriza.app.activity.more.TabMoreFragment;
import com.welriza.app.activity.user.TabUserFragmentNew;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.bean.eventbus.C;
import com.welriza.app.bean.eventbus.Event;
import com.welriza.app.bean.user.SigninResponse;
import com.welriza.app.network.ApiClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import api.UserApi;
import event.CoursesEvent;
import event.ExamEvent;
import event.QuizEvent;

/**
 * 首页：直播课、学习、我的三个标签页。登录、支付等流程结束后都回到这里。
 */
public class MainActivity extends BaseActivity implements TabLiveFragment.OnHighLightListener, TabUserFragmentNew.SignInListener {
    /**
     * Actions the start methods put on the intent and handleAction compares; ACTION_ORDER_DETAIL
     * and ACTION_ORDER_LIST both only select the user tab.
     */
    private static final String ACTION_LOGOUT = "logout";
    private static final String ACTION_EXIT = "exit";
    private static final String ACTION_ORDER_DETAIL = "orderDetail";
    private static final String ACTION_ORDER_LIST = "orderlist";

    /**
     * Indexes into both tabs and tabViews, so the view order built in onCreate must match them.
     */
    private static final int TAB_LIVE = 0;
    private static final int TAB_MORE = 1;
    private static final int TAB_USER = 2;
    private static final String TAB_TAG = "tab";

    /**
     * Slot i holds the fragment for tab i; it is null until selectTab creates it or onCreate finds
     * a restored one.
     */
    private final Fragment[] tabs = new Fragment[3];
    private TextView[] tabViews;
    private FrameLayout guideLayer;
    /**
     * -1 means no tab is shown yet, so the first selectTab call is never skipped by its same-tab
     * check and has nothing to hide.
     */
    private int currentTab = -1;

    /**
     * Reacts to the "zhixin_logout" broadcast by clearing the user preferences before opening the
     * login screen.
     */
    private final BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            App.getInstance().clearUserPrefs();
            NewLoginActivity.startFromContext(MainActivity.this);
        }
    };

    public static void start2(Context context) {
        context.startActivity(intent(context, null));
    }

    public static void startWithAction(Context context, String action) {
        context.startActivity(intent(context, action));
    }

    /**
     * 退出登录后回到首页并打开登录页；本地数据由调用方清理。
     */
    public static void startLogout(Context context) {
        context.startActivity(intent(context, ACTION_LOGOUT));
    }

    public static void startExit(Context context) {
        context.startActivity(intent(context, ACTION_EXIT));
    }

    /**
     * CLEAR_TOP with SINGLE_TOP finishes activities above an existing MainActivity and hands it
     * this intent through onNewIntent instead of stacking a new one. NEW_TASK is added only for a
     * non-activity context, which can't start an activity without it. A null action, as from
     * start2, matches no branch in handleAction.
     */
    private static Intent intent(Context context, String action) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(action);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        guideLayer = findViewById(R.id.guide_layer);
        tabViews = new TextView[]{findViewById(R.id.tab_live), findViewById(R.id.tab_more), findViewById(R.id.tab_user)};
        for (int i = 0; i < tabViews.length; i++) {
            // The lambda needs an effectively final copy of the loop index.
            final int index = i;
            tabViews[i].setOnClickListener(v -> selectTab(index));
        }
        int tab = TAB_LIVE;
        if (savedInstanceState != null) {
            // 页面重建（如切换主题）时接回恢复的标签页，不再重复添加
            for (int i = 0; i < tabs.length; i++) {
                // Finds the fragments the FragmentManager restored under the tags selectTab gives
                // them; the last one not hidden becomes the tab to select. Example: after a
                // recreate with tab 1 showing, tabs 0 and 1 are found, tab 0 is hidden, so tab
                // ends as 1.
                tabs[i] = getSupportFragmentManager().findFragmentByTag(TAB_TAG + i);
                if (tabs[i] != null && !tabs[i].isHidden()) {
                    tab = i;
                }
            }
            // A restored fragment is a new object without the listener, so it is attached again
            // here.
            if (tabs[TAB_USER] != null) {
                ((TabUserFragmentNew) tabs[TAB_USER]).setSignInListener(this);
            }
        }
        // Since currentTab is still -1 here, this call always runs and marks the matching tab
        // label as selected.
        selectTab(tab);
        IntentFilter filter = new IntentFilter("zhixin_logout");
        // From Android 13 (TIRAMISU) a receiver flag is passed; RECEIVER_NOT_EXPORTED limits this
        // receiver to broadcasts sent from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(logoutReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(logoutReceiver, filter);
        }
        // Registering delivers any sticky CoursesEvent, QuizEvent or ExamEvent posted earlier, so
        // a tab switch requested before this screen existed still happens; coming after selectTab,
        // it overrides the default tab.
        EventBus.getDefault().register(this);
        // Runs after the tabs are set up, so an action that selects the user tab also works on the
        // first launch.
        handleAction(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest intent rather than the one that
        // created the activity.
        setIntent(intent);
        handleAction(intent);
    }

    @Override
    public void onDestroy() {
        // Undoes both registrations from onCreate before the superclass tears the activity down.
        EventBus.getDefault().unregister(this);
        unregisterReceiver(logoutReceiver);
        super.onDestroy();
    }

    private void handleAction(Intent intent) {
        String action = intent == null ? null : intent.getAction();
        if (ACTION_EXIT.equals(action)) {
            ScreenManager.getInstance().finishAll();
            finish();
        } else if (ACTION_LOGOUT.equals(action)) {
            selectTab(TAB_USER);
            NewLoginActivity.startFromContext(this);
        } else if (ACTION_ORDER_DETAIL.equals(action) || ACTION_ORDER_LIST.equals(action)) {
            selectTab(TAB_USER);
        }
    }

    private void selectTab(int index) {
        // Selecting the shown tab again does nothing, so no empty transaction is committed.
        if (index == currentTab) {
            return;
        }
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The previous tab is hidden rather than removed, so its fragment and view state survive
        // switching back.
        if (currentTab >= 0 && tabs[currentTab] != null) {
            transaction.hide(tabs[currentTab]);
        }
        if (tabs[index] == null) {
            tabs[index] = index == TAB_LIVE ? TabLiveFragment.newInstance(1)
                    : index == TAB_MORE ? TabMoreFragment.newInstance() : TabUserFragmentNew.newInstance();
            if (index == TAB_USER) {
                ((TabUserFragmentNew) tabs[index]).setSignInListener(this);
            }
            // The tag "tab" plus the index is what onCreate looks up after a recreate.
            transaction.add(R.id.tab_container, tabs[index], TAB_TAG + index);
        } else {
            transaction.show(tabs[index]);
        }
        // commitAllowingStateLoss lets a switch that arrives after state saving (a sticky event,
        // onNewIntent or the broadcast) commit without an IllegalStateException; such a switch can
        // be lost if the activity is later restored from that saved state.
        transaction.commitAllowingStateLoss();
        currentTab = index;
        // Exactly one tab label is marked selected, the one at the new index.
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setSelected(i == index);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event event) {
        // 10017: 切换了主题，重建页面
        if (event.getCode() == C.EventCode.EC_10017) {
            // recreate runs onCreate again with a saved state, taking the tab restore path there.
            recreate();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onCoursesEvent(CoursesEvent event) {
        // Removing the sticky event stops it from being delivered again on the next registration,
        // for example after a theme recreate.
        EventBus.getDefault().removeStickyEvent(event);
        selectTab(TAB_LIVE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onQuizEvent(QuizEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        // Quiz and exam events both open the TAB_MORE tab.
        selectTab(TAB_MORE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onExamEvent(ExamEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        selectTab(TAB_MORE);
    }

    @Override
    public void showGuide(View guideView, int layoutId) {
        // Clearing first keeps only one guide in the layer at a time.
        guideLayer.removeAllViews();
        View guide = guideView != null ? guideView : getLayoutInflater().inflate(layoutId, guideLayer, false);
        // A view can have only one parent, so a passed-in view still attached elsewhere is
        // detached first; addView would throw otherwise.
        if (guide.getParent() instanceof ViewGroup) {
            ((ViewGroup) guide.getParent()).removeView(guide);
        }
        guideLayer.addView(guide);
        guideLayer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHideGuide() {
        // Only hides the layer and keeps its views; onGuideDone removes them as well.
        guideLayer.setVisibility(View.GONE);
    }

    @Override
    public void onGuideDone() {
        guideLayer.removeAllViews();
        guideLayer.setVisibility(View.GONE);
    }

    /**
     * 我的页签到
     */
    @Override
    public void onSignIn() {
        // bindToLifecycle ties the request to this activity's lifecycle. A response code of 1
        // shows the success toast and, if the user tab has been created, hides its sign-in card;
        // any other code shows the server's message.
        ApiClient.getApiRetrofit().create(UserApi.class).signin()
                .compose(bindToLifecycle())
                .compose(RxSchedulers.<SigninResponse>applySchedulers())
                .subscribe(new ZXSubscriber<SigninResponse>() {
                    @Override
                    public void onNext(SigninResponse response) {
                        super.onNext(response);
                        App.getInstance().showToast(response.getCode() == 1 ? "签到成功" : response.getMsg());
                        if (response.getCode() == 1 && tabs[TAB_USER] != null) {
                            ((TabUserFragmentNew) tabs[TAB_USER]).hideSignInCard();
                        }
                    }
                });
    }
}
