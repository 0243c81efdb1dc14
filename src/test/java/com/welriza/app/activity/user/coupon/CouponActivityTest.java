/*
 * Opens CouponActivity from the Me tab as user 10001 and covers three redemption paths: a typed
 * code, a code taken from a scanned link, and a code already used by someone else. The tests watch
 * the container holding the class list, the toasts, and the backend's BuyState and CourseState. A
 * successful redeem marks the code used and enrols the user in the chosen class.
 */
package com.welriza.app.activity.user.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welriza.app.R;
import com.welriza.app.activity.MainActivity;
import com.welriza.app.activity.qr.QRScanActivity;
import com.welriza.app.activity.user.MeTestBase;
import com.welriza.backend.BuyState;
import com.welriza.backend.CourseState;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Redeem a code, from the Me tab's "coupon" entry. */
public class CouponActivityTest extends MeTestBase {

    /**
     * Each test signs in and builds its own MainActivity.
     */
    private CouponActivity openFromMeTab() {
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.tab_user));
        click(main.findViewById(R.id.coupon));
        return open(CouponActivity.class, next());
    }

    /**
     * The query result arrives asynchronously after the click, so callers wait for the container
     * or a toast.
     */
    private void query(CouponActivity a, String code) {
        ((EditText) a.findViewById(R.id.et_edtitext)).setText(code);
        click(a.findViewById(R.id.btn_search));
    }

    @Test
    public void aTypedCodeListsItsClassesAndRedeemsTheChosenOne() {
        CouponActivity a = openFromMeTab();
        // Typed in lower case; the store records it under WELCOME1, as checked below, so the
        // lookup matches either case.
        query(a, "welcome1");
        RecyclerView list = a.findViewById(R.id.recyclerView);
        waitFor(() -> a.findViewById(R.id.container).getVisibility() == View.VISIBLE);
        // Row 0 is a header stating how many classes may be chosen.
        assertEquals("请任选以下1节课程进行兑换，只能选择1节哦",
                ((TextView) row(list, 0).findViewById(R.id.tv_title)).getText().toString());
        // Row 2 is a class row; checking its box enables confirm.
        View row = row(list, 2);
        assertEquals("初一数学专题：几何入门", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        ((CheckBox) row.findViewById(R.id.checkBox)).setChecked(true);
        assertTrue(a.findViewById(R.id.btn_confirm).isEnabled());

        click(a.findViewById(R.id.btn_confirm));
        waitForToast("兑换成功");
        assertEquals("10001", BuyState.of(backend.store()).codes.get("WELCOME1").used_by);
        // Enrolment in the first lesson of live class 112 shows the chosen class was granted.
        int firstLesson = CourseState.of(backend.store()).liveClasses.get(112).subclasses.get(0).subclass_id;
        assertTrue(CourseState.of(backend.store()).enrolled.get("10001").contains(firstLesson));
        // After a redeem the container becomes INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.container).getVisibility());
    }

    @Test
    public void aScannedCodeIsReadFromItsLink() {
        CouponActivity a = openFromMeTab();
        // With the camera permission granted, the scan entry opens QRScanActivity directly.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(a.findViewById(R.id.tv_scan));
        Intent scan = next();
        assertEquals(QRScanActivity.class.getName(), scan.getComponent().getClassName());
        // The scanner's result goes in the "result" extra; the screen takes the code from the
        // link's code parameter and queries it.
        shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "https://m.example/redeem?code=PHY2CHAP"));
        waitFor(() -> a.findViewById(R.id.container).getVisibility() == View.VISIBLE);
        assertEquals("请任选以下2节课程进行兑换，只能选择2节哦",
                ((TextView) row(a.findViewById(R.id.recyclerView), 0).findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void aCodeUsedByAnotherUserIsRefused() {
        CouponActivity a = openFromMeTab();
        query(a, "USEDCODE");
        waitForToast("您的兑换码已经使用");
        // Any state other than VISIBLE passes.
        assertTrue(a.findViewById(R.id.container).getVisibility() != View.VISIBLE);
    }
}
