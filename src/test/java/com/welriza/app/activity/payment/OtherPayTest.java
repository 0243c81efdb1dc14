/*
 * Tests the screen where a parent pays by scanning a QR code. One test reaches it through the
 * payment screen's agent option, marks the order paid in the store and expects the screen to close
 * with RESULT_OK. Another starts it with a creation time long past and expects the expired view.
 */
package com.welriza.app.activity.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.welriza.app.R;
import com.welriza.app.activity.payment.order.choose_payments.ChoosePayments2Aty;
import com.welriza.app.activity.payment.other_pay.OtherPayActivity;
import com.welriza.backend.BuyState;
import com.welriza.backend.CartState;

import java.util.Collections;

import org.junit.Test;

/** A parent pays by scanning a QR code shown on this phone. */
public class OtherPayTest extends BuyTestBase {

    /**
     * Creates an unpaid order for goods 9105 while holding the store's lock.
     */
    private BuyState.Order order() {
        synchronized (backend.store()) {
            return buy().newOrder("10001", Collections.singletonList("9105"), 0, 0, 0, -1, CartState.now());
        }
    }

    @Test
    public void theQrCodeScreenClosesWhenTheParentHasPaid() throws Exception {
        signIn();
        BuyState.Order order = order();
        ChoosePayments2Aty.launch(flutterPage("firmOrder"), order.real_price, order.order_no, order.order_at, 1);
        Activity pay = openNext();
        pay.findViewById(R.id.ll_alipay_agent).performClick();
        pay.findViewById(R.id.btn_pay).performClick();

        Intent next = nextStarted();
        assertEquals(OtherPayActivity.class.getName(), next.getComponent().getClassName());
        // The screen is started for a result with OtherPayActivity.REQUEST_CODE.
        assertEquals(OtherPayActivity.REQUEST_CODE, shadowOf(pay).getNextStartedActivityForResult().requestCode);
        Activity qr = open(OtherPayActivity.class, next);
        assertTrue(shows(qr, "打开支付宝手机客户端扫下方二维码付款"));
        assertTrue(shows(qr, "前完成支付"));

        synchronized (backend.store()) {
            // Paying in the store, not through the screen, stands for the parent's scan; the
            // screen must notice it on its own.
            buy().pay(order.order_no, "alipay_qr");
        }
        waitFor(qr::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(qr).getResultCode());
    }

    @Test
    public void anOrderPastItsPayWindowShowsTheExpiredView() throws Exception {
        signIn();
        BuyState.Order order = order();
        // The order time is set 30 * 60 before CartState.now(), far enough back that the pay
        // window has closed.
        OtherPayActivity.TransferData data = OtherPayActivity.TransferData.create(order.order_no, "https://qr.example/pay",
                false, CartState.now() - 30 * 60, order.real_price);
        OtherPayActivity.start(flutterPage("firmOrder"), data, OtherPayActivity.REQUEST_CODE);
        Activity qr = openNext();
        // The clock moves 1100 ms on, so the screen's time check has run.
        idle(1100);

        assertEquals(View.VISIBLE, qr.findViewById(R.id.container2).getVisibility());
        assertEquals(View.GONE, qr.findViewById(R.id.container1).getVisibility());
    }
}
