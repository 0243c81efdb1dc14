/*
 * Turns a map of server replies into display rows for a load-more comment list, and binds each row
 * to an avatar, time, content and name line. appendReplies converts each Reply into a ReplyItem.
 * It formats the reply's seconds timestamp and looks up the name of the reply it answers in
 * repliesById, which keeps every item added so far keyed by reply id. Replies are taken in the
 * map's iteration order, so a target's name resolves only when the target was added earlier.
 * ReplyViewHolder renders one ReplyItem and forwards clicks, with the row's adapter position, to
 * the shared item click listener.
 */
package com.welriza.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.bean.course.Reply;
import com.welriza.app.util.CircleTransform;
import com.welriza.app.util.SpannedHelper;
import com.welriza.app.widget.BaseViewHolder;
import com.welriza.app.widget.LoadMoreAdapter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentAdapter extends LoadMoreAdapter {
    private Context context;
    private List<ReplyItem> replies = new ArrayList<>();
    private Map<Integer, ReplyItem> repliesById = new HashMap<>();
    private BaseViewHolder.OnItemClickListener itemClickListener;

    /**
     * Month and day are not zero-padded, and hours use the 24-hour clock.
     */
    public static final String datePattern = "yyyy/M/d HH:mm:ss";

    public CommentAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    /**
     * Counts reply rows only; this is the count the LoadMoreAdapter base works from.
     */
    @Override
    public int getRealItemCount2() {
        return replies.size();
    }

    @Override
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // The listener is captured when the holder is created, so setItemClickListener must run
        // before rows are created for clicks to reach it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_reply, parent, false);
        BaseViewHolder<ReplyItem> holder = new ReplyViewHolder(view);
        holder.setOnItemClickListener(itemClickListener);
        return holder;
    }

    public void appendReplies(Map<Integer, Reply> replies) {
        // A null map adds nothing but still triggers the refresh below.
        if (replies != null) {
            for (Map.Entry<Integer, Reply> entry : replies.entrySet()) {
                Reply reply = entry.getValue();
                ReplyItem item = new ReplyItem();
                item.avatarUrl = reply.getAvatar();
                // created_at is in seconds, while Date expects milliseconds; the long literal
                // makes the product a long.
                Date date = new Date(reply.getCreated_at() * 1000L);
                // A fresh formatter per reply, using the device's default time zone and locale.
                item.timeText = new SimpleDateFormat(datePattern).format(date);
                item.reply = reply;
                // Only a positive replyToId marks an answer; zero or negative leaves replyToName
                // null, so bind shows no reply target.
                if (reply.getReplyToId() > 0) {
                    if (!repliesById.containsKey(reply.getReplyToId())) {
                        // The target was not added yet, so its numeric id becomes the shown name;
                        // for example, id 42 gives "42".
                        item.replyToName = reply.getReplyToId() + "";
                    } else {
                        item.replyToName = repliesById.get(reply.getReplyToId()).reply.getName();
                    }
                }
                // Registered after the lookup, so a reply never resolves to itself. A repeated id
                // replaces the earlier map entry, while both rows stay in the list.
                repliesById.put(reply.getId(), item);
                this.replies.add(item);
            }
        }
        notifyDataSetChanged();
    }

    public List<ReplyItem> getReplies() {
        return replies;
    }

    /**
     * Clears only the row list; repliesById keeps earlier items, so targets from previous loads
     * still resolve to names.
     */
    public void resetReplies(Map<Integer, Reply> replies) {
        this.replies.clear();
        appendReplies(replies);
    }

    public void setItemClickListener(BaseViewHolder.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public Object getItem(int adapterPosition) {
        // Positions index straight into replies; a position past the end throws
        // IndexOutOfBoundsException.
        return replies.get(adapterPosition);
    }

    public static class ReplyViewHolder extends BaseViewHolder<ReplyItem> implements View.OnClickListener {
        public TextView nameView;
        public TextView timeView;
        public TextView contentView;
        public ImageView avatarView;

        public ReplyViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initViews() {
            // The whole row is the click target.
            itemView.setOnClickListener(this);
            avatarView = findView(R.id.iv_avatar);
            nameView = findView(R.id.tv_name);
            timeView = findView(R.id.tv_time);
            contentView = findView(R.id.tv_content);
        }

        @Override
        public void bind(ReplyItem item) {
            // Shows the default avatar while loading and crops the image to a circle.
            Picasso.with(App.getInstance()).load(item.avatarUrl).placeholder(R.drawable.img_avantar_default)
                    .transform(new CircleTransform()).into(avatarView);
            timeView.setText(item.timeText);
            contentView.setText(item.reply.getContent());
            SpannedHelper helper = SpannedHelper.obtain();
            String defaultName = App.getInstance().getString(R.string.default_user_name);
            // An empty or null name falls back to the localized default user name.
            helper.append(!TextUtils.isEmpty(item.reply.getName()) ? item.reply.getName() : defaultName);
            // Appends a colored separator and the target name only for replies that answer another
            // reply.
            if (!TextUtils.isEmpty(item.replyToName)) {
                helper.appendColor(" 回复 ", App.getInstance().getResources().getColor(R.color.text_black))
                    .append(item.replyToName);
            }
            nameView.setText(helper.build());
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // getAdapterPosition can be NO_POSITION (-1) if the row was just removed, and it is
            // passed on unchanged.
            dispatchItemClick(getAdapterPosition(), v);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    /**
     * Per-row values computed once in appendReplies, so binding does no date formatting.
     */
    public static class ReplyItem {
        public String avatarUrl;
        public String timeText;
        public Reply reply;
        public String replyToName;
    }
}
