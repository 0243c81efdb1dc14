/*
 * Checks the electronic class permit that is reached from a paid order's detail screen. The order
 * is created and paid directly in the backend store. The test then opens OrderDetailAty2 with the
 * order number, taps the permit entry and opens the activity it started. It reads the name, phone,
 * seat and place fields and the permit text, then waits on the permit's QR thread before checking
 * the saved image file.
 */
package com.welriza.app.activity.user.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.welriza.app.R;
import com.welriza.app.activity.payment.order.OrderTestBase;
import com.welriza.app.activity.payment.order.order_list.OrderDetailAty2;
import com.welriza.backend.BuyState;
import com.welriza.backend.CartState;

import java.io.File;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The electronic class permit of a paid order, opened from the order detail's 电子听课证. */
public class ClassPermitActivityTest extends OrderTestBase {

    @Test
    public void thePermitShowsTheStudentTheClassAndAQrCode() throws Exception {
        signIn();
        BuyState.Order paid;
        // Holding the store's lock makes creating and paying one step, so nothing reading the
        // store in between can see the order unpaid.
        synchronized (backend.store()) {
            // 9112 is sold as a class of product type 1, with a seat and a place
            paid = buy().newOrder("10001", Collections.singletonList("9112"), 0, 0, 0, 0, CartState.now());
            buy().pay(paid.order_no, "alipay");
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailAty2.class);
        intent.putExtra("order_no", paid.order_no);
        OrderDetailAty2 detail = open(OrderDetailAty2.class, intent);
        waitFor(() -> shows(detail, "电子听课证"));
        tap(find(detail.getWindow().getDecorView(), "电子听课证"));

        ClassPermitActivity permit = (ClassPermitActivity) openNext();
        assertEquals("王明", ((TextView) permit.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("13800000001", ((TextView) permit.findViewById(R.id.tv_phone)).getText().toString());
        assertEquals("第3排第5列", ((TextView) permit.findViewById(R.id.tv_seat)).getText().toString());
        assertEquals("北京市海淀区学院路1号 301教室", ((TextView) permit.findViewById(R.id.tv_place)).getText().toString());
        // The permit text is the name, the phone and the order number, joined by single spaces.
        assertEquals("王明 13800000001 " + paid.order_no, permit.permitText);
        // join waits at most ten seconds for the QR image to be written; if the thread is still
        // running after that, the file check below can fail.
        permit.qrThread.join(10000);
        assertTrue(new File(permit.getExternalCacheDir(), "qrcode.jpg").length() > 0);
    }
}
