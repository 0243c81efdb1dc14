/*
 * Feeds a load-more RecyclerView with contest cards. It keeps its own item list, ordered by how
 * far each contest's online time is from the current second, and maps taps back to that list.
 * setItems replaces the list and sorts it, while appendItems sorts only the new batch before
 * adding it. Each ContestVH shows one item: its title, brief, release date, exam length in
 * minutes, and a state badge coloured from theme attributes by comparing now with the online and
 * offline times. A click goes from the holder through dispatchItemClick to the adapter's listener,
 * which opens the contest info screen for that item's id.
 */
package com.welriza.app.adapter.contest;

import android.app.Activity;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.contest.ContestInfoActivity;
import com.welriza.app.bean.contest.ContestListResponse;
import com.welriza.app.util.DefaultSpanStyle;
import com.welriza.app.util.StyledText;
import com.welriza.app.widget.BaseViewHolder;
import com.welriza.app.widget.LoadMoreAdapter;
import com.coorchice.library.SuperTextView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ContestAdapterNew extends LoadMoreAdapter {

    /**
     * Backs getRealItemCount2, getItem and the click lookup; setItems swaps in the caller's list,
     * so later appends add to that same list.
     */
    private List<ContestListResponse.Item> items = new ArrayList<>();

    private Activity activity;

    public ContestAdapterNew(Activity activity, RecyclerView rv) {
        super(rv);
        this.activity = activity;
    }


    @Override
    public int getRealItemCount2() {
        return items.size();
    }

    @Override
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself; initViews casts
        // this root to CardView, so the layout's root must be a CardView.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_contest_new, parent, false);
        BaseViewHolder<ContestListResponse.Item> viewHolder = new ContestVH(view);
        // All holders share this one listener, which resolves the position against items only when
        // the click happens.
        viewHolder.setOnItemClickListener(itemClickListener);
        return viewHolder;
    }


    public void appendItems(List<ContestListResponse.Item> items) {
        // Whole seconds, the same unit the comparator uses for online_at.
        final long now = System.currentTimeMillis() / 1000;
        // Contests whose online time is closest to now come first
        Collections.sort(items, new Comparator<ContestListResponse.Item>() {
            @Override
            public int compare(ContestListResponse.Item o1, ContestListResponse.Item o2) {
                // Example: with now at 1000, online_at values of 900 and 1200 give distances of
                // 100 and 200, so the 900 item sorts first; past and future times are weighed the
                // same.
                long d2 = Math.abs(now - o2.online_at);
                long d1 = Math.abs(now - o1.online_at);
                return ((Long) d1).compareTo(d2);
            }
        });
        // Only the incoming batch is ordered; items already in the list keep their place ahead of
        // it.
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void setItems(List<ContestListResponse.Item> items) {
        // The caller's list is stored and then sorted in place, so the caller sees the new order
        // too.
        this.items = items;
        final long now = System.currentTimeMillis() / 1000;
        Collections.sort(this.items, new Comparator<ContestListResponse.Item>() {

            @Override
            public int compare(ContestListResponse.Item item, ContestListResponse.Item t1) {
                long d2 = Math.abs(now - t1.online_at);
                long d1 = Math.abs(now - item.online_at);
                return ((Long) d1).compareTo(d2);
            }
        });
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    public static class ContestVH extends BaseViewHolder<ContestListResponse.Item> implements View.OnClickListener {
        /**
         * One formatter per holder, using the device's default locale and time zone for the
         * release date.
         */
        public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");

        public CardView cardView;

        public TextView titleView;

        public TextView subtitleView;

        public TextView releaseTimeView;

        public SuperTextView stateView;

        public SuperTextView durationView;

        public ImageView passIcon;

        public ContestVH(View view) {
            super(view);
        }

        @Override
        public void initViews() {
            final View itemView = this.itemView;
            cardView = (CardView) itemView;
            titleView = itemView.findViewById(R.id.tv_title);
            subtitleView = itemView.findViewById(R.id.tv_subtitle);
            releaseTimeView = itemView.findViewById(R.id.text1);
            stateView = itemView.findViewById(R.id.tv_state);
            durationView = itemView.findViewById(R.id.tv_duration);
            passIcon = itemView.findViewById(R.id.iv_pass);
            itemView.setOnClickListener(this);
        }

        @Override
        public void bind(ContestListResponse.Item item) {
            titleView.setText(new StyledText(item.title, new DefaultSpanStyle()));
            subtitleView.setText(item.brief);
            // release_at is in seconds; multiplying by 1000L gives the milliseconds Date expects
            // and keeps the arithmetic in long.
            releaseTimeView.setText(dateFormat.format(new Date(item.release_at * 1000L)));
            // Integer division drops partial minutes, so an exam_time of 150 seconds shows as
            // 2min.
            int duration = item.exam_time / 60;
            durationView.setText(duration + "min");

            // The order of this array fixes the indexes read below; each read falls back to the
            // matching colour resource when the theme does not define that attribute.
            TypedArray a = stateView.getContext().getTheme().obtainStyledAttributes(
                    new int[]{
                            R.attr.brandColorGreen,
                            R.attr.brandColorOrange,
                            R.attr.textColorThird,
                            R.attr.statusColorGreen,
                            R.attr.statusColoOrange,
                            R.attr.statusColoGrey
                            });
            Resources res = stateView.getResources();
            int green = a.getColor(0, res.getColor(R.color.brandColorGreen));
            int orange = a.getColor(1, res.getColor(R.color.brandColorOrange));
            int textColor = a.getColor(2, res.getColor(R.color.textColorThird));
            int bgGreen = a.getColor(3, res.getColor(R.color.statusColorGreen));
            int bgOrange = a.getColor(4, res.getColor(R.color.statusColoOrange));
            int bgGrey = a.getColor(5, res.getColor(R.color.statusColoGrey));
            // Recycling releases the TypedArray, so every colour must be read before this line.
            a.recycle();
            final long now = System.currentTimeMillis() /1000;


            // Both boundaries count as running: with online_at 100 and offline_at 200, a now of
            // 100 or 200 shows the in-progress badge, and 201 shows ended.
            if (now < item.online_at) {
                stateView.setText("未开始");
                stateView.setTextColor(orange);
                stateView.setSolid(bgOrange);
            } else if (now >= item.online_at && now <= item.offline_at) {
                stateView.setText("进行中");
                stateView.setTextColor(green);
                stateView.setSolid(bgGreen);
            } else if (now > item.offline_at) {
                stateView.setText("已结束");
                stateView.setTextColor(textColor);
                stateView.setSolid(bgGrey);
            }

            // The pass icon is only touched once privacy has been accepted; it is shown when
            // end_at is non-zero and hidden when it is zero.
            if (App.getInstance().isPrivacyAccepted()) {
                if (item.end_at != 0) {
                    passIcon.setVisibility(View.VISIBLE);
                } else {
                    passIcon.setVisibility(View.GONE);
                }
            }
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while a layout update is
            // pending; the listener's range check drops such clicks.
            dispatchItemClick(getAdapterPosition(), view);
            // The click is reported to Sensors Data analytics after it has been dispatched.
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    }

    private BaseViewHolder.OnItemClickListener itemClickListener = new BaseViewHolder.OnItemClickListener() {
        @Override
        public void onItemClick(int position, View itemView) {
            // The range check also guards against a list that was replaced or shortened between
            // binding and the click.
            if (position >= 0 && position < items.size()) {
                ContestListResponse.Item item = items.get(position);
                ContestInfoActivity.start(itemView.getContext(), item.id);
            }
        }
    };
}
