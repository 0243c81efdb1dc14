/*
 * Feeds a RecyclerView that lists the sub-lessons of a live course, optionally followed by a
 * banner, and routes taps to playback, sign-up, clipboard or link handling. updateData rebuilds
 * the mixed items list, getItemViewType picks a row type from each element's runtime class,
 * onCreateViewHolder inflates the matching holder and gives course and header holders the shared
 * itemClickListener, and onBindViewHolder fills the views from the element. Course and header
 * holders pass taps back by adapter position, and the listener re-reads that element and branches
 * on purchase, price, goods type and state. Banner taps use a listener set at bind time instead.
 */
package com.welriza.app.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.BrowerActivity;
import com.welriza.app.activity.live.ExpiredCourseDialog;
import com.welriza.app.activity.live.live_play.LivePlayActivity;
import com.welriza.app.activity.live.live_play.OfflinePlayActivity;
import com.welriza.app.activity.live.live_play.pad.LivePlayPadActivity;
import com.welriza.app.activity.live.signup.LiveClassDetailAty;
import com.welriza.app.bean.live.new_api.LiveSubClassLight;
import com.welriza.app.util.DeviceUtils;
import com.welriza.app.util.ThemeUtil;
import com.welriza.app.widget.button.StateButton;
import com.welriza.app.widget.dialog.LiveSignupDialog;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyLiveCourseSubAdapter extends RecyclerView.Adapter {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_COURSE = 1;
    private static final int TYPE_AD = 2;
    /**
     * Start of a lesson's time range; the end is shown with timeFormat only, so the date appears
     * once.
     */
    private static final String DATE_PATTERN = "M月d日 HH:mm";
    private Context context;
    private SimpleDateFormat monthDayFormat = new SimpleDateFormat(DATE_PATTERN);
    public SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    public SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
    /**
     * Mixes LiveSubClassLight, BannerItem and String elements; any element that is neither a
     * BannerItem nor the string "qq_group" is cast to LiveSubClassLight when bound or clicked, so
     * no other type may be stored here.
     */
    private List<Object> items = new ArrayList<>();
    /**
     * Only the first entry is ever read, both for the header text and for the clipboard copy.
     */
    private String[] links;
    /**
     * A value of 2 selects one header label in onBindViewHolder; any other value selects the
     * other.
     */
    private int headerType;
    /**
     * One instance is shared by every course and header holder; it re-reads the element at the
     * clicked position rather than keeping per-row state.
     */
    private ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View view, int pos) {
            int type = getItemViewType(pos);
            if (type == TYPE_COURSE) {
                LiveSubClassLight data = (LiveSubClassLight) items.get(pos);
                // A price of 0 counts as owned, so free lessons skip the sign-up dialog and go
                // straight to the state checks.
                if (data.isBuy() || data.getPrice() == 0) {
                    // Goods type 5 opens the offline player only in state 2; in every other state
                    // the tap does nothing.
                    if (data.getGoods_type() == 5) {
                        if (data.getState() == 2) {
                            OfflinePlayActivity.launch(context, data.getClass_id(), data.getSubclass_id(), data.getDeadline_at(), false);
                        }
                    } else {
                        // States 0 to 3 each get a branch; any other state value makes the tap do
                        // nothing.
                        switch (data.getState()) {
                            case 0:
                                App.getInstance().showToast(R.string.toast_text_9);
                                break;
                            case 1:
                                // 正在直播
                                if (DeviceUtils.isLargeLayout(context)) {
                                    // Large layouts get the pad activity; the final true marks a
                                    // live entry, against false for the ended case below.
                                    LivePlayPadActivity.start(context, data.getClass_id(), data.getSubclass_id(), data.getDeadline_at(), true);
                                } else {
                                    LivePlayActivity.start(context, data.getClass_id(), data.getSubclass_id(), data.getDeadline_at(), true);
                                }
                                break;
                            case 2:
                                if (DeviceUtils.isLargeLayout(context)) {
                                    LivePlayPadActivity.start(context, data.getClass_id(), data.getSubclass_id(), data.getDeadline_at(), false);
                                } else {
                                    LivePlayActivity.start(context, data.getClass_id(), data.getSubclass_id(), data.getDeadline_at(), false);
                                }
                                break;
                            case 3:
                                // overTimeInterval is read as a pair, first and second entries;
                                // when it is null the tap shows nothing.
                                if (data.overTimeInterval != null) {
                                    ExpiredCourseDialog.showExpiredDialog(context, data.overTimeInterval[0], data.overTimeInterval[1]);
                                }
                                break;
                        }
                    }
                } else {
                    // An unowned, priced lesson of goods type 5 has no sign-up path here, so the
                    // tap is ignored.
                    if (data.getGoods_type() != 5) {
                        LiveSignupDialog.showSignupDialog(context, data.getPrice(), data, data.getSubject(), data.getClass_id(), 167);
                    }
                }
            } else if(type == TYPE_HEADER){
                if(links != null) {
                    // The clipboard service comes from the clicked view's context, and the
                    // ClipData label is only a description, not part of the copied text.
                    ClipboardManager copy = (ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData copyData = ClipData.newPlainText("copylink", links[0]);
                    copy.setPrimaryClip(copyData);
                    //这是copy的内容的作用---复制：会将这个内容复制到剪切板
                    App.getInstance().showToast("复制成功");
                }
            }
        }
    };

    public MyLiveCourseSubAdapter(Context context) {
        this.context = context;
        // The colour read here is not kept.
        ThemeUtil.getThemeColor(context, R.attr.primaryButtonDisableText, R.color.disabledColor);
    }

    /**
     * Replaces the whole list: the course items in their given order, then the optional banner
     * last.
     */
    public void updateData(List<LiveSubClassLight> dataList, @Nullable BannerItem ad, @Nullable String[] links, int type) {
        items.clear();
        // Passing null links keeps the links and headerType from an earlier call, so the header
        // text survives data-only refreshes.
        if (links != null) {
            this.links = links;
            this.headerType = type;
        }
        items.addAll(dataList);
        // 添加本页面的广告条
        if (ad != null) {
            items.add(ad);
        }
        // A full refresh is needed because the list is rebuilt from scratch, so no item-level
        // change notices could describe it.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A header row is marked by the literal string "qq_group" in the list; the header content
        // itself comes from links and headerType.
        if (items.get(position) instanceof String && "qq_group".equals(items.get(position))) {
            return TYPE_HEADER;
        } else if (items.get(position) instanceof BannerItem) {
            return TYPE_AD;
        } else {
            return TYPE_COURSE;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_HEADER) {
            HeaderViewHolder itemHolder = ((HeaderViewHolder) holder);
            // With links null the header views keep whatever text the layout or a previous binding
            // left in them.
            if(links != null){
                itemHolder.qqQrView.setText(links[0]);
                itemHolder.typeView.setText(headerType == 2 ? "专属班主任":"课程专属QQ群");
            }
        } else if (type == TYPE_COURSE) {
            CourseViewHolder itemHolder = ((CourseViewHolder) holder);
            LiveSubClassLight data = (LiveSubClassLight) items.get(position);
            itemHolder.titleView.setText(data.getSubject());
            // Displays a one-based, at least two-digit index: a sub_index of 0 shows "01", 11
            // shows "12", and 99 shows "100".
            itemHolder.indexView.setText(new DecimalFormat("00").format(data.getSub_index() + 1));
            // 过期时间显示
            if (data.isBuy()) {
                // For an owned lesson a deadline of 0 means no expiry line is shown; any other
                // value is taken as epoch seconds.
                if (data.getDeadline_at() == 0) {
                    itemHolder.overtimeView.setVisibility(View.GONE);
                } else {
                    // Multiplying by 1000L turns seconds into the milliseconds Date expects, in
                    // long arithmetic.
                    String liveTime = "观看有效期至" + fullDateFormat.format(new Date(data.getDeadline_at() * 1000L));
                    itemHolder.overtimeView.setText(liveTime);
                    itemHolder.overtimeView.setVisibility(View.VISIBLE);
                }
            } else {
                itemHolder.overtimeView.setVisibility(View.GONE);
            }
            // 播出時間
            Date startDate = new Date(data.getBegin_at() * 1000L);
            // Only the start carries month and day; the end shows just hours and minutes, so a
            // lesson ending on a later day gives no hint of the new date.
            Date endDate = new Date(data.getEnd_at() * 1000L);
            String liveTime = monthDayFormat.format(startDate) + "-" + timeFormat.format(endDate);
            itemHolder.infoView.setText(liveTime);
            // 直播状态
            if (data.getGoods_type() == 5) {
                itemHolder.infoView.append("  ·  " + data.getTeachers());
                // In any state except 2 the lesson cannot be played, so its label is shown on a
                // disabled primary button.
                if (data.getState() != 2) {
                    itemHolder.actionButton.setText("线下面授");
                    itemHolder.actionButton.setEnabled(false);
                    itemHolder.actionButton.setVisibility(View.VISIBLE);
                    itemHolder.actionButton2.setVisibility(View.GONE);
                } else if (!data.isBuy() && data.getPrice() != 0) {
                    itemHolder.actionButton.setVisibility(View.GONE);
                    itemHolder.actionButton2.setVisibility(View.VISIBLE);
                    itemHolder.actionButton2.setText("线下面授");
                    itemHolder.actionButton2.setEnabled(false);
                } else {
                    itemHolder.actionButton.setText("看回放");
                    itemHolder.actionButton.setEnabled(true);
                    itemHolder.actionButton.setVisibility(View.VISIBLE);
                    itemHolder.actionButton2.setVisibility(View.GONE);
                }
            } else {
                // Recycled holders may carry the goods-type-5 text and disabled state on
                // actionButton2, so every other goods type restores the values captured from the
                // layout first.
                itemHolder.actionButton2.setText(itemHolder.actionButton2Text);
                itemHolder.actionButton2.setEnabled(itemHolder.actionButton2Enabled);
                // No default branch: a state outside 0 to 3 keeps the button text and visibility
                // left by this holder's previous binding.
                switch (data.getState()) {
                    case 0:
                        itemHolder.infoView.append("  ·  未开始");
                        // For a state-0 lesson the primary button is shown but disabled, because
                        // the live has not begun; unowned priced lessons show the second button
                        // instead.
                        if (!data.isBuy() && data.getPrice() != 0) {
                            itemHolder.actionButton.setVisibility(View.GONE);
                            itemHolder.actionButton2.setVisibility(View.VISIBLE);
                        } else {
                            itemHolder.actionButton.setText("进入直播");
                            itemHolder.actionButton.setEnabled(false);
                            itemHolder.actionButton.setVisibility(View.VISIBLE);
                            itemHolder.actionButton2.setVisibility(View.GONE);
                        }
                        break;
                    case 1:
                        // 正在直播
                        itemHolder.infoView.append("  ·  直播中");
                        if (!data.isBuy() && data.getPrice() != 0) {
                            itemHolder.actionButton.setVisibility(View.GONE);
                            itemHolder.actionButton2.setVisibility(View.VISIBLE);
                        } else {
                            itemHolder.actionButton.setText("进入直播");
                            itemHolder.actionButton.setEnabled(true);
                            itemHolder.actionButton.setVisibility(View.VISIBLE);
                            itemHolder.actionButton2.setVisibility(View.GONE);
                        }
                        break;
                    case 2:
                        itemHolder.infoView.append("  ·  已结束");
                        if (!data.isBuy() && data.getPrice() != 0) {
                            itemHolder.actionButton.setVisibility(View.GONE);
                            itemHolder.actionButton2.setVisibility(View.VISIBLE);
                        } else {
                            itemHolder.actionButton.setText("看回放");
                            itemHolder.actionButton.setEnabled(true);
                            itemHolder.actionButton.setVisibility(View.VISIBLE);
                            itemHolder.actionButton2.setVisibility(View.GONE);
                        }
                        break;
                    // An expired lesson gets the disabled label whether or not it was bought or
                    // free.
                    case 3:
                        itemHolder.infoView.append("  ·  已过期");
                        itemHolder.actionButton.setText("已过期");
                        itemHolder.actionButton.setEnabled(false);
                        itemHolder.actionButton.setVisibility(View.VISIBLE);
                        itemHolder.actionButton2.setVisibility(View.GONE);
                        break;
                }
            }
        } else if (type == TYPE_AD) {
            BannerViewHolder bannerHolder = ((BannerViewHolder) holder);
            final BannerItem banner = (BannerItem) items.get(position);
            // imageUrl is a path appended to a fixed host; centerCrop fills the view and trims
            // overflow.
            Glide.with(bannerHolder.imageView.getContext())
                    .load("https://image.app.example/" + banner.imageUrl)
                    .centerCrop()
                    .into(bannerHolder.imageView);
            // A fresh listener is set on each bind so that it captures the banner bound at this
            // position, replacing the one from any earlier binding.
            bannerHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // A class id of "0" counts as absent, so the banner falls back to its link
                    // URL; with neither present the tap only gets tracked.
                    if (!TextUtils.isEmpty(banner.classId) && !"0".equals(banner.classId)) {
                        LiveClassDetailAty.launch(v.getContext(), banner.classId, "");
                    } else if (!TextUtils.isEmpty(banner.linkUrl)) {
                        BrowerActivity.start(v.getContext(), banner.linkUrl);
                    }
                    // Runs after the navigation branch so every banner tap is tracked, including
                    // ones that open nothing.
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            View itemViewAd = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_live_mycourse_sub_header, parent, false);
            HeaderViewHolder holder = new HeaderViewHolder(itemViewAd);
            holder.setClickListener(itemClickListener);
            return holder;
        } else if (viewType == TYPE_COURSE) {
            View itemViewSub = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_live_mycourse_sub, parent, false);
            CourseViewHolder holder = new CourseViewHolder(itemViewSub);
            holder.setClickListener(itemClickListener);
            return holder;
        } else if (viewType == TYPE_AD) {
            View itemViewAd = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_live_mycourse_sub_ad, parent, false);
            // Banner holders get no item listener because the banner's own click listener is set
            // in onBindViewHolder.
            return new BannerViewHolder(itemViewAd);
        }
        return null;
    }

    /**
     * Sends clicks on the whole row and on both buttons to one listener, so a button tap is
     * handled exactly like a row tap.
     */
    public static class CourseViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {

        public TextView titleView;
        public TextView infoView;
        public TextView indexView;
        public TextView overtimeView;
        public StateButton actionButton, actionButton2;
        public ItemClickListener clickListener;
        /**
         * Captured once from the inflated layout so onBindViewHolder can undo the goods-type-5
         * overrides when this holder is reused.
         */
        private CharSequence actionButton2Text;
        private boolean actionButton2Enabled;

        public CourseViewHolder(View itemView) {
            super(itemView);
            //获取控件
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            indexView = (TextView) itemView.findViewById(R.id.tv_index);
            infoView = (TextView) itemView.findViewById(R.id.tv_info2);
            actionButton = (StateButton) itemView.findViewById(R.id.btn_action);
            actionButton2 = (StateButton) itemView.findViewById(R.id.btn_action2);
            actionButton2Text = actionButton2.getText();
            actionButton2Enabled = actionButton2.isEnabled();
            overtimeView = (TextView) itemView.findViewById(R.id.tv_overtime_tip);

            // All three views share this holder's onClick; clickListener is set after construction
            // by onCreateViewHolder, so earlier taps are ignored.
            itemView.setOnClickListener(this);
            actionButton.setOnClickListener(this);
            actionButton2.setOnClickListener(this);
        }


        public void setClickListener(ItemClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }

        //这里是相应点击事件
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // NO_POSITION is returned while the row is being removed or the list has a pending
            // update; skipping then prevents reading a wrong or missing element.
            if (clickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                clickListener.onItemClick(v, getAdapterPosition());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        public View contentView;
        public TextView qqQrView,typeView;
        public ItemClickListener clickListener;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            typeView = (TextView) itemView.findViewById(R.id.tv_number_type);
            qqQrView = (TextView) itemView.findViewById(R.id.tv_qq_qr);
            // Only the view with id text responds to taps; the rest of the header row is not
            // clickable.
            contentView = itemView.findViewById(R.id.text);
            contentView.setOnClickListener(this);
        }

        public void setClickListener(ItemClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }

        //这里是相应点击事件
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // Same position guard as the course holder, so the copy happens only for a header that
            // is still in the list.
            if (clickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                clickListener.onItemClick(v, getAdapterPosition());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    public static class BannerViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public BannerViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
        }
    }

    /**
     * A plain data holder with public fields; imageUrl is relative to the image host, and classId
     * takes priority over linkUrl when it is neither empty nor "0".
     */
    public static class BannerItem {
        public String imageUrl;
        public String linkUrl;
        public String classId;
    }
}
