/*
 * Tests the gift panel of the live room: sending a gift and starting a top-up. click lets a test
 * tap a label by passing the tap to the nearest ancestor that has a click listener. The first test
 * reads the balance shown before sending and expects it to drop by the gift's price, with the
 * backend counting the gift. The second test picks a top-up amount and a payment method. Because
 * the payment never completes, it expects a failure dialog while the order stays stored in the
 * backend.
 */
package com.welriza.app.activity.live.live_play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.welriza.app.R;
import com.welriza.backend.LiveRoomState;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Gifts in the live room, paid with protons. */
public class LiveGiftTest extends LiveRoomTestBase {

    private static void click(View v) {
        // A listener must exist on the view or one of its ancestors, since the loop has no other
        // way to end.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    @Test
    public void aGiftIsPaidWithProtonsAndCountedInTheRoom() {
        LivePlayActivity a = openLiveClass();
        a.findViewById(R.id.iv_gift).performClick();
        TextView balance = a.findViewById(R.id.layout_gift).findViewById(R.id.tv_zhizi);
        // The balance must be non-empty before it is parsed below, and the gift label must be
        // present before it is clicked.
        waitInRoom(() -> withText(a.getWindow().getDecorView(), "鲜花") != null && balance.getText().length() > 0);
        assertEquals(1, ((ViewPager) a.findViewById(R.id.gift_viewpager).findViewById(R.id.viewpager)).getAdapter().getCount());
        int before = Integer.parseInt(balance.getText().toString());
        click(withText(a.getWindow().getDecorView(), "鲜花"));
        a.findViewById(R.id.layout_gift).findViewById(R.id.tv_gift_send).performClick();
        // The expected balance is 10 protons lower: a balance of 100 must show 90 after one
        // flower.
        waitInRoom(() -> String.valueOf(before - 10).equals(balance.getText().toString()));
        synchronized (backend.store()) {
            assertEquals(1, (int) LiveRoomState.of(backend.store()).room(10101).giftCounts.get("鲜花"));
        }
    }

    @Test
    public void aTopUpThatIsNotPaidEndsInTheIncompleteNotice() {
        LivePlayActivity a = openLiveClass();
        a.findViewById(R.id.iv_gift).performClick();
        waitInRoom(() -> withText(a.getWindow().getDecorView(), "鲜花") != null);
        a.findViewById(R.id.layout_gift).findViewById(R.id.tv_recharge).performClick();
        waitInRoom(() -> a.getSupportFragmentManager().findFragmentByTag("recharge_proton_dialog") != null);
        // The sheet's view is fetched only after the fragment exists, and its price options appear
        // later still.
        View sheet = ((RechargeProtonDialog) a.getSupportFragmentManager().findFragmentByTag("recharge_proton_dialog")).getView();
        waitInRoom(() -> withText(sheet, "¥ 5") != null);
        click(withText(sheet, "¥ 5"));
        sheet.findViewById(R.id.ll_wechat).performClick();
        waitInRoom(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("支付失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("未完成支付"));
        synchronized (backend.store()) {
            // The ¥ 5 choice becomes an order of 500 protons, stored even though the payment was
            // not completed.
            assertEquals(500, LiveRoomState.of(backend.store()).protonOrders.get(0).number);
        }
    }
}
