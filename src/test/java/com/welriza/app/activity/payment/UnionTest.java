/*
 * Exercises the union offer screen, reached from a Flutter course page through the native "union"
 * route. The route's arguments are one goods id, scene 1 and a subject title. The tests check
 * three things: the partner class comes preselected, checkout hands a discounted order to order
 * confirmation, and a tick is refused when an existing order already holds a class.
 */
package com.welriza.app.activity.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.welriza.app.R;
import com.welriza.app.activity.payment.order.UnionActivity;
import com.welriza.app.activity.payment.order.order_confirm.ConfirmOrderInfo;
import com.welriza.app.activity.payment.order.order_confirm.OrderConfirmAty2;
import com.welriza.backend.CartState;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** The union (联报) offer, opened by the course detail's native:"union" (scene 1). */
@Config(qualifiers = "h1200dp")
public class UnionTest extends BuyTestBase {

    /**
     * The arguments mirror what the course page sends, with a one-element goods id list for the
     * class being viewed.
     */
    private Activity openUnion() throws Exception {
        signIn();
        flutterPage("courseDetail");
        Map<String, Object> args = new HashMap<>();
        args.put("goodsIds", Collections.singletonList("9113"));
        args.put("scene", 1);
        args.put("subject", "初二物理同步直播课");
        fromFlutter("sample://nativePage/union", args);
        Activity union = openNext();
        // Fails early if the route opened any other screen.
        assertTrue(union instanceof UnionActivity);
        waitFor(() -> shows(union, "初一数学同步直播课"));
        return union;
    }

    /**
     * Climbs to the RecyclerView's direct child so the click hits the whole row.
     */
    private void clickRow(Activity a, String title) {
        idle(100);
        View v = find(a.getWindow().getDecorView(), title);
        while (!(v.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            v = (View) v.getParent();
        }
        v.performClick();
        idle(100);
    }

    @Test
    public void bothClassesTogetherAreSettledAtTheUnionPrice() throws Exception {
        Activity union = openUnion();
        assertTrue(shows(union, "同时报名以上课程享受联报8.5折优惠"));
        // the other class of the union comes ticked
        TextView button = union.findViewById(R.id.btn_confirm);
        // The button reads "去结算" only once the partner class is ticked. 933 is the same total the
        // cart test reaches for these two classes at 85折.
        waitFor(() -> "去结算".contentEquals(button.getText()) && shows(union, "933"));
        button.performClick();

        Intent next = nextStarted();
        assertEquals(OrderConfirmAty2.class.getName(), next.getComponent().getClassName());
        ConfirmOrderInfo order = (ConfirmOrderInfo) next.getSerializableExtra("data");
        // Both classes of the union go into a single order.
        assertEquals(2, order.getItems().size());
        assertEquals(933, order.getPrice());
    }

    @Test
    public void aClassWithAnUnpaidOrderCannotBeTicked() throws Exception {
        synchronized (backend.store()) {
            // An order for goods 9111 by user 10001 exists before the screen loads, so the tick
            // check finds it.
            buy().newOrder("10001", Arrays.asList("9111"), 0, 0, 0, -1, CartState.now());
        }
        Activity union = openUnion();
        clickRow(union, "初一数学同步直播课");

        assertEquals("存在支付订单，不可勾选", toast());
        // Nothing was ticked, so the button keeps its add-to-cart label instead of switching to
        // checkout.
        assertEquals("加入购课单", ((TextView) union.findViewById(R.id.btn_confirm)).getText().toString());
    }
}
