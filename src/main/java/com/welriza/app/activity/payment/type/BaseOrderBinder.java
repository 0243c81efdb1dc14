/*
 * Base class for the order-row binders that fill a list row from an Order. Subclasses first call
 * bindItem here, which sets every row to one neutral starting layout: action buttons and bottom
 * bar hidden, text views visible and empty. Each subclass then shows and fills only what its own
 * product type and order state need. The hide, makeInvisible and show helpers are used by all
 * subclasses.
 */
package com.welriza.app.activity.payment.type;

import android.view.View;

import com.welriza.app.activity.payment.order.OrderListAty;
import com.welriza.app.adapter.payment.OrderListAdapter;
import com.welriza.app.bean.order.Order;

@Deprecated
public abstract class BaseOrderBinder implements OrderItemBinder {

    /**
     * Row holders are reused between orders, so every button and text a previous binding may have
     * changed is reset here. Subclasses depend on this baseline and only show what they need.
     */
    @Override
    public void bindItem(OrderListAty aty, OrderListAdapter.OrderAdapterVH holder, Order order, int position) {
        hide(holder.bottomBar);
        hide(holder.payButton);
        hide(holder.refundButton);
        hide(holder.cancelButton);
        hide(holder.groupShareButton);
        hide(holder.classCardButton);
        hide(holder.holdingSeatButton);
        hide(holder.seeLiveButton);
        hide(holder.deliveryInfoButton);
        show(holder.titleView);
        show(holder.stateView);
        show(holder.info1View);
        show(holder.info2View);
        holder.titleView.setText("");
        holder.stateView.setText("");
        holder.info1View.setText("");
        holder.info2View.setText("");
    }

    public void hide(View view) {
        view.setVisibility(View.GONE);
    }

    /**
     * Unlike hide, INVISIBLE keeps the view's space in the layout, so the neighbouring views do
     * not shift.
     */
    public void makeInvisible(View view) {
        view.setVisibility(View.INVISIBLE);
    }

    public void show(View view) {
        view.setVisibility(View.VISIBLE);
    }

}
