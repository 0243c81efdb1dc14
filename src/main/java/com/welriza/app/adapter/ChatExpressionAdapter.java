/*
 * Lists chat expressions from the app-wide emoji list and loads each expression's URL with Glide
 * into an ImageButton. The item layout depends on the device type string, "phone" or "pad". A tap
 * on the button reaches ItemClickListener with its position, and getExpression2 maps that position
 * back to the bean.
 */
package com.welriza.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.bean.live.Expression;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public class ChatExpressionAdapter extends RecyclerView.Adapter<ChatExpressionAdapter.ChatExpressionVH> {

    private Context context;
    private ItemClickListener clickListener;
    private String deviceType;

    private List<Expression.ExpressionBean> expressions;

    public ChatExpressionAdapter(Context context, String type) {
        // The expression list is read once, at construction; getItemCount and binding both index
        // into this same list.
        expressions = App.getInstance().getEmojiExpressions().getExpression();
        this.context = context;
        this.deviceType = type;
    }

    public void setOnItemClickListener(ItemClickListener l) {
        clickListener = l;
    }

    @Override
    public ChatExpressionVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = null;
        // The layout is chosen by exact string match against the type given to the constructor.
        if ("phone".equals(deviceType)) {
            rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_expression, parent, false);
        }
        if ("pad".equals(deviceType)) {
            rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_expression_pad, parent, false);
        }
        ChatExpressionVH chatExpressionVH = new ChatExpressionVH(rootView);
        // The holder keeps the listener present when it is created, so the listener should be set
        // before the list is laid out.
        chatExpressionVH.setListener(clickListener);
        return chatExpressionVH;
    }

    @Override
    public void onBindViewHolder(ChatExpressionVH holder, int position) {
        Expression.ExpressionBean bean = expressions.get(position);
        Glide
                .with(context)
                .load(bean.getUrl())
                .into(holder.expressionButton);
    }

    @Override
    public int getItemCount() {
        return expressions.size();
    }

    public Expression.ExpressionBean getExpression2(int index) {
        return expressions.get(index);
    }

    public static class ChatExpressionVH extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageButton expressionButton;

        public ItemClickListener clickListener;

        public ChatExpressionVH(View itemView) {
            super(itemView);
            expressionButton = (ImageButton) itemView.findViewById(R.id.ib_expression);
            // The click listener is on the button, not on itemView, so only taps on the image are
            // reported.
            expressionButton.setOnClickListener(this);
        }

        public void setListener(ItemClickListener l) {
            clickListener = l;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (clickListener != null) {
                // The view comes first and the position second, and the position may be
                // RecyclerView.NO_POSITION during layout changes.
                clickListener.onItemClick(v, getAdapterPosition());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }
}
