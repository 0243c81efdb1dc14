/*
 * Dialog that lists a weekly question-practice ranking in a RecyclerView. onCreate inflates the
 * layout, attaches WeekRankAdapter and sizes the content to 90% of the screen width. Callers push
 * rows through updateItems, and each row is a string array whose fields feed the row views by
 * position. Ranks 1 to 3 get a crown icon and a distinct name colour, other ranks show their
 * number, and the row marked as the current user gets a highlighted background.
 */
package com.welriza.app.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welriza.app.R;
import com.welriza.app.util.DeviceUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * 本周刷题排行榜对话框
 *
 */
public class QuestionWeekRankDialog extends Dialog {

    /**
     * Each row needs at least six strings: rank, name, count, rate, time, and a marker that equals
     * myself on the current user's row.
     */
    private List<String[]> rankItems = new ArrayList<>();
    private WeekRankAdapter adapter;

    public QuestionWeekRankDialog(@NonNull Context context) {
        super(context, R.style.TransDialog);
    }

    /**
     * adapter is only created in onCreate, so this must run after the dialog has been created, for
     * example after show(); the list is kept by reference, not copied.
     */
    public void updateItems(List<String[]> items) {
        rankItems = items;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.layout_shuatibang_dialog, null);
        contentView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        RecyclerView layoutRv = (RecyclerView) contentView.findViewById(R.id.recyclerView);
        layoutRv.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new WeekRankAdapter();
        layoutRv.setAdapter(adapter);

        // Example: a screen 1080 px wide gives a content width of (int)(1080 * 0.9) = 972 px.
        Point point = DeviceUtils.getScreenSize();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                (int) (point.x * 0.9),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(contentView,params);
    }

    /**
     * Holds one row's views; text1 to text5 show rank, name, count, rate and time, in that order.
     */
    public class WeekRankViewHolder extends RecyclerView.ViewHolder {
        public View background;
        public ImageView crownIcon;
        public TextView rankText;
        public TextView nameText;
        public TextView countText;
        public TextView rateText;
        public TextView timeText;

        public WeekRankViewHolder(View itemView) {
            super(itemView);
            background = itemView.findViewById(R.id.background);
            crownIcon = (ImageView) itemView.findViewById(R.id.imageView);
            rankText = (TextView) itemView.findViewById(R.id.text1);
            nameText = (TextView) itemView.findViewById(R.id.text2);
            countText = (TextView) itemView.findViewById(R.id.text3);
            rateText = (TextView) itemView.findViewById(R.id.text4);
            timeText = (TextView) itemView.findViewById(R.id.text5);
        }
    }

    public class WeekRankAdapter extends RecyclerView.Adapter<WeekRankViewHolder> {

        /**
         * Private, so the adapter is only built by its enclosing dialog, which does so in
         * onCreate.
         */
        private WeekRankAdapter() {}

        @Override
        public int getItemCount() {
            return rankItems.size();
        }

        @Override
        public void onBindViewHolder(WeekRankViewHolder holder, int position) {
            String[] t = rankItems.get(position);
            // A null entry is skipped without binding any field.
            if (t == null) return;

            // Holders are recycled, so the drawable and the name colour are reset before a branch
            // sets its own.
            holder.rankText.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            holder.nameText.setTextColor(Color.parseColor("#7e7e7f"));
            // The current user's row always shows its number, even for ranks 1 to 3, and never a
            // crown.
            if ("myself".equals(t[5])) {
                holder.background.setVisibility(View.VISIBLE);
                holder.rankText.setText(t[0]);
                holder.rankText.setVisibility(View.VISIBLE);
                holder.crownIcon.setVisibility(View.GONE);
            } else {
                holder.background.setVisibility(View.GONE);
                String rank = t[0];
                // Ranks are compared as strings, so only exactly 1, 2 or 3 get a crown; a value
                // such as 01 falls through to the numbered branch.
                if (rank.equals("1")) {
                    holder.crownIcon.setImageResource(R.drawable.icon_crown_gold);
                    holder.nameText.setTextColor(Color.parseColor("#FFAC1B"));
                    holder.rankText.setVisibility(View.GONE);
                    holder.crownIcon.setVisibility(View.VISIBLE);
                } else if (rank.equals("2")) {
                    holder.crownIcon.setImageResource(R.drawable.icon_crown_silver);
                    holder.nameText.setTextColor(Color.parseColor("#ABB9C2"));
                    holder.rankText.setVisibility(View.GONE);
                    holder.crownIcon.setVisibility(View.VISIBLE);
                } else if (rank.equals("3")) {
                    holder.crownIcon.setImageResource(R.drawable.icon_crown_copper);
                    holder.nameText.setTextColor(Color.parseColor("#FF9763"));
                    holder.rankText.setVisibility(View.GONE);
                    holder.crownIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.rankText.setText(rank);
                    holder.rankText.setVisibility(View.VISIBLE);
                    holder.crownIcon.setVisibility(View.GONE);
                }
            }
            // These four fields are set on every non-null row, whichever branch ran above.
            holder.nameText.setText(t[1]);
            holder.countText.setText(t[2]);
            holder.rateText.setText(t[3]);
            holder.timeText.setText(t[4]);
        }

        @Override
        public WeekRankViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Inflating against parent with attachToRoot false gives the row the RecyclerView's
            // layout params without adding it to the parent, which the RecyclerView does itself.
            View view = inflater.inflate(R.layout.list_item_shuangtibang_dialog, parent, false);
            return new WeekRankViewHolder(view);
        }
    }
}
