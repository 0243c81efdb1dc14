/*
 * Shows orders in a RecyclerView, where a null entry in the list stands for a footer row and every
 * other entry is an order row. OrderBinderFactory picks a binder for each order, and that binder
 * draws the row from the hosting OrderListAty, the view holder, the order and its position.
 * setOrders replaces the list, addOrders and addOrder grow it, and updateOrder swaps one row. The
 * item count, the view type and the bind step all read the same list, so the caller must put the
 * footer in as a null element. Clicks on a row or its buttons go to the ItemClickListener with the
 * row's adapter position.
 */
package com.welriza.app.adapter.payment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welriza.app.R;
import com.welriza.app.activity.payment.order.OrderListAty;
import com.welriza.app.activity.payment.type.BaseOrderBinder;
import com.welriza.app.activity.payment.type.OrderBinderFactory;
import com.welriza.app.adapter.ItemClickListener;
import com.welriza.app.bean.order.Order;
import com.coorchice.library.SuperTextView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class OrderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Backing list that every read uses; null elements are footers. After setOrders with a
     * non-null list this is the caller's own list object, so a change made by either side is seen
     * by the other.
     */
    private List<Order> orders = new ArrayList<>();
    private ItemClickListener itemListener;
    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder: 1 for an
     * order row, 2 for the footer.
     */
    private final int typeNormal = 1;
    private final int typeFooter = 2;
    /**
     * Passed to each binder; when it is null, order rows are created but never bound.
     */
    private OrderListAty activity;

    public OrderListAdapter(OrderListAty activity) {
        this.activity = activity;
    }

    /**
     * Returns the raw entry, so a footer position gives null; an index outside the list throws
     * IndexOutOfBoundsException.
     */
    public Order getOrder(int position) {
        return this.orders.get(position);
    }

    /**
     * Re-binds only rows whose order is in the Ordered state and whose product type is one of the
     * four listed, and leaves all other rows untouched. For example, a LiveClass order in Ordered
     * at index 3 gets notifyItemChanged(3), while a paid one does not.
     */
    public void refreshPayableItems() {
        for (int i=0; i<this.orders.size(); i++) {
            Order order = this.orders.get(i);
            // footer entries are null
            if (order == null) {
                continue;
            }
            boolean isClass = order.getProductType() == Order.ProductType.OnlineClass ||
                    order.getProductType() == Order.ProductType.LiveClass ||
                    order.getProductType() == Order.ProductType.MixLive ||
                    order.getProductType() == Order.ProductType.ZhixinCoin;
            boolean isPayable = order.getOrderState() == Order.State.Ordered;

            if (isClass && isPayable) {
                // Notifying each row separately, rather than calling notifyDataSetChanged, keeps
                // the other rows from being re-bound.
                this.notifyItemChanged(i);
            }

        }
    }

    /**
     * A null argument empties the current list in place; any other list is stored by reference,
     * not copied. Both paths then redraw every row.
     */
    public void setOrders(List<Order> orders) {
        if (orders == null) {

            this.orders.clear();
        } else {
            this.orders = orders;
        }

        this.notifyDataSetChanged();
    }

    public void setItemListener(ItemClickListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * Replaces the entry and re-binds only that row; the position must already exist, because
     * List.set does not extend the list.
     */
    public void updateOrder(int position, Order order) {
        this.orders.set(position, order);
        this.notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return this.orders.size();
    }

    @Override
    public int getItemViewType(int position) {
        Order item = this.orders.get(position);
        if (item == null) {
            return typeFooter;
        }
        return typeNormal;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Order data = this.orders.get(position);
        // The type is worked out again from the data, so footer positions skip binding entirely.
        int type = getItemViewType(position);
        if (type == typeNormal) {
            OrderAdapterVH normalHolder = (OrderAdapterVH) holder;
            // The binder is chosen from the order itself; when the factory returns null, the
            // recycled row keeps whatever its previous bind set.
            BaseOrderBinder binder = OrderBinderFactory.createBinder(data);
            if (binder != null && this.activity != null) {
                binder.bindItem(this.activity, normalHolder, data, position);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == this.typeNormal) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_order, parent, false);
            OrderAdapterVH holder = new OrderAdapterVH(itemView);
            // The listener is copied into the holder when the holder is created, so
            // setItemListener must run before rows are created to reach them. Holders that already
            // exist keep the listener they were given.
            holder.setListener(itemListener);
            return holder;
        }

        // Any view type other than typeNormal gets the footer layout.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_order_list_footer, parent, false);
        FooterVH holder = new FooterVH(itemView);
        return holder;
    }

    /**
     * Appends the batch and redraws every row; a null or empty batch still triggers the redraw.
     */
    public void addOrders(List<Order> orders) {
        if (orders != null && !orders.isEmpty()) {
            this.orders.addAll(orders);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Does not notify the adapter, so the new row appears only after a later notify call, such as
     * the one in addOrders or setOrders.
     */
    public void addOrder(Order order) {
        this.orders.add(order);
    }

    /**
     * @param order_no 订单号
     * @return 该订单号在 adapter 中的位置, 从 0 开始; 未找到时返回 0
     */
    public int indexOfOrderNo(String order_no) {
        // Linear scan that skips null footer entries; if an order number appears twice, the first
        // match wins.
        for (int i = 0; i < this.orders.size(); i++) {
            Order order = this.orders.get(i);
            if (order != null && order.order_no.equals(order_no)) {
                return i;
            }
        }
        return 0;
    }

    public static class FooterVH extends RecyclerView.ViewHolder {
        public FooterVH(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the views of one order row, found once when the holder is created; binders receive
     * this holder and set these public fields.
     */
    public static class OrderAdapterVH extends RecyclerView.ViewHolder implements View.OnClickListener {
        //标题
        public TextView titleView;
        //状态
        public TextView stateView;
        //信息1
        public TextView info1View;
        //信息2
        public TextView info2View;
        //底部栏
        public LinearLayout bottomBar;
        //支付按钮
        public TextView payButton;
        //课程卡按钮
        public TextView classCardButton;
        //退款按钮
        public TextView refundButton;
        //取消按钮
        public TextView cancelButton;
        //查看直播按钮
        public TextView seeLiveButton;
        //占座按钮
        public TextView holdingSeatButton;
        //查看物流信息
        public TextView deliveryInfoButton;
        //分享按钮
        public SuperTextView groupShareButton;

        public ItemClickListener listener;

        public void setListener(ItemClickListener listener) {
            this.listener = listener;
        }

        public OrderAdapterVH(View itemView) {
            super(itemView);
            titleView = (TextView)itemView.findViewById(R.id.tv_title);
            stateView = (TextView)itemView.findViewById(R.id.tv_state);
            info1View = (TextView)itemView.findViewById(R.id.tv_info1);
            info2View = (TextView)itemView.findViewById(R.id.tv_info2);
            bottomBar = (LinearLayout)itemView.findViewById(R.id.ll_bottombar);
            payButton = (TextView)itemView.findViewById(R.id.btn_pay);
            classCardButton = (TextView)itemView.findViewById(R.id.btn_ClassCard);
            refundButton = (TextView)itemView.findViewById(R.id.btn_refund);
            cancelButton = (TextView)itemView.findViewById(R.id.btn_cancel);
            seeLiveButton = (TextView)itemView.findViewById(R.id.btn_see_live);
            holdingSeatButton = (TextView)itemView.findViewById(R.id.btn_holding_seat);
            deliveryInfoButton = (TextView)itemView.findViewById(R.id.btn_delivery_info);
            groupShareButton = (SuperTextView)itemView.findViewById(R.id.btn_group_share);
            // The row and seven of its buttons share this holder as their click handler; onClick
            // passes on the clicked view, so the listener can tell them apart.
            itemView.setOnClickListener(this);
            payButton.setOnClickListener(this);
            classCardButton.setOnClickListener(this);
            refundButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
            seeLiveButton.setOnClickListener(this);
            deliveryInfoButton.setOnClickListener(this);
            groupShareButton.setOnClickListener(this);
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the holder is no
            // longer tied to a row, so the listener can receive -1.
            if (this.listener != null) {
                this.listener.onItemClick(v, getAdapterPosition());
            }
            // Reports the click to the Sensors Data analytics SDK after the listener runs, whether
            // or not a listener is set.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

    }
}
