/*
 * Backs a RecyclerView that lists a course's sessions, where each row is either a live sub-class
 * wrapped in SubClassItem or an offline session wrapped in OfflineSubItem, kept together in one
 * list. The two add methods wrap the beans, mark free sessions as bought and refresh the whole
 * list. Binding shares the index, title, teacher and time code between both row kinds, then sets
 * the action button, price and viewing-deadline views for each kind. The sum and count methods
 * read the same list to total what is still unbought. Tapping a live row checks access by signup
 * type and privacy consent, then opens a player, an expiry dialog or a toast.
 */
package com.welriza.app.activity.live.signup.subclass_list;

import android.app.Activity;
import android.text.Html;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.live.ExpiredCourseDialog;
import com.welriza.app.activity.live.live_play.LivePlayActivity;
import com.welriza.app.activity.live.live_play.pad.LivePlayPadActivity;
import com.welriza.app.activity.login.NewLoginActivity;
import com.welriza.app.adapter.ItemClickListener;
import com.welriza.app.bean.live.new_api.LiveClassInfo;
import com.welriza.app.bean.live.new_api.LiveSubClassLight;
import com.welriza.app.bean.offline.OfflineClassInfo;
import com.welriza.app.function.subject.SubjectManager;
import com.welriza.app.util.DateRangeFormat;
import com.welriza.app.util.DensityUtil;
import com.welriza.app.util.DeviceUtils;
import com.welriza.app.util.PriceFormatter;
import com.welriza.app.util.SensorsTracker;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class LiveClassDetailAdapter extends RecyclerView.Adapter<LiveSignupDetailSubsVH> {

    /**
     * Mixed list of SubClassItem and OfflineSubItem; the add methods append to it, so calling one
     * twice lists the same sessions twice.
     */
    private List<Object> items = new ArrayList<>();
    /**
     * Each add call puts a false entry here for each row it adds, keyed by that row's order within
     * the call.
     */
    private SparseArray<Boolean> checkedStates = new SparseArray<>();
    private Activity activity;
    /**
     * With 0, access depends on purchase; with 1, it depends on an appointment; other values allow
     * neither.
     */
    private int signupType;


    public LiveClassDetailAdapter(Activity activity, int signupType) {
        this.activity = activity;
        this.signupType = signupType;
    }

    /**
     * Adds the group price of each unbought live sub-class whose group price is positive; offline
     * rows add nothing. Example: unbought rows at group prices 30 and 0 plus a bought row at 20
     * give 30.
     */
    public int sumGroupPrice() {
        int groupPrice = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof SubClassItem) {
                SubClassItem subClassItem = (SubClassItem) items.get(i);
                if (!subClassItem.subClass.isBuy() && subClassItem.subClass.getGroup_price() > 0) {
                    groupPrice += subClassItem.subClass.getGroup_price();
                }
            } else if (items.get(i) instanceof OfflineSubItem) {
            }
        }
        return groupPrice;
    }

    /**
     * Unlike sumGroupPrice, this counts both row kinds and adds their regular price with no
     * positive check.
     */
    public int sumUnboughtPrice() {
        int sum = 0;
        for (int i = 0; i < items.size(); i++) {
            Object object = items.get(i);
            if (object instanceof SubClassItem) {
                SubClassItem subClassItem = (SubClassItem) object;
                if (!subClassItem.subClass.isBuy()) {
                    sum += subClassItem.subClass.getPrice();
                }
            } else if (object instanceof OfflineSubItem) {
                OfflineSubItem offlineSubItem = (OfflineSubItem) object;
                if (!offlineSubItem.subsItem.isBuy()) {
                    sum += offlineSubItem.subsItem.getPrice();
                }
            }
        }
        return sum;
    }

    /**
     * Counts rows of either kind still unbought, matching the rows that sumUnboughtPrice adds.
     */
    public int countUnbought() {
        int i = 0;
        for (int j = 0; j < items.size(); j++) {
            Object object = items.get(j);
            if (object instanceof SubClassItem && !((SubClassItem) object).subClass.isBuy()) {
                i++;
            } else if (object instanceof OfflineSubItem && !((OfflineSubItem) object).subsItem.isBuy()) {
                i++;
            }
        }
        return i;
    }

    /**
     * Sets every view's visibility on each bind, because recycled holders keep the state of the
     * row they last showed.
     */
    @Override
    public void onBindViewHolder(LiveSignupDetailSubsVH holder, int position) {
        String  title;
        String  teacher;
        // Any row that is not a SubClassItem is cast to OfflineSubItem, so the list may hold only
        // these two types.
        if (items.get(position) instanceof SubClassItem){
            LiveSubClassLight subClassInfo = ((SubClassItem) items.get(position)).subClass;
            title= subClassInfo.getSubject();
            teacher=subClassInfo.getTeachers();
            bindHeader(holder, position,title,teacher);
            bindTime(holder, subClassInfo.getBegin_at(), subClassInfo.getEnd_at());

            // The deadline is in epoch seconds and is formatted as a full date and minute.
            SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
            if (subClassInfo.isBuy()) {
                // A deadline of 0 hides the tip, and unbought rows never show it.
                if (subClassInfo.getDeadline_at() == 0) {
                    holder.overtimeView.setVisibility(View.GONE);
                } else {
                    holder.overtimeView.setVisibility(View.VISIBLE);
                    holder.overtimeView.setText("观看有效期至" + format.format(new Date(subClassInfo.getDeadline_at() * 1000)));
                }
            } else {
                holder.overtimeView.setVisibility(View.GONE);
            }


            // State values outside 0 to 3 leave the button's text and enabled flag as the holder
            // had them from its last bind.
            switch (subClassInfo.getState()) {
                case 2:
                    holder.actionButton.setEnabled(true);
                    holder.actionButton.setText("看回放");
                    break;
                case 1:
                    holder.actionButton.setEnabled(true);
                    holder.actionButton.setText("看直播");
                    break;
                case 0:
                    holder.actionButton.setText("看直播");
                    holder.actionButton.setEnabled(false);
                    break;
                case 3:
                    holder.actionButton.setText("已过期");
                    holder.actionButton.setEnabled(false);
                    break;
            }
            // && binds tighter than ||, so this reads (type 0 and bought) or type 1. Example: type
            // 0 and unbought shows the price, and type 2 always shows the price.
            if (signupType == 0
                    && subClassInfo.isBuy() || signupType == 1) {

                holder.priceView.setVisibility(View.GONE);
                holder.actionButton.setVisibility(View.VISIBLE);
            } else {
                holder.actionButton.setVisibility(View.GONE);
                holder.priceView.setVisibility(View.VISIBLE);
                holder.priceView.setText(PriceFormatter.CURRENCY_SYMBOL + PriceFormatter.format(subClassInfo.getPrice()));
            }
        }else {
            OfflineClassInfo.SubsInfoBean  subsInfo= ((OfflineSubItem) items.get(position)).subsItem;
            title= "第"+subsInfo.getSubIndex()+"节课";
            teacher=subsInfo.getTeacherName();
            bindHeader(holder, position,title, teacher);
            bindTime(holder, subsInfo.getBeginAt(), subsInfo.getEndAt());

            // Offline rows never play, so the button is always disabled; price shows only when the
            // button is hidden.
            holder.overtimeView.setVisibility(View.GONE);
            holder.actionButton.setEnabled(false);
            holder.actionButton.setText("线下面授");
            holder.priceView.setVisibility(View.GONE);
            // Same visibility rule as live rows, but this branch never calls setText on the
            // button.
            if (signupType == 0
                    && subsInfo.isBuy() || signupType == 1) {
                holder.actionButton.setVisibility(View.VISIBLE);
            } else {
                holder.actionButton.setVisibility(View.GONE);
                holder.priceView.setVisibility(View.VISIBLE);
                holder.priceView.setText(PriceFormatter.CURRENCY_SYMBOL + PriceFormatter.format(subsInfo.getPrice()));
            }
        }



    }

    @Override
    public LiveSignupDetailSubsVH onCreateViewHolder(ViewGroup parent, int viewType) {
        // The listener is the adapter's one shared instance, which maps the tapped position back
        // to items.
        LayoutInflater from = LayoutInflater.from(parent.getContext());
        View view = from.inflate(R.layout.list_item_live_signup_detail_subs2, parent, false);
        LiveSignupDetailSubsVH holder = new LiveSignupDetailSubsVH(view);
        holder.setClickListener(clickListener);
        return holder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Assumes getSubclass() is not null; an empty list adds nothing but still refreshes.
     */
    public void addSubClasses(LiveClassInfo data) {
        int index = 0;
        for (LiveSubClassLight classLight : data.getSubclass()) {
            SubClassItem subClassItem = new SubClassItem();
            // Equals isBuy() || price == 0. Example: a free, unbought session becomes bought, so
            // it drops out of the unbought sums and shows the action button under type 0.
            boolean forceBuy=classLight.getPrice()==0;
            classLight.setBuy(classLight.isBuy()?classLight.isBuy():forceBuy);
            subClassItem.subClass = classLight;
            items.add(subClassItem);
            checkedStates.put(index, false);
            index++;
        }
        notifyDataSetChanged();
    }


    /**
     * Offline twin of addSubClasses, with the same rule that free sessions count as bought.
     */
    public void addOfflineSubs(OfflineClassInfo data){
        int index = 0;
        for (OfflineClassInfo.SubsInfoBean subsInfoBean : data.getSubsInfo()) {
            OfflineSubItem subClassItem = new OfflineSubItem();
            boolean forceBuy=subsInfoBean.getPrice()==0;
            subsInfoBean.setBuy(subsInfoBean.isBuy()?subsInfoBean.isBuy():forceBuy);
            subClassItem.subsItem = subsInfoBean;
            items.add(subClassItem);
            checkedStates.put(index, false);
            index++;
        }
        notifyDataSetChanged();
    }

    /**
     * Times are epoch seconds. Example: 9:00 to 10:30 on 5 March shows "3月5日 9:00-10:30" plus the
     * weekday of the start.
     */
    public void bindTime(LiveSignupDetailSubsVH holder, long beginTime, long endTime) {
        // Formats are built on each call with the default locale and time zone. The end shows only
        // a time, so a session that ends on a later day shows no end date.
        SimpleDateFormat mmddHHmmFormat = new SimpleDateFormat("M月d日 H:mm");
        SimpleDateFormat HHmmFormat = new SimpleDateFormat("H:mm");
        String mBeginAt = mmddHHmmFormat.format(new Date(beginTime * 1000));
        //课程结束时间
        String mEndAt = HHmmFormat.format(new Date(endTime * 1000));
        String format1 = DateRangeFormat.getWeekDay(beginTime * 1000);
        holder.timeView.setText(mBeginAt + "-" + mEndAt + "  " + format1);
    }

    /**
     * The index counts from the row's adapter position, so numbering runs on across live and
     * offline rows.
     */
    public void bindHeader(LiveSignupDetailSubsVH holder, int position, String title, String teacher) {
        //设置连续的Index
        DecimalFormat nf = new DecimalFormat("00");
        // The "00" pattern pads to at least two digits: position 0 gives "01" and position 99
        // gives "100".
        String index = nf.format(position + 1);
        holder.indexView.setText(index);

        // The title is parsed as HTML, so markup in the subject text is rendered rather than
        // shown.
        holder.titleView.setText(Html.fromHtml(title));
        holder.titleView.setCompoundDrawablePadding(DensityUtil.dp2px(holder.itemView.getContext(), 4.0F));
        holder.teacherView.setText(teacher);
    }


    /**
     * Only live sub-class rows react to taps; offline rows fall through and do nothing.
     */
    private ItemClickListener clickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            Object object = items.get(position);
            if(object instanceof SubClassItem){
                LiveSubClassLight subClassInfo = ((SubClassItem) object).subClass;
                // Type 0 needs a purchase and type 1 a non-zero appointment; any other type leaves
                // canPlay false and ignores the tap.
                Boolean canPlay=false;
                if(signupType==0){
                    canPlay=subClassInfo.isBuy();
                }else if(signupType==1){
                    canPlay= subClassInfo.getAppointment() != 0;
                }

                if(canPlay){
                        // Without privacy consent, the tap opens the login screen and no state is
                        // checked.
                        if (!App.getInstance().isPrivacyAccepted()) {
                            NewLoginActivity.start(activity);
                            return;
                        }
                    switch (subClassInfo.getState()) {
                        // The expiry dialog is shown only when the interval array is present; it
                        // reads elements 0 and 1.
                        case 3: {
                            // 已过期
                            if (subClassInfo.overTimeInterval != null) {
                                ExpiredCourseDialog.showExpiredDialog(activity, subClassInfo.overTimeInterval[0], subClassInfo.overTimeInterval[1]);
                            }
                            break;
                        }
                        case 2: {
                            // Picks the pad or phone player by layout size; the last argument is
                            // false for replay here and true for live in case 1.
                            if (DeviceUtils.isLargeLayout(activity)) {
                                LivePlayPadActivity.start(activity,
                                        subClassInfo.getClass_id(),
                                        subClassInfo.getSubclass_id(),
                                        subClassInfo.getDeadline_at(), false);
                            } else {
                                LivePlayActivity.start(activity,
                                        subClassInfo.getClass_id(),
                                        subClassInfo.getSubclass_id(),
                                        subClassInfo.getDeadline_at(), false);
                            }

                            // 神策数据埋点
                            HashMap<String, Object> props = new HashMap<>();
                            // Both play cases log the same event name and differ only in the
                            // watch-state value, replay or live.
                            props.put("学科", SubjectManager.getCurrentSubject().getName());
                            props.put("大课标题", subClassInfo.getClass_subject());
                            props.put("小课标题", subClassInfo.getSubject());
                            props.put("观看状态", "回放");
                            SensorsTracker.INSTANCE.trackEventWithProps(activity, "课程详情_小课观看按钮_点击", props);
                            break;
                        }
                        case 1:
                            if (DeviceUtils.isLargeLayout(activity)) {
                                LivePlayPadActivity.start(activity,
                                        subClassInfo.getClass_id(),
                                        subClassInfo.getSubclass_id(),
                                        subClassInfo.getDeadline_at(), true);
                            } else {
                                LivePlayActivity.start(activity,
                                        subClassInfo.getClass_id(),
                                        subClassInfo.getSubclass_id(),
                                        subClassInfo.getDeadline_at(), true);
                            }
                            // 神策数据上报
                            HashMap<String, Object> props2 = new HashMap<>();
                            props2.put("学科", SubjectManager.getCurrentSubject().getName());
                            props2.put("大课标题", subClassInfo.getClass_subject());
                            props2.put("小课标题", subClassInfo.getSubject());
                            props2.put("观看状态", "直播");
                            SensorsTracker.INSTANCE.trackEventWithProps(activity, "课程详情_小课观看按钮_点击", props2);
                            break;
                        // State 0 only shows a toast; its button is already disabled at bind time,
                        // but whole-row taps still reach here.
                        case 0:
                            App.getInstance().showToast(R.string.toast_text_9);
                            return;
                    }

                }
            }

        }
    };

}
