/*
 * Fills the class detail screen from the class and group data the activity already holds. It first
 * clears the activity's pages, labels, flags and countdowns. It then sets the header text,
 * teachers and lesson progress, and builds three pager pages: class info, sub-lesson list and an
 * FAQ web page. The bottom bar is chosen in a fixed order: bought, unpaid order with no user
 * group, then the group-buy and activity flags, which pick a disabled, existing-group, open-group
 * or ordinary sign-up/cart state. It needs offlineClassInfo and offlineGroupInfo set on the
 * activity before it is called, and it ends by refreshing the cart count and sending an entry
 * event.
 */
package com.welriza.app.activity.live.signup;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;

import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.live.signup.subclass_list.LiveClassDetailAdapter;
import com.welriza.app.activity.payment.order.CartFeatureFlags;
import com.welriza.app.bean.ldl.CourseOrderStatus;
import com.welriza.app.bean.offline.GroupInfoResponse;
import com.welriza.app.bean.offline.GroupItem;
import com.welriza.app.bean.offline.OfflineClassInfo;
import com.welriza.app.bean.subject.Subject;
import com.welriza.app.function.subject.SubjectManager;
import com.welriza.app.util.ThemeUtil;
import com.welriza.app.util.PriceFormatter;
import com.welriza.app.util.BoldTagSpan;
import com.welriza.app.util.SensorsTracker;
import com.welriza.app.util.SpanTextBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ClassDetailBinder {

    /**
     * Held weakly so the binder does not keep the screen alive; every step reads the activity
     * again through get().
     */
    private WeakReference<LiveClassDetailAty> activityRef;

    /**
     * Copied from the activity at the start of each populate call and left public so callers can
     * read what was last bound.
     */
    public OfflineClassInfo classInfo;

    private String classKey;

    public GroupInfoResponse groupInfo;

    public ClassDetailBinder(LiveClassDetailAty activity, String classKey){
        this.activityRef = new WeakReference<>(activity);
        this.classKey = classKey;
    }

    public void populate(){
        // Returns before touching any state when the activity has already been collected.
        if(activityRef.get() == null){
            return;
        }

        classInfo = activityRef.get().offlineClassInfo;
        groupInfo = activityRef.get().offlineGroupInfo;
        OfflineClassInfo.ActivityInfoBean activityInfo = classInfo.getActivityInfo();

        // Resetting first lets populate run again without adding duplicate pages or keeping old
        // group flags. Cancelling timers here stops countdowns from an earlier render before new
        // ones may start below.
        activityRef.get().holders.clear();
        activityRef.get().labels.clear();
        activityRef.get().isGroupSet = false;
        activityRef.get().hasUserGroup = false;
        activityRef.get().hasActivity = false;
        activityRef.get().cancelCountdowns();

        // Every subject is checked, so when several match, subjectName ends up with the grade plus
        // name of the last match. When none match, it keeps its previous value.
        List<Subject> subjects = SubjectManager.getAllSubjects();
        for (int i = 0; i < subjects.size(); i++) {
            if (subjects.get(i).getSubject().equals(classInfo.getSubjectType())) {
                activityRef.get().subjectName = (subjects.get(i).getGrade() + subjects.get(i).getSubject_name());

            }
        }

        int gray = ThemeUtil.getGrayColor(activityRef.get());
        int green = ThemeUtil.getGreenColor(activityRef.get());
        int blue = ThemeUtil.getBlueColor(activityRef.get());

        // Indexed by status.colorState: 0 is blue, 1 green and 2 gray. Any other value throws
        // ArrayIndexOutOfBoundsException.
        final int[] stateColor = {blue, green, gray};
        final CourseOrderStatus status = classInfo.getCourseOrderStatus();
        activityRef.get().restText.setText(status.text);
        activityRef.get().restText.setTextColor(stateColor[status.colorState]);
        BoldTagSpan boldTagSpan = new BoldTagSpan(activityRef.get().nameText.getContext(), 0xFFFFA50D, 0xFFFFA50D, "面授课", true);
        boldTagSpan.setTextSize(10);// 字号写死

        // The leading space is the single character the tag span covers (range 0 to 1), so the tag
        // is drawn before the title without hiding any of it.
        SpannableString ss = new SpannableString(" " + classInfo.getTitle());
        ss.setSpan(boldTagSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        activityRef.get().nameText.setText(ss);
        activityRef.get().descText.setVisibility(View.GONE);

        activityRef.get().cityText.setVisibility(View.VISIBLE);
        activityRef.get().cityText.setText(classInfo.getCity());

        activityRef.get().showTeachers(classInfo.getTeachersInfo());
        // Epoch seconds, because the server timestamps compared below are in seconds; groupEndAt
        // is multiplied by 1000 further down to turn it into milliseconds.
        long current = System.currentTimeMillis() / 1000;
        int hadCount = 0;
        // Counts the sub-lessons that have already begun. With 5 sub-lessons of which 2 have
        // beginAt earlier than now, progress shows 2 of 5.
        for (OfflineClassInfo.SubsInfoBean subsInfoBean :
                classInfo.getSubsInfo()) {
            if (subsInfoBean.getBeginAt() < current ) {
                hadCount++;
            }
        }
        activityRef.get().showTimeAndProgress(classInfo.getBeginAt(), classInfo.getEndAt(), hadCount, classInfo.getSubsInfo().size());

        activityRef.get().contentContainer.setVisibility(View.VISIBLE);
        activityRef.get().emptyView.setVisibility(View.GONE);

        activityRef.get().bottomView.setVisibility(View.GONE);

        // The first page is a one-item list holding this class itself.
        ClassInfoDetailHolder classInfoDetailHolder = new ClassInfoDetailHolder(activityRef.get());
        activityRef.get().classInfoAdapter = new ClassInfoAdapter();
        classInfoDetailHolder.setAdapter(activityRef.get().classInfoAdapter);

        List<OfflineClassInfo> offlineClassInfoList = new ArrayList<>();
        offlineClassInfoList.add(classInfo);
        activityRef.get().classInfoAdapter.setItems(offlineClassInfoList);

        // The second page lists the sub-lessons of the same class.
        ClassInfoDetailHolder classInfoDetailHolder2 = new ClassInfoDetailHolder(activityRef.get());
        activityRef.get().subClassAdapter = new LiveClassDetailAdapter(activityRef.get(), 0);
        classInfoDetailHolder2.setAdapter(activityRef.get().subClassAdapter);
        activityRef.get().subClassAdapter.addOfflineSubs(classInfo);

        activityRef.get().subclassCount = classInfo.getSubsInfo().size();
        activityRef.get().buySubCount = (classInfo.getBuySubCount());

        // Worked out early so the unpaid-order branch can tell a plain order from a group order.
        // The final branch sets it again from the activity data.
        activityRef.get().hasUserGroup = groupInfo.getData() != null && groupInfo.getData().getUserGroup() != null;
// 如果已购买，则直接显示购买状态
        if (classInfo.isBuy()) {
            // A bought class takes priority over every other state: the bottom bar is hidden and a
            // stamp image is shown.
            activityRef.get().bottomView.setVisibility(View.GONE);
            activityRef.get().stateImage.setImageResource(R.drawable.icon_ybm);
            activityRef.get().stateImage.setVisibility(View.VISIBLE);
        }

        // 如果已报名且未支付， 则即可显示支付按钮
        else if (classInfo.getOrderState() == 1 && !activityRef.get().hasUserGroup) {
            // Order state 1 with no user group shows only the pay button. The left corners are
            // rounded again because the cart button beside it is hidden.
            activityRef.get().bottomView.setVisibility(View.VISIBLE);
            activityRef.get().normalView.setVisibility(View.VISIBLE);
            activityRef.get().groupView.setVisibility(View.GONE);
            activityRef.get().signupButton.setVisibility(View.VISIBLE);
            activityRef.get().addToCartButton.setVisibility(View.GONE);
            activityRef.get().signupButton.setLeftTopCornerEnable(true);
            activityRef.get().signupButton.setLeftBottomCornerEnable(true);
            activityRef.get().signupButton.setEnabled(true);
            activityRef.get().signupButton.setText("  去支付  ");

        }
        else { // 显示底部购物车等按钮
            // Without activity info there is no group buy and no discount, so all group and
            // activity flags are reset.
            if (activityInfo == null) {
                activityRef.get().isGroupSet = false;
                activityRef.get().hasUserGroup = false;
                activityRef.get().groupEnded = false;
                activityRef.get().hasActivity = false;
            } else if(activityInfo.getGroupSet() == 1) {// 是否有拼团
                // groupNum starts as the activity's group size; it is replaced by the user group's
                // own size when the user is in a group.
                activityRef.get().isGroupSet = true;
                activityRef.get().groupNum = activityInfo.getGroupNum();
                // 是否已经拼成团
                if (groupInfo.getData() != null && groupInfo.getData().getUserGroup() != null) {
                    activityRef.get().hasUserGroup = true;
                    activityRef.get().groupNum = (groupInfo.getData().getUserGroup().groupNum);
                    activityRef.get().restNum = groupInfo.getData().getUserGroup().getRestNum();
                    // The user's group counts as ended once now reaches groupEndAt, both in
                    // seconds.
                    if (current < groupInfo.getData().getUserGroup().groupEndAt) {
                        activityRef.get().groupEnded = false;
                    } else {
                        activityRef.get().groupEnded = true;
                    }
                } else {
                    activityRef.get().hasUserGroup = false;
                    // 是否已过拼团期
                    if (current >= activityInfo.getGroupEndTime() && activityInfo.getGroupEndTime() != 0 ) {
                        activityRef.get().groupEnded = true;
                    } else {
                        activityRef.get().groupEnded = false;
                    }
                }
                // Open groups are listed only when data exists, canOpen is 1, there is at least
                // one item and the user is not already in a group. getData is null-checked before
                // getItems is called.
                if (groupInfo.getData() != null && activityInfo.getCanOpen() == 1 && groupInfo.getData().getItems().size() > 0 && !activityRef.get().hasUserGroup) {
                    // 显示拼团列表
                    activityRef.get().isGroupSet = true;
                    List<GroupItem> items = groupInfo.getData().getItems();
                    for (GroupItem item : items) {
                        // End time in seconds is the creation time plus duration hours. For
                        // createAt 1000 and duration 24 this gives 1000 + 24 × 3600 = 87400.
                        item.group_end_time = item.createAt + item.duration * 60L * 60L;
                    }
                    activityRef.get().showGroupItems(groupInfo.getData().getItems());
                } else {
                    activityRef.get().groupTitleContainer.setVisibility(View.GONE);
                }
            }else {
                // With no group buy, hasActivity becomes true only for activity type 2 inside its
                // time window.
                activityRef.get().isGroupSet = false;
                activityRef.get().hasUserGroup = false;
                activityRef.get().groupEnded = false;
                activityRef.get().hasActivity = false;
                if (classInfo.getActivityInfo() == null || classInfo.getActivityType() != 2) {
                    activityRef.get().hasActivity = false;
                } else {
                    // 是否在活动有效期内
                    if (current > activityInfo.begin_at && current < classInfo.getActivityInfo().end_at) {
                        activityRef.get().hasActivity = true;
                    } else {
                        activityRef.get().hasActivity = false;
                    }
                }
            }

            activityRef.get().bottomView.setVisibility(View.VISIBLE);
            // This check runs before any group state. A full quota, or state 0 or 2, disables
            // sign-up. State 0 gets its own label; otherwise the label shows the quota-full text
            // when ordered equals quota and the course-ended text when it does not.
            if (classInfo.getOrdered() == classInfo.getQuota() ||
                    classInfo.getState() == 0 || classInfo.getState() == 2) {
                activityRef.get().normalView.setVisibility(View.VISIBLE);
                activityRef.get().groupView.setVisibility(View.GONE);
                activityRef.get().addToCartButton.setVisibility(View.GONE);
                activityRef.get().signupButton.setVisibility(View.VISIBLE);
                activityRef.get().signupButton.setEnabled(false);
                activityRef.get().signupButton.setSolid(activityRef.get().signupButton.getResources().getColor(R.color.disabledColor));
                activityRef.get().signupButton.setLeftTopCornerEnable(true);
                activityRef.get().signupButton.setLeftBottomCornerEnable(true);
                if(classInfo.getState() == 0 ){
                    activityRef.get().signupButton.setText("报名未开始");
                }else {
                    activityRef.get().signupButton.setText(classInfo.getOrdered() == classInfo.getQuota() ? "名额已满" : "课程结束");
                }
            } else if (activityRef.get().isGroupSet && activityRef.get().hasUserGroup && !activityRef.get().groupEnded) {
                // Reached only when hasUserGroup is true, which the code above sets only when both
                // getData and getUserGroup are non-null.
                final GroupInfoResponse.DataBean.UserGroupBean group = groupInfo.getData().getUserGroup();
                // Order state 1 shows only the pay button. State 2 shows the share button with the
                // remaining and total counts plus a countdown. Any other state falls back to
                // ordinary sign-up.
                if (group.orderState == 1) {
                    // 参团成功，未支付
                    activityRef.get().normalView.setVisibility(View.GONE);
                    activityRef.get().groupView.setVisibility(View.VISIBLE);
                    activityRef.get().originalSignupButton.setVisibility(View.GONE);
                    activityRef.get().groupSignupButton.setVisibility(View.GONE);
                    activityRef.get().groupShareButton.setVisibility(View.GONE);
                    activityRef.get().leftTimesText.setVisibility(View.GONE);
                    activityRef.get().groupPayButton.setVisibility(View.VISIBLE);
                } else if (group.orderState == 2) {
                    // 等待拼团，且已支付
                    activityRef.get().normalView.setVisibility(View.GONE);
                    activityRef.get().groupView.setVisibility(View.VISIBLE);
                    activityRef.get().originalSignupButton.setVisibility(View.GONE);
                    activityRef.get().groupSignupButton.setVisibility(View.GONE);
                    activityRef.get().groupShareButton.setVisibility(View.VISIBLE);
                    activityRef.get().leftTimesText.setVisibility(View.VISIBLE);
                    activityRef.get().groupPayButton.setVisibility(View.GONE);
                    activityRef.get().groupShareButton.setText("分享完成拼团" + "(" + activityRef.get().restNum  + "/" + activityRef.get().groupNum + ")");
                    final long currentTime = System.currentTimeMillis();
                    // Milliseconds left are groupEndAt seconds × 1000 minus now in milliseconds.
                    // For groupEndAt 1,700,000,000 and now 1,699,999,940,000 ms, this starts a
                    // 60,000 ms countdown.
                    activityRef.get().startGroupCountdown(group.groupEndAt * 1000L - currentTime);
                } else {
                    activityRef.get().normalView.setVisibility(View.VISIBLE);
                    activityRef.get().groupView.setVisibility(View.GONE);
                    activityRef.get().addToCartButton.setVisibility(View.GONE);
                    activityRef.get().bookingButton.setVisibility(View.GONE);
                    activityRef.get().cartView.setVisibility(View.GONE);
                    activityRef.get().signupButton.setVisibility(View.VISIBLE);
                    activityRef.get().signupButton.setEnabled(true);
                    activityRef.get().signupButton.setText("立报此课程");
                    activityRef.get().signupButton.setLeftTopCornerEnable(true);
                    activityRef.get().signupButton.setLeftBottomCornerEnable(true);
                }
            } else if (activityRef.get().isGroupSet && !activityRef.get().hasUserGroup && !activityRef.get().groupEnded) {
                // Group buy is open and the user is in no group, so the original-price and group
                // sign-up buttons are shown side by side.
                activityRef.get().normalView.setVisibility(View.GONE);
                activityRef.get().groupView.setVisibility(View.VISIBLE);
                activityRef.get().originalSignupButton.setVisibility(View.VISIBLE);
                activityRef.get().groupSignupButton.setVisibility(View.VISIBLE);
                activityRef.get().groupShareButton.setVisibility(View.GONE);
                activityRef.get().groupPayButton.setVisibility(View.GONE);
                activityRef.get().groupSignupNowButton.setVisibility(View.GONE);
                activityRef.get().groupSignupButton.setText(activityRef.get().groupNum  + "人成团");

                // 成团时限
                final long currentTime = System.currentTimeMillis();
                // Stays 0 when there is no activity info or no group deadline; in that case the
                // countdown text is hidden and no timer is started.
                long endTime = 0;
                if (classInfo.getActivityInfo() != null) {
                    endTime = activityInfo.getGroupEndTime();
                }
                if (endTime == 0) {
                    activityRef.get().leftTimesText.setVisibility(View.GONE);
                }else{
                    activityRef.get().leftTimesText.setVisibility(View.VISIBLE);
                    activityRef.get().startGroupCountdown(endTime * 1000L - currentTime);
                }
            } else {
                activityRef.get().normalView.setVisibility(View.VISIBLE);
                activityRef.get().groupView.setVisibility(View.GONE);
                // The cart button appears only when the cart feature is on and either there is no
                // group buy or it has not ended. The sign-up button's left corners are then
                // squared so the two buttons join; otherwise they are rounded.
                if ((!activityRef.get().isGroupSet || !activityRef.get().groupEnded) && CartFeatureFlags.featureEnabled) {
                    activityRef.get().addToCartButton.setVisibility(View.VISIBLE);
                    activityRef.get().signupButton.setLeftTopCornerEnable(false);
                    activityRef.get().signupButton.setLeftBottomCornerEnable(false);
                }else {
                    activityRef.get().addToCartButton.setVisibility(View.GONE);
                    activityRef.get().signupButton.setVisibility(View.VISIBLE);
                    activityRef.get().signupButton.setText("立报此课程");
                    activityRef.get().signupButton.setLeftTopCornerEnable(true);
                    activityRef.get().signupButton.setLeftBottomCornerEnable(true);
                }

                // The cart entry view follows the cart feature flag alone, whatever the branch
                // above chose.
                activityRef.get().cartView.setVisibility(CartFeatureFlags.featureEnabled ? View.VISIBLE : View.GONE);
                activityRef.get().bookingButton.setVisibility(View.GONE);
                activityRef.get().signupButton.setVisibility(View.VISIBLE);

                // A class already in the cart gets a disabled cart button in grey. Otherwise the
                // button is enabled and sign-up is shown as active.
                if (classInfo.isCart_exist()) {
                    activityRef.get().addToCartButton.setEnabled(false);
                    activityRef.get().addToCartButton.setStrokeColor(0xFFC2C2C2);
                    activityRef.get().addToCartButton.setTextColor(0xFFC2C2C2);
                    activityRef.get().addToCartButton.setText("已加入购课单");
                } else {
                    activityRef.get().addToCartButton.setEnabled(true);
                    activityRef.get().addToCartButton.setStrokeColor(0xFF00C7BF);
                    activityRef.get().addToCartButton.setTextColor(0xFF00C7BF);
                    if (activityRef.get().hasActivity && CartFeatureFlags.unionEnabled) {
                        // Builds a two-line label whose second line is the discount string at 70%
                        // size in an accent colour. It is used only while the activity is live and
                        // the union flag is on.
                        SpannableStringBuilder ssb = SpanTextBuilder.newBuilder("加入购课单", activityRef.get())
                                .setText("\n")
                                .setText(activityInfo.getDiscountStr())
                                .setRelativeSize(0.7f).setForegroundColor(0xffffa000)
                                .build();
                        activityRef.get().addToCartButton.setText(ssb);
                    } else {
                        activityRef.get().addToCartButton.setText("加入购课单");
                    }
                    activityRef.get().signupButton.setEnabled(true);
                    activityRef.get().signupButton.setVisibility(View.VISIBLE);
                    activityRef.get().signupButton.setText("立报此课程");
                }
            }
        }

        // Hidden after every branch, so no path leaves the booking button visible.
        activityRef.get().bookingButton.setVisibility(View.GONE);


        // Stays 0 unless there is activity info with a positive group price. It is passed with the
        // real price to build the price text.
        int activityPrice = 0;
        if (classInfo.getActivityInfo() != null) {
            if (activityInfo.getGroupPrice() > 0) {
                activityPrice = activityInfo.getGroupPrice();
            }
        }
        activityRef.get().priceText.setText(activityRef.get().formatPriceText(classInfo.getRealPrice(), classInfo.isBuy(), 0, activityPrice));

        // Pages are added in the order class info, sub-lessons, FAQ, which must match the tab
        // title indices; index 2 is set here for the FAQ page.
        activityRef.get().tabTitles[2] = "常见问题";
        ClassInfoDetailHolder faqDetailHolder = new ClassInfoDetailHolder(activityRef.get());
        ClassQAAdapter adapter = new ClassQAAdapter("https://static.course.example/appconfig/webviews/liveclass_qa/index_offline.html");
        faqDetailHolder.setAdapter(adapter);

        activityRef.get().holders.add(classInfoDetailHolder);
        activityRef.get().holders.add(classInfoDetailHolder2);
        activityRef.get().holders.add(faqDetailHolder);
        // Setting the adapter again makes the pager rebuild from the new holders list, and the
        // indicator is then told to redraw its titles.
        activityRef.get().viewPager.setAdapter(activityRef.get().pagerAdapter);

        activityRef.get().indicator.getNavigator().notifyDataSetChanged();

        // The cart count is fetched only after the user has accepted privacy terms.
        if (App.getInstance().isPrivacyAccepted()) {
            activityRef.get().refreshCartCount();
        }

        // The subject property comes from the currently selected subject, not from the class's
        // subject type matched above.
        HashMap<String, Object> prop = new HashMap<>();
        prop.put("学科", SubjectManager.getCurrentSubject().getName());
        prop.put("大课标题", classInfo.getTitle());
        prop.put("大课状态", "面授课");
        prop.put("大课价格", PriceFormatter.format(classInfo.getRealPrice()));
        SensorsTracker.INSTANCE.trackEventWithProps(activityRef.get(),"报名中心_课程详情_进入",prop);
    }
}
