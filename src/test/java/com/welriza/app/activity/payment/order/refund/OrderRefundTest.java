/*
 * Walks refunds from an order's detail screen, using the backend's seeded orders named "paid" and
 * "materials". The paid order goes straight to the refund screen and reaches backend state 4 after
 * confirmation. The materials order first passes through the express-number screen. The number
 * entered there is stored on the order's first sub-item before the refund screen starts.
 */
package com.welriza.app.activity.payment.order.refund;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.welriza.app.R;
import com.welriza.app.activity.payment.order.OrderTestBase;
import com.welriza.app.activity.payment.order.observer.OrderStatusManager;
import com.welriza.app.activity.payment.order.order_list.OrderDetailAty2;
import com.welriza.backend.BuyState;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Refunding a paid order from its detail. */
public class OrderRefundTest extends OrderTestBase {

    @Test
    public void aConfirmedRefundRefundsTheOrder() throws Exception {
        signIn();
        // Reads the seeded order by its reference name; no new order is created.
        BuyState.Order paid = buy().refs.get("paid");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailAty2.class);
        intent.putExtra("order_no", paid.order_no);
        OrderDetailAty2 detail = open(OrderDetailAty2.class, intent);
        waitFor(() -> shows(detail, "申请退款"));

        tap(find(detail.getWindow().getDecorView(), "申请退款"));
        // openNext builds the screen the detail started, so the refund screen runs with the
        // detail's extras.
        OrderRefundAty refund = (OrderRefundAty) openNext();
        assertTrue(shows(refund, "现金付款："));

        tap(refund.findViewById(R.id.btn_confirm));
        // The success dialog appears only after the refund request has returned.
        waitFor(() -> dialogShows("退款成功"));
        // 4 is the refunded state, read from the same backend object without a reload.
        assertEquals(4, paid.state);
        ((MaterialDialog) dialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // After the dialog is confirmed, the detail screen still open underneath shows the
        // refunded label.
        waitFor(() -> shows(detail, "已退款"));
        OrderStatusManager.getInstance().removeObserver(refund); // the screen registered itself; it is not destroyed here
    }

    @Test
    public void aLiveItemWithMaterialsFirstAsksForTheExpressNumber() throws Exception {
        signIn();
        BuyState.Order order = buy().refs.get("materials");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailAty2.class);
        intent.putExtra("order_no", order.order_no);
        OrderDetailAty2 detail = open(OrderDetailAty2.class, intent);
        waitFor(() -> shows(detail, "申请退款"));

        tap(find(detail.getWindow().getDecorView(), "申请退款"));
        InputExpressNoAty express = (InputExpressNoAty) openNext();
        ((android.widget.EditText) express.findViewById(R.id.et_edtitext)).setText("SF123456");
        tap(express.findViewById(R.id.btn_confirm));
        // Confirming starts the refund screen, which is checked only by class name and not opened.
        assertEquals(OrderRefundAty.class.getName(), nextStarted().getComponent().getClassName());
        // The number is saved on the first sub-item of the backend order.
        assertEquals("SF123456", order.subs.get(0).express_no);
    }
}
