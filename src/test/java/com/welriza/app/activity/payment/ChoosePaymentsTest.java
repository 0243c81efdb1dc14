/*
 * Drives the native payment screen against the mock backend. An unpaid order for goods 9105 is
 * created in the store, and the screen is launched over a Flutter confirm page. A payment row and
 * the pay button are then clicked. One test swaps the server's dispatcher so the charge request
 * also marks the order paid and the success page opens. Another leaves the order unpaid and
 * expects a failure toast. A third checks out a free cart item through the cart and confirm
 * screens.
 */
package com.welriza.app.activity.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.welriza.app.R;
import com.welriza.app.activity.payment.order.OrderSuccessAty2;
import com.welriza.app.activity.payment.order.choose_payments.ChoosePayments2Aty;
import com.welriza.backend.BuyState;
import com.welriza.backend.CartState;

import java.util.Collections;
import java.util.HashMap;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;

/** Choosing a payment method and paying an order made on the confirm screen. */
public class ChoosePaymentsTest extends BuyTestBase {

    /**
     * Set by openPayment and read by payWhenCharged's dispatcher and the assertions, so
     * openPayment must run first.
     */
    private BuyState.Order order;

    /** An unpaid order of 9105 and its payment screen, launched as the confirm screen does (from 1). */
    private Activity openPayment() throws Exception {
        signIn();
        // The store is locked while it is changed, since requests are answered on MockWebServer's
        // own threads.
        synchronized (backend.store()) {
            order = buy().newOrder("10001", Collections.singletonList("9105"), 0, 0, 0, -1, CartState.now());
        }
        Activity confirm = flutterPage("firmOrder");
        ChoosePayments2Aty.launch(confirm, order.real_price, order.order_no, order.order_at, 1);
        Activity pay = openNext();
        // Moves the main looper 1100 ms on, so the remaining-time label has been drawn before it
        // is checked.
        idle(1100);
        assertTrue(shows(pay, "支付时间剩余："));
        return pay;
    }

    /** Stands for the payer finishing the payment in the wallet app: the order is paid once charged. */
    private void payWhenCharged() {
        Dispatcher real = backend.server().getDispatcher();
        backend.server().setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // The real dispatcher answers first, so the charge response is built while the
                // order is still unpaid; only later requests see it paid.
                MockResponse answer = real.dispatch(request);
                // Only charge requests trigger payment; every other path passes through unchanged.
                if (request.getPath().startsWith("/v1/Charge/charge")) {
                    synchronized (backend.store()) {
                        buy().pay(order.order_no, "alipay");
                    }
                }
                return answer;
            }
        });
    }

    @Test
    public void aPaidOrderOpensTheSuccessPage() throws Exception {
        Activity pay = openPayment();
        payWhenCharged();
        pay.findViewById(R.id.ll_alipay).performClick();
        pay.findViewById(R.id.btn_pay).performClick();

        Intent next = nextStarted();
        assertEquals(OrderSuccessAty2.class.getName(), next.getComponent().getClassName());
        assertEquals(order.order_no, next.getStringExtra("order_no"));
        assertTrue(pay.isFinishing());
    }

    @Test
    public void anUnpaidOrderReportsTheFailure() throws Exception {
        Activity pay = openPayment();
        pay.findViewById(R.id.ll_wechat).performClick();
        pay.findViewById(R.id.btn_pay).performClick();

        waitFor(() -> "支付失败".equals(toast()));
        // State 1 is the unpaid state the order was created in, so a failed payment changes
        // nothing in the store.
        assertEquals(1, buy().order(order.order_no).state);
        assertTrue(!pay.isFinishing());
    }

    @Test
    public void aFreeOrderFromTheCartOpensTheSuccessPage() throws Exception {
        signIn();
        synchronized (backend.store()) {
            CartState.of(backend.store()).add("10001", "9103", 2);
        }
        flutterPage("courseDetail");
        fromFlutter("sample://nativePage/cart", new HashMap<>());
        Activity cart = openNext();
        waitFor(() -> shows(cart, "物理竞赛入门讲座"));
        idle(100);
        View row = find(cart.getWindow().getDecorView(), "物理竞赛入门讲座");
        // Climbs from the matched TextView to the RecyclerView's direct child, the row that takes
        // the click.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        waitFor(() -> shows(cart, "去结算(1)"));
        idle(300);
        cart.findViewById(R.id.btn_confirm).performClick();
        Activity confirm = openNext();
        waitFor(() -> shows(confirm, "物理竞赛入门讲座"));
        idle(300);
        confirm.findViewById(R.id.btn_confirm).performClick();
        openNext();

        Intent next = nextStarted();
        assertEquals(OrderSuccessAty2.class.getName(), next.getComponent().getClassName());
        // The order reached through the cart is already at state 2, paid, without any payment row
        // having been chosen.
        assertEquals(2, buy().order(next.getStringExtra("order_no")).state);
    }
}
