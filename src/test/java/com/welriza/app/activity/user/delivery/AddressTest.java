/*
 * Exercises the delivery-address list and form against BuyState for user 10001. It covers adding
 * an address through the three-step region picker, making a row the default, deleting with a
 * confirm dialog, the cap on the number of addresses, and rejecting a bad mobile while the
 * unsaved-edit prompt stays. The seeded first address is the one these tests expect at index 0.
 * Every read and write of the store is synchronized on the store object.
 */
package com.welriza.app.activity.user.delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.welriza.app.R;
import com.welriza.app.activity.payment.order.OrderTestBase;
import com.welriza.backend.BuyState;

import java.util.List;

import org.junit.Test;

/** The delivery address list and the address form. */
public class AddressTest extends OrderTestBase {

    /**
     * Waits for at least one row, the seeded address.
     */
    private DeliveryListAty openList() {
        signIn();
        DeliveryListAty list = open(DeliveryListAty.class);
        waitFor(() -> ((RecyclerView) list.findViewById(R.id.recyclerView)).getAdapter().getItemCount() > 0);
        return list;
    }

    /** Taps the row showing name in the picker's visible page (a DialogPlus in the form's window), after its list loaded. */
    private void pick(Activity form, String name) {
        // Each picker page loads its list asynchronously, so the row is awaited before it is
        // tapped.
        waitFor(() -> row(form.getWindow().getDecorView(), name) != null);
        row(form.getWindow().getDecorView(), name).performClick();
    }

    /**
     * Depth-first search skipping invisible subtrees, so only the picker's visible page can match.
     * Inside a RecyclerView it checks only the attached children's text1, without searching
     * deeper; it returns null when none match.
     */
    private static View row(View root, String name) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) root;
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView text = list.getChildAt(i).findViewById(R.id.text1);
                if (text != null && name.equals(text.getText().toString())) {
                    return list.getChildAt(i);
                }
            }
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = row(((ViewGroup) root).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The list is read while holding the store's lock.
     */
    private List<BuyState.Address> saved() {
        synchronized (backend.store()) {
            return buy().addresses("10001");
        }
    }

    @Test
    public void anAddressSavedIsListed() throws Exception {
        DeliveryListAty list = openList();
        assertTrue(shows(list, "学院路1号"));

        tap(list.findViewById(R.id.tv_right));
        // openNext builds the screen the tap started.
        Activity form = openNext();
        assertEquals(CreateDeliveryAddressAty.class.getName(), form.getComponentName().getClassName());
        ((EditText) form.findViewById(R.id.et_name)).setText("小红");
        ((EditText) form.findViewById(R.id.et_mobile)).setText("13900000002");
        ((EditText) form.findViewById(R.id.et_detail)).setText("漕溪北路2号");
        // the region, picked last, completes the form
        tap(form.findViewById(R.id.tv_city));
        // Province, city and district are picked in order; each pick loads the next page.
        pick(form, "上海");
        pick(form, "上海市");
        pick(form, "徐汇区");
        assertTrue(form.findViewById(R.id.btn_confirm).isEnabled());
        tap(form.findViewById(R.id.btn_confirm));

        waitFor(form::isFinishing);
        // Index 1: the new address comes after the seeded one at 0.
        assertEquals("漕溪北路2号", saved().get(1).address);
        // Saving finishes the form and starts a new list screen.
        DeliveryListAty again = (DeliveryListAty) openNext();
        // The full address joins province, city, district and detail with no separators.
        waitFor(() -> shows(again, "上海上海市徐汇区漕溪北路2号"));
        assertTrue(shows(again, "小红"));
    }

    @Test
    public void aRowChosenBecomesTheDefault() {
        BuyState.Address second;
        // Added before the list opens, so both rows load.
        synchronized (backend.store()) {
            second = buy().addAddress("10001");
            second.name = "小红";
            second.mobile = "13900000002";
            second.province = "上海";
            second.city = "上海市";
            second.district = "徐汇区";
            second.address = "漕溪北路2号";
        }
        DeliveryListAty list = openList();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        waitFor(() -> rows.getChildCount() == 2);
        tap(rows.getChildAt(1));

        // second is the object held in the store, so polling its field sees the backend's update.
        waitFor(() -> second.is_default == 1);
        // The earlier default is cleared.
        assertEquals(0, saved().get(0).is_default);
    }

    @Test
    public void aRowDeletedLeavesTheList() {
        DeliveryListAty list = openList();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        tap(rows.getChildAt(0).findViewById(R.id.tv_delete));
        // Deleting asks for confirmation first.
        assertTrue(dialogShows("删除后无法恢复"));
        tap(((MaterialDialog) dialog()).getActionButton(DialogAction.POSITIVE));

        waitFor(() -> saved().isEmpty());
        waitFor(() -> rows.getAdapter().getItemCount() == 0);
    }

    @Test
    public void noEighthAddressCanBeAdded() {
        synchronized (backend.store()) {
            // Adds MAX_ADDRESSES − 1 addresses to the seeded one, reaching the cap of 7 rows.
            for (int i = 1; i < BuyState.MAX_ADDRESSES; i++) {
                buy().addAddress("10001").name = "地址" + i;
            }
        }
        DeliveryListAty list = openList();
        waitFor(() -> ((RecyclerView) list.findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 7);
        tap(list.findViewById(R.id.tv_right));

        // Read right after the tap without waiting, so the refusal is shown during the click
        // itself.
        assertEquals("收货地址数量已达到上限，无法添加", toast());
    }

    @Test
    public void aWrongMobileIsRefusedAndTheFormStays() throws Exception {
        DeliveryListAty list = openList();
        tap(list.findViewById(R.id.tv_modify));
        Activity form = openNext();
        EditText mobile = form.findViewById(R.id.et_mobile);
        // The form opens filled with the saved address.
        assertEquals("13800000001", mobile.getText().toString());
        mobile.setText("12345");
        tap(form.findViewById(R.id.btn_confirm));

        waitFor(() -> "请填写正确的手机号".equals(toast()));
        assertFalse(form.isFinishing());
        // The refused edit leaves the stored mobile unchanged.
        assertEquals("13800000001", saved().get(0).mobile);

        // the edit not saved is asked about on every back
        form.onBackPressed();
        assertTrue(dialogShows("信息有改动"));
        // Dismissing without choosing keeps the form open.
        dialog().dismiss();
        form.onBackPressed();
        assertTrue(dialogShows("信息有改动"));
        assertFalse(form.isFinishing());
    }
}
