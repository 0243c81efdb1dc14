/*
 * Tests the face-to-face sign-up form that the cart opens when its face-to-face tab checks out.
 * openForm walks from a Flutter page through the cart to the dialog. The tests fill the form, pick
 * a grade from a list dialog and an address from a three-level picker. They check that a complete,
 * agreed form reaches the confirm screen and is kept in the store, and that a kept form is filled
 * back in. They also check that a refused form starts nothing, and that an incomplete one is
 * neither sent nor kept.
 */
package com.welriza.app.activity.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonObject;
import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.payment.order.ShoppingCartAty;
import com.welriza.app.activity.payment.order.order_confirm.OrderConfirmAty2;
import com.welriza.app.bean.offline.OfflineOrderResponse;
import com.welriza.app.util.PreferenceUtil;
import com.welriza.app.widget.dialog.OfflineCourseFormDialog;
import com.welriza.backend.CartState;
import com.welriza.backend.CourseState;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The face-to-face sign-up form, asked for when the cart's face-to-face tab checks out. */
@Config(qualifiers = "h1200dp")
public class OfflineCourseFormTest extends BuyTestBase {

    /** Cart, 面授课 tab, the Beijing class checked (or the rows of the titles tapped in turn), 去结算: the form opens. */
    private OfflineCourseFormDialog openForm(String... taps) throws Exception {
        signIn();
        flutterPage("courseDetail");
        fromFlutter("sample://nativePage/cart", new HashMap<>());
        ShoppingCartAty cart = (ShoppingCartAty) openNext();
        waitFor(() -> shows(cart, "面授课"));
        find(cart.getWindow().getDecorView(), "面授课").performClick();
        waitFor(() -> shows(cart, "初一数学暑期面授班"));
        idle(100);
        // With no titles given, the Beijing class is tapped once; otherwise each title is tapped
        // in order, so the same title twice checks and then unchecks it.
        for (String title : taps.length == 0 ? new String[]{"初一数学暑期面授班"} : taps) {
            View row = find(cart.getWindow().getDecorView(), title);
            // The matched text sits inside the row, so the loop climbs to the RecyclerView's
            // direct child before clicking.
            while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
                row = (View) row.getParent();
            }
            row.performClick();
            idle(100);
        }
        // Waits until the checkout button counts exactly one checked item.
        waitFor(() -> shows(cart, "去结算(1)"));
        cart.findViewById(R.id.btn_confirm).performClick();
        idle(500);
        // The form is taken from the cart's formDialog field, which must be set once checkout has
        // been clicked.
        assertNotNull(cart.formDialog);
        return cart.formDialog;
    }

    @Test
    public void theFilledFormIsKeptAndTheOrderIsConfirmed() throws Exception {
        synchronized (backend.store()) {
            // Goods 9502 has its ordered count zeroed and is added to the cart as a face-to-face
            // item, so its row can be tapped.
            CourseState.of(backend.store()).offlineByGoodsId("9502").ordered = 0;
            CartState.of(backend.store()).add("10001", "9502", CourseState.GOODS_OFFLINE);
        }
        // Shanghai checked and unchecked (kept as false, iterated before 9501), then Beijing checked
        OfflineCourseFormDialog form = openForm("初二物理面授提高班", "初二物理面授提高班", "初一数学暑期面授班");
        // The mobile field starts filled with the signed-in number.
        assertEquals("13800000001", form.etMobile.getText().toString());
        form.etName.setText("王明");
        form.etSchool.setText("第一中学");
        form.etParentMobile.setText("13900000009");
        form.tvGrade.performClick();
        idle(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 3, 3);
        // List position 3 in the grade dialog is kept as grade 4, as the check on the kept form
        // below shows.
        form.tvAddress.performClick();
        idle(100);
        DialogFragment picker = (DialogFragment) form.getParentFragmentManager().findFragmentByTag("AddressPickerDialog2");
        // Each picker level loads before its names appear, so every level is waited for, then the
        // text's parent, the clickable item, is clicked.
        for (String area : new String[]{"北京", "北京市", "海淀区"}) {
            waitFor(() -> find(picker.getView().findViewById(R.id.container), area) != null);
            ((View) find(picker.getView().findViewById(R.id.container), area).getParent()).performClick();
        }
        assertEquals("北京北京市海淀区", form.tvAddress.getText().toString());
        // submit waits for the agreement
        assertFalse(form.btnSubmit.isEnabled());
        form.cbAgree.setChecked(true);
        form.btnSubmit.performClick();

        Intent next = nextStarted();
        assertEquals(OrderConfirmAty2.class.getName(), next.getComponent().getClassName());
        OfflineOrderResponse.DataBean sent = (OfflineOrderResponse.DataBean) next.getSerializableExtra("offlineformdata");
        // Goods 9501, the Beijing class, is sent even though 9502 was checked and unchecked first.
        assertEquals("9501", sent.goods_id);
        assertEquals("王明", sent.student_name);
        assertEquals("北京市", sent.city);
        // One form is expected for 10001, so the first kept value is the one just submitted.
        JsonObject kept = buy().forms.get("10001").values().iterator().next();
        assertEquals("第一中学", kept.get("school").getAsString());
        assertEquals(4, kept.get("grade").getAsInt());
    }

    @Test
    public void aFormKeptBeforeIsFilledIn() throws Exception {
        JsonObject kept = new JsonObject();
        kept.addProperty("student_name", "王明");
        kept.addProperty("school", "第一中学");
        kept.addProperty("parent_phone", "13900000009");
        kept.addProperty("grade", 5);
        synchronized (backend.store()) {
            // The kept form goes under key 0 for student 10001, creating that student's map if it
            // is absent.
            buy().forms.computeIfAbsent("10001", k -> new HashMap<>()).put(0, kept);
        }
        OfflineCourseFormDialog form = openForm();
        waitFor(() -> "王明".equals(form.etName.getText().toString()));
        // The kept grade 5 must appear as its label, not as the number.
        assertEquals("初二", form.tvGrade.getText().toString());

        // a form the server refuses (the session ended) confirms no order
        synchronized (backend.store()) {
            // Closing the session under the stored token makes the next request fail as not logged
            // in.
            backend.store().closeSession(PreferenceUtil.getStringWithDefault(App.getInstance(), "tokenValue", ""));
        }
        form.cbAgree.setChecked(true);
        form.btnSubmit.performClick();
        waitFor(() -> "NotLogin".equals(toast()));
        // No screen is started after the refusal.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void anIncompleteFormIsNotSent() throws Exception {
        OfflineCourseFormDialog form = openForm();
        form.etName.setText("王明");
        form.cbAgree.setChecked(true);
        form.btnSubmit.performClick();
        idle(300);

        assertEquals("表单未填写完整", toast());
        // Nothing is kept for 10001 when the form is rejected before sending.
        assertNull(buy().forms.get("10001"));
    }
}
