package com.welriza.app.activity.user.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.welriza.app.R;
import com.welriza.app.activity.payment.order.OrderTestBase;
import com.welriza.app.activity.payment.order.order_list.OrderDetailAty2;
import com.welriza.app.bean.order.Order3;
import com.welriza.backend.BuyState;
import com.welriza.backend.CartState;

import java.io.File;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 42: the electronic class permit of a paid order, opened with start6 as the order detail's class row does. */
public class ClassPermitActivityTest extends OrderTestBase {

    @Test
    public void thePermitShowsTheStudentTheClassAndAQrCode() throws Exception {
        signIn();
        BuyState.Order paid;
        synchronized (backend.store()) {
            paid = buy().newOrder("10001", Collections.singletonList("9501"), 0, 0, 0, 0, CartState.now());
            buy().pay(paid.order_no, "alipay");
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailAty2.class);
        intent.putExtra("order_no", paid.order_no);
        OrderDetailAty2 detail = open(OrderDetailAty2.class, intent);
        java.lang.reflect.Field loaded = OrderDetailAty2.class.getDeclaredField("order");
        loaded.setAccessible(true);
        waitFor(() -> { try { return loaded.get(detail) != null; } catch (IllegalAccessException e) { throw new AssertionError(e); } });

        ClassPermitActivity.start6(detail, (Order3) loaded.get(detail));
        ClassPermitActivity permit = (ClassPermitActivity) openNext();
        assertEquals("王明", ((TextView) permit.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("13800000001", ((TextView) permit.findViewById(R.id.tv_phone)).getText().toString());
        assertEquals("北京市海淀区学院路1号", ((TextView) permit.findViewById(R.id.tv_place)).getText().toString());
        assertEquals("王明 13800000001 " + paid.order_no, permit.permitText);
        permit.qrThread.join(10000);
        assertTrue(new File(permit.getExternalCacheDir(), "qrcode.jpg").length() > 0);
    }
}
