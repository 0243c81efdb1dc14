/*
 * Shows the detail page for one course, live or offline, chosen by the courseType extra. onCreate
 * reads the extras and builds the views, then loadClassDetail zips the class and group requests
 * and passes the pair to renderClassDetail (live) or ClassDetailBinder.populate (offline).
 * Rendering fills a three-tab pager, the teacher strip, the price text and a bottom bar whose
 * buttons depend on price, purchase, group-buy and cart-flag state held in shared fields. Every
 * button click goes through onClick, which first checks privacy acceptance and then routes to the
 * cart, booking, group sharing or order-confirm flows. Group countdown timers are tracked so each
 * re-render and onDestroy can cancel them, and an EventBus event with code 10011 reloads the page.
 */
package com.welriza.app.activity.live.signup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.BaseActivity;
import com.welriza.app.activity.BrowerActivity;
import com.welriza.app.activity.PageRouter;
import com.welriza.app.activity.live.signup.subclass_list.LiveClassDetailAdapter;
import com.welriza.app.activity.login.NewLoginActivity;
import com.welriza.app.activity.payment.order.CartFeatureFlags;
import com.welriza.app.activity.payment.order.OrderConfirmAty;
import com.welriza.app.activity.payment.order.ShoppingCartAty;
import com.welriza.app.activity.payment.order.UnionActivity;
import com.welriza.app.activity.payment.order.order_confirm.ConfirmOrderInfo;
import com.welriza.app.activity.payment.order.order_confirm.ConfirmOrderItem;
import com.welriza.app.activity.payment.order.order_confirm.OrderConfirmAty2;
import com.welriza.app.activity.payment.order.order_list.OrderListAty2;
import com.welriza.app.adapter.ItemClickListener;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.bean.cart.CartCountResponse;
import com.welriza.app.bean.cart.Teachers_info;
import com.welriza.app.bean.class_label.ClassLabel;
import com.welriza.app.bean.class_label.LiveClassLabelResponse;
import com.welriza.app.bean.class_label.LiveLabel;
import com.welriza.app.bean.class_label.LiveLabelGroup;
import com.welriza.app.bean.class_label.LiveLabelSubGroup;
import com.welriza.app.bean.eventbus.C;
import com.welriza.app.bean.eventbus.Event;
import com.welriza.app.bean.live.LiveGroupInfoResponse;
import com.welriza.app.bean.live.new_api.LiveClassInfo;
import com.welriza.app.bean.live.new_api.LiveSubClassLight;
import com.welriza.app.bean.offline.GroupInfoResponse;
import com.welriza.app.bean.offline.GroupItem;
import com.welriza.app.bean.offline.OfflineClassInfo;
import com.welriza.app.bean.offline.OfflineOrderResponse;
import com.welriza.app.bean.order.OrderCreateItem;
import com.welriza.app.bean.order.OrderCreateProductInfo;
import com.welriza.app.bean.subject.Subject;
import com.welriza.app.function.imageloader.glide.CropCircleTransformation;
import com.welriza.app.function.share.ShareActionExecutor;
import com.welriza.app.function.share.ShareContent;
import com.welriza.app.function.share.ShareDialogHelper;
import com.welriza.app.function.subject.SubjectManager;
import com.welriza.app.network.ApiClient;
import com.welriza.app.network.ServerUrls;
import com.welriza.app.repository.liveclass.LiveClassRepository;
import com.welriza.app.repository.offlineclass.OfflineClassRepository;
import com.welriza.app.util.BoldTagSpan;
import com.welriza.app.util.DateRangeFormat;
import com.welriza.app.util.DefaultSpanStyle;
import com.welriza.app.util.DensityUtil;
import com.welriza.app.util.PreferenceUtil;
import com.welriza.app.util.PriceFormatter;
import com.welriza.app.util.SensorsTracker;
import com.welriza.app.util.SpanTextBuilder;
import com.welriza.app.util.StyledText;
import com.welriza.app.util.ThemeUtil;
import com.welriza.app.widget.TitleBar;
import com.welriza.app.widget.ZXIndicatorTitleView;
import com.welriza.app.widget.dialog.FloatingPanel;
import com.welriza.app.widget.dialog.GroupShareDialog;
import com.welriza.app.widget.dialog.OfflineCourseFormDialog;
import com.welriza.app.widget.dialog.ZXProgressFragDialog;
import com.coorchice.library.SuperTextView;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;
import com.umeng.socialize.UMShareAPI;

import api.CartApi;
import api.ChargeApi;
import api.LiveClassApi;

import base.BaseResponse;
import base.BaseResponse2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func2;

