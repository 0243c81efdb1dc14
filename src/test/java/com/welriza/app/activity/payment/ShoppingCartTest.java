/*
 * Drives the cart screen end to end on Robolectric against the in-process backend. Each test signs
 * in, reaches the cart from a Flutter course page, clicks list rows and buttons, and then checks
 * both the screen text and the backend store. Backend state is changed inside synchronized blocks
 * on the store, either before the cart opens or while it is showing. Totals and counts depend on
 * the seeded cart, which opens with five entries.
 */
package com.welriza.app.activity.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.welriza.app.R;
import com.welriza.app.activity.payment.order.ShoppingCartAty;
import com.welriza.app.activity.payment.order.order_confirm.ConfirmOrderInfo;
import com.welriza.app.activity.payment.order.order_confirm.OrderConfirmAty2;
import com.welriza.backend.CartState;
import com.welriza.backend.CourseState;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The shopping cart, opened by Flutter's native:"cart". */
@Config(qualifiers = "h1200dp")
public class ShoppingCartTest extends BuyTestBase {

    /**
     * The steps run in order: sign-in, then the Flutter page the route is sent from, then the
     * "cart" route. The method returns only once a known title has rendered, so callers can click
     * rows at once.
     */
    private Activity openCart() throws Exception {
        signIn();
        flutterPage("courseDetail");
        fromFlutter("sample://nativePage/cart", new HashMap<>());
        Activity cart = openNext();
        waitFor(() -> shows(cart, "数学竞赛代数系统班"));
        return cart;
    }

    /** Clicks the cart row whose title shows the text. */
    private void clickRow(Activity cart, String title) {
        // Idling first lets pending layout and adapter updates settle before the view tree is
        // searched.
        idle(100);
        // find returns null when the title is not visible, so the title must already be shown.
        View v = find(cart.getWindow().getDecorView(), title);
        // Climbs from the title TextView to the direct child of the RecyclerView, so the click
        // lands on the whole row as a user's tap would.
        while (!(v.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            v = (View) v.getParent();
        }
        v.performClick();
        idle(100);
    }

    @Test
    public void selectedGoodsArePricedAndCheckedOut() throws Exception {
        Activity cart = openCart();
        waitFor(() -> shows(cart, "购课单(5)"));

        // With one row ticked, the total equals that class's price alone and the checkout count is
        // 1.
        clickRow(cart, "数学竞赛代数系统班");
        waitFor(() -> shows(cart, "合计:￥799"));
        assertTrue(shows(cart, "去结算(1)"));
        // In buying mode, the confirm button starts order confirmation with a serialized
        // ConfirmOrderInfo under "data".
        cart.findViewById(R.id.btn_confirm).performClick();

        Intent next = nextStarted();
        assertEquals(OrderConfirmAty2.class.getName(), next.getComponent().getClassName());
        ConfirmOrderInfo order = (ConfirmOrderInfo) next.getSerializableExtra("data");
        // Goods id 9105 is the ticked class; the other tests use the same id for it.
        assertEquals("9105", order.getItems().get(0).getGoodsId());
        assertEquals(799, order.getPrice());
    }

    @Test
    public void editModeDeletesTheCheckedGoods() throws Exception {
        Activity cart = openCart();
        // tv_edit switches the cart into edit mode, where ticked rows are marked for deletion and
        // the same btn_confirm deletes them instead of checking out.
        cart.findViewById(R.id.tv_edit).performClick();
        clickRow(cart, "数学竞赛代数系统班");
        // Deletion asks first through a MaterialDialog; pressing its positive button carries it
        // out.
        cart.findViewById(R.id.btn_confirm).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        // The count drops from 5 to 4 once the list reloads.
        waitFor(() -> shows(cart, "购课单(4)"));
        assertEquals("删除成功", toast());
        // Checks the backend itself, not just the screen: user 10001's cart no longer holds goods
        // 9105.
        assertFalse(CartState.of(backend.store()).contains("10001", "9105"));
        // back to buying: rows tick for checkout again
        clickRow(cart, "初二物理同步直播课");
        waitFor(() -> shows(cart, "合计:￥599"));
        clickRow(cart, "初一数学同步直播课");
        // 599 + 499 at the bundle's 85折
        waitFor(() -> shows(cart, "去结算(2)") && shows(cart, "合计:￥933"));
    }

    @Test
    public void goodsEndedMeanwhileAreReloadedWithTheMessage() throws Exception {
        Activity cart = openCart();
        // The class is ended only after the cart has loaded, so the screen still shows it as valid
        // and only the tick finds it ended.
        synchronized (backend.store()) {
            CourseState.of(backend.store()).classByGoodsId("9105").end_at = CartState.now() - 60;
        }
        clickRow(cart, "数学竞赛代数系统班");

        waitFor(() -> "课程已失效，请重新选择".equals(toast()));
        // The refused tick leaves nothing selected, so checkout counts 0.
        waitFor(() -> shows(cart, "去结算(0)"));
    }

    @Test
    public void aFullFaceToFaceClassCannotBeChecked() throws Exception {
        // Filling the face-to-face class, with ordered set equal to quota, happens before the cart
        // opens, unlike in the ended-class test.
        synchronized (backend.store()) {
            CourseState.OfflineClass c = CourseState.of(backend.store()).offlineByGoodsId("9501");
            c.ordered = c.quota;
        }
        Activity cart = openCart();
        // Switches to the face-to-face tab by its label text so that its rows become findable.
        find(cart.getWindow().getDecorView(), "面授课").performClick();
        waitFor(() -> shows(cart, "初一数学暑期面授班"));
        clickRow(cart, "初一数学暑期面授班");

        // The tick is refused with a toast, and nothing is selected.
        assertEquals("课程已报满，不可勾选", toast());
        assertTrue(shows(cart, "去结算(0)"));
    }
}
