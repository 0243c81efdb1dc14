/*
 * Tests the payment success page. openSuccess registers a local broadcast receiver for one action,
 * starts the page from a Flutter page with a fixed order number and a from code, and opens it.
 * With from 1 the back button leads to the main screen, and with from 2 to the order list; each
 * path is checked with the broadcast it sent. A third test saves the page's QR image through the
 * content resolver.
 */
package com.welriza.app.activity.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.MainActivity;
import com.welriza.app.activity.payment.order.OrderSuccessAty2;
import com.welriza.app.activity.payment.order.order_list.OrderListAty2;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** The payment success page and where its back button leads. */
public class OrderSuccessTest extends BuyTestBase {

    /**
     * Filled by the receiver registered in openSuccess; each test instance starts with it empty.
     */
    private final List<Intent> received = new ArrayList<>();

    private Activity openSuccess(int from, String action) throws Exception {
        signIn();
        // Registered before the page opens, so a broadcast sent while the page starts or closes is
        // not missed.
        LocalBroadcastManager.getInstance(App.getInstance()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(action));
        OrderSuccessAty2.start(flutterPage("selectPayMethod"), "1797600000000001", from);
        return openNext();
    }

    @Test
    public void backAfterACoursePaymentGoesHome() throws Exception {
        Activity success = openSuccess(1, "com.welriza.app.live.paysuccess");
        success.findViewById(R.id.iv_back).performClick();
        idle(100);

        assertTrue(success.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Exactly one paysuccess broadcast is sent on this path.
        assertEquals(1, received.size());
    }

    @Test
    public void backAfterPayingFromTheOrderListReturnsToIt() throws Exception {
        Activity success = openSuccess(2, "com.welriza.app.orderlist.paysuccess");
        success.findViewById(R.id.iv_back).performClick();
        idle(100);

        assertEquals(OrderListAty2.class.getName(), nextStarted().getComponent().getClassName());
        // The order-list broadcast carries the order number the page was started with.
        assertEquals("1797600000000001", received.get(0).getStringExtra("order_no"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real decoding: a shape is no picture
    public void theQrIsSavedToTheGallery() throws Exception {
        Activity success = openSuccess(1, "com.welriza.app.live.paysuccess");
        // the gallery's file for the first new image
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        // A gallery insert whose new row is id 1 writes into this buffer, so the saved bytes can
        // be inspected.
        shadowOf(success.getContentResolver()).registerOutputStream(
                Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), gallery);
        success.findViewById(R.id.iv_more).performClick();
        // Once the menu has opened, the first fragment is taken as its dialog and its text1 item
        // is clicked to save.
        idle(100);
        ((DialogFragment) ((FragmentActivity) success).getSupportFragmentManager().getFragments().get(0))
                .getView().findViewById(R.id.text1).performClick();

        assertEquals("保存图片成功", toast());
        // The bytes must decode to a real bitmap, not merely be non-empty.
        assertNotNull(BitmapFactory.decodeByteArray(gallery.toByteArray(), 0, gallery.size()));
    }
}
