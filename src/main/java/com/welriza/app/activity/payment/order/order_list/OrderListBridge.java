/*
 * Lets order pages update tab counts and request cart additions from their host.
 */
package com.welriza.app.activity.payment.order.order_list;

public interface OrderListBridge {

    void updateTabCounts(int unpaid, int payed);

    void addToCart(final String orderId,final OrderListAdapter adapter,final int position);
}
