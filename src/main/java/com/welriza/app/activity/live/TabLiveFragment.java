/*
 * Drives a live-course screen with two modes that share one ViewPager and one title indicator.
 * Mode 0 shows a fixed list of channel pages. Mode 1 shows one page per subject of the saved
 * grade, built from a navigation response cached in preferences. switchTab swaps
 * ChannelPagerAdapter and CoursePagerAdapter on the pager, points tabTitles at the matching title
 * array and restyles the two header titles. Pages are created lazily by getChannelPage and
 * getCoursePage, then cached in channelPages and coursePages, which pull-to-refresh, the
 * difficulty dialog and the course-type chips reload. SubjectNavigator rebuilds the course-type
 * chips and difficulty choices from currentSubjectItem, and EventBus events or a return to
 * visibility rerun initViews through refresh().
 */
package com.welriza.app.activity.live;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.BaseFragment;
import com.welriza.app.activity.BrowerActivity;
import com.welriza.app.activity.PageRouter;
import com.welriza.app.activity.live.live_filter.LiveCourseFilter;
import com.welriza.app.activity.login.NewLoginActivity;
import com.welriza.app.activity.payment.order.CartFeatureFlags;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.api.rxjava.ZXSubscriberNew;
import com.welriza.app.bean.class_center.AdResponse;
import com.welriza.app.bean.eventbus.C;
import com.welriza.app.bean.eventbus.Event;
import com.welriza.app.bean.ldl.KeneiNavigateResponse;
import com.welriza.app.bean.live.GaokaoNavigate;
import com.welriza.app.bean.main.LeaderCheckBean;
import com.welriza.app.bean.main.SwitchBean;
import com.welriza.app.bean.subject.Subject;
import com.welriza.app.bean.vip_card.VipCardBean;
import com.welriza.app.function.subject.SubjectManager;
import com.welriza.app.mvp.course.CourseContract;
import com.welriza.app.mvp.course.CoursePresenterImpl;
import com.welriza.app.network.ApiClient;
import com.welriza.app.util.DateRangeFormat;
import com.welriza.app.util.DensityUtil;
import com.welriza.app.util.FastClickUtil;
import com.welriza.app.util.PreferenceUtil;
import com.welriza.app.util.SensorsTracker;
import com.welriza.app.util.ThemeUtil;
import com.welriza.app.util.ViewUtil;
import com.welriza.app.widget.MultiPointerViewPager;
import com.welriza.app.widget.ZXIndicatorTitleView;
import com.welriza.app.widget.dialog.SVIPDialog;
import com.welriza.app.widget.dialog.SubjectSelectDialog;
import com.coorchice.library.SuperTextView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import api.UserApi;
import api.UtmSwitchApi;
import api.VipCardApi;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import prefs.PrefKeys;

import razerdp.basepopup.BasePopupWindow;

import rx.Observable;

import base.BaseResponse;

/**
 * Gets navigation data as a CourseContract view and is rebuilt through LiveRefreshable.refresh();
 * the hosting activity must implement OnHighLightListener or onAttach throws.
 */
public class TabLiveFragment extends BaseFragment implements CourseContract.CourseView, LiveRefreshable {
    private static final String TAG = "TabLiveFragment";
    private static final int PAGE_SIZE = 10;
    /**
     * Minimum gap in milliseconds between accepted clicks on the SVIP icon, compared against the
     * static lastClickTime.
     */
    private static final int CLICK_INTERVAL = 1000;
    /**
     * Horizontal padding of the indicator titles is twice this value; tabHeight gives the chip
     * height, and chip width is twice tabHeight.
     */
    public final int tabPadding = DensityUtil.dp2px(8.0f);
    public final int tabHeight = DensityUtil.dp2px(30.0f);
    /**
     * Chips currently inside bannerContainer; updateCourseTypes clears this list together with the
     * container, so a chip click only deselects chips that are still shown.
     */
    private List<View> tabViews = new ArrayList<>();
    /**
     * 0 means channel mode and 1 means course mode; switchTab restyles only when this changes or a
     * refresh is forced.
     */
    public int currentTab = 0;
    /**
     * Pager index recorded each time a swipe settles; the adapter-change listener uses it to
     * restore the position after the adapters are swapped.
     */
    private int currentPage = 0;
    /**
     * Stays true unless the cached navigation response says otherwise; when true, the channel
     * titles shrink to two and the course-system button is hidden.
     */
    private boolean hideCourseTab = true;
    private String[] defaultTitles = {"推荐", "系统课", "专题课", "讲座"};
    /**
     * Both the indicator and CoursePagerAdapter count from this array: in channel mode it refers
     * to defaultTitles, and in course mode it holds the subject texts of the grade.
     */
    private String[] tabTitles = defaultTitles;
    public OnHighLightListener listener;
    /**
     * Static holder for the guide anchor view; onViewCreated fills it and both guide paths pass it
     * to listener.showGuide.
     */
    public static class GuideHolder {
        public static View guideView;

        private GuideHolder() {
        }
    }
    /**
     * Copy of the SUBJECT_GUIDE_STATE preference; the value 1 means the subject guide should be
     * shown.
     */
    public int guideState;
    /**
     * Set by the EC_10020 event, consumed the next time the fragment becomes visible, and cleared
     * whenever it is hidden.
     */
    public boolean needRefresh = false;
    /**
     * Current query selections for course mode (grade, course type, chosen difficulty and the
     * difficulty list), read by the pages and by the dialogs here.
     */
    public GaokaoNavigate navigate = new GaokaoNavigate();
    public KeneiNavigateResponse navigateResponse;
    public KeneiNavigateResponse.Grade grade;
    public KeneiNavigateResponse.Item currentSubjectItem;
    /**
     * Choices for the difficulty dialog; index 0 is always "全部" and updateDifficulties fills the
     * other entries.
     */
    public String[] difficultyLabels = {"全部"};

    /**
     * Caches indexed by pager position, so a page removed from the pager keeps its state and is
     * reused when it is instantiated again.
     */
    public List<LiveTab> channelPages = new ArrayList<>();
    public List<LiveTab> coursePages = new ArrayList<>();

    private int selectedColor;
    private int unselectedColor;
    private int accentColor;
    private int greenColor;
    private int normalTextColor;
    private int selectedTextColor;
    private int tabBackgroundColor;
    private int selectedBackgroundColor;

    private LiveCourseFilter filterController;


