/*
 * Tests the native order confirm screen reached from the cart. confirm signs in, opens the cart
 * from a Flutter page and checks the titled row. It waits for a non-zero total, presses checkout
 * and waits for the confirm screen to show the title. The tests check that submitting creates an
 * unpaid order and opens payment, and that clearing a coupon restores the price. They also check
 * that posted goods without an address are refused, and that an existing unpaid order for the same
 * goods is reported.
 */
package com.welriza.app.activity.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.welriza.app.R;
import com.welriza.app.activity.payment.order.choose_payments.ChoosePayments2Aty;
import com.welriza.app.activity.payment.order.order_confirm.OrderConfirmAty2;
import com.welriza.backend.BuyState;
import com.welriza.backend.CartState;

import java.util.Collections;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Confirming an order checked out from the cart. */
@Config(qualifiers = "h1200dp")
public class OrderConfirmTest extends BuyTestBase {

    /** Signs in, checks the goods of that title in the cart and opens the confirm screen from 去结算. */
    private Activity confirm(String title) throws Exception {
        signIn();
        flutterPage("courseDetail");
        fromFlutter("sample://nativePage/cart", new HashMap<>());
        Activity cart = openNext();
        waitFor(() -> shows(cart, title));
        idle(100);
        View row = find(cart.getWindow().getDecorView(), title);
        // Climbs from the title's TextView to the row, the RecyclerView's direct child, which
        // takes the click.
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        waitFor(() -> shows(cart, "去结算(1)"));
        // Waiting for a non-zero total makes sure prices have loaded before checkout is pressed.
        waitFor(() -> !shows(cart, "合计:￥0"));
        cart.findViewById(R.id.btn_confirm).performClick();
        Activity confirm = openNext();
        assertTrue(confirm instanceof OrderConfirmAty2);
        waitFor(() -> shows(confirm, title));
        idle(300);
        return confirm;
    }

    @Test
    public void submittingCreatesTheOrderAndOpensThePayment() throws Exception {
        Activity confirm = confirm("数学竞赛代数系统班");
        confirm.findViewById(R.id.btn_confirm).performClick();

        Intent next = nextStarted();
        assertEquals(ChoosePayments2Aty.class.getName(), next.getComponent().getClassName());
        // The order is looked up by the number the payment screen was given.
        BuyState.Order order = buy().order(next.getStringExtra("order_no"));
        assertEquals(1, order.state);
        assertEquals("9105", order.subs.get(0).goods_id);
        // Goods 9105 costs 799 with no coupon, and the same figure reaches the payment screen as a
        // long.
        assertEquals(799, order.real_price);
        assertEquals(799L, next.getLongExtra("price", 0));
        // Checking out removes the goods from the cart.
        assertFalse(CartState.of(backend.store()).contains("10001", "9105"));
    }

    @Test
    public void aCouponSetBackToNoneRestoresThePrices() throws Exception {
        OrderConfirmAty2 confirm = (OrderConfirmAty2) confirm("数学竞赛代数系统班");
        HashMap<String, Object> coupon = new HashMap<>();
        coupon.put("couponId", "7");
        // Coupon 7 is fed in the way the coupon page's Flutter result comes back, lowering the
        // amount due from 799 to 699.
        confirm.onActivityResult(OrderConfirmAty2.REQUEST_CODE_COUPON, Activity.RESULT_OK, new Intent().putExtra("_flutter_result_", coupon));
        waitFor(() -> shows(confirm, "应付金额：￥699"));
        // couponId "0" sets the coupon back to none; the same request code and map are reused.
        coupon.put("couponId", "0");
        confirm.onActivityResult(OrderConfirmAty2.REQUEST_CODE_COUPON, Activity.RESULT_OK, new Intent().putExtra("_flutter_result_", coupon));
        waitFor(() -> shows(confirm, "应付金额：￥799"));
        idle(300);

        // The old figure must be gone everywhere on screen, not only from the amount due.
        assertFalse(shows(confirm, "699"));
    }

    @Test
    public void goodsSentByPostNeedAnAddress() throws Exception {
        synchronized (backend.store()) {
            // With no saved address and posted goods 9101 in the cart, checkout must stop before
            // an order is created.
            buy().addresses("10001").clear();
            CartState.of(backend.store()).add("10001", "9101", 2);
        }
        Activity confirm = confirm("物理竞赛力学系统班");
        confirm.findViewById(R.id.btn_confirm).performClick();
        idle(300);

        assertEquals("请填写邮寄地址", toast());
        // No unpaid order for 9101 exists afterwards.
        assertTrue(buy().orders("10001").stream().noneMatch(o -> o.state == 1 && "9101".equals(o.subs.get(0).goods_id)));
    }

    @Test
    public void anUnpaidOrderOfTheGoodsIsReported() throws Exception {
        synchronized (backend.store()) {
            // An unpaid order for 9105 already exists before the same goods are checked out again.
            buy().newOrder("10001", Collections.singletonList("9105"), 0, 0, 0, -1, CartState.now());
        }
        Activity confirm = confirm("数学竞赛代数系统班");
        confirm.findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && String.valueOf(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText()).contains("当前列表存在支付课程订单"));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        // from the cart (from 2) the screen goes back with RESULT_OK
        assertTrue(confirm.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
    }
}
