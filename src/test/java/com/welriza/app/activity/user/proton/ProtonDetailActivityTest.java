/*
 * Follows a proton top-up from the Me tab through the wallet to the recharge dialog, and checks
 * that a failed payment changes nothing except the order list. The balance is read from the
 * backend store first. It is then compared with the tab label, with the wallet count, and with the
 * store again at the end. The recharge dialog is a fragment found by its tag, and the choice of
 * package and of payment channel are made on its dialog's views.
 */
package com.welriza.app.activity.user.proton;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welriza.app.R;
import com.welriza.app.activity.MainActivity;
import com.welriza.app.activity.live.live_play.RechargeProtonDialog;
import com.welriza.app.activity.user.MeTestBase;
import com.welriza.backend.LiveRoomState;
import com.welriza.backend.MeState;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The proton wallet from the Me tab; buying protons ends unpaid (billing stand-in). */
public class ProtonDetailActivityTest extends MeTestBase {

    @Test
    public void anUnpaidTopUpLeavesAnOrderAndTheBalance() {
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.tab_user));
        int protons = MeState.of(backend.store()).protons("10001");
        TextView tabCount = main.findViewById(R.id.tv_proton);
        // The tab label ends with a space and the number, so a suffix match is used rather than
        // equality.
        waitFor(() -> tabCount.getText().toString().endsWith(" " + protons));
        click(tabCount);
        ProtonDetailActivity screen = open(ProtonDetailActivity.class, next());
        TextView count = screen.findViewById(R.id.tv_proton);
        waitFor(() -> String.valueOf(protons).equals(count.getText().toString()));

        click(screen.findViewById(R.id.btn_recharge));
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("recharge_proton_dialog") != null);
        Dialog dialog = ((RechargeProtonDialog) screen.getSupportFragmentManager()
                .findFragmentByTag("recharge_proton_dialog")).getDialog();
        // Row 2 of the package list is the choice that yields an order for 300 protons.
        click(row((RecyclerView) dialog.findViewById(R.id.recyclerView), 2));
        click(dialog.findViewById(R.id.ll_alipay));
        waitForToast("支付失败");

        // The order is recorded even though the payment fails; get(0) relies on it being the only
        // proton order in the store.
        LiveRoomState.ProtonOrder order = LiveRoomState.of(backend.store()).protonOrders.get(0);
        assertEquals(300, order.number);
        assertEquals("alipay", order.channel);
        assertEquals(protons, MeState.of(backend.store()).protons("10001"));
        assertEquals(String.valueOf(protons), count.getText().toString());
    }
}