public class LiveClassDetailAty extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private final String TAG = "LiveClassDetailAty";
    /**
     * Tab titles shared by ClassPagerAdapter and the indicator's navigator adapter; both take
     * their count from this array, so it must stay the same length as holders. renderClassDetail
     * overwrites the third entry when the class has group buying set.
     */
    public String[] tabTitles = new String[]{"课程详情", "课程章节", "常见问题"};
    public List<ClassLabel> labels = new ArrayList<>();
    /**
     * One holder per tab, in tab order (details, chapters, Q&A); renderClassDetail clears and
     * refills it before attaching pagerAdapter, because the pager adapter reads holders by
     * position.
     */
    public List<ClassInfoDetailHolder> holders = new ArrayList<>();
    private LiveClassInfo classInfo;
    private LiveGroupInfoResponse groupInfo;
    /**
     * Group-deal state computed in renderClassDetail and later read by formatPriceText and the
     * bottom-bar choice. For a user's own group, ended means now is at or past group_end_at;
     * otherwise a class group_end_time of 0 counts as never ending.
     */
    public boolean groupEnded;
    /**
     * When greater than zero, submitOfflineOrder uses these values as the order price in place of
     * the prices from offlineClassInfo.
     */
    public long groupPriceOverrideLong;
    public long priceOverrideLong;
    public long groupEndTime;
    public int subclassCount;
    //已购课程数量
    public int buySubCount;
    public int groupNum;
    public int restNum;
    public boolean isGroupSet;
    public boolean hasUserGroup;
    public boolean hasActivity;

    private ZXProgressFragDialog progressDialog;

    public int brandColor;
    public int normalTextColor;
    public int selectedTextColor;
    public int dangerColor;

    public SuperTextView cartCountText;
    public SuperTextView addToCartButton;
    public SuperTextView signupButton;
    public SuperTextView bookingButton;
    public SuperTextView originalSignupButton;
    public SuperTextView offlineSignupButton;
    public SuperTextView groupSignupButton;
    public SuperTextView groupShareButton;
    public SuperTextView groupSignupNowButton;
    public SuperTextView groupPayButton;
    public SuperTextView priceOverrideText;
    public SuperTextView progressText;

    public TextView leftTimesText;
    /**
     * The single bottom-bar countdown started by startGroupCountdown; the per-group item timers
     * live separately in countdownTimers.
     */
    public CountDownTimer countDownTimer;
    public TextView nameText;
    public ImageView stateImage;
    public TextView cityText;
    public TextView descText;
    public TextView timeText;
    public String subjectName = "";
    public RecyclerView teachersRecycler;
    public TextView priceText;
    public TextView restText;

    public View bottomView;
    public FrameLayout groupDialogContainer;
    public FloatingPanel groupPopup;

    public View cartView;//购物车图标
    public View contentContainer;
    public View emptyView;
    public View groupView;
    public View normalView;
    public View moreGroupView;
    public LinearLayout groupTitleContainer;
    public LinearLayout groupItemsContainer;
    public ViewPager viewPager;
    public ClassPagerAdapter pagerAdapter;
    public LiveClassDetailAdapter subClassAdapter;
    private TitleBar titleBar;
    public MagicIndicator indicator;
    public ClassInfoAdapter classInfoAdapter;
    public TeacherAdapter teacherAdapter;
    public FlexboxLayout labelContainer;

    private String classId;
    private String courseType;
    public OfflineCourseFormDialog offlineFormDialog;

    /**
     * Serves the RecyclerView of each ClassInfoDetailHolder as a pager page. The page view itself
     * is the key returned from instantiateItem, which is why isViewFromObject compares by
     * identity.
     */
    public class ClassPagerAdapter extends PagerAdapter {

        private ClassPagerAdapter() {
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Looks up the holder by position rather than using the passed object, so holders must
            // still hold the same views when pages are destroyed.
            ClassInfoDetailHolder holder = holders.get(position);
            container.removeView(holder.getView());
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ClassInfoDetailHolder holder = holders.get(position);
            // The cast assumes every holder's view is a RecyclerView; a holder returning any other
            // view type would throw ClassCastException here.
            RecyclerView view = (RecyclerView) holder.getView();
            container.addView(view);
            return view;
        }
    }

    /**
     * Builds one pill-shaped label chip for the flexbox container: 8dp horizontal and 2dp vertical
     * padding, at least 50dp wide, 12sp text, centered.
     */
    private SuperTextView createLabelView(String labelName) {
        SuperTextView labelView = new SuperTextView(activityContext);
        int paddingVertical = DensityUtil.dp2px(activityContext, 2);
        int paddingHorizontal = DensityUtil.dp2px(activityContext, 8);
        // A 100dp radius is far larger than the chip height, so the ends render as full
        // semicircles whatever the text length.
        int cornerRadius = DensityUtil.dp2px(activityContext, 100);
        int minWidth = DensityUtil.dp2px(activityContext, 50);
        labelView.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        labelView.setMinWidth(minWidth);
        labelView.setGravity(Gravity.CENTER);
        labelView.setTextColor(Color.parseColor("#33353B"));
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        labelView.setCorner(cornerRadius);
        labelView.setStrokeColor(Color.parseColor("#E3E3E3"));
        labelView.setStrokeWidth(1);
        labelView.setText(labelName);
        FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT,
                FlexboxLayout.LayoutParams.WRAP_CONTENT);
        // Each chip gets a 4dp margin on every side, so neighbouring chips end up 8dp apart in the
        // flex layout.
        int margin = DensityUtil.dp2px(activityContext, 4);
        layoutParams.setMargins(margin, margin, margin, margin);
        labelView.setLayoutParams(layoutParams);
        return labelView;
    }

    private void initViews() {
        // Created before any data arrives; it stays unattached until renderClassDetail has filled
        // holders and calls viewPager.setAdapter.
        pagerAdapter = new ClassPagerAdapter();
        contentContainer = findViewById(R.id.container);
        emptyView = findViewById(R.id.empty_view);
        titleBar = findViewById(R.id.titleBar);
        titleBar.setRightIcon(R.drawable.icon_nav_share);
        titleBar.setClickListener(new TitleBar.ClickListener() {
            @Override
            public void onRightClick(View v) {
                shareClass();
            }

            @Override
            public void onLeftClick(View v) {
                finish();
            }
        });

        TextView fakeTitleText = findViewById(R.id.tv_fake_bold);
        fakeTitleText.setText(new StyledText("授课老师", new DefaultSpanStyle()));
        nameText = findViewById(R.id.tv_name);
        stateImage = findViewById(R.id.iv_state);
        stateImage.setVisibility(View.GONE);
        descText = findViewById(R.id.tv_desp);
        cityText = findViewById(R.id.tv_city);
        labelContainer = findViewById(R.id.label_container);

        timeText = findViewById(R.id.tv_time);
        progressText = findViewById(R.id.text1);
        teachersRecycler = findViewById(R.id.teachers_container);
        priceText = findViewById(R.id.tv_price);
        restText = findViewById(R.id.tv_rest);

        viewPager = findViewById(R.id.id_stickynavlayout_bottomview);
        viewPager.addOnPageChangeListener(this);
        indicator = findViewById(R.id.id_stickynavlayout_stickyview);
        // Theme colors are resolved before the navigator adapter below is set, because its
        // getIndicator and getTitleView read these fields when the navigator builds its views.
        brandColor = ThemeUtil.getThemeColor(activityContext, R.attr.brandColorGreen, R.color.brandColorGreen);
        normalTextColor = ThemeUtil.getThemeColor(activityContext, R.attr.textColorThird, R.color.textColorThird);
        selectedTextColor = ThemeUtil.getThemeColor(activityContext, R.attr.textColorTitle, R.color.textColorTitle);
        dangerColor = ThemeUtil.getThemeColor(activityContext, R.attr.brandDanger, R.color.brandDanger);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Adjust mode spreads the three titles across the full width, and the 0.25 pivot only
        // matters if the titles ever scroll.
        commonNavigator.setScrollPivotX(0.25f);
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return tabTitles.length;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineWidth(DensityUtil.dp2px(16));
                indicator.setRoundRadius(DensityUtil.dp2px(2));
                indicator.setYOffset(DensityUtil.dp2px(0));
                indicator.setColors(brandColor);
                indicator.setLineHeight(DensityUtil.dp2px(2));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ZXIndicatorTitleView indicatorTitleView = new ZXIndicatorTitleView(context);
                indicatorTitleView.setText(tabTitles[index]);
                indicatorTitleView.setNormalColor(normalTextColor);
                indicatorTitleView.setSelectedColor(selectedTextColor);
                indicatorTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                // Tapping a title jumps the pager directly; ViewPagerHelper.bind then keeps the
                // indicator in step with swipes in the other direction.
                indicatorTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(index);
                    }
                });
                return indicatorTitleView;
            }
        });

        indicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(indicator, viewPager);

        groupItemsContainer = findViewById(R.id.view_group_items);
        moreGroupView = findViewById(R.id.tv_more_group);
        groupTitleContainer = findViewById(R.id.view_group_title);
        moreGroupView.setOnClickListener(this);
        bottomView = findViewById(R.id.bottom);
        normalView = bottomView.findViewById(R.id.view_normal);
        groupView = bottomView.findViewById(R.id.view_tuangou);
        addToCartButton = bottomView.findViewById(R.id.tv_add_to_shopping_cart);
        signupButton = bottomView.findViewById(R.id.tv_signup);
        bookingButton = bottomView.findViewById(R.id.tv_booking);
        cartView = bottomView.findViewById(R.id.cartview);
        cartCountText = bottomView.findViewById(R.id.tv_count);
        leftTimesText = bottomView.findViewById(R.id.tv_left_times);
        originalSignupButton = bottomView.findViewById(R.id.tv_original_signup);
        groupSignupButton = bottomView.findViewById(R.id.tv_group_signup);
        groupShareButton = bottomView.findViewById(R.id.tv_group_share);
        groupSignupNowButton = bottomView.findViewById(R.id.tv_group_signup_now);
        groupPayButton = bottomView.findViewById(R.id.tv_group_pay);
        // The group popup lives in a frame overlay; the dismiss view inside it routes through
        // onClick to hide the panel, and tv_more_group routes there to show it.
        groupDialogContainer = findViewById(R.id.fl_group_dialog);
        findViewById(R.id.fl_group_dialog_dismiss).setOnClickListener(this);
        groupPopup = new FloatingPanel(groupDialogContainer);
        addToCartButton.setOnClickListener(this);
        signupButton.setOnClickListener(this);
        bookingButton.setOnClickListener(this);
        cartView.setOnClickListener(this);
        originalSignupButton.setOnClickListener(this);
        groupSignupButton.setOnClickListener(this);
        groupShareButton.setOnClickListener(this);
        groupSignupNowButton.setOnClickListener(this);
        groupPayButton.setOnClickListener(this);
    }

    /**
     * Renders the live class from classInfo and groupInfo. It resets the group and activity flags
     * and cancels old timers first, because bookClass and onReloadEvent call loadClassDetail again
     * and this method then runs over the same views.
     */
    private void renderClassDetail() {
        holders.clear();
        labels.clear();
        isGroupSet = false;
        hasUserGroup = false;
        hasActivity = false;
        cancelCountdowns();

        // Finds the subject whose code equals the class's subject_type and stores grade plus
        // subject name for the tracking maps; with no match, subjectName keeps its previous value.
        List<Subject> subjectList = SubjectManager.getAllSubjects();
        for (int i = 0; i < subjectList.size(); i++) {
            if (subjectList.get(i).getSubject().equals(classInfo.getSubject_type())) {
                subjectName = subjectList.get(i).getGrade() + subjectList.get(i).getSubject_name();
            }
        }

        int type = classInfo.getClassState_();
        BoldTagSpan boldTagSpan = new BoldTagSpan(nameText.getContext(), 0xFF00C7BF, 0xFF00C7BF, "直播课", true);
        boldTagSpan.setMargin(10);
        String name = classInfo.getSubject();
        // The leading space is the anchor for the bold tag span set on range 0 to 1, so the badge
        // draws in place of that space just before the class name.
        SpannableString spannableString = new SpannableString(" " + name);
        spannableString.setSpan(boldTagSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        nameText.setText(spannableString);
        descText.setText(classInfo.getShort_desp());
        showTeachers(classInfo.getTeachers_info());
        // Times from the server are in seconds, so now is converted from milliseconds. A subclass
        // counts as finished once its begin_at is earlier than now; for example 3 of 10 started
        // gives a 3/10 progress text.
        long now = System.currentTimeMillis() / 1000;
        int finishCount = 0;
        for (LiveSubClassLight subClass : classInfo.getSubclass()) {
            if (subClass.getBegin_at() < now) {
                finishCount++;
            }
        }
        showTimeAndProgress(classInfo.getBegin_at(), classInfo.getEnd_at(), finishCount, classInfo.getSubclass().size());
        contentContainer.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        bottomView.setVisibility(View.GONE);
        ClassInfoDetailHolder detailHolder = new ClassInfoDetailHolder(this);
        classInfoAdapter = new ClassInfoAdapter();
        detailHolder.setAdapter(classInfoAdapter);
        List<LiveClassInfo> items = new ArrayList<>();
        items.add(classInfo);
        classInfoAdapter.setItems(items);
        ClassInfoDetailHolder courseHolder = new ClassInfoDetailHolder(this);
        // A price of 0 takes the free-class branch, where the bottom bar can only offer booking;
        // any other price takes the paid branch with cart, signup and group-buy buttons.
        if (classInfo.getPrice() == 0) {
            subClassAdapter = new LiveClassDetailAdapter(this, 1);
            courseHolder.setAdapter(subClassAdapter);
            subClassAdapter.addSubClasses(classInfo);//免费课
            // only the first subclass is checked for a booking
            boolean isSubBooked = false;
            Iterator<LiveSubClassLight> subClassIterator = classInfo.getSubclass().iterator();
            if (subClassIterator.hasNext() && !TextUtils.isEmpty(subClassIterator.next().getBooked_mobile())) {
                isSubBooked = true;
            }
            // Class states 2 and 3 never show a bottom bar on a free class, whether or not it is
            // booked; the else-if below repeats that check for the unbooked case.
            if (type == 2 || type == 3) {
                bottomView.setVisibility(View.GONE);
            }
            // A booked first subclass wins over class state: the bar is hidden and the booked
            // state image is shown.
            if (isSubBooked) {
                bottomView.setVisibility(View.GONE);
                stateImage.setImageResource(R.drawable.icon_yyy);
                stateImage.setVisibility(View.VISIBLE);
            } else if (type != 2 && type != 3) {//显示底部按钮栏
                bottomView.setVisibility(View.VISIBLE);
                groupView.setVisibility(View.GONE);
                normalView.setVisibility(View.VISIBLE);
                addToCartButton.setVisibility(View.GONE);
                signupButton.setVisibility(View.GONE);
                bookingButton.setVisibility(View.VISIBLE);
                // The cart entry shows only when the cart feature flag is on; otherwise the
                // booking button stands alone.
                if (CartFeatureFlags.featureEnabled) {
                    cartView.setVisibility(View.VISIBLE);
                } else {
                    cartView.setVisibility(View.GONE);
                }
            } else {
                bottomView.setVisibility(View.GONE);
            }
        } else {
            subClassAdapter = new LiveClassDetailAdapter(this, 0);
            courseHolder.setAdapter(subClassAdapter);
            subClassAdapter.addSubClasses(classInfo);
            subclassCount = classInfo.getSubclass().size();
            buySubCount = classInfo.getBuySubCount();
            // A class already bought needs no purchase buttons, so the bar is hidden and the
            // purchased state image shown; the price text later becomes empty through
            // formatPriceText.
            if (classInfo.isBuy()) {
                bottomView.setVisibility(View.GONE);
                stateImage.setImageResource(R.drawable.icon_ybm);
                stateImage.setVisibility(View.VISIBLE);
            } else {
                // With group buying set, the user's own group in groupInfo takes precedence: its
                // size, remaining count and end time replace the class-level values.
                if (classInfo.getGroup_set() == 1) {
                    isGroupSet = true;
                    groupNum = classInfo.getGroup_num();
                    // groupInfo is read here without a null check, so this path relies on the
                    // zipped group request having produced a response.
                    if (groupInfo.getUser_group() != null) {//有成团id
                        hasUserGroup = true;
                        groupNum = groupInfo.getUser_group().group_num;
                        restNum = groupInfo.getUser_group().rest_num;
                        if (now < groupInfo.getUser_group().group_end_at) {
                            groupEnded = false;
                        } else {
                            groupEnded = true;
                        }
                    } else {
                        hasUserGroup = false;
                        if (now < classInfo.getGroup_end_time() || classInfo.getGroup_end_time() == 0) {
                            groupEnded = false;
                        } else {
                            groupEnded = true;
                        }
                    }
                    // The list of open groups to join is shown only when the class allows opening
                    // groups, there is at least one group, and the user is not already in one;
                    // otherwise the group title row is hidden.
                    if (classInfo.getCan_open() == 1 && groupInfo.getItems().size() > 0 && !hasUserGroup) {
                        isGroupSet = true;
                        showGroupItems(groupInfo.getItems());
                    } else {
                        groupTitleContainer.setVisibility(View.GONE);
                    }
                } else {
                    isGroupSet = false;
                    hasUserGroup = false;
                    groupEnded = false;
                    // A union activity counts only while now lies strictly between its begin_at
                    // and end_at; hasActivity later decides whether the cart button opens
                    // UnionActivity and shows the discount line.
                    if (classInfo.getActivity_info() != null) {
                        if (now > classInfo.getActivity_info().begin_at && now < classInfo.getActivity_info().end_at) {
                            hasActivity = true;
                        }
                    } else {
                        hasActivity = false;
                    }
                }
                bottomView.setVisibility(View.VISIBLE);
                // Three bottom-bar layouts follow: the user's own live group (pay or share), an
                // open group deal not yet joined (single or group signup), or the normal signup
                // and cart bar.
                if (isGroupSet && hasUserGroup && !groupEnded) {//参与了拼团，需要支付还是分享
                    LiveGroupInfoResponse.UserGroup userGroup = groupInfo.getUser_group();
                    // order_state 1 shows only the pay button and 2 shows the share button with
                    // the remaining/total count; any other state falls back to a normal signup
                    // button.
                    if (userGroup.order_state == 1) {//参与拼团之后待支付
                        normalView.setVisibility(View.GONE);
                        groupView.setVisibility(View.VISIBLE);
                        originalSignupButton.setVisibility(View.GONE);
                        groupSignupButton.setVisibility(View.GONE);
                        groupShareButton.setVisibility(View.GONE);
                        leftTimesText.setVisibility(View.GONE);
                        groupPayButton.setVisibility(View.VISIBLE);
                    } else if (userGroup.order_state == 2) {//参与拼团之后待分享
                        normalView.setVisibility(View.GONE);
                        groupView.setVisibility(View.VISIBLE);
                        originalSignupButton.setVisibility(View.GONE);
                        groupSignupButton.setVisibility(View.GONE);
                        groupShareButton.setVisibility(View.VISIBLE);
                        leftTimesText.setVisibility(View.VISIBLE);
                        groupPayButton.setVisibility(View.GONE);
                        groupShareButton.setText("分享完成拼团(" + restNum + "/" + groupNum + ")");
                        long serverCurTimeMillis = System.currentTimeMillis();
                        // group_end_at is in seconds, so it is scaled to milliseconds before
                        // subtracting the device clock; for example an end 600 seconds away yields
                        // a 600000 ms countdown.
                        startGroupCountdown(userGroup.group_end_at * 1000 - serverCurTimeMillis);
                    } else {
                        normalView.setVisibility(View.VISIBLE);
                        groupView.setVisibility(View.GONE);
                        addToCartButton.setVisibility(View.GONE);
                        bookingButton.setVisibility(View.GONE);
                        cartView.setVisibility(View.GONE);
                        signupButton.setVisibility(View.VISIBLE);
                        signupButton.setText("立报此课程");
                        signupButton.setLeftTopCornerEnable(true);
                        signupButton.setLeftBottomCornerEnable(true);
                    }
                } else if (isGroupSet && !hasUserGroup && !groupEnded) {//有拼团id，未参与。
                    normalView.setVisibility(View.GONE);
                    groupView.setVisibility(View.VISIBLE);
                    originalSignupButton.setVisibility(View.VISIBLE);
                    groupSignupButton.setVisibility(View.VISIBLE);
                    groupShareButton.setVisibility(View.GONE);
                    groupPayButton.setVisibility(View.GONE);
                    groupSignupNowButton.setVisibility(View.GONE);
                    groupSignupButton.setText(groupNum + "人成团");
                    long serverCurTimeMillis = System.currentTimeMillis();
                    // A group_end_time of 0 means no deadline, so the countdown text is hidden
                    // instead of starting a timer.
                    if (classInfo.getGroup_end_time() == 0) {
                        leftTimesText.setVisibility(View.GONE);
                    } else {
                        leftTimesText.setVisibility(View.VISIBLE);
                        startGroupCountdown(classInfo.getGroup_end_time() * 1000 - serverCurTimeMillis);
                    }
                } else {
                    normalView.setVisibility(View.VISIBLE);
                    groupView.setVisibility(View.GONE);
                    // Read as (isGroupSet && groupEnded) || cart disabled: in either case the
                    // add-to-cart button is hidden and the signup button is switched with the same
                    // calls used in the group fallback branch.
                    if (isGroupSet && groupEnded || !CartFeatureFlags.featureEnabled) {
                        addToCartButton.setVisibility(View.GONE);
                        signupButton.setLeftTopCornerEnable(true);
                        signupButton.setLeftBottomCornerEnable(true);
                    } else {
                        addToCartButton.setVisibility(View.VISIBLE);
                        signupButton.setLeftTopCornerEnable(false);
                        signupButton.setLeftBottomCornerEnable(false);
                    }
                    if (CartFeatureFlags.featureEnabled) {
                        cartView.setVisibility(View.VISIBLE);
                    } else {
                        cartView.setVisibility(View.GONE);
                    }
                    bookingButton.setVisibility(View.GONE);
                    signupButton.setVisibility(View.VISIBLE);
                    // When the class is already in the cart the button is disabled and greyed;
                    // otherwise it stays enabled in the brand color.
                    if (classInfo.isCart_exist()) {
                        addToCartButton.setEnabled(false);
                        addToCartButton.setStrokeColor(0xFFC2C2C2);
                        addToCartButton.setTextColor(0xFFC2C2C2);
                        addToCartButton.setText("已加入购课单");
                    } else {
                        addToCartButton.setEnabled(true);
                        addToCartButton.setStrokeColor(0xFF00C7BF);
                        addToCartButton.setTextColor(0xFF00C7BF);
                        // A partial purchase (some but not all subclasses bought) switches both
                        // buttons to remaining-chapters wording; for example 10 subclasses with 4
                        // bought shows a count of 6 on the signup button.
                        if (buySubCount > 0 && buySubCount < subclassCount) {
                            // The discount line is appended in smaller orange text only when an
                            // activity is running and the union feature flag is on.
                            if (hasActivity && CartFeatureFlags.unionEnabled) {
                                SpannableStringBuilder stringBuilder = SpanTextBuilder.newBuilder("剩余章节加入购课单", this)
                                        .setText("\n").setText(classInfo.getActivity_info().getDiscountStr()).setRelativeSize(0.7f).setForegroundColor(0xFFFFA000).build();
                                addToCartButton.setText(stringBuilder);
                            } else {
                                addToCartButton.setText("剩余章节加入购课单");
                            }
                            int leftNum = subclassCount - buySubCount;
                            signupButton.setText("报名剩余章节(" + leftNum + ")");
                        } else {
                            if (hasActivity && CartFeatureFlags.unionEnabled) {
                                SpannableStringBuilder stringBuilder = SpanTextBuilder.newBuilder("加入购课单", this).setText("\n")
                                        .setText(classInfo.getActivity_info().getDiscountStr()).setRelativeSize(0.7f).setForegroundColor(0xFFFFA000).build();
                                addToCartButton.setText(stringBuilder);
                            } else {
                                addToCartButton.setText("加入购课单");
                            }
                            signupButton.setText("立报此课程");
                        }
                    }
                }
            }
        }
        // Price formatting must run after the group flags above are set, because formatPriceText
        // reads isGroupSet and groupEnded.
        priceText.setText(formatPriceText(classInfo.getPrice(), classInfo.isBuy(), classInfo.getVirtual_price()
                , classInfo.getGroup_price()));
        // The third tab is retitled for group-buy classes before the indicator is notified below,
        // so the new title appears on first display.
        if (isGroupSet) {
            tabTitles[2] = "团购须知";
        }
        ClassInfoDetailHolder qaHolder = new ClassInfoDetailHolder(this);
        String url;
        // The Q&A page loads a bundled asset page, choosing the group-buy variant when group
        // buying is set.
        if (isGroupSet) {
            url = "file:///android_asset/liveclass_qa/index_group.html";
        } else {
            url = "file:///android_asset/liveclass_qa/index.html";
        }
        ClassQAAdapter qaAdapter = new ClassQAAdapter(url);
        qaHolder.setAdapter(qaAdapter);
        holders.add(detailHolder);
        holders.add(courseHolder);
        holders.add(qaHolder);
        // Setting the adapter only after all three holders are added ensures instantiateItem finds
        // a holder at every position; notifying the navigator afterwards refreshes the titles.
        viewPager.setAdapter(pagerAdapter);
        indicator.getNavigator().notifyDataSetChanged();
        // The cart count request is sent only when App reports privacy accepted.
        if (App.getInstance().isPrivacyAccepted()) {
            refreshCartCount();
        }

        HashMap<String, Object> map = new HashMap<>();
        map.put("学科", SubjectManager.getCurrentSubject().getName());
        map.put("大课标题", classInfo.getSubject());
        map.put("大课状态", "直播课");
        map.put("大课价格", PriceFormatter.format(classInfo.getPrice()));
        SensorsTracker.INSTANCE.trackEventWithProps(this, "报名中心_课程详情_进入", map);
    }

    /**
     * Builds one row for an open group: the leader's avatar and name, a live countdown with the
     * members still needed, and a join button.
     */
    public View createGroupItemView(GroupItem groupItem) {
        View itemView = LayoutInflater.from(this).inflate(R.layout.layout_class_detail_group_item,
                groupItemsContainer, false);
        ImageView imageView = itemView.findViewById(R.id.imageView);
        TextView textView1 = itemView.findViewById(R.id.text1);
        TextView textView2 = itemView.findViewById(R.id.text2);
        String imageUrl = "";
        String nickName = "";
        // The first member with is_leader equal to 1 supplies the avatar and name; with no leader
        // both stay empty and Glide falls back to the default avatar image.
        for (GroupItem.MemberInfo memberInfo : groupItem.getMembers_info()) {
            if (memberInfo.is_leader == 1) {
                imageUrl = memberInfo.avatar;
                nickName = memberInfo.name;
                break;
            }
        }
        // Names longer than three characters are cut to three plus an ellipsis; for example ABCDE
        // becomes ABC...
        if (nickName.length() > 3) {
            nickName = nickName.substring(0, 3) + "...";
        }
        String finalNickName = nickName;
        Glide.with(this)
                .load(imageUrl)
                .transform(new CropCircleTransformation(this))
                .placeholder(R.drawable.img_avantar_default)
                .error(R.drawable.img_avantar_default)
                .into(imageView);

        // The timer list is created lazily because cancelCountdowns sets it to null after clearing
        // it.
        if (countdownTimers == null) {
            countdownTimers = new ArrayList<>();
        }
        // The countdown runs from the group's end time in seconds, scaled to milliseconds, minus
        // the device clock, ticking once per second, and is added to countdownTimers so
        // re-rendering and onDestroy can cancel it.
        WeakCountDownTimer countDownTimer = new WeakCountDownTimer(groupItem.group_end_time * 1000 - System.currentTimeMillis(),
                1000, this, new WeakCountDownTimer.TimerCallback() {
            @Override
            public void onTick2(long millisUntilFinished) {
                long totalSeconds = millisUntilFinished / 1000;
                int days = DateRangeFormat.days(totalSeconds);
                int hours = DateRangeFormat.hours(totalSeconds);
                int minutes = DateRangeFormat.minutes(totalSeconds);
                int seconds = DateRangeFormat.seconds(totalSeconds);
                // The still-needed count is group_num minus the current member count; for example
                // a 3-person group with 1 member shows 2. Days print as plain %d and the rest as
                // two digits, so 1 day, 1 hour, 1 minute and 1 second reads 1天 : 01 : 01 : 01.
                SpannableStringBuilder spannableStringBuilder = SpanTextBuilder.newBuilder(finalNickName, textView1.getContext())
                        .setText("  还差").setText("" + (groupItem.group_num - groupItem.getMembers_info().size()))
                        .setForegroundColor(Color.parseColor("#EF3A58")).setText("人拼团成功  ")
                        .setText(String.format("%d天 : %02d : %02d : %02d", days, hours, minutes, seconds))
                        .build();
                textView1.setText(spannableStringBuilder);
            }

            @Override
            public void onFinish() {

            }
        });
        countDownTimer.start();
        countdownTimers.add(countDownTimer);

        textView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Joining requires privacy acceptance; otherwise the login screen opens and
                // nothing else runs.
                if (!App.getInstance().isPrivacyAccepted()) {
                    NewLoginActivity.start(LiveClassDetailAty.this);
                    return;
                }
                // Passing the group's id with isGroupPay true makes goToSignupConfirm build a
                // group order for that existing group rather than opening a new one.
                goToSignupConfirm(true, groupItem.group_id);
                if (classInfo != null) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("学科", subjectName);
                    map.put("大课状态", classInfo.getClassState());
                    map.put("大课名称", classInfo.getSubject());
                    map.put("大课 ID", classInfo.getClass_id());
                    map.put("原价", PriceFormatter.format(classInfo.getPrice()));
                    map.put("拼团价", PriceFormatter.format(classInfo.getGroup_price()));
                    map.put("成团人数", classInfo.getGroup_num());
                    SensorsTracker.INSTANCE.trackEventWithProps(LiveClassDetailAty.this, "课程详情_去参团_点击", map);
                }
                if(offlineClassInfo!=null){
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("学科", subjectName);
                    map.put("大课状态", offlineClassInfo.getClassState());
                    map.put("大课名称", offlineClassInfo.getTitle());
                    map.put("大课 ID", offlineClassInfo.getClassId());
                    map.put("原价", PriceFormatter.format(offlineClassInfo.getRealPrice()));
                    map.put("拼团价", offlineClassInfo.getActivityInfo() != null ? PriceFormatter.format(offlineClassInfo.getActivityInfo().getGroupPrice()) : "未知");
                    map.put("成团人数", offlineClassInfo.getActivityInfo() != null ? offlineClassInfo.getActivityInfo().getGroupNum() : "未知");
                    SensorsTracker.INSTANCE.trackEventWithProps(LiveClassDetailAty.this, "课程详情_去参团_点击", map);
                }
            }
        });
        return itemView;
    }

    /**
     * Cancels any running bottom-bar countdown before starting a new one, so at most one timer
     * writes to leftTimesText.
     */
    public void startGroupCountdown(long time) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        countDownTimer = new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long l) {
                long totalSeconds = l / 1000;
                int days = DateRangeFormat.days(totalSeconds);
                int hours = DateRangeFormat.hours(totalSeconds);
                int minutes = DateRangeFormat.minutes(totalSeconds);
                int seconds = DateRangeFormat.seconds(totalSeconds);

                SpannableStringBuilder spannableStringBuilder = SpanTextBuilder.newBuilder("距离团购结束还剩\n", LiveClassDetailAty.this)
                        .setText(String.format("%d天 : %02d : %02d : %02d", days, hours, minutes, seconds))
                        .setForegroundColor(Color.parseColor("#414141")).build();
                leftTimesText.setText(spannableStringBuilder);
            }

            // On finish the text is fixed at all zeros instead of relying on the last tick, which
            // may fire up to a second before the end.
            @Override
            public void onFinish() {
                SpannableStringBuilder spannableStringBuilder = SpanTextBuilder.newBuilder("距离团购结束还剩\n", LiveClassDetailAty.this)
                        .setText(String.format("%d天 : %02d : %02d : %02d", 0, 0,
                                0, 0))
                        .setForegroundColor(Color.parseColor("#414141")).build();
                leftTimesText.setText(spannableStringBuilder);
            }
        };
        countDownTimer.start();
    }

    @Override
    public void onClick(View v) {
        // Every click on this listener is gated: without privacy acceptance a dialog offers the
        // login screen and no button action runs.
        if (!App.getInstance().isPrivacyAccepted()) {
            new MaterialDialog.Builder(this)
                    .content("为方便您在不同设备上观看学习，请您登录后购买课程")
                    .positiveText("去登录")
                    .negativeText("取消")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            NewLoginActivity.start(LiveClassDetailAty.this);
                        }
                    }).show();
            return;
        }
        if (v.getId() == R.id.tv_add_to_shopping_cart) {//加入购课单
            // With a running union activity, the cart button opens UnionActivity with the single
            // goods id instead of adding to the cart directly.
            if (hasActivity) {
                if (classInfo != null) {

                    UnionActivity.start(this,
                            new String[]{classInfo.getGoods_id()}, 1, classInfo.getSubject());
                }
                if (offlineClassInfo != null) {

                    UnionActivity.start(this,
                            new String[]{offlineClassInfo.getGoodsId()}, 1, offlineClassInfo.getTitle());
                }
            }else {
                addToCart();
            }
            if (classInfo != null) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("学科", subjectName);
                map.put("大课状态", classInfo.getClassState());
                map.put("大课名称", classInfo.getSubject());
                map.put("大课 ID", classInfo.getClass_id());
                map.put("价格", PriceFormatter.format(classInfo.getPrice()));
                map.put("是否联报课程", hasActivity ? "是" : "否");
                SensorsTracker.INSTANCE.trackEventWithProps(this, "课程详情_加入购课单_点击", map);
            }

        } else if (v.getId() == R.id.tv_signup) {//立即购买
            if (classInfo != null) {
                goToSignupConfirm(false, 0);
                if (classInfo != null) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("学科", subjectName);
                    map.put("大课状态", classInfo.getClassState());
                    map.put("大课名称", classInfo.getSubject());
                    map.put("大课 ID", classInfo.getClass_id());
                    map.put("价格", PriceFormatter.format(classInfo.getPrice()));
                    SensorsTracker.INSTANCE.trackEventWithProps(this, "课程详情_立报课程_点击", map);
                }
            }
            if (offlineClassInfo != null) {
                // For an offline class the signup button's current text decides the action: if it
                // contains 去支付 the order list opens, otherwise the signup flow starts.
                if(signupButton.getText().toString().contains("去支付")){
                    OrderListAty2.start(this);
                }else {
                    goToSignupConfirm(false, 0);
                }
                HashMap<String, Object> map = new HashMap<>();
                map.put("学科", subjectName);
                map.put("大课状态", offlineClassInfo.getClassState());
                map.put("大课名称", offlineClassInfo.getTitle());
                map.put("大课 ID", offlineClassInfo.getClassId());
                map.put("价格", PriceFormatter.format(offlineClassInfo.getRealPrice()));
                SensorsTracker.INSTANCE.trackEventWithProps(this, "课程详情_立报课程_点击", map);
            }

        } else if (v.getId() == R.id.tv_booking) {//预约
            showBookingDialog();
        } else if (v.getId() == R.id.tv_original_signup) {//单人报名
            goToSignupConfirm(false, 0);
            if (classInfo != null) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("学科", subjectName);
                map.put("大课状态", classInfo.getClassState());
                map.put("大课名称", classInfo.getSubject());
                map.put("大课 ID", classInfo.getClass_id());
                map.put("原价", PriceFormatter.format(classInfo.getPrice()));
                map.put("拼团价", PriceFormatter.format(classInfo.getGroup_price()));
                map.put("成团人数", classInfo.getGroup_num());
                SensorsTracker.INSTANCE.trackEventWithProps(this, "课程详情_原价报名_点击", map);
            }
            if (offlineClassInfo != null && offlineClassInfo.getActivityInfo() != null) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("学科", subjectName);
                map.put("大课名称", offlineClassInfo.getTitle());
                map.put("大课 ID", offlineClassInfo.getClassId());
                map.put("原价", PriceFormatter.format(offlineClassInfo.getRealPrice()));
                map.put("拼团价", PriceFormatter.format(offlineClassInfo.getActivityInfo().getGroupPrice()));
                map.put("成团人数", offlineClassInfo.getActivityInfo().getGroupNum());
                SensorsTracker.INSTANCE.trackEventWithProps(this, "课程详情_原价报名_点击", map);
            }
        } else if (v.getId() == R.id.tv_group_signup) {//发起拼团
            // A group id of 0 with isGroupPay true starts a new group rather than joining an
            // existing one.
            goToSignupConfirm(true, 0);
            if (classInfo != null) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("学科", subjectName);
                map.put("大课状态", classInfo.getClassState());
                map.put("大课名称", classInfo.getSubject());
                map.put("大课 ID", classInfo.getClass_id());
                map.put("原价", PriceFormatter.format(classInfo.getPrice()));
                map.put("拼团价", PriceFormatter.format(classInfo.getGroup_price()));
                map.put("成团人数", classInfo.getGroup_num());
                map.put("正在拼团个数", groupInfo.getItems().size());
                SensorsTracker.INSTANCE.trackEventWithProps(this, "课程详情_发起拼团_点击", map);
            }
            if (offlineClassInfo != null && offlineClassInfo.getActivityInfo() != null) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("学科", subjectName);
                map.put("大课名称", offlineClassInfo.getTitle());
                map.put("大课 ID", offlineClassInfo.getClassId());
                map.put("原价", PriceFormatter.format(offlineClassInfo.getRealPrice()));
                map.put("拼团价", PriceFormatter.format(offlineClassInfo.getActivityInfo().getGroupPrice()));
                map.put("成团人数", offlineClassInfo.getActivityInfo().getGroupNum());
                // The open-group count falls back to 0 when the offline group response has no
                // data.
                map.put("正在拼团个数", offlineGroupInfo.getData() != null ? offlineGroupInfo.getData().getItems().size() : 0);
                SensorsTracker.INSTANCE.trackEventWithProps(this, "课程详情_发起拼团_点击", map);
            }
        } else if (v.getId() == R.id.tv_group_share) {//分享拼团
            shareGroup();
        } else if (v.getId() == R.id.tv_group_pay) {//去支付
            OrderListAty2.start(this);
        } else if (v.getId() == R.id.cartview) {//购课单入口
            ShoppingCartAty.launch(this);
        } else if (v.getId() == R.id.tv_more_group) {//展示多个团购显示弹窗
            if (groupPopup != null) {
                groupPopup.show();
            }
        } else if (v.getId() == R.id.fl_group_dialog_dismiss) {
            if (groupPopup != null) {
                groupPopup.hide();
            }
        } else if (v.getId() == R.id.tv_signup_offline) {//下订单/下单时填写表单
            if("去支付".equals(offlineSignupButton.getText())){
                OrderListAty2.start(this);
            }else {
                goToSignupConfirm(false, 0);
            }
            HashMap<String, Object> map = new HashMap<>();
            map.put("学科", subjectName);
            map.put("大课名称", offlineClassInfo.getTitle());
            map.put("大课 ID", offlineClassInfo.getClassId());
            map.put("价格", PriceFormatter.format(offlineClassInfo.getRealPrice()));
            SensorsTracker.INSTANCE.trackEventWithProps(this, "课程详情_立报课程_点击", map);
        }
    }

    /**
     * Cancels both kinds of timer: every per-group row timer and the single bottom-bar countdown.
     * Safe to call repeatedly since each part is null-checked and then nulled.
     */
    public void cancelCountdowns() {
        if (countdownTimers != null) {
            for (CountDownTimer timer : countdownTimers) {
                if (timer != null) {
                    timer.cancel();
                }
            }
            countdownTimers.clear();
            countdownTimers = null;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    private List<CountDownTimer> countdownTimers;

    /**
     * The first group is always shown inline. When there is more than one, every group, including
     * the first, also gets its own view for the popup; for example 3 groups create 4 views and 4
     * timers.
     */
    public void showGroupItems(List<GroupItem> groupItems) {
        // Both the inline container and groupViews are emptied first so a re-render does not stack
        // rows from the previous load.
        groupItemsContainer.removeAllViews();
        groupViews.clear();
        int index = 0;
        for (GroupItem groupItem : groupItems) {
            if (index == 0) {
                groupItemsContainer.addView(createGroupItemView(groupItem));
            }
            if (groupItems.size() > 1) {
                groupViews.add(createGroupItemView(groupItem));
            }
            index++;
        }
        moreGroupView.setVisibility(groupItems.size() > 1 ? View.VISIBLE : View.GONE);
        groupTitleContainer.setVisibility(View.VISIBLE);
        groupPopup.setItems(groupViews);
        groupItemsContainer.setVisibility(View.VISIBLE);
    }

    public List<View> groupViews = new ArrayList<>();

    /**
     * Rebuilds the horizontal teacher list with a fresh adapter on each call, wiring clicks to
     * teacherClickListener.
     */
    public void showTeachers(List<Teachers_info> teachersInfos) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(activityContext);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        teachersRecycler.setLayoutManager(layoutManager);
        teacherAdapter = new TeacherAdapter();
        teacherAdapter.setClickListener(teacherClickListener);
        teachersRecycler.setAdapter(teacherAdapter);
        teacherAdapter.setTeachers(teachersInfos);
    }

    public ItemClickListener teacherClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            Teachers_info teacher = teacherAdapter.teachers.get(position);
            Log.d(TAG, "teacherInfo " + teacher + " " + position);
            // Teachers without a unique name are not clickable; others open the teacher page in
            // the in-app browser, using the release or test base address depending on the build.
            if (!TextUtils.isEmpty(teacher.getUnique_name())) {
                String baseUrl;
                if (App.getInstance().isReleaseBuild()) {
                    baseUrl = "https://zt.school.example/teacherdetail/";
                } else {
                    baseUrl = "http://zt.school-test.example/teacherdetail/";
                }
                BrowerActivity.start(activityContext, baseUrl + teacher.getUnique_name());
            }
        }
    };


    /**
     * beginAt and endAt are in seconds and are scaled to milliseconds for Date; the range prints
     * as year.month.day-year.month.day, and progress as finished over total subclasses.
     */
    public void showTimeAndProgress(long beginAt, long endAt, int finishCount, int allCount) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        String startTime = sdf.format(new Date(beginAt * 1000));
        String endTime = sdf.format(new Date(endAt * 1000));
        timeText.setText(startTime + "-" + endTime);
        progressText.setText("已进行" + finishCount + "/" + allCount);
    }

    private void shareClass() {
        // The live and offline checks are independent, so each loaded kind of class opens its own
        // share dialog with its own summary and link.
        if (classInfo != null) {
            ShareContent content = new ShareContent();
            content.title = getResources().getString(R.string.app_name);
            content.summary = String.format("同搞%1$s，同看直播~示例直播课「%2$s」进行中", PreferenceUtil.getString2(activityContext, "leader_check"), classInfo.getSubject());
            content.targetUrl = App.getInstance().getWebBaseUrl() + "#livereg/" + classInfo.getClass_id();
            content.thumbnail = BitmapFactory.decodeResource(getResources(), R.drawable.icon_share_live);

            ShareDialogHelper.show(this, new ShareActionExecutor(content));
        }
        if(offlineClassInfo!=null){
            ShareContent content = new ShareContent();
            content.title = getResources().getString(R.string.app_name);
            content.summary = String.format("示例线下面授课「%1$s」进行中", offlineClassInfo.getTitle());
            content.targetUrl = ServerUrls.getLdlUrl() + "class-detail/" + offlineClassInfo.getClassId() + "/offline";
            content.thumbnail = BitmapFactory.decodeResource(getResources(), R.drawable.icon_share_live);

            ShareDialogHelper.show(this, new ShareActionExecutor(content));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to UMShareAPI so share flows started from the share dialogs can
        // complete.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds an intent carrying classId, selectedSubClassId and courseType; readIntentExtras reads
     * back only classId and courseType.
     */
    public static Intent newIntent(Context context, String classId, String selectedSubClassId, String courseType, int from) {
        Intent intent = new Intent(context, LiveClassDetailAty.class);
        intent.putExtra("classId", classId);
        intent.putExtra("selectedSubClassId", selectedSubClassId);
        intent.putExtra("courseType", courseType);
        return intent;
    }

    public static void launch(Context context, String courseId, String courseType) {
        HashMap<String,Object> map = new HashMap<>();
        // Routes through PageRouter's courseDetail route rather than starting this activity
        // directly; Integer.parseInt throws NumberFormatException for a non-numeric course id.
        map.put("classId", Integer.parseInt(courseId));
        map.put("goodsType",2);
        PageRouter.routeUrl(context, PageRouter.routeNames.get("courseDetail"),
                map);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liveclass_detail);
        readIntentExtras();
        // Without a class id there is nothing to load, so the activity finishes before any views
        // or subscriptions are set up.
        if (TextUtils.isEmpty(classId)) {
            finish();
            return;
        }
        initViews();
        loadClassDetail(classId, courseType);

        EventBus.getDefault().register(this);
    }

    private void readIntentExtras() {
        classId = getIntent().getStringExtra("classId");
        courseType = getIntent().getStringExtra("courseType");
        // An empty or missing courseType defaults to 直播, the live path in loadClassDetail and
        // goToSignupConfirm.
        if (TextUtils.isEmpty(getIntent().getStringExtra("courseType"))) {
            courseType = "直播";
        }
    }

    private void showProgress(boolean show) {
        // Hiding before any dialog exists is a no-op; the dialog is created lazily on first show,
        // and dismissAllowingStateLoss avoids an exception if the state is already saved.
        if (!show && progressDialog == null) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ZXProgressFragDialog();
        }
        if (show) {
            progressDialog.show(getSupportFragmentManager(), progressDialog.getClass().getSimpleName());
        } else {
            progressDialog.dismissAllowingStateLoss();
        }
    }

    private void loadClassDetail(String classId, String courseType) {
        showProgress(true);
        if ("直播".equals(courseType)) {
            Observable<LiveClassInfo> classInfoObservable = LiveClassRepository.getInstance().loadClassDetail(true, classId);
            Observable<LiveGroupInfoResponse> groupObservable = ApiClient.getApiRetrofit().create(LiveClassApi.class).getGroupsInfo(classId);
            // zip waits for both the class and the group request and emits them together, so
            // rendering always sees a matching pair; an error in either goes to onError, which
            // toasts the message if one is present.
            Observable.zip(classInfoObservable, groupObservable, new Func2<LiveClassInfo, LiveGroupInfoResponse, Object[]>() {
                @Override
                public Object[] call(LiveClassInfo liveClassInfo, LiveGroupInfoResponse liveGroupInfoResponse) {
                    return new Object[]{liveClassInfo, liveGroupInfoResponse};
                }
            }).compose(LiveClassDetailAty.this.bindToLifecycle()).compose(RxSchedulers.<Object[]>applySchedulers()).subscribe(new Subscriber<Object[]>() {
                @Override
                public void onCompleted() {
                    showProgress(false);

                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    if (!TextUtils.isEmpty(e.getMessage())) {
                        App.getInstance().showToast(e.getMessage());
                    }
                    showProgress(false);
                }

                @Override
                public void onNext(Object[] objects) {
                    if (objects == null) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        classInfo = (LiveClassInfo) objects[0];
                        groupInfo = (LiveGroupInfoResponse) objects[1];
                        // A c_code of -10 on the class response ends the screen with a toast
                        // instead of rendering.
                        if (classInfo.c_code == -10) {
                            App.getInstance().showToast("没有该课程");
                            finish();
                        } else {
                            renderClassDetail();
                        }
                    }
                }
            });
        } else {
            // The offline path renders through ClassDetailBinder, which fetches group info with an
            // argument of 5 and is populated once both responses arrive.
            offlineHelper = new ClassDetailBinder(this, "面授");
            Observable<OfflineClassInfo> classInfoObservable = OfflineClassRepository.getInstance().loadOfflineClassInfo(true, classId);
            Observable<GroupInfoResponse> groupObservable = OfflineClassRepository.getInstance().fetchGroupInfo(classId, 5);
            Observable.zip(classInfoObservable, groupObservable, new Func2<OfflineClassInfo, GroupInfoResponse, Object[]>() {
                @Override
                public Object[] call(OfflineClassInfo classInfo, GroupInfoResponse groupResponse) {
                    return new Object[]{classInfo, groupResponse};
                }
            }).compose(LiveClassDetailAty.this.bindToLifecycle()).compose(RxSchedulers.<Object[]>applySchedulers()).subscribe(new Subscriber<Object[]>() {
                @Override
                public void onCompleted() {
                    showProgress(false);
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    if (!TextUtils.isEmpty(e.getMessage())) {
                        App.getInstance().showToast(e.getMessage());
                    }
                    showProgress(false);
                }

                @Override
                public void onNext(Object[] objects) {
                    if (objects == null) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        offlineClassInfo = (OfflineClassInfo) objects[0];
                        offlineGroupInfo = (GroupInfoResponse) objects[1];
                        if (offlineClassInfo == null) {
                            App.getInstance().showToast("没有该课程");
                            finish();
                        } else {
                            offlineHelper.populate();
                        }
                    }
                }
            });
        }

    }

    /**
     * Handles the offline form submission: the activity id is always the group id, with
     * activity_type 1 for group pay and 0 otherwise. The order is cached on the server first, and
     * only a successful cache call goes on to submitOfflineOrder.
     */
    private OfflineCourseFormDialog.OnSubmitListener offlineFormListener = new OfflineCourseFormDialog.OnSubmitListener() {
        @Override
        public void onSubmit(OfflineOrderResponse.DataBean dataBean, boolean groupPay, int groupId) {
            if (groupPay) {
                dataBean.activity_id = groupId;
                dataBean.activity_type = 1;
            } else {
                dataBean.activity_id = groupId;
                dataBean.activity_type = 0;
            }
            ApiClient.getLapiRetrofit().create(ChargeApi.class).cacheOfflineOrder(dataBean)
                    .compose(bindToLifecycle())
                    .compose(RxSchedulers.<BaseResponse2>applySchedulers())
                    .subscribe(new ZXSubscriber<BaseResponse2>() {
                        @Override
                        public void onNext(BaseResponse2 baseResponse2) {
                            super.onNext(baseResponse2);
                            if (baseResponse2.getCode() == 1) {
                                submitOfflineOrder(groupPay, groupId, dataBean);
                            } else {
                                App.getInstance().showToast(baseResponse2.getMsg());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                        }
                    });
        }
    };

    public OfflineClassInfo offlineClassInfo;
    public GroupInfoResponse offlineGroupInfo;

    public ClassDetailBinder offlineHelper;

    /**
     * Resolves the class's label ids to names by walking every group, subgroup and label in the
     * label response; each class label whose id matches gets the name and is appended to labels,
     * then the chips are redrawn.
     */
    private void loadClassLabels() {
        ApiClient.getApiRetrofit().create(LiveClassApi.class).getLiveLabels()
                .compose(this.<LiveClassLabelResponse>bindToLifecycle())
                .compose(RxSchedulers.<LiveClassLabelResponse>applySchedulers())
                .subscribe(new ZXSubscriber<LiveClassLabelResponse>() {
                    @Override
                    public void onNext(LiveClassLabelResponse liveClassLabelResponse) {
                        super.onNext(liveClassLabelResponse);
                        // Only a response code of 1 is processed; any other code leaves the labels
                        // untouched.
                        if (liveClassLabelResponse.getCode() == 1) {
                            List<LiveLabelGroup> liveLabelGroups = liveClassLabelResponse.getLiveLabel();
                            for (LiveLabelGroup liveLabelGroup : liveLabelGroups) {
                                List<LiveLabelSubGroup> labelSubGroups = liveLabelGroup.getChildren();
                                for (LiveLabelSubGroup labelSubGroup : labelSubGroups) {
                                    List<LiveLabel> liveLabels = labelSubGroup.getChildren();
                                    for (LiveLabel liveLabel : liveLabels) {
                                        if (classInfo != null) {
                                            List<ClassLabel> labels1 = classInfo.getLabels();
                                            for (ClassLabel classLabel : labels1) {
                                                if (classLabel.getId() == liveLabel.getLabel_id()) {
                                                    classLabel.setLabel_name(liveLabel.getLabel_name());
                                                    LiveClassDetailAty.this.labels.add(classLabel);
                                                }
                                            }
                                        }

                                    }
                                }
                            }
                            renderLabels();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * Clears existing chips before adding one per label, so calling it again after labels change
     * does not duplicate chips.
     */
    private void renderLabels() {
        if (labelContainer.getChildCount() > 0) {
            labelContainer.removeAllViews();
        }
        for (ClassLabel label : labels) {
            labelContainer.addView(createLabelView(label.getLabel_name()));
        }
    }

    public void addToCart() {
        // The goods id is sent wrapped in brackets as a one-element list, for example 42 becomes
        // [42]; when an offline class is loaded its goods id replaces the live one.
        String productId = classInfo != null ? "[" + classInfo.getGoods_id() + "]" : "";
        if (offlineClassInfo != null) {
            productId = "[" + offlineClassInfo.getGoodsId() + "]";
        }
        ApiClient.getApiRetrofit().create(CartApi.class).addCartGoods(productId)
                .compose(LiveClassDetailAty.this.bindToLifecycle())
                .compose(RxSchedulers.<BaseResponse>applySchedulers())
                .subscribe(new ZXSubscriber<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        super.onNext(baseResponse);
                        // On code 1 the cart button switches to its added, disabled grey state,
                        // matching the cart_exist rendering, and the cart badge count is
                        // refreshed; otherwise the server message is shown.
                        if (baseResponse.getCode() == 1) {
                            App.getInstance().showToast("加入购课单成功");
                            addToCartButton.setText("已加入购课单");
                            addToCartButton.setEnabled(false);
                            addToCartButton.setStrokeColor(0xFFC2C2C2);
                            addToCartButton.setTextColor(0xFFC2C2C2);
                            refreshCartCount();
                        } else {
                            App.getInstance().showToast(baseResponse.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });

        if (classInfo != null) {
            HashMap<String, Object> map = new HashMap<>();
            List<Subject> subjectList = SubjectManager.getAllSubjects();
            String subject = "";
            for (int i = 0; i < subjectList.size(); i++) {
                if (subjectList.get(i).getSubject().equals(classInfo.getSubject_type())) {
                    subject = subjectList.get(i).getGrade() + subjectList.get(i).getSubject_name();
                }
            }
            map.put("大课状态", classInfo.getClassState());
            map.put("学科", subject);
            map.put("价格", PriceFormatter.format(classInfo.getPrice()));
            map.put("大课名称", classInfo.getSubject());
            map.put("大课 ID", classInfo.getClass_id());
            map.put("是否联报课程", hasActivity ? "是" : "否");

            SensorsTracker.INSTANCE.trackEventWithProps(this, "", map);
        }
        if (offlineClassInfo != null) {
            HashMap<String, Object> map = new HashMap<>();
            List<Subject> subjectList = SubjectManager.getAllSubjects();
            String subject = "";
            for (int i = 0; i < subjectList.size(); i++) {
                if (subjectList.get(i).getSubject().equals(offlineClassInfo.getSubjectType())) {
                    subject = subjectList.get(i).getGrade() + subjectList.get(i).getSubject_name();
                }
            }
            map.put("大课状态", offlineClassInfo.getClassState());
            map.put("学科", subject);
            map.put("价格", PriceFormatter.format(offlineClassInfo.getPrice()));
            map.put("大课名称", offlineClassInfo.getTitle());
            map.put("大课 ID", offlineClassInfo.getClassId());
            map.put("是否联报课程", hasActivity ? "是" : "否");

            SensorsTracker.INSTANCE.trackEventWithProps(this, "", map);
        }
    }

    public void showBookingDialog() {
        // Collects every subclass id as an int (Integer.valueOf throws on a non-numeric id) and
        // serializes them with Gson as a JSON array, for example [11,12,13], for the booking
        // request.
        int[] subclassIds = new int[classInfo.getSubclass().size()];
        for (int i = 0; i < classInfo.getSubclass().size(); i++) {
            subclassIds[i] = Integer.valueOf(classInfo.getSubclass().get(i).getSubclass_id());
        }
        Gson gson = ApiClient.createGson();
        final String subIds = gson.toJson(subclassIds);
        new MaterialDialog.Builder(this)
                .content("确定预约该课程？")
                .positiveText("确定")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("学科", SubjectManager.getCurrentSubject().getName());
                        map.put("大课标题", classInfo.getSubject());
                        SensorsTracker.INSTANCE.trackEventWithProps(activityContext, "课程详情_预约按钮_点击", map);
                        // Booking runs only after the user confirms the dialog.
                        bookClass(subIds);
                    }
                }).show();

    }

    private void bookClass(String subClassIds) {
        // Books the given subclasses for the current user's mobile number. On success the whole
        // detail is reloaded, so the re-render shows the booked state and hides the bar.
        ApiClient.getApiRetrofit().create(LiveClassApi.class).booking(subClassIds, App.getInstance().getUserMobile(), 1)
                .compose(RxSchedulers.<BaseResponse>applySchedulers())
                .compose(bindToLifecycle())
                .subscribe(new ZXSubscriber<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        super.onNext(baseResponse);
                        if (baseResponse != null) {
                            if (baseResponse.getCode() == 1) {
                                App.getInstance().showToastIcon("预约成功\n可在我的课程中查看", Toast.LENGTH_SHORT);
                                loadClassDetail(classId, courseType);
                            } else {
                                App.getInstance().showToastIcon(baseResponse.getMsg(), Toast.LENGTH_SHORT);
                            }
                        } else {
                            App.getInstance().showToastIcon("预约失败", Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * Builds the price label. Price 0 always reads as a free class and a bought class shows
     * nothing. An active group deal shows the small original price, a group icon and the group
     * price in the danger color; otherwise a positive virtualPrice is shown struck through before
     * the real price.
     */
    public CharSequence formatPriceText(int price, boolean isBuy, int virtualPrice, int groupPrice) {
        if (price == 0) {
            return "免费课";
        }
        SpanTextBuilder.SpanBuilder priceTextBuilder = null;
        if (!isBuy) {
            if (isGroupSet && !groupEnded) {
                Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_tuan_small);
                priceTextBuilder = SpanTextBuilder.newBuilder("", this).setText("原价" + PriceFormatter.CURRENCY_SYMBOL + PriceFormatter.format(price))
                        .setRelativeSize(0.6f).setForegroundColor(normalTextColor)
                        .setText(" ").setText("团").setRelativeSize(0.6f).setBitmap(bitmap)
                        .setText(" ").setText(PriceFormatter.CURRENCY_SYMBOL).setRelativeSize(0.6f)
                        .setForegroundColor(dangerColor).setText(PriceFormatter.format(groupPrice))
                        .setRelativeSize(0.72f).setForegroundColor(dangerColor);
                return priceTextBuilder.build();
            } else {
                if (virtualPrice > 0) {
                    priceTextBuilder = SpanTextBuilder.newBuilder("", this)
                            .setText(PriceFormatter.CURRENCY_SYMBOL + PriceFormatter.format(virtualPrice)).setRelativeSize(0.6f).setStrikethrough().setForegroundColor(normalTextColor)
                            .setText(PriceFormatter.CURRENCY_SYMBOL).setRelativeSize(0.6f)
                            .setText(PriceFormatter.format(price)).setRelativeSize(1f);
                } else {
                    priceTextBuilder = SpanTextBuilder.newBuilder("", this)
                            .setText(PriceFormatter.CURRENCY_SYMBOL).setRelativeSize(0.5f)
                            .setText(PriceFormatter.format(price)).setRelativeSize(1f);
                }

                return priceTextBuilder.build();
            }
        } else {
            return "";
        }
    }

    public void refreshCartCount() {
        ApiClient.getApiRetrofit().create(CartApi.class).getCartCount()
                .compose(LiveClassDetailAty.this.<CartCountResponse>bindToLifecycle())
                .compose(RxSchedulers.<CartCountResponse>applySchedulers())
                .subscribe(new ZXSubscriber<CartCountResponse>() {
                    @Override
                    public void onNext(CartCountResponse cartCountResponse) {
                        super.onNext(cartCountResponse);
                        if (cartCountResponse.getCode() == 1) {
                            // Updates the badge only on code 1; a failure leaves the previous
                            // count.
                            cartCountText.setText(cartCountResponse.cart_count + "");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadEvent(Event event) {
        // Only events with code 10011 trigger a reload; other event codes are ignored.
        if (event.getCode() == C.EventCode.EC_10011) {
            loadClassDetail(classId, courseType);
        }
    }


    /**
     * @param is 是否是团购支付
     */
    @Deprecated public void goToOrderConfirm(boolean is, int group_id) {
        // Builds the older order-confirm bundle from the unbought subclasses: each becomes a
        // product item, and their titles and prices fill arrays sized by the adapter's unbought
        // count.
        int price = classInfo.getPrice();
        HashMap<String, Object> map = new HashMap<>();
        map.put("学科", SubjectManager.getCurrentSubject().getName());
        map.put("大课标题", classInfo.getSubject());
        map.put("小课数量", subClassAdapter.countUnbought());
        map.put("课程总价", price);
        SensorsTracker.INSTANCE.trackEventWithProps(this, "报名中心_课程详情_报名_点击", map);
        OrderCreateProductInfo productInfo = new OrderCreateProductInfo();
        List<OrderCreateItem> items = new ArrayList<>();
        String[] subClassSubject = new String[subClassAdapter.countUnbought()];
        int[] subClassPrice = new int[subClassAdapter.countUnbought()];
        String classSubject = classInfo.getSubject();
        int i = 0;
        for (LiveSubClassLight subClassLight : classInfo.getSubclass()) {
            if (!subClassLight.isBuy()) {
                OrderCreateItem item = new OrderCreateItem();
                item.product_id = subClassLight.getSubclass_id();
                item.product_type = 3;
                items.add(item);
                // Returns without opening the confirm screen if more unbought subclasses are found
                // than the adapter counted.
                if (i >= subClassPrice.length) {
                    return;
                }
                subClassSubject[i] = subClassLight.getSubject();
                subClassPrice[i] = subClassLight.getPrice();
                i++;
            }
        }
        productInfo.setProducts_info(items);
        // With group buying set, the group id and activity type 1 go into the product extras and
        // the group price replaces the class price.
        if (isGroupSet) {
            productInfo.extra.activity_id = group_id;
            productInfo.extra.activity_type = 1;
            price = classInfo.getGroup_price();
        }
        Gson gson = new Gson();
        String classId = this.classId;
        productInfo.setClass_id(classId);
        productInfo.setPrice(PriceFormatter.format(price));
        long curTime = System.currentTimeMillis() / 1000;
        int status;
        // Status is 0 before begin_at, 1 strictly between begin_at and end_at, and 2 otherwise; a
        // time exactly equal to begin_at falls through to 2.
        if (curTime < classInfo.getBegin_at()) {
            status = 0;
        } else if (curTime > classInfo.getBegin_at() && curTime < classInfo.getEnd_at()) {
            status = 1;
        } else {
            status = 2;
        }
        boolean hasStarted = false;
        for (LiveSubClassLight subClassLight : classInfo.getSubclass()) {
            if (curTime >= subClassLight.getBegin_at()) {
                hasStarted = true;
                break;
            }
        }
        Bundle bundle = new Bundle();
        bundle.putStringArray("subclass_subjects", subClassSubject);
        bundle.putIntArray("subclass_price", subClassPrice);
        bundle.putString("class_subject", classSubject);
        bundle.putString("pruducts_info", gson.toJson(productInfo));
        bundle.putInt("where_from", 899);
        bundle.putString("class_id", classId);
        bundle.putBoolean("is_support_refund", classInfo.getCan_refund() == 1);
        bundle.putBoolean("is_need_address", classInfo.getNeed_address() == 1);
        bundle.putInt("status", status);
        bundle.putBoolean("has_started_or_finished_subclass", hasStarted);
        bundle.putBoolean("group_pay", is);
        // The group total comes from the adapter's group-price sum and the normal total from the
        // sum of unbought prices; the same value fills both total and need-to-pay.
        int totalPrice = is ? subClassAdapter.sumGroupPrice() : subClassAdapter.sumUnboughtPrice();
        bundle.putInt("total_price", totalPrice);
        bundle.putInt("need_pay_price", totalPrice);
        bundle.putInt("subclass_count", subClassAdapter.countUnbought());
        OrderConfirmAty.start(activityContext, bundle);
    }
    /**
     * 去订单详情
     */
    public void goToSignupConfirm(boolean isGroupPay, int groupId) {
        ConfirmOrderInfo orderInfo = new ConfirmOrderInfo();
        ConfirmOrderItem item = new ConfirmOrderItem();
        long curTime = System.currentTimeMillis() / 1000;
        if ("直播".equals(courseType)) {
            if (isGroupPay) {
                orderInfo.setGroupId(groupId);
                orderInfo.setPrice(classInfo.getLeftSubClassGroupPrice());
            } else {
                orderInfo.setPrice(classInfo.getLeftSubClassPrice());
            }
            // The total always uses the non-group price for the remaining subclasses, while the
            // payable price switches to the group price for group pay.
            orderInfo.setTotalPrice(classInfo.getLeftSubClassPrice());
            orderInfo.setCourseType(courseType);

            item.setTitle(classInfo.getSubject());
            item.setClassId(classInfo.getClass_id());
            item.setGoodsId(classInfo.getGoods_id());
            // The left-subclass count is set only for a partial purchase; for example 10
            // subclasses with 4 bought sets 6.
            if (classInfo.getBuySubCount() > 0 && classInfo.getBuySubCount() < classInfo.getSubclass().size()) {
                item.setLeftSubCount(classInfo.getSubclass().size() - classInfo.getBuySubCount());
            }
            item.setOriginalPrice(classInfo.getLeftSubClassPrice());
            item.setRealPrice(isGroupPay ? classInfo.getLeftSubClassGroupPrice() : classInfo.getLeftSubClassPrice());
            item.setClassStartTime(classInfo.getBegin_at());
            item.setClassEndTime(classInfo.getEnd_at());
            item.setCanRefund(classInfo.getCan_refund());
            item.setNeedAddress(classInfo.getNeed_address());
            item.setGroupPrice(classInfo.getGroup_price());
            item.setIsGroup(classInfo.getGroup_set() == 1 ? 1 : 0);
            item.setLeftSubClassIds(classInfo.getLeftSubClassIds());
            item.setTimeCycle(classInfo.getTimeCycle());
            item.setTotalSubCount(classInfo.getSubclass().size());
            item.setTeachers(classInfo.getTeachers());
            item.setMaterialInfoList(classInfo.getMaterial_info());
            item.setGoodsType(2);
            item.setActivityType(classInfo.getActivity_type());

            // Marks whether any subclass has already started, so the confirm screen knows part of
            // the course is already under way.
            boolean hasStarted = false;
            for (LiveSubClassLight subClassLight : classInfo.getSubclass()) {
                if (curTime >= subClassLight.getBegin_at()) {
                    hasStarted = true;
                    break;
                }
            }
            List<ConfirmOrderItem> itemList = new ArrayList<>();
            itemList.add(item);
            orderInfo.setItems(itemList);
            orderInfo.setHasStartedOrFinishedSubClass(hasStarted);
            orderInfo.setFrom(1);
            OrderConfirmAty2.start(this, orderInfo);
        } else {
            if (isGroupPay) {
                orderInfo.setGroupId(groupId);
                orderInfo.setPrice(offlineClassInfo.getLeftSubClassGroupPrice());
            } else {
                orderInfo.setPrice(offlineClassInfo.getLeftSubClassPrice());
            }
            offlineFormDialog = new OfflineCourseFormDialog();
            offlineFormDialog.setCourseInfo(offlineClassInfo.getGoodsId(), isGroupPay, groupId, offlineClassInfo.getClassId());
            offlineFormDialog.setSubmitListener(offlineFormListener);
            offlineFormDialog.showDialog(getSupportFragmentManager());
        }
    }

    private void submitOfflineOrder(boolean isGroupPay, int groupId, OfflineOrderResponse.DataBean dataBean) {
        if(dataBean==null){
            return;
        }
        ConfirmOrderInfo orderInfo = new ConfirmOrderInfo();
        ConfirmOrderItem item = new ConfirmOrderItem();
        long curTime = System.currentTimeMillis() / 1000;
        if (isGroupPay) {
            orderInfo.setGroupId(groupId);
            // A positive group override replaces the activity's group price, and a positive
            // general override then replaces whatever price was set; only when there is no general
            // override is the total set from the real price.
            if(groupPriceOverrideLong>0){
                orderInfo.setPrice((int) groupPriceOverrideLong);
            }else {
                orderInfo.setPrice(offlineClassInfo.getActivityInfo().getGroupPrice());
            }
        } else {
            orderInfo.setPrice(offlineClassInfo.getRealPrice());
        }
        if(priceOverrideLong>0){
            orderInfo.setPrice((int) priceOverrideLong);
        }else {
            orderInfo.setTotalPrice(offlineClassInfo.getRealPrice());
        }
        orderInfo.setCourseType(courseType);

        item.setTitle(offlineClassInfo.getTitle());
        item.setClassId(offlineClassInfo.getClassId()+"");
        item.setGoodsId(offlineClassInfo.getGoodsId());
        item.setIsGroup(isGroupPay ? 1 : 0);
        item.setGoodsType(5);
        item.setActivityType(offlineClassInfo.getActivityType());
        // This second setIsGroup call replaces the earlier one, so the item's group flag ends up
        // following the activity's group setting.
        item.setIsGroup(offlineClassInfo.getActivityInfo() != null && offlineClassInfo.getActivityInfo().getGroupSet()==1 ? 1 : 0);
        if (offlineClassInfo.getBuySubCount() > 0 && offlineClassInfo.getBuySubCount() < offlineClassInfo.getSubsInfo().size()) {
            item.setLeftSubCount(offlineClassInfo.getSubsInfo().size() - offlineClassInfo.getBuySubCount());
        }
        item.setOriginalPrice(offlineClassInfo.getRealPrice());
        item.setRealPrice(isGroupPay ? offlineClassInfo.getActivityInfo().getGroupPrice() : offlineClassInfo.getRealPrice());
        item.setClassStartTime(offlineClassInfo.getBeginAt());
        item.setClassEndTime(offlineClassInfo.getEndAt());
        item.setCanRefund(0);
        item.setNeedAddress(0);
        item.setGroupPrice(offlineClassInfo.getActivityInfo() != null ? offlineClassInfo.getActivityInfo().getGroupPrice() : 0);
        item.setLeftSubClassIds(offlineClassInfo.getLeftSubClassIds());
        item.setTimeCycle(offlineClassInfo.getTimeCycle());
        item.setTotalSubCount(offlineClassInfo.getSubsInfo().size());
        item.setTeachers(offlineClassInfo.getTeacher());
        item.setMaterialInfoList(Collections.EMPTY_LIST);

        boolean hasStarted = false;
        for (OfflineClassInfo.SubsInfoBean subsInfoBean : offlineClassInfo.getSubsInfo()) {
            if (curTime >= subsInfoBean.getBeginAt()) {
                hasStarted = true;
                break;
            }
        }
        List<ConfirmOrderItem> itemList = new ArrayList<>();
        itemList.add(item);
        orderInfo.setItems(itemList);
        orderInfo.setHasStartedOrFinishedSubClass(hasStarted);
        orderInfo.setFrom(1);
        OrderConfirmAty2.startWithOfflineForm(this, orderInfo, dataBean);
    }


    /**
     * Returns early unless the data for the current course type is loaded, then builds the group
     * share dialog from the user's own group: link, group and original prices, and how many people
     * are still needed.
     */
    public void shareGroup() {
        if ("面授".equals(courseType)) {
            if (offlineClassInfo == null) {
                return;
            }
            if (offlineGroupInfo == null || offlineGroupInfo.getData() == null) {
                return;
            }
        } else if ((classInfo == null || groupInfo == null)) {
            return;
        }
        GroupShareDialog groupShareDialog = new GroupShareDialog();
        String shareUrl;
        String classSubject;
        String classThumbUrl = "";
        int classPrice = 0;
        int groupPrice = 0;
        int userLeft = 0;
        if ("面授".equals(courseType)) {
            shareUrl = ServerUrls.getLdlUrl()+"groupActivity/"+offlineGroupInfo.getData().getUserGroup().groupId;
            classSubject = offlineClassInfo.getTitle();
            classPrice  = offlineClassInfo.getRealPrice();
            groupPrice = offlineGroupInfo.getData().getUserGroup().groupPrice;
            userLeft = offlineGroupInfo.getData().getUserGroup().getRestNum();
        }else {
            if (App.getInstance().isReleaseBuild()) {
                shareUrl = "https://www.school.example/";
            } else {
                shareUrl = "https://www.school-test.example/";
            }
            // The share link appends the user's group id as a fragment to the release or test site
            // address.
            shareUrl += "#groupActivity/" + groupInfo.getUser_group().group_id;
            classSubject = classInfo.getSubject();
            classThumbUrl = classInfo.getCover();
            classPrice = classInfo.getPrice();
            groupPrice = classInfo.getGroup_price();
            userLeft = groupInfo.getUser_group().rest_num;
        }
        groupShareDialog.setShareUrl(shareUrl);
        groupShareDialog.setTitle(String.format("【拼团优惠价】￥%s，原价￥%s",
                PriceFormatter.format(groupPrice), PriceFormatter.format(classPrice)));
        groupShareDialog.setDescription(String.format("%s，只差%s人即可成团",
                classSubject, userLeft));
        if (!TextUtils.isEmpty(classThumbUrl)) {
            groupShareDialog.setThumbUrl(classThumbUrl);
        }
        groupShareDialog.showDialog(getSupportFragmentManager());
    }

    @Override
    public void onDestroy() {
        // The offline form dialog is dismissed before the activity is torn down; afterwards the
        // EventBus subscription is removed and all timers cancelled so no tick updates views of a
        // destroyed activity.
        if(offlineFormDialog!=null){
            offlineFormDialog.dismiss();
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        cancelCountdowns();
    }

    /**
     * Moves from the details tab to the chapters tab; if any other tab is showing it stays put.
     */
    public void selectSecondTab() {
        if (viewPager.getCurrentItem() == 0) {
            viewPager.setCurrentItem(1);
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

}
