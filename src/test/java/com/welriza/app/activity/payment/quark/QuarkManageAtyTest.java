/*
 * Drives the wallet screen and its two flows against the backend, starting from a balance of 120.
 * A top-up of 50 is placed but not paid, and a withdrawal of 20 is submitted. The tests read the
 * resulting transaction and the balance straight from MeState.
 */
package com.welriza.app.activity.payment.quark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.welriza.app.R;
import com.welriza.app.activity.user.MeTestBase;
import com.welriza.backend.MeState;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The quark wallet (no in-tree caller): a top-up stays unpaid, a withdrawal goes to review. */
public class QuarkManageAtyTest extends MeTestBase {

    /**
     * Waits until the balance view reads 120, user 10001's seeded balance, so each test starts
     * from a loaded wallet.
     */
    private QuarkManageAty wallet() {
        signIn();
        QuarkManageAty wallet = Robolectric.buildActivity(QuarkManageAty.class).setup().get();
        TextView quark = wallet.findViewById(R.id.tv_quark);
        waitFor(() -> "120".equals(quark.getText().toString()));
        return wallet;
    }

    @Test
    public void anUnpaidDepositWaitsAndOpensTheDetails() {
        QuarkManageAty wallet = wallet();
        click(wallet.findViewById(R.id.tv_recharge));
        // next returns the intent the wallet started, and open builds that screen with it.
        QuarkRechargeAty recharge = open(QuarkRechargeAty.class, next());
        // The recharge screen repeats the current balance.
        assertEquals("120", ((TextView) recharge.findViewById(R.id.tv_quark_amount)).getText().toString());
        ((EditText) recharge.findViewById(R.id.et_edtitext)).setText("50");
        click(recharge.findViewById(R.id.rb_pay_alipay));
        click(recharge.findViewById(R.id.btn_confirm));

        // Once the recharge screen finishes, the next screen started is the transaction detail.
        waitFor(recharge::isFinishing);
        assertEquals(QuarkDetailAty.class.getName(), next().getComponent().getClassName());
        // The newest transaction is the last one in the list.
        MeState.QuarkTransaction t = MeState.of(backend.store()).quarkTransactions
                .get(MeState.of(backend.store()).quarkTransactions.size() - 1);
        assertEquals("deposit", t.operation);
        assertEquals("50", t.price);
        assertEquals("waiting", t.state);
        // The balance stays 120 because the deposit is only waiting for payment.
        assertEquals(120, MeState.of(backend.store()).quarks("10001"));
    }

    @Test
    public void aWithdrawalIsTakenAndSubmittedForReview() {
        QuarkManageAty wallet = wallet();
        click(wallet.findViewById(R.id.tv_withdraw));
        QuarkWithdrawAty withdraw = open(QuarkWithdrawAty.class, next());
        ((EditText) withdraw.findViewById(R.id.et_name)).setText("王明");
        ((EditText) withdraw.findViewById(R.id.et_alipay_account)).setText("wm@example.com");
        ((EditText) withdraw.findViewById(R.id.et_number)).setText("20");
        click(withdraw.findViewById(R.id.btn_confirm));

        waitForToast("已提交审核");
        assertTrue(withdraw.isFinishing());
        // Worked: 120 − 20 = 100, so the withdrawal is deducted as soon as it is submitted, before
        // review.
        assertEquals(100, MeState.of(backend.store()).quarks("10001"));
    }
}
