/*
 * Displays achievements as an icon plus title. setAchievements pairs the fixed list of
 * AchievementItem from AchievementItemFactory with the server's GetAllAchievement entries by
 * index. Binding draws completed achievements normally and all others through
 * GrayscaleTransformation. Clicks travel from each view holder to the OnItemClickListener set on
 * the adapter, and getItem maps the reported position back to its item.
 */
package com.welriza.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.welriza.app.R;
import com.welriza.app.activity.user.achievement.AchievementItem;
import com.welriza.app.activity.user.achievement.AchievementItemFactory;
import com.welriza.app.bean.user.GetAllAchievement;
import com.welriza.app.function.imageloader.glide.GrayscaleTransformation;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class AchievementAdapter extends RecyclerView.Adapter {

    private List<AchievementItem> items = new ArrayList<>();
    private Context context;
    private OnItemClickListener clickListener;

    public AchievementAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_achievement, parent, false);
        AchievementViewHolder viewHolder = new AchievementViewHolder(rootView);
        // The listener is copied into the holder when it is created. setOnItemClickListener must
        // therefore be called before holders are built, or existing holders keep the earlier
        // value.
        viewHolder.setListener(clickListener);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AchievementItem achievementItem = items.get(position);
        AchievementViewHolder viewHolder = (AchievementViewHolder) holder;

        // Only a done value of exactly 1 shows the icon in colour; any other value goes through
        // the grayscale branch.
        if (achievementItem.achievement.getDone() == 1) {
            Glide
                    .with(context)
                    .load(achievementItem.iconRes)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .dontAnimate()
                    .into(viewHolder.iconView);
        } else {
            // 未完成的成就以灰度显示
            Glide
                    .with(context)
                    .load(achievementItem.iconRes)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .transform(new GrayscaleTransformation(context))
                    .dontAnimate()
                    .into(viewHolder.iconView);
        }
        viewHolder.titleView.setText(achievementItem.achievement.getTitle());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public AchievementItem getItem(int index) {
        return items.get(index);
    }

    public void setAchievements(List<GetAllAchievement> achievements, String banner) {
        items.clear();
        // A null or empty server list leaves the adapter empty instead of showing factory items
        // without data.
        if (achievements == null || achievements.size() == 0) {
            notifyDataSetChanged();
        } else {
            // The factory list sets the item count. For example, 5 factory items and 3 server
            // entries give 5 rows, and only the first 3 receive server data; rows past the server
            // list keep whatever achievement the factory item holds, and extra server entries are
            // ignored.
            List<AchievementItem> achievementItems = AchievementItemFactory.getAchievementItems();
            for (int i = 0; i < achievementItems.size(); i++) {
                AchievementItem achievementItem = achievementItems.get(i);
                if (i < achievements.size()) {
                    GetAllAchievement achievement = achievements.get(i);
                    achievementItem.achievement = achievement;
                }
                items.add(achievementItem);
            }
            notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    public class AchievementViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView titleView;
        public ImageView iconView;
        public OnItemClickListener listener;

        public AchievementViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            itemView.setOnClickListener(this);
        }

        public void setListener(OnItemClickListener l) {
            listener = l;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (listener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION while the layout is changing;
                // it is passed to the listener unchanged.
                listener.onItemClick(getAdapterPosition(), v);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }
}
