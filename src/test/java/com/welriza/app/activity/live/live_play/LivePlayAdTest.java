package com.welriza.app.activity.live.live_play;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.welriza.app.R;
import com.welriza.backend.CartState;
import com.welriza.backend.LiveRoomRoutes;
import com.welriza.backend.LiveRoomState;

import java.util.Arrays;

import org.junit.Test;

/** A course that the teacher promotes in the live room goes into the cart from its card. */
public class LivePlayAdTest extends LiveRoomTestBase {

    @Test
    public void thePromotedCourseIsAddedToTheCart() {
        LivePlayActivity a = openLiveClass();
        synchronized (backend.store()) {
            // push 3 of class 10101 promotes 物理竞赛力学系统班, not yet in 小明's cart
            LiveRoomState.of(backend.store()).pushes.get(3).goods_ids = Arrays.asList("9101");
        }
        LiveRoomRoutes.announcePush(backend, 3);
        waitInRoom(() -> withText(a.getWindow().getDecorView(), "物理竞赛力学系统班") != null);
        View row = (View) withText(a.getWindow().getDecorView(), "物理竞赛力学系统班").getParent().getParent();
        row.findViewById(R.id.cartView).performClick();
        waitInRoom(() -> "加入购课单成功".equals(toast()));
        synchronized (backend.store()) {
            assertTrue(CartState.of(backend.store()).contains("10001", "9101"));
        }
        // the card's cart icon is disabled now
        waitInRoom(() -> !((View) withText(a.getWindow().getDecorView(), "物理竞赛力学系统班").getParent().getParent())
                .findViewById(R.id.cartView).isEnabled());
    }
}
