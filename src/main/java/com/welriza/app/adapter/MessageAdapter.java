/*
 * Lists messages in a LoadMoreAdapter, keeping only messages whose extras are non-null so that
 * binding can read their content. setMessages replaces the list and addMessages appends to it;
 * both filter the same way and then redraw all rows. Each holder receives the adapter's current
 * item click listener when it is created and forwards clicks with its adapter position.
 */
package com.welriza.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welriza.app.R;
import com.welriza.app.bean.user.message.Message;
import com.welriza.app.widget.BaseViewHolder;
import com.welriza.app.widget.LoadMoreAdapter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import prefs.PrefKeys;

public class MessageAdapter extends LoadMoreAdapter {

    private Context context;

    /**
     * Holds only messages with non-null extras, because MessageViewHolder.bind reads
     * extras.content without a check.
     */
    private List<Message> messages;

    public MessageAdapter(Context context, RecyclerView recyclerView) {
        super(recyclerView);
        this.context = context;

        messages = new ArrayList<>();
    }

    @Override
    public int getRealItemCount2() {
        return messages.size();
    }

    @Override
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_message, parent, false);
        MessageViewHolder holder = new MessageViewHolder(itemView);
        // The listener is copied into each holder when the holder is created. setItemClickListener
        // therefore has to be called before the list creates its holders, because a later call
        // does not reach holders that already exist.
        holder.setOnItemClickListener(itemClickListener);
        return holder;
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    public void addMessages(List<Message> messages) {
        List<Message> tempList = new ArrayList<>();
        // A null list leaves the current messages and the display unchanged, and no refresh is
        // sent.
        if (messages == null) {
            return;
        }
        for (Message item: messages) {
            //过滤message
            if (item.extras != null) {
                tempList.add(item);
            }
        }
        // Filtered messages go after the current ones, and then every row is redrawn rather than
        // only the inserted range.
        this.messages.addAll(tempList);
        notifyDataSetChanged();
    }

    public Message getMessage(int index) {
        return messages.get(index);
    }

    public void setMessages(List<Message> messages) {
        List<Message> tempList = new ArrayList<>();
        // setMessages always stores a new filtered list, never the passed list itself, and a null
        // argument yields an empty list.
        if (messages == null) {
            this.messages = tempList;
        } else {
            for (Message item: messages) {
                //过滤message
                if (item.extras != null) {
                    tempList.add(item);
                }
            }
            this.messages = tempList;
        }
        notifyDataSetChanged();
    }


    public static class MessageViewHolder extends BaseViewHolder<Message> implements View.OnClickListener {

        public TextView contentView;
        public TextView timeView;


        public View markView;

        public MessageViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initViews() {
            markView = findView(R.id.mark);

            timeView = (TextView) findView(R.id.tv_time);

            contentView = (TextView) findView(R.id.tv_content);

            itemView.setOnClickListener(this);
        }


        @Override
        public void bind(Message item) {
            //设置信息
            contentView.setText(item.extras.content);
            // date is in seconds and is scaled to milliseconds. The text is formatted with
            // PrefKeys.DATE_FORMAT in the default time zone.
            Date date = new Date(item.date * 1000L);
            SimpleDateFormat sdf = new SimpleDateFormat(PrefKeys.DATE_FORMAT);
            timeView.setText(sdf.format(date));
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // The position is passed on unchecked, so it can be RecyclerView.NO_POSITION while the
            // layout is changing.
            dispatchItemClick(getAdapterPosition(), v);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }


    private BaseViewHolder.OnItemClickListener itemClickListener;



    public void setItemClickListener(BaseViewHolder.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }
}
