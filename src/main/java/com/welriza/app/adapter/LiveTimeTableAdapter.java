/*
 * Shows a list of lesson sessions. Each row has a time span, a subject and an action button whose
 * label and enabled state follow the session's goods type and state. Rows are bound from the
 * TimeTableItem entries in items, and every holder made by onCreateViewHolder shares the single
 * itemClickListener. A click on a row or on its button reaches that listener with the adapter
 * position. The listener reads the same items list and then opens a live or playback screen, shows
 * a toast, or shows the expired-course dialog. setItems replaces the list and redraws every row.
 */
package com.welriza.app.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.live.ExpiredCourseDialog;
import com.welriza.app.activity.live.live_play.LivePlayActivity;
import com.welriza.app.activity.live.live_play.OfflinePlayActivity;
import com.welriza.app.activity.live.live_play.pad.LivePlayPadActivity;
import com.welriza.app.activity.live.timetable.TimeTableItem;
import com.welriza.app.bean.live.new_api.LiveSubClassLight;
import com.welriza.app.util.DensityUtil;
import com.welriza.app.util.DeviceUtils;
import com.welriza.app.widget.button.StateButton;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LiveTimeTableAdapter extends RecyclerView.Adapter<LiveTimeTableAdapter.LiveTimeTableVH>{

    /**
     * Both binding and the click listener read this list, so a position handed to the listener
     * indexes the same list the row was bound from.
     */
    private List<TimeTableItem> items = new ArrayList<>();
    /**
     * Context given to the constructor. It is used to start activities, to choose between the pad
     * and phone player, and to show the toast-free expired dialog.
     */
    private Context context;

    private ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View view, int pos) {
            LiveSubClassLight item = items.get(pos).subClass;
            //面授区别处理
            if (item.getGoods_type() == 2) {

                // For goods type 2 the state picks the action. State 0 only shows a toast. States
                // 1 and 2 open the same player, passing true as the last argument for state 1 and
                // false for state 2. State 3 shows the expired dialog. Any other state does
                // nothing.
                switch (item.getState()) {
                    case 0:
                        App.getInstance().showToast(R.string.toast_text_9);
                        return;
                    case 2:
                        // Large layouts get the pad version of the player and others get the phone
                        // version; the arguments are the same in both.
                        if (DeviceUtils.isLargeLayout(context)) {
                            LivePlayPadActivity.start(context, item.getClass_id(), item.getSubclass_id(), item.getDeadline_at(), false);
                        } else {
                            LivePlayActivity.start(context, item.getClass_id(), item.getSubclass_id(), item.getDeadline_at(), false);
                        }
                        break;
                    case 1:

                        if (DeviceUtils.isLargeLayout(context)) {
                            LivePlayPadActivity.start(context, item.getClass_id(), item.getSubclass_id(), item.getDeadline_at(), true);
                        } else {
                            LivePlayActivity.start(context, item.getClass_id(), item.getSubclass_id(), item.getDeadline_at(), true);
                        }

                        break;

                    case 3:
                        // overTimeInterval holds two values that become the dialog's two
                        // arguments; when it is null the click is ignored.
                        if (item.overTimeInterval != null) {
                            ExpiredCourseDialog.showExpiredDialog(context, item.overTimeInterval[0], item.overTimeInterval[1]);
                        }
                        break;

                }
            } else if (item.getGoods_type() == 5) {
                // Type 5 sessions open only in state 2, which is also the only state in which
                // onBindViewHolder enables their button.
                if (item.getState() == 2) {
                    OfflinePlayActivity.launch(context, item.getClass_id(), item.getSubclass_id(), item.getDeadline_at(), false);
                }
            }
        }
    };

    public LiveTimeTableAdapter(Context context) {
        this.context = context;

    }

    @Override
    public LiveTimeTableVH onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against parent with attachToRoot false, so the RecyclerView attaches the view
        // itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_live_timetable, parent, false);
        LiveTimeTableVH vh = new LiveTimeTableVH(v);
        // Every holder gets the same listener instance, which looks up its item by the position it
        // is handed.
        vh.setListener(this.itemClickListener);
        return vh;
    }

    /**
     * Keeps the passed list itself rather than a copy, so later changes to that list show up in
     * the adapter. With null, the old list is cleared and stays in use, and the adapter shows
     * nothing.
     */
    public void setItems(List<TimeTableItem> items) {
        if (items != null) {
            this.items = items;
        } else {
            this.items.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(LiveTimeTableVH holder, int position) {
        TimeTableItem item = items.get(position);;
        LiveSubClassLight subClassLight = item.subClass;
        //加载时间
        SimpleDateFormat sdf = new SimpleDateFormat("H:mm");
        // begin_at and end_at are in seconds and are scaled to milliseconds for Date. The H:mm
        // pattern drops the hour's leading zero, so a session from five past nine to half past ten
        // shows as 9:05-10:30 in the device's default time zone.
        Date beginDate = new Date(subClassLight.getBegin_at() * 1000L);
        Date endDate = new Date(subClassLight.getEnd_at() * 1000L);
        holder.titleView.setText(sdf.format(beginDate) + "-" + sdf.format(endDate));
        //加载科目::如果节次没有科目, 就显示大课科目
        String info = (!TextUtils.isEmpty(subClassLight.getSubject())
                && subClassLight.getSubject() != null) ? subClassLight.getSubject() : item.parentSubject;
        holder.infoView.setText(info);
        GradientDrawable bgDrawable = new GradientDrawable();
        bgDrawable.setShape(GradientDrawable.RECTANGLE);
        bgDrawable.setCornerRadius(DensityUtil.dp2px(holder.actionButton.getContext(), 5f));
        //面授特殊处理
        if (subClassLight.getGoods_type() == 5) {
            //回放

            if (subClassLight.getState() == 2) {
                //录播样式
                holder.actionButton.setText("回放");
                holder.actionButton.setEnabled(true);
            } else {
                //线下面授
                holder.actionButton.setText("线下面授");
                holder.actionButton.setEnabled(false);
            }
        } else {
            // States 1 and 2 enable the button and states 0 and 3 disable it. A disabled button
            // takes no clicks, but the rest of the row still reaches the listener; that is how a
            // state 0 or state 3 type-2 row gets its toast or dialog. A state outside 0 to 3 sets
            // nothing, so a recycled holder keeps the label and enabled flag from its last bind.
            switch (subClassLight.getState()) {
                case 0: {
                    holder.actionButton.setText("未开始");
                    holder.actionButton.setEnabled(false);
                    break;
                }
                case 2: {
                    //录播样式
                    holder.actionButton.setText("回放");
                    holder.actionButton.setEnabled(true);
                    break;
                }

                case 1: {//直播
                    //直播样式
                    holder.actionButton.setText("进入直播");
                    holder.actionButton.setEnabled(true);
                    break;
                }
                case 3:
                    holder.actionButton.setText("已过期");
                    holder.actionButton.setEnabled(false);
                    break;
            }
        }
    }

    /**
     * Holds the row's two text views and its action button. The button and the whole row both use
     * this holder as their click handler, so either one forwards to the same listener.
     */
    public static class LiveTimeTableVH extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView titleView;
        public TextView infoView;
        public StateButton actionButton;
        public ItemClickListener listener;

        public LiveTimeTableVH(View itemView) {
            super(itemView);

            titleView = (TextView)itemView.findViewById(R.id.tv_title);
            infoView = (TextView)itemView.findViewById(R.id.tv_info);

            // setPaintFlags replaces every paint flag with fake bold rather than adding fake bold
            // to the flags already set.
            titleView.setPaintFlags(Paint.FAKE_BOLD_TEXT_FLAG);
            infoView.setPaintFlags(Paint.FAKE_BOLD_TEXT_FLAG);

            actionButton = (StateButton)itemView.findViewById(R.id.btn_action);
            actionButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        public void setListener(ItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // getAdapterPosition gives the row's current position in the adapter, not the one it
            // was bound at, so the listener reads whatever item is now at that index.
            int pos = getAdapterPosition();
            if (listener != null && pos != RecyclerView.NO_POSITION) {
                // Position can be NO_POSITION (-1) while the layout is changing; such clicks are
                // not passed to the listener.
                listener.onItemClick(v, pos);
            }
            // Analytics tracking runs on every click, including clicks that were not passed to the
            // listener.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

}
