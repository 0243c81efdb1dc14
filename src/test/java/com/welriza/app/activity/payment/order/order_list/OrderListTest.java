/*
 * Tests the native order list and its three tabs, each a PageFragment keyed by a "state" argument.
 * openList adds one order for goods 9105 to the seeded orders and waits for the tab counts. After
 * that the unpaid tab reads 1 and the paid tab 3. Rows and buttons are searched inside one tab
 * page's view, so text on other pages cannot match.
 */
package com.welriza.app.activity.payment.order.order_list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.welriza.app.R;
import com.welriza.app.activity.payment.order.OrderTestBase;
import com.welriza.app.activity.payment.order.choose_payments.ChoosePayments2Aty;
import com.welriza.app.activity.splash.SplashActivity;
import com.welriza.backend.BuyState;
import com.welriza.backend.CartState;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** My orders (the native order list). */
public class OrderListTest extends OrderTestBase {

    /**
     * Set by openList; the tests compare the order number and price the screen passes on against
     * it.
     */
    private BuyState.Order unpaid;

    private OrderListAty2 openList() {
        signIn();
        synchronized (backend.store()) {
            // Created before the list opens, so the first load already counts it.
            unpaid = buy().newOrder("10001", Collections.singletonList("9105"), 0, 0, 0, 0, CartState.now());
        }
        // as OrderListAty2.start makes it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderListAty2.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        OrderListAty2 list = open(OrderListAty2.class, intent);
        waitFor(() -> shows(list, "待支付(1)"));
        return list;
    }

    /** The view of the tab page with that index (0 全部, 1 待支付, 2 已支付). */
    private View page(OrderListAty2 list, int index) {
        // The fragment manager can hold several tab pages at once. Only a page with a built view
        // and the matching state index is returned, and null is returned when that page has not
        // been created yet.
        for (Fragment f : list.getSupportFragmentManager().getFragments()) {
            if (f instanceof OrderListAty2.PageFragment && f.getArguments().getInt("state") == index && f.getView() != null) {
                return f.getView();
            }
        }
        return null;
    }

    @Test
    public void theOrdersAreListedWithTheirCountsAndARowOpensTheDetail() {
        OrderListAty2 list = openList();
        assertTrue(shows(list, "已支付(3)"));
        // Matching only the prefix up to the parenthesis lets the text after it vary.
        waitFor(() -> find(page(list, 0), "去支付(") != null);
        assertTrue(find(page(list, 0), "电磁学专题精讲") != null);

        // rowOf turns the title into its list row, so the tap hits the row rather than the title
        // alone.
        tap(rowOf(find(page(list, 0), "数学竞赛代数系统班")));
        Intent detail = nextStarted();
        assertEquals(OrderDetailAty2.class.getName(), detail.getComponent().getClassName());
        assertEquals(unpaid.order_no, detail.getStringExtra("order_no"));
    }

    @Test
    public void theUnpaidOrdersPayButtonOpensThePaymentScreen() {
        OrderListAty2 list = openList();
        waitFor(() -> find(page(list, 0), "去支付(") != null);

        tap(find(page(list, 0), "去支付("));
        Intent pay = nextStarted();
        assertEquals(ChoosePayments2Aty.class.getName(), pay.getComponent().getClassName());
        assertEquals(unpaid.order_no, pay.getStringExtra("order_no"));
        // The price extra is read as a long and must equal the backend order's real_price; -1
        // would show only if the extra were missing.
        assertEquals(unpaid.real_price, pay.getLongExtra("price", -1));
        // The from extra must be 2 for launches from this list.
        assertEquals(2, pay.getIntExtra("from", 0));
    }

    @Test
    public void theUnpaidTabListsOnlyUnpaidOrders() {
        OrderListAty2 list = openList();
        // The tab is chosen by clicking its label in the indicator strip, not by paging the
        // ViewPager directly.
        tap(find(list.findViewById(R.id.magic_indicator), "待支付(1)"));
        idle(500);

        // The switch is confirmed by the pager landing on index 1, the unpaid tab.
        waitFor(() -> ((ViewPager) list.findViewById(R.id.viewpager)).getCurrentItem() == 1);
        waitFor(() -> find(page(list, 1), "数学竞赛代数系统班") != null);
        // The seeded order with this title is absent from the unpaid page.
        assertEquals(null, find(page(list, 1), "电磁学专题精讲"));
    }

    @Test
    public void aCancelledOrderGoesBackToTheCartWhenTheStartTurnedTheCartOn() {
        // the app's start fetches the cart switch
        open(SplashActivity.class);
        // nextStarted only drains the screen the splash starts; that screen is never built.
        nextStarted();
        synchronized (backend.store()) {
            // A second order, for goods 9106, is set to state 6 directly so that it lists as
            // cancelled with an add-to-cart button.
            buy().newOrder("10001", Collections.singletonList("9106"), 0, 0, 0, 0, CartState.now()).state = 6;
        }
        OrderListAty2 list = openList();
        waitFor(() -> find(page(list, 0), "加入购课单") != null);

        tap(find(page(list, 0), "加入购课单"));
        // Polls the backend cart until goods 9106 appears for user 10001.
        waitFor(() -> CartState.of(backend.store()).cart("10001").stream().anyMatch(e -> "9106".equals(e.goods_id)));
    }
}
