/*
 * Places a fresh order in the backend, opens its detail screen, cancels it through the
 * confirmation dialog, and checks the cancellation on both the screen and the backend order. The
 * test keeps the Order object returned by newOrder, so its state field can be read directly once
 * the screen's request completes.
 */
package com.welriza.app.activity.payment.order.order_list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.welriza.app.activity.payment.order.OrderTestBase;
import com.welriza.backend.BuyState;
import com.welriza.backend.CartState;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Order detail (OrderDetailAty2). */
public class OrderDetailTest extends OrderTestBase {

    @Test
    public void cancellingAnUnpaidOrderCancelsItInTheBackend() {
        signIn();
        BuyState.Order unpaid;
        synchronized (backend.store()) {
            unpaid = buy().newOrder("10001", Collections.singletonList("9105"), 0, 0, 0, 0, CartState.now());
        }
        // as OrderDetailAty2.launch makes it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailAty2.class);
        // These flags and the single order_no extra are the whole input the screen is given.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("order_no", unpaid.order_no);
        OrderDetailAty2 detail = open(OrderDetailAty2.class, intent);
        waitFor(() -> shows(detail, "待支付") && shows(detail, "数学竞赛代数系统班"));

        // tap clears the click debounce first; a click too soon after an earlier one would be
        // ignored.
        tap(find(detail.getWindow().getDecorView(), "取消"));
        assertTrue(dialogShows("您确定要取消订单吗？"));
        ((MaterialDialog) dialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> shows(detail, "已取消"));
        // State 6 is shown as cancelled; OrderListTest sets the same value by hand to make a
        // cancelled order.
        assertEquals(6, unpaid.state);
    }
}
