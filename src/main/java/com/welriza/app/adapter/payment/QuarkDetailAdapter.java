/*
 * Lists Quark transactions in a load-more RecyclerView, one row per ItemDetail wrapper, and each
 * row shows the transaction held in that wrapper. The LoadMoreAdapter base asks this class for the
 * real item count, the row holder and the item at a position. getItem hands back the transaction
 * rather than the wrapper. Each row shows a signed amount, an operation label, the balance, the
 * time and the order number, plus either a state label or a continue-to-pay button. The inner
 * click listener set on every holder passes pay-button taps to ItemPayListener, along with the
 * ItemDetail at that position.
 */
package com.welriza.app.adapter.payment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welriza.app.R;
import com.welriza.app.bean.quark.QuarkTransaction;
import com.welriza.app.widget.BaseViewHolder;
import com.welriza.app.widget.LoadMoreAdapter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import prefs.PrefKeys;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class QuarkDetailAdapter extends LoadMoreAdapter {
    /**
     * After setItems with a non-null list, this is the caller's list stored by reference; all
     * count, lookup and update methods read it.
     */
    private List<ItemDetail> items = new ArrayList<>();
    private ItemPayListener listener;

    /**
     * One instance is shared by every holder; it reacts only to the pay button id and ignores
     * clicks on any other view.
     */
    private BaseViewHolder.OnItemClickListener innerClickListener = new BaseViewHolder.OnItemClickListener() {
        @Override
        public void onItemClick(int position, View v) {
            switch (v.getId()) {
                case R.id.btn_to_pay:
                    if (listener != null) {
                        // items.get throws if the position is outside the list, for example -1
                        // from a holder that is no longer tied to a row.
                        listener.onPayClick(v, position, items.get(position));
                    }
                    break;

            }
        }
    };

    public QuarkDetailAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @Override
    public int getRealItemCount2() {
        return this.items.size();
    }

    @Override
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_quark_detail, parent, false);
        // Every holder gets the same inner listener, so a pay click is looked up in whatever list
        // the adapter holds at the moment of the click.
        BaseViewHolder<QuarkTransaction> holder = new QuarkDetailVH(itemView);
        holder.setOnItemClickListener(innerClickListener);
        return holder;
    }

    public void addItems(List<ItemDetail> items) {
        // Appends and redraws every row; the argument must not be null, since ArrayList.addAll
        // throws NullPointerException on null.
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }

    /**
     * Bounds-checked lookup that returns null for a negative or too-large position instead of
     * throwing. For example, position 5 on a 5-item list gives null.
     */
    public ItemDetail getDetail(int position) {
        if (position >= 0 && position < this.items.size())
            return items.get(position);
        return null;
    }

    /**
     * Swaps only the transaction inside the existing wrapper, keeping typeCode, groupCode and
     * sortKey, then re-binds that one row.
     */
    public void updateTransaction(QuarkTransaction transaction, int position) {
        this.items.get(position).transaction = transaction;
        this.notifyItemChanged(position);
    }

    /**
     * Null empties the current list in place; any other list replaces it without a copy. Either
     * way every row is redrawn.
     */
    public void setItems(List<ItemDetail> items) {
        if (items == null) {
            this.items.clear();
            this.notifyDataSetChanged();
        }else {
            this.items = items;
            this.notifyDataSetChanged();
        }
    }

    public void setListener(ItemPayListener listener) {
        this.listener = listener;
    }

    @Override
    public Object getItem(int position) {
        // Returns the wrapped transaction, not the ItemDetail, so getItem yields QuarkTransaction
        // values.
        return this.items.get(position).transaction;
    }

    /**
     * This adapter reads only the transaction field; the other three fields are carried along
     * unchanged.
     */
    public static class ItemDetail extends Object{
        public int typeCode;
        public int groupCode;
        public int sortKey;
        public QuarkTransaction transaction;
    }

    public static class QuarkDetailVH extends BaseViewHolder<QuarkTransaction> implements View.OnClickListener {
        public TextView amountView;
        public TextView typeView;
        //剩余量
        public TextView leftAmountView;
        //交易时间
        public TextView timeView;
        //订单号
        public TextView serialView;
        //订单状态
        public TextView stateView;
        //继续支付按钮
        public Button payButton;

        public QuarkDetailVH(View itemView) {
            super(itemView);
        }

        /**
         * Looks up the row views and wires only the pay button to this holder's click handler.
         */
        @Override
        public void initViews() {
            amountView = itemView.findViewById(R.id.tv_operate_amount);
            typeView = itemView.findViewById(R.id.tv_operate_type);
            leftAmountView = itemView.findViewById(R.id.tv_quark_left);
            timeView = itemView.findViewById(R.id.tv_time);
            serialView = itemView.findViewById(R.id.tv_serial_number);
            stateView = itemView.findViewById(R.id.tv_state);
            payButton = itemView.findViewById(R.id.btn_to_pay);
            payButton.setOnClickListener(this);
        }

        @Override
        public void bind(QuarkTransaction data) {
            // The price arrives as a string and is parsed only to decide the sign prefix, then
            // shown as given. For example, "12.5" becomes "+12.5", while "-3" and "0" stay as they
            // are. A non-numeric string makes Float.valueOf throw NumberFormatException.
            if (Float.valueOf(data.getPrice()) > 0) {
                amountView.setText("+" + data.getPrice());
            } else {
                amountView.setText(data.getPrice());
            }
            typeView.setText(getOperationLabel(data.getOperation()));
            leftAmountView.setText("余额 " + data.getOriginal_amount());
            SimpleDateFormat format = new SimpleDateFormat(PrefKeys.DATE_TIME_FORMAT);
            // order_at is in seconds; multiplying by 1000L gives milliseconds in long arithmetic,
            // so a large seconds value does not overflow int.
            timeView.setText(format.format(new Date(data.getOrder_at() * 1000L)));
            serialView.setText("订单号: " + data.getOrder_no());
            // The state chooses between a text label and the pay button. Only "waiting" shows the
            // button, and an unknown or null state hides both.
            String state = data.getState();
            if ("finish".equals(state)) {
                stateView.setVisibility(View.VISIBLE);
                payButton.setVisibility(View.GONE);
                stateView.setText("已完成");
            } else if ("cancel".equals(state)) {
                stateView.setVisibility(View.VISIBLE);
                payButton.setVisibility(View.GONE);
                stateView.setText("已取消");
            } else if ("processing".equals(state)) {
                stateView.setVisibility(View.VISIBLE);
                payButton.setVisibility(View.GONE);
                stateView.setText("处理中");
            } else if ("waiting".equals(state)) {
                stateView.setVisibility(View.GONE);
                payButton.setVisibility(View.VISIBLE);
            } else if ("timeout".equals(state)) {
                stateView.setVisibility(View.VISIBLE);
                payButton.setVisibility(View.GONE);
                stateView.setText("已超时");
            } else {
                stateView.setVisibility(View.GONE);
                payButton.setVisibility(View.GONE);
            }

        }

        /**
         * Maps an operation code to its display label; any other value, including null, gives an
         * empty label.
         */
        private String getOperationLabel(String operation) {
            if ("withdraw".equals(operation)) {
                return "提现";
            } else if ("deposit".equals(operation)) {
                return "充值";
            } else if ("consumption".equals(operation)) {
                return "消费";
            } else if ("refund".equals(operation)) {
                return "退款";
            } else {
                return "";
            }
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // Passes the adapter position first and the view second, the same order as
            // OnItemClickListener.onItemClick, then reports the click to analytics.
            dispatchItemClick(getAdapterPosition(), v);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    /**
     * Callback for the continue-to-pay button; it receives the clicked view, its position and the
     * ItemDetail at that position.
     */
    public interface ItemPayListener {

        void onPayClick(View v, int position, ItemDetail detail);

    }
}
