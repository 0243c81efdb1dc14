/*
 * Drives a group order's detail screen through its share button into ClassGroupShareAty and checks
 * what that screen loads from the backend. The first test uses the order stored under the "group"
 * reference. The second builds its own group and order in the store before any screen opens. Each
 * test waits for the detail screen's share text before tapping it. It then takes the started
 * activity with openNext and waits again for the group status text, because both screens fill in
 * only after their replies arrive.
 */
package com.welriza.app.activity.live.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.welriza.app.R;
import com.welriza.app.activity.payment.order.OrderTestBase;
import com.welriza.app.activity.payment.order.order_list.OrderDetailAty2;
import com.welriza.app.widget.dialog.GroupShareDialog;
import com.welriza.backend.BuyState;
import com.welriza.backend.CartState;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Group-buy status and sharing, from a group order's detail. */
public class ClassGroupShareTest extends OrderTestBase {

    @Test
    public void theGroupShowsItsStateAndMembersAndCanBeShared() throws Exception {
        signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailAty2.class);
        intent.putExtra("order_no", buy().refs.get("group").order_no);
        OrderDetailAty2 detail = open(OrderDetailAty2.class, intent);
        waitFor(() -> shows(detail, "分享完成拼团"));

        tap(find(detail.getWindow().getDecorView(), "分享完成拼团"));
        ClassGroupShareAty share = (ClassGroupShareAty) openNext();
        assertEquals("501", share.getIntent().getStringExtra("group_id"));
        waitFor(() -> shows(share, "正在拼团"));
        assertTrue(shows(share, "已参加 1 人，还差 2 人拼团成功"));
        // Either remaining-time text is accepted: the zero-day prefix, or the exact one-day text
        // with zero hours and minutes.
        assertTrue(shows(share, "剩余 0天 : ") || shows(share, "剩余 1天 : 00 : 00"));

        tap(share.findViewById(R.id.tv_right_));
        assertTrue(share.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof GroupShareDialog));
    }

    @Test
    public void aFaceToFaceGroupLoadsFromTheMarketingApi() throws Exception {
        signIn();
        BuyState.Group group;
        BuyState.Order order;
        // The group and the order that joins it are created while holding the store's monitor. Any
        // code that also locks the store therefore never sees the group without its order.
        synchronized (backend.store()) {
            group = buy().openGroup("9501");
            order = buy().newOrder("10001", Collections.singletonList("9501"), 0, 0, 0, group.group_id, CartState.now());
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailAty2.class);
        intent.putExtra("order_no", order.order_no);
        OrderDetailAty2 detail = open(OrderDetailAty2.class, intent);
        waitFor(() -> shows(detail, "分享完成拼团"));

        tap(find(detail.getWindow().getDecorView(), "分享完成拼团"));
        ClassGroupShareAty share = (ClassGroupShareAty) openNext();
        // The order for class 10001 must reach the share screen with productType 5; 0 is the value
        // used when the extra is absent.
        assertEquals(5, share.getIntent().getIntExtra("productType", 0));
        waitFor(() -> shows(share, "正在拼团"));
        assertTrue(shows(share, "初一数学暑期面授班（北京）"));
        assertTrue(shows(share, "团长"));
    }
}