    private DrawerLayout drawerLayout;
    public MultiPointerViewPager viewPager;
    /**
     * Kept so that a second initViews pass can remove the previous listeners before it registers
     * new ones on the same pager.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;
    private ViewPager.OnAdapterChangeListener adapterChangeListener;

    private MagicIndicator magicIndicator;

    public ChannelPagerAdapter channelAdapter;

    public CoursePagerAdapter courseAdapter;

    /**
     * The from_activity argument is read in onCreateView; only the value 1 lets the one-time SVIP
     * dialog appear.
     */
    public static TabLiveFragment newInstance(int fromActivity) {
        TabLiveFragment tabLiveFragment = new TabLiveFragment();
        Bundle args = new Bundle();
        args.putInt("from_activity", fromActivity);
        tabLiveFragment.setArguments(args);
        return tabLiveFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof OnHighLightListener)) {
            throw new IllegalArgumentException("activity must implements OnHighLightListener");
        }
        listener = (OnHighLightListener) activity;
    }

    /**
     * Slides the course-system button off to the right by 1.2 times its width, or back to 0. For
     * example, a 100 px wide button moves to translationX 120. The running animation is cancelled
     * first so that two animations do not compete.
     */
    public void animateCourseSystem(boolean showCourseSystem) {
        if (hideCourseTab) return;
        if (isDetached()) return;
        if (courseSystemView != null) {
            courseSystemView.animate().cancel();
            courseSystemView.animate().translationX(showCourseSystem ? 0 : (courseSystemView.getWidth() * 1.2f)).setStartDelay(100).setDuration(500).start();
        }
    }

    /**
     * Same slide as the course-system button, applied only while the SVIP icon is visible.
     */
    public void animateSvipIcon(boolean show) {
        if (isDetached()) return;
        if (svipIcon != null && svipIcon.getVisibility() == View.VISIBLE) {
            svipIcon.animate().cancel();
            svipIcon.animate().translationX(show ? 0 : (svipIcon.getWidth() * 1.2f)).setStartDelay(100).setDuration(500).start();
        }
    }

    @Override
    public void onNavigateLoaded(String grade, KeneiNavigateResponse data) {
        this.navigateResponse = data;
        navigate.grade = grade;
    }

    private TextView titleView;
    private TextView titleView2;

    private int fromActivity = 0;
    private int svipCardId;
    private String svipBeginAt, svipEndAt;
    /**
     * Static, so the click throttle is shared by every instance of the fragment.
     */
    private static long lastClickTime = 0;
    private TextView difficultyView;
    private ImageView filterIcon;

    public AdResponse.Ad adItem;

    public CoursePresenterImpl coursePresenter;


    private ImageView svipIcon;
    private View courseSystemView;
    private RefreshLayout refreshLayout;
    private TextView switchSubjectsView;
    public Subject subject;
    private View navContainer2;
    private LinearLayout bannerContainer;

    /**
     * Passed as the first argument of loadVipCard, which is the user-id parameter of
     * getMyVipCards.
     */
    private int pendingTab = 1;

    public boolean pageDirty = false;
    /**
     * Drops clicks that FastClickUtil flags as too fast; the click is still reported to analytics
     * on both paths.
     */
    private View.OnClickListener searchClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            if (FastClickUtil.isFastClick()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            PageRouter.routeUrl(getContext(), PageRouter.routeNames.get("search"), new HashMap<>());
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    };

    /**
     * Fetches the "leader_check" switch. When the switch is 1, it parses the extra JSON as a
     * LeaderCheckBean list and stores the target of the first item whose source is "竞赛". When the
     * switch is 0, it stores "竞赛" itself. The stored value then becomes the first header title. If
     * the switch is 1 and no item matches, the previously stored value is shown.
     */
    private void loadLeaderCheck() {
        ApiClient.getApiRetrofit().create(UtmSwitchApi.class).getFuncSwitch("leader_check").compose(bindToLifecycle()).compose(RxSchedulers.applySchedulers()).subscribe(new ZXSubscriberNew<SwitchBean>(this.getContext()) {
            @Override
            public void onSuccess(SwitchBean switchBean) {
                if (switchBean.getCode() == 1 && switchBean.getData() != null) {
                    if (switchBean.getData().getSwitch().intValue() == 1) {
                        Iterator it = ApiClient.createGson().fromJson(switchBean.getData().getExtra(), LeaderCheckBean.class).iterator();
                        while (true) {
                            if (it.hasNext()) {
                                LeaderCheckBean.LeaderCheckBeanItem leaderCheckBeanItem = (LeaderCheckBean.LeaderCheckBeanItem) it.next();
                                if ("竞赛".equals(leaderCheckBeanItem.getSource())) {
                                    // isAdded guards every preference write and view update,
                                    // because the response can arrive after the fragment is
                                    // detached.
                                    if (isAdded())
                                        PreferenceUtil.putString2(TabLiveFragment.this.getContext(), "leader_check", leaderCheckBeanItem.getTarget());
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                    }
                    if (switchBean.getData().getSwitch().intValue() == 0) {
                        if (isAdded())
                            PreferenceUtil.putString2(TabLiveFragment.this.getContext(), "leader_check", "竞赛");
                    }

                    if (isAdded())
                        titleView.setText(PreferenceUtil.getString2(getContext(), "leader_check"));
                }
            }

            @Override
            public boolean onCustomError(Throwable th) {
                return false;
            }
        });
    }

    /**
     * The second title is ignored until a navigation response exists, because course mode is built
     * from it.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_title2) {
                if (navigateResponse == null) return;
                switchTab(1, false);
            } else {
                switchTab(0, false);
            }
        }
    };
    /**
     * Both styling blocks run only when the mode changes or forceRefresh is true. Entering mode 1
     * builds the course pages through applyGrade. Entering mode 0 reattaches the channel adapter
     * and restores the subject label, and a forced call also jumps back to page 0. currentTab is
     * updated last, so applyGrade still sees the old mode.
     */
    private void switchTab(int preferTab, boolean forceRefresh) {
        boolean selected0 = preferTab == 0;
        boolean selected2 = preferTab == 1;
        if (currentTab != preferTab || forceRefresh) {
            if (preferTab == 1) {
                applyGrade();
                animateCourseSystem(false);
            }
            if (preferTab == 0) {
                animateCourseSystem(true);
                // Setting the adapter fires adapterChangeListener, which moves the pager back to
                // currentPage.
                viewPager.setAdapter(channelAdapter);
                // tabTitles must be reset before titleAdapter is notified, so that the indicator
                // count matches the channel adapter.
                tabTitles = defaultTitles;
                titleAdapter.notifyDataSetChanged();
                channelAdapter.notifyDataSetChanged();
                if (forceRefresh) {
                    currentPage = 0;
                    viewPager.setCurrentItem(0);
                }
                switchSubjectsView.setText(subject != null ? subject.getSubject_name() : "");
            }
            titleView.setTextSize(selected0 ? 20 : 16);
            titleView.setTextColor(selected0 ? selectedColor : unselectedColor);
            titleView.getPaint().setFakeBoldText(selected0);
            titleView2.setTextSize(selected2 ? 20 : 16);
            titleView2.setTextColor(selected2 ? selectedColor : unselectedColor);
            titleView2.getPaint().setFakeBoldText(selected2);
            // The filter icon belongs to channel mode only, and the second navigation bar
            // (course-type chips and difficulty) belongs to course mode only.
            filterIcon.setVisibility(selected0 ? View.VISIBLE : View.GONE);
            navContainer2.setVisibility(selected2 ? View.VISIBLE : View.GONE);
            currentTab = preferTab;
        }
    }


    /**
     * Looks only at the first card in the list. A card with vipType 2 stores its id and formatted
     * dates and shows the icon; any other result, or an error, hides the icon. Every path ends in
     * listener.onGuideDone, and on the dialog path that call is deferred until the dialog is
     * dismissed.
     */
    private void loadVipCard(int puserId, int page, int pageSize) {
        ApiClient.getApiRetrofit().create(VipCardApi.class).getMyVipCards(puserId, page, pageSize).compose(bindToLifecycle()).compose(RxSchedulers.applySchedulers()).subscribe(new ZXSubscriberNew<VipCardBean>(getContext()) {
            @Override
            public void onSuccess(VipCardBean vipCardBean) {
                if (vipCardBean.getCode() == 1 && vipCardBean.getData().getList().size() > 0) {
                    if (vipCardBean.getData().getList().get(0).getVipType() == 2) {
                        svipCardId = vipCardBean.getData().getList().get(0).getVipCardId();
                        // Card times arrive in seconds and are multiplied by 1000 before
                        // formatting; for example, 1000 s becomes 1,000,000 ms.
                        svipBeginAt = DateRangeFormat.format(vipCardBean.getData().getList().get(0).getBeginAt() * 1000L, "yyyy.MM.dd HH:mm");
                        svipEndAt = DateRangeFormat.format(vipCardBean.getData().getList().get(0).getEndAt() * 1000L, "yyyy.MM.dd HH:mm");
                        svipIcon.setVisibility(View.VISIBLE);

                        // The dialog shows at most once per stored preference flag, and only when
                        // the fragment was opened with from_activity 1. Resetting fromActivity
                        // stops later resumes from showing it again.
                        if (!PreferenceUtil.getBooleanOrFalse(getContext(), PrefKeys.SVIP_DIALOG_SHOWN) && fromActivity == 1) {
                            SVIPDialog popupWindow = new SVIPDialog(getContext());
                            popupWindow.setOutSideDismiss(false);
                            popupWindow.setBackground(0);
                            popupWindow.setPopupGravity(Gravity.CENTER);
                            popupWindow.showPopupWindow();
                            popupWindow.setOnDismissListener(new BasePopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    listener.onGuideDone();
                                }
                            });
                            fromActivity = 0;
                            PreferenceUtil.putBoolean2(getContext(), PrefKeys.SVIP_DIALOG_SHOWN, true);
                        } else {
                            listener.onGuideDone();
                        }

                    } else {
                        listener.onGuideDone();
                        svipIcon.setVisibility(View.GONE);
                    }
                } else {
                    listener.onGuideDone();
                    svipIcon.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean onCustomError(Throwable th) {
                listener.onGuideDone();
                svipIcon.setVisibility(View.GONE);
                return false;
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }

        });
    }

    // 难度选择的监听器
    private View.OnClickListener difficultyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Finds the index of the current label so that it starts checked; an empty label keeps
            // index 0.
            int currentSelected = 0;
            String currentLabel = navigate.difficult.getLabel();

            for (int i = 0; i < difficultyLabels.length; i++) {
                if (TextUtils.isEmpty(currentLabel)) {
                    currentSelected = 0;
                    continue;
                }
                if (currentLabel.equals(difficultyLabels[i])) {
                    currentSelected = i;
                }
            }

            final int checked = currentSelected;
            new AlertDialog.Builder(getContext()).setTitle("选择难度").setSingleChoiceItems(difficultyLabels, currentSelected, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Picking the choice that is already checked only closes the dialog.
                    if (which == checked) return;
                    if (which < difficultyLabels.length) {
                        navigate.difficult.setLabel(difficultyLabels[which]);
                        // Each non-matching entry sets the value to "" before the loop breaks on a
                        // match, so the value ends as the matched value or "". A label missing
                        // from the list, such as "全部", ends with "".
                        if (navigate.difficulties != null) {
                            for (KeneiNavigateResponse.Difficult difficult : navigate.difficulties) {
                                if (difficultyLabels[which].equals(difficult.getLabel())) {
                                    navigate.difficult.setValue(difficult.getValue());
                                    break;
                                } else {
                                    navigate.difficult.setValue("");
                                }
                            }
                        }
                        // Shows only the text between the first "(" and the next ")", so the label
                        // "Level (Hard)" appears as "Hard"; a label without parentheses is shown
                        // whole.
                        Pattern pattern_ = Pattern.compile("(?<=\\()[^\\)]+");
                        Matcher matcher_ = pattern_.matcher(navigate.difficult.getLabel());
                        if (matcher_.find()) {
                            difficultyView.setText(matcher_.group());
                        } else {
                            difficultyView.setText(navigate.difficult.getLabel());
                        }
                        // Reloads every cached course page with the new difficulty. Any page that
                        // is not a LiveClassTab is cast to SpecialCourseTab, the only other type
                        // that createCourseTab builds.
                        if (coursePages != null) {
                            for (LiveTab page : coursePages) {
                                if (page instanceof LiveClassTab) {
                                    ((LiveClassTab) page).reload();
                                } else
                                    ((SpecialCourseTab) page).reload();
                            }
                        }
                    }
                }
            }).show();


        }
    };

    /**
     * The same subject dialog switches the subject in channel mode and the grade in course mode.
     */
    private SubjectSelectDialog.OnSubjectSelectListener subjectSelectListener = new SubjectSelectDialog.OnSubjectSelectListener() {
        @Override
        public void onSubjectSelected(String value, String label) {
            if (currentTab == 0) {
                changeSubject(value, label);
            } else if (currentTab == 1) {
                changeGrade(value, label);
            }
        }
    };

    /**
     * Reads tabTitles on every call, so reassigning the array and calling notifyDataSetChanged
     * rebuilds the titles. Clicking a title jumps the pager to that index.
     */
    private net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter titleAdapter = new net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter() {

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView getTitleView(Context context, final int index) {
            ZXIndicatorTitleView titleView = new ZXIndicatorTitleView(context);
            titleView.setText(tabTitles[index]);
            titleView.setPadding(tabPadding * 2, 0, tabPadding * 2, 0);
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(index);
                }
            });
            return titleView;
        }

        @Override
        public net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator getIndicator(Context context) {
            // Fixed-width line under the selected title: 16 dp wide and 2 dp high, with rounded
            // ends, drawn in the accent color.
            LinePagerIndicator headerIndicator = new LinePagerIndicator(context);
            headerIndicator.setMode(LinePagerIndicator.MODE_EXACTLY);
            headerIndicator.setRoundRadius(DensityUtil.dp2px(2));
            headerIndicator.setYOffset(DensityUtil.dp2px(0));
            headerIndicator.setColors(accentColor);
            headerIndicator.setLineHeight(DensityUtil.dp2px(2));
            headerIndicator.setLineWidth(DensityUtil.dp2px(16));
            return headerIndicator;
        }
    };


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_tab_live2, container, false);
        Bundle bundle = getArguments();
        fromActivity = bundle.getInt("from_activity", 0);
        String navigate = PreferenceUtil.getStringOrNull(getContext(), "KEY_KENEI_NAVIGATE");
        if (!TextUtils.isEmpty(navigate)) {
            navigateResponse = new Gson().fromJson(navigate, KeneiNavigateResponse.class);
        }
        if (navigateResponse != null) {
            this.hideCourseTab = navigateResponse.hideCourseTab;
        }
        if (this.hideCourseTab) {
            // Assigning both arrays makes the channel adapter count 2 as well as the indicator.
            this.tabTitles = this.defaultTitles = new String[]{"推荐", "讲座"};
        }
        this.coursePresenter = new CoursePresenterImpl(getContext(), this);
        this.coursePresenter.fetchNavigate();

        subjectNavigator = new SubjectNavigator(this, getContext());
        this.navigate.difficult = new KeneiNavigateResponse.Difficult();
        EventBus.getDefault().register(this);
        this.initViews(rootView, false);
        return rootView;
    }

    /**
     * Runs once from onCreateView and again from refresh() with reload true. Each pass rereads the
     * theme colors, rebinds views and listeners, creates a new channel adapter and schedules an
     * automatic refresh.
     */
    private void initViews(View view, boolean reload) {
        selectedColor = ThemeUtil.getTitleColor(view.getContext());
        unselectedColor = ThemeUtil.getSubTextColor(view.getContext());
        accentColor = ThemeUtil.getAccentColor(view.getContext());
        greenColor = ThemeUtil.getThemeColor(getContext(), R.attr.greenLight, R.color.greenLight);

        normalTextColor = unselectedColor;
        tabBackgroundColor = Color.parseColor("#08333333");
        selectedTextColor = this.accentColor;
        selectedBackgroundColor = greenColor;

        titleView = view.findViewById(R.id.tv_title);
        titleView2 = view.findViewById(R.id.tv_title2);
        titleView.setOnClickListener(tabClickListener);
        titleView2.setOnClickListener(tabClickListener);

        filterIcon = view.findViewById(R.id.iv_filter);
        difficultyView = view.findViewById(R.id.tv_diffculty);
        difficultyView.setOnClickListener(difficultyClickListener);

        titleView.getPaint().setFakeBoldText(true);
        // On first creation currentTab is 0 and reload is false, so this call changes nothing. On
        // refresh() the forced call runs with the views and adapter found by the previous pass.
        switchTab(currentTab, reload);

        subject = SubjectManager.getCurrentSubject();

        navContainer2 = view.findViewById(R.id.kenei_nav2);
        bannerContainer = view.findViewById(R.id.banxing_container);

        {
            switchSubjectsView = view.findViewById(R.id.switch_subjects);
            switchSubjectsView.setText(subject != null ? subject.getSubject_name() : "");
            switchSubjectsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        SubjectSelectDialog dialog = new SubjectSelectDialog(switchSubjectsView.getContext());
                        // The dialog lists competition subjects in channel mode and grades in
                        // course mode.
                        dialog.setType(currentTab == 0 ? SubjectSelectDialog.DialogType.jinSai : SubjectSelectDialog.DialogType.keNei);
                        dialog.setItemClick(subjectSelectListener);
                        dialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        drawerLayout = view.findViewById(R.id.drawerlayout);
        magicIndicator = view.findViewById(R.id.magic_indicator);
        viewPager = view.findViewById(R.id.viewpager);
        view.findViewById(R.id.iv_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterController.openFilter();
            }
        });

        filterController = new LiveCourseFilter(this, view.findViewById(R.id.filter_layout), drawerLayout, hideCourseTab);
        view.findViewById(R.id.searchview).setOnClickListener(this.searchClickListener);
        final Context context = view.getContext();
        view.findViewById(R.id.cartView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FastClickUtil.isFastClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                if (!App.getInstance().isLogin()) {
                    NewLoginActivity.start(TabLiveFragment.this.getActivity());
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                PageRouter.routeUrl(context, PageRouter.routeNames.get("shoppingCart"), new HashMap<>());
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        // Needs viewPager, magicIndicator and filterIcon, which are all found above.
        initViewPager();

        svipIcon = view.findViewById(R.id.iv_svip);
        svipIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Throttles SVIP clicks with the static time. Clicks at 5000 ms and 5800 ms are
                // 800 ms apart, which is not more than 1000, so the second click is ignored.
                long currentTime = System.currentTimeMillis();
                if ((currentTime - lastClickTime) > CLICK_INTERVAL) {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("vipCardId", svipCardId);
                    params.put("beginAt", svipBeginAt);
                    params.put("endAt", svipEndAt);
                    PageRouter.routeUrl(context, PageRouter.routeNames.get("SVIPDetails"), params);
                    TabLiveFragment.lastClickTime = currentTime;
                }
            }
        });

        courseSystemView = view.findViewById(R.id.tv_coursesystem);
        courseSystemView.setVisibility(hideCourseTab ? View.GONE : View.VISIBLE);
        courseSystemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FastClickUtil.isFastClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                // Picks the guide page by the current subject code; any code other than the four
                // listed gets the final default address.
                String subjectType = SubjectManager.getCurrentSubject().getSubject();
                String url = "BIO".equals(subjectType) ? "https://portal.example/coursesystem/bio" : "CHEM".equals(subjectType) ?
                        "https://portal.example/coursesystem/chem" : "MATH".equals(subjectType) ? "https://portal.example/coursesystem/math" : "J_PHY".equals(subjectType) ? "https://portal.example/coursesystem/jphy" : "https://portal.example/coursesystem/phy";
                HashMap<String, Object> param = new HashMap<String, Object>();
                param.put("学科", SubjectManager.getCurrentSubject().getName());
                SensorsTracker.INSTANCE.trackEventWithProps(getContext(), "直播_课程指南_点击", param);
                BrowerActivity.start(getActivity(), url);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableHeaderTranslationContent(true);
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setEnableOverScrollBounce(false);
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout layout) {
                int position = viewPager.getCurrentItem();
                if (currentTab == 0) {
                    if (channelPages != null && position >= 0 && position < channelPages.size()) {
                        LiveTab channel = channelPages.get(position);
                        if (channel instanceof LiveClassTab) {
                            LiveClassTab liveTab = ((LiveClassTab) channel);
                            // Channel refreshes mark the page as dirty; refreshes of the
                            // recommendation page do not.
                            pageDirty = true;
                            if (liveTab != null) liveTab.reload();
                        } else if (channel instanceof LiveRecommendPage) {
                            LiveRecommendPage liveTab = ((LiveRecommendPage) channel);
                            if (liveTab != null) liveTab.reload();
                        }
                    }
                }

                if (currentTab == 1) {
                    if (coursePages != null && position >= 0 && position < coursePages.size()) {
                        LiveTab page = coursePages.get(position);
                        if (page != null) {
                            if (page instanceof LiveClassTab) {
                                LiveClassTab liveTab = ((LiveClassTab) page);
                                if (liveTab != null) liveTab.reload();
                            } else {
                                SpecialCourseTab courseTab = ((SpecialCourseTab) page);
                                if (courseTab != null) courseTab.reload();
                            }
                        }

                    }
                }
                viewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        layout.finishRefresh();
                    }
                }, 200);
            }

        });

        // A short delay lets the pager lay out its first page before the automatic refresh reloads
        // it through onRefresh.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 150);
    }

    private void initViewPager() {

        channelAdapter = new ChannelPagerAdapter();
        viewPager.setAdapter(channelAdapter);
        // Keeps up to 7 pages on each side of the current one attached, so swiping rarely destroys
        // and rebuilds cached page views.
        this.viewPager.setOffscreenPageLimit(7);

        // Any previous listener is removed first, because initViews can run again on the same
        // pager.
        if (pageChangeListener != null) viewPager.removeOnPageChangeListener(pageChangeListener);
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Work happens only when a swipe settles, so fast swipes past intermediate pages
                // do not load them.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    int pos = viewPager.getCurrentItem();

                    currentPage = pos;

                    if (currentTab == 0) {
                        String subjectName = SubjectManager.getCurrentSubject().getName();
                        HashMap<String, Object> properties = new HashMap<String, Object>();
                        properties.put("学科", subjectName);
                        if (pos == 1) {
                            SensorsTracker.INSTANCE.trackEventWithProps(getContext(), "免费课_页面加载", properties);
                        }
                        // The recommendation page at index 0 has no filter, so the icon is hidden
                        // there.
                        filterIcon.setVisibility(pos == 0 ? View.GONE : View.VISIBLE);
                    } else if (currentTab == 1) {
                        // In course mode, a settled page makes its subject the current one and
                        // rebuilds the course-type chips. If the chosen course type changed, for
                        // example because the new subject lacks it, every course page is rebuilt.
                        // An empty previous type skips that rebuild.
                        if (pos >= 0 && pos < grade.getSubject_type().size()) {
                            currentSubjectItem = grade.getSubject_type().get(pos);
                            String prevTab = navigate.courseType;
                            subjectNavigator.updateCourseTypes();
                            if (!TextUtils.isEmpty(prevTab)) {
                                if (!prevTab.equals(navigate.courseType)) {
                                    if (coursePages != null) {
                                        loadKeneiPages();
                                        courseAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                            subjectNavigator.updateDifficulties(navigate.courseType);
                        }
                    }

                    // Auto-refreshes a page that has never rendered. An already rendered
                    // LiveClassTab only reloads its ads, and a recommendation page refreshes
                    // unless it is already loading.
                    int position2 = viewPager.getCurrentItem();
                    if (currentTab == 0) {
                        if (channelPages != null && position2 >= 0 && position2 < channelPages.size()) {
                            LiveTab channel = channelPages.get(position2);
                            if (channel instanceof LiveClassTab) {
                                LiveClassTab liveTab = ((LiveClassTab) channel);
                                if (liveTab != null && !liveTab.rendered) {
                                    refreshLayout.autoRefresh();
                                }
                                if (liveTab != null && liveTab.rendered) {
                                    liveTab.loadAds(false);
                                }
                            } else if (channel instanceof LiveRecommendPage) {
                                LiveRecommendPage liveTab = ((LiveRecommendPage) channel);
                                if (liveTab != null && !liveTab.loading) refreshLayout.autoRefresh();
                            }
                        }
                    }

                    if (currentTab == 1) {
                        if (coursePages != null && position2 >= 0 && position2 < coursePages.size()) {
                            LiveTab page = coursePages.get(position2);
                            if (page != null) {
                                if (page instanceof LiveClassTab) {
                                    LiveClassTab liveTab = ((LiveClassTab) page);
                                    if (liveTab != null && !liveTab.rendered) {
                                        refreshLayout.autoRefresh();
                                    }
                                } else {
                                    SpecialCourseTab courseTab = ((SpecialCourseTab) page);
                                    if (courseTab != null && !courseTab.rendered) {
                                        refreshLayout.autoRefresh();
                                    }
                                }
                            }

                        }
                    }
                }
            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);
        if (adapterChangeListener != null) viewPager.removeOnAdapterChangeListener(adapterChangeListener);
        // After an adapter swap, restores the last settled index, capped at the new page count.
        adapterChangeListener = new ViewPager.OnAdapterChangeListener() {
            @Override
            public void onAdapterChanged(@NonNull ViewPager viewPager, @Nullable PagerAdapter oldAdapter, @Nullable PagerAdapter newAdapter) {
                viewPager.setCurrentItem(Math.min(currentPage, newAdapter.getCount()));
            }
        };
        viewPager.addOnAdapterChangeListener(adapterChangeListener);

        CommonNavigator commonNavigator = new net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator(getContext());
        // With adjust mode off, titles keep their natural width and the strip scrolls so the
        // selected title sits at a quarter of the width.
        commonNavigator.setScrollPivotX(0.25f);
        commonNavigator.setAdjustMode(false);
        commonNavigator.setAdapter(this.titleAdapter);
        magicIndicator.setNavigator(commonNavigator);
        net.lucode.hackware.magicindicator.ViewPagerHelper.bind(magicIndicator, viewPager);
        int position = viewPager.getCurrentItem();
        if (this.currentTab == 0) {
            this.filterIcon.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        }
    }

    public SubjectNavigator subjectNavigator;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDestroyView() {
        // Undoes the registration made in onCreateView and releases the presenter created there.
        EventBus.getDefault().unregister(this);
        coursePresenter.release();
        super.onDestroyView();
    }

    @Override
    public void refresh() {
        subject = SubjectManager.getCurrentSubject();
        if (channelPages != null) channelPages.clear();
        currentTab = 0;
        initViews(getView(), true);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (needRefresh) {
                try {
                    refresh();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            guideState = PreferenceUtil.getInt(getContext(), PrefKeys.SUBJECT_GUIDE_STATE, -1);
            if (guideState == 1) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.showGuide(GuideHolder.guideView, R.layout.layer_subjects_guide);
                        }
                    }
                });
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onHideGuide();
                        }
                    }
                });
            }
        } else {
            needRefresh = false;
        }
    }

    /**
     * Shows the cart button only when the feature flag is on. While the guide is pending (state
     * 1), only fromActivity is reset. Otherwise a logged-in user's VIP card is loaded once the
     * message queue is idle, and a logged-out user ends the guide at once. The leader-check title
     * is reloaded on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        getView().findViewById(R.id.cartView).setVisibility(CartFeatureFlags.featureEnabled ? View.VISIBLE : View.GONE);
        if (PreferenceUtil.getInt(getContext(), PrefKeys.SUBJECT_GUIDE_STATE, -1) != 1) {
            if (App.getInstance().isLogin()) {

                Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                    public final boolean queueIdle() {
                        loadVipCard(pendingTab, 10, 2);
                        // Returning false removes the idle handler after a single run.
                        return false;
                    }
                });
            } else {
                fromActivity = 0;
                listener.onGuideDone();
            }
        } else {
            fromActivity = 0;
        }

        loadLeaderCheck();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GuideHolder.guideView = view.findViewById(R.id.guide_view_1);
        guideState = PreferenceUtil.getInt(getContext(), PrefKeys.SUBJECT_GUIDE_STATE, -1);
        if (guideState == 1) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.showGuide(GuideHolder.guideView, R.layout.layer_subjects_guide);
                    }
                }
            });
        }
    }

    /**
     * Builds a course-type chip twice as wide as it is high, styled as selected or unselected by
     * TabItem.selected.
     */
    public SuperTextView createTabView(TabItem item) {
        SuperTextView tv = new SuperTextView(getContext());
        tv.setWidth(tabHeight * 2);
        tv.setHeight(tabHeight);
        tv.setGravity(Gravity.CENTER);
        tv.setText(item.text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tv.setTextColor(item.selected ? selectedTextColor : normalTextColor);
        tv.setSolid(item.selected ? selectedBackgroundColor : tabBackgroundColor);
        tv.setStrokeColor(item.selected ? selectedTextColor : tabBackgroundColor);
        tv.setCorner(DensityUtil.dp2px(2.1311653E09f));
        updateTabStyle(tv, item.selected);
        return tv;
    }

    public void updateTabStyle(SuperTextView textView, boolean selected) {
        textView.setTextColor(selected ? selectedTextColor : normalTextColor);
        textView.setSolid(selected ? selectedBackgroundColor : tabBackgroundColor);
        textView.setStrokeColor(selected ? selectedTextColor : tabBackgroundColor);
        textView.setCorner(DensityUtil.dp2px(2.1311653E09f));
    }

    /**
     * Each chip click stores its text as navigate.courseType, reloads the difficulty choices,
     * rebuilds every course page and deselects the chips whose text differs.
     */
    private void addCourseTabs(List<TabItem> items) {
        for (TabItem item : items) {
            TextView tabView = createTabView(item);
            bannerContainer.addView(tabView);
            tabViews.add(tabView);
            ViewUtil.setMargins(tabView, 0, 0, DensityUtil.dp2px(12.0f), 0);
            tabView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SuperTextView clicked = (SuperTextView) v;
                    updateTabStyle(clicked, true);
                    // The chip text doubles as the course-type key, because updateCourseTypes sets
                    // text and value to the same string.
                    String courseType = (String) clicked.getText();
                    navigate.courseType = courseType;
                    subjectNavigator.updateDifficulties(courseType);
                    if (coursePages != null) {
                        loadKeneiPages();
                        courseAdapter.notifyDataSetChanged();
                    }
                    // 取消其余课程类型标签的选中状态
                    for (View other : tabViews) {
                        SuperTextView otherTab = (SuperTextView) other;
                        if (!courseType.equals((String) otherTab.getText())) {
                            updateTabStyle(otherTab, false);
                        }
                    }
                }
            });
        }
    }


    /**
     * "直播课" maps to SpecialCourseTab and every other course type to LiveClassTab; each page gets
     * the subject type of its pager position.
     */
    private LiveTab createCourseTab(String subject, String subjectType) {
        return "直播课".equals(this.navigate.courseType) ? new SpecialCourseTab(this, subjectType) : new LiveClassTab(this, this.navigate.courseType, "星河课堂", subjectType);
    }

    /**
     * Builds one page per title, indexing the grade's subject list by title position; after
     * applyGrade both have the same length.
     */
    private void loadKeneiPages() {
        this.coursePages.clear();
        for (int i = 0; i < this.tabTitles.length; i++) {
            String subjectType = this.grade.getSubject_type().get(i).getSubject_type();
            this.coursePages.add(this.createCourseTab(this.navigate.courseType, subjectType));
        }
    }

    /**
     * Reads the saved grade, defaulting to "初一". Without a navigation response it asks the
     * presenter again and returns. An unknown grade also returns, leaving the current adapter in
     * place. Otherwise it sets the subject titles, selects the first subject, rebuilds the chips
     * and difficulties, and installs a new course adapter with freshly built pages.
     */
    private void applyGrade() {
        final String tradeName = PreferenceUtil.getStringWithDefault(this.getContext(), "KENEI_GRADE", "初一");
        if (this.navigateResponse == null) {
            this.coursePresenter.fetchNavigate();
            return;
        }
        this.grade = this.navigateResponse.getData().get(tradeName);
        if (this.grade == null) {
            return;
        }
        String[] subTitles = new String[this.grade.getSubject_type().size()];

        for (int i = 0; i < this.grade.getSubject_type().size(); i++) {
            KeneiNavigateResponse.Item item = this.grade.getSubject_type().get(i);
            subTitles[i] = item.getText();
        }
        this.tabTitles = subTitles;
        switchSubjectsView.setText(tradeName);
        this.currentSubjectItem = this.grade.getSubject_type().get(0);

        // The chip and difficulty rebuilds are wrapped separately, so a failure in one still lets
        // the pager and titles be built.
        try {
            this.subjectNavigator.updateCourseTypes();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            this.subjectNavigator.updateDifficulties(this.navigate.courseType);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A new adapter is installed on every call, which fires the adapter-change listener and
        // restores currentPage.
        this.courseAdapter = new CoursePagerAdapter();
        viewPager.setAdapter(this.courseAdapter);
        this.titleAdapter.notifyDataSetChanged();
        if (this.coursePages != null) {
            this.loadKeneiPages();
        }
        courseAdapter.notifyDataSetChanged();
    }

    /**
     * The label is saved before the response check, so a later applyGrade still uses the chosen
     * grade even if no navigation data exists yet.
     */
    private void changeGrade(String value, String label) {
        PreferenceUtil.putString2(getContext(), "KENEI_GRADE", label);
        if (this.navigateResponse == null) return;
        this.grade = this.navigateResponse.getData().get(label);
        this.navigate.grade = label;
        this.coursePages.clear();
        try {
            applyGrade();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches the account subject on the server behind a progress dialog. When the response code
     * is 1, the label and the stored subject are updated and EC_10019 is posted, which this
     * fragment's onMessageEvent turns into refresh(). Any response ends the guide; a network error
     * only closes the dialog.
     */
    private void changeSubject(final String value, final String label) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("学科", label);
        SensorsTracker.INSTANCE.trackEventWithProps(getContext(), "竞赛_学科选择_弹窗_选择", param);
        final ProgressDialog progress = new ProgressDialog(getContext());
        progress.setMessage("正在切换学科...");
        progress.show();
        ApiClient.getLapiRetrofit().create(UserApi.class).switchSubject(value).compose(bindToLifecycle()).compose(RxSchedulers.applySchedulers()).subscribe(new ZXSubscriber<BaseResponse>(this.getContext()) {
            public void onNext(BaseResponse response) {
                super.onNext(response);
                progress.dismiss();
                if (response.getCode() == 1) {
                    switchSubjectsView.setText(label);
                    SubjectManager.setCurrentSubject(value);
                    EventBus.getDefault().post(new Event(C.EventCode.EC_10019));
                } else {
                    if (!TextUtils.isEmpty(response.getMsg())) {
                        App.getInstance().showToast(response.getMsg());
                    }
                }

                pageDirty = true;
                listener.onGuideDone();
            }

            public void onError(Throwable e) {
                super.onError(e);
                progress.dismiss();
            }
        });
    }

    /**
     * Returns a cached page, or appends a new page for the grade subject at this position. The
     * append lands at the end of the list, so only position == size yields a page. With size 2,
     * position 2 returns the new page, while position 4 appends at index 2 and returns null.
     */
    public LiveTab getCoursePage(int position) {
        if (position >= 0 && position < this.coursePages.size()) {
            return this.coursePages.get(position);
        } else if (position >= 0 && position < this.grade.getSubject_type().size()) {
            String subjectType = this.grade.getSubject_type().get(position).getSubject_type();
            this.coursePages.add(this.createCourseTab(this.navigate.courseType, subjectType));
            return position < this.coursePages.size() ? this.coursePages.get(position) : null;
        } else {
            return null;
        }
    }

    /**
     * Same lazy caching as getCoursePage, over defaultTitles. Index 0 is the recommendation page
     * and the others are LiveClassTab pages titled by defaultTitles. A subject code of "NONE" is
     * replaced with "PHY".
     */
    public LiveTab getChannelPage(int position) {
        Log.d(TAG, "getPage pos " + position + " pageList " + channelPages.size());
        if (position >= 0 && position < channelPages.size()) {
            return channelPages.get(position);
        } else if (position >= 0 && position < defaultTitles.length) {
            if (position == 0) {
                channelPages.add(new LiveRecommendPage(this, defaultTitles[position], !"NONE".equals(subject.getSubject()) ? subject.getSubject() : "PHY"));
            } else {
                channelPages.add(new LiveClassTab(this, defaultTitles[position], "质心官网", !"NONE".equals(subject.getSubject()) ? subject.getSubject() : "PHY"));
            }
            return position < channelPages.size() ? channelPages.get(position) : null;
        } else {
            return null;
        }
    }

    @Override
    public void showError(String msg) {

    }

    @Override
    public void setPresenter(CourseContract.CoursePresenterContract presenter) {

    }

    public <T> Observable.Transformer<T, T> createTransformer() {
        return null;
    }

    public <T> com.trello.rxlifecycle.LifecycleTransformer<T> bindLifecycle(@NonNull com.trello.rxlifecycle.android.FragmentEvent event) {
        return null;
    }

    /**
     * EC_10019 rebuilds the screen at once; EC_10020 only marks it for rebuilding the next time it
     * becomes visible.
     */
    @Subscribe
    public void onMessageEvent(Event event) {
        if (event == null) return;
        if (event.getCode() == C.EventCode.EC_10019) {
            try {
                refresh();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (event.getCode() == C.EventCode.EC_10020) {
            needRefresh = true;
        }
    }

    /**
     * Callbacks the host activity must implement for the subject guide and for the end of the
     * start-up guide and VIP flow.
     */
    public interface OnHighLightListener {
        void onHideGuide();

        void showGuide(View guideView, int layoutId);

        void onGuideDone();
    }

    /**
     * Page count follows defaultTitles. destroyItem only detaches the view, so the cached LiveTab
     * is reused when the position is instantiated again.
     */
    public class ChannelPagerAdapter extends androidx.viewpager.widget.PagerAdapter {

        private ChannelPagerAdapter() {
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return defaultTitles.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;
            LiveTab page = getChannelPage(position);
            if (page != null) {
                view = page.getView();
                container.addView(view);
            } else {
                Log.d(TAG, "page null ");
            }
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

    }

    /**
     * Page count follows tabTitles. Each instantiation calls page.refresh() before the view is
     * attached.
     */
    public class CoursePagerAdapter extends androidx.viewpager.widget.PagerAdapter {

        private CoursePagerAdapter() {
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;
            LiveTab page = getCoursePage(position);

            if (page != null) {

                page.refresh();
                view = page.getView();
                container.addView(view);
            }
            return view;
        }

        /**
         * POSITION_NONE makes every notifyDataSetChanged call destroy and reinstantiate all course
         * pages, picking up rebuilt coursePages.
         */
        public int getItemPosition(@NonNull Object object) {
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

    }


    /**
     * One course-type chip; text and value are always set to the same course-type key.
     */
    public class TabItem {
        public boolean selected = false;
        public String text;
        public String value;
    }

    /**
     * Holds the fragment through a weak reference and uses the Context captured at creation to
     * read the cached navigation JSON.
     */
    public class SubjectNavigator {
        private WeakReference<TabLiveFragment> fragmentRef;
        private Context context;

        public SubjectNavigator(TabLiveFragment fragment, Context context) {
            this.fragmentRef = new WeakReference(fragment);
            this.context = context;
        }

        /**
         * Collects the course types of the current subject in the comparator's order. It keeps the
         * chosen type if it is still offered, otherwise picks the first one, and then replaces
         * every chip in bannerContainer.
         */
        public void updateCourseTypes() {
            if (this.fragmentRef != null) {
                Set<String> rawTabs = this.fragmentRef.get().currentSubjectItem.getCourse_type().keySet();
                // 讲座与面授课之间按倒序排列，其余按自然顺序
                Set<String> tabSet = new TreeSet(new Comparator<String>() {
                    public int compare(String o1, String o2) {
                        if ("讲座".equals(o1) && "面授课".equals(o2)) {
                            return o2.compareTo(o1);
                        } else if ("讲座".equals(o2) && "面授课".equals(o1)) {
                            return o2.compareTo(o1);
                        } else {
                            return o1.compareTo(o2);
                        }
                    }
                });
                tabSet.addAll(rawTabs);
                String[] tabs = tabSet.toArray(new String[tabSet.size()]);
                // An empty or unavailable course type falls back to the first type in sorted
                // order.
                if (!tabSet.contains(this.fragmentRef.get().navigate.courseType) || TextUtils.isEmpty(this.fragmentRef.get().navigate.courseType)) {
                    this.fragmentRef.get().navigate.courseType = tabs[0];
                }

                List<TabItem> tabItems = new ArrayList();
                Iterator iterator = tabSet.iterator();

                while (iterator.hasNext()) {
                    String tab = (String) iterator.next();
                    TabItem item = new TabItem();
                    item.selected = tab.equals(this.fragmentRef.get().navigate.courseType);
                    item.text = tab;
                    item.value = tab;
                    tabItems.add(item);
                }

                // The old chips and their tracking list are cleared together before the new ones
                // are added.
                this.fragmentRef.get().bannerContainer.removeAllViews();
                this.fragmentRef.get().tabViews.clear();
                if (tabItems.size() > 0) {
                    addCourseTabs(tabItems);
                }

            }
        }

        /**
         * Re-parses the cached navigation JSON. The course type's "difficult" entry names a
         * top-level array in that JSON, whose label/value objects become the dialog choices after
         * "全部". A type without such an array gets "全部" alone. Every path resets the chosen
         * difficulty to empty and the label to "难度".
         */
        public void updateDifficulties(String course) {
            if (this.fragmentRef != null) {
                String navigateStr = PreferenceUtil.getStringOrNull(this.context, "KEY_KENEI_NAVIGATE");
                JsonElement elem = (new Gson()).fromJson(navigateStr, JsonElement.class);
                if (elem.isJsonObject()) {
                    JsonObject navigate = elem.getAsJsonObject();
                    HashMap<String, Map> courseTypes = this.fragmentRef.get().currentSubjectItem.getCourse_type();
                    if (courseTypes.get(course) != null) {
                        Map flavour = courseTypes.get(course);
                        final String difficultKey = (String) flavour.get("difficult");
                        if (difficultKey != null && navigate.get(difficultKey) != null) {
                            final JsonArray difficultArray = navigate.get(difficultKey).getAsJsonArray();
                            // One extra slot keeps "全部" at index 0; a two-entry array gives three
                            // choices, with the array entries at indices 1 and 2.
                            String[] newItems = new String[difficultArray.size() + 1];
                            newItems[0] = "全部";
                            this.fragmentRef.get().navigate.difficulties = new ArrayList();

                            for (int i = 1; i < difficultArray.size() + 1; ++i) {
                                JsonElement difficult = difficultArray.get(i - 1);
                                String label = difficult.getAsJsonObject().get("label").getAsString();
                                String value = difficult.getAsJsonObject().get("value").getAsString();
                                if (label != null) {
                                    newItems[i] = label;
                                    KeneiNavigateResponse.Difficult diffMap = new KeneiNavigateResponse.Difficult();
                                    diffMap.setLabel(label);
                                    diffMap.setValue(value);
                                    this.fragmentRef.get().navigate.difficulties.add(diffMap);
                                }
                            }
                            // Replaces the dialog choices at once, so the next dialog offers the
                            // new difficulties.
                            this.fragmentRef.get().difficultyLabels = newItems;
                            this.fragmentRef.get().navigate.difficult.setValue("");
                            this.fragmentRef.get().navigate.difficult.setLabel("");
                            difficultyView.setText("难度");
                        } else {
                            difficultyView.setText("难度");
                            this.fragmentRef.get().difficultyLabels = new String[]{"全部"};
                            this.fragmentRef.get().navigate.difficulties = new ArrayList();
                            this.fragmentRef.get().navigate.difficult.setValue("");
                            this.fragmentRef.get().navigate.difficult.setLabel("");
                        }
                    } else {
                        difficultyView.setText("难度");
                        this.fragmentRef.get().difficultyLabels = new String[]{"全部"};
                        this.fragmentRef.get().navigate.difficulties = new ArrayList();
                        this.fragmentRef.get().navigate.difficult.setValue("");
                        this.fragmentRef.get().navigate.difficult.setLabel("");
                    }

                }
            }
        }
    }
}
