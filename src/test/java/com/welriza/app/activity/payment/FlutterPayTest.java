/*
 * Exercises the native route that Flutter order pages push to pay. Each test opens a Flutter page
 * and pushes nativePage_Pay with a channel, order number and price, then checks what follows. A
 * free order goes straight to the success page, and a QR channel opens the parent-pay screen. An
 * ordinary channel that does not complete sends a cancel result back through the engine's
 * onActivityResult events.
 */
package com.welriza.app.activity.payment;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.idlefish.flutterboost.FlutterBoost;
import com.welriza.app.activity.payment.order.OrderSuccessAty2;
import com.welriza.app.activity.payment.other_pay.OtherPayActivity;
import com.welriza.app.network.ApiClient;
import com.welriza.backend.BuyState;
import com.welriza.backend.CartState;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import api.ChargeApi;

import org.junit.Test;

/** The Flutter order pages start the payment through PageRouter's "nativePage_Pay". */
public class FlutterPayTest extends BuyTestBase {

    /**
     * Creates an unpaid order for one goods id for student 10001, holding the store's lock because
     * the mock server may be reading it.
     */
    private BuyState.Order order(String goodsId) {
        synchronized (backend.store()) {
            return buy().newOrder("10001", Collections.singletonList(goodsId), 0, 0, 0, -1, CartState.now());
        }
    }

    private void payFromFlutter(String channel, BuyState.Order order) {
        flutterPage("selectPayMethod");
        Map<String, Object> args = new HashMap<>();
        args.put("channel", channel);
        args.put("order_no", order.order_no);
        args.put("price", order.real_price);
        fromFlutter("nativePage_Pay", args);
    }

    /** What the Flutter side got back as activity results. */
    private static java.util.stream.Stream<DartExecutor.SentEvent> results() {
        // Keeps only the Dart executor's recorded events on the onActivityResult channel; the
        // stream is rebuilt on each call, so counts taken at different times can be compared.
        return FlutterBoost.instance().getEngine().getDartExecutor().getSentEvents().stream()
                .filter(e -> "onActivityResult".equals(e.channel));
    }

    @Test
    public void anOrderWithNothingToPayOpensTheSuccessPage() throws Exception {
        signIn();
        // made as the Flutter order page makes it, which pays a free order at once
        String orderNo = ApiClient.getApiRetrofit().create(ChargeApi.class)
                .createShoppingCartOrder("[{\"goods_id\":\"9121\"}]", 0, 0).toBlocking().first().order_no;
        // The order is read back from the store, so the number and price passed on match what the
        // API created.
        BuyState.Order order = buy().order(orderNo);
        payFromFlutter("alipay", order);

        Intent next = nextStarted();
        assertEquals(OrderSuccessAty2.class.getName(), next.getComponent().getClassName());
        assertEquals(order.order_no, next.getStringExtra("order_no"));
        // from 1 is expected on the success intent for payments started this way.
        assertEquals(1, next.getIntExtra("from", 0));
        assertEquals(2, buy().order(order.order_no).state);
    }

    @Test
    public void aQrChannelOpensTheParentPayScreen() throws Exception {
        signIn();
        BuyState.Order order = order("9105");
        payFromFlutter("wx_pub_qr", order);

        Intent next = nextStarted();
        assertEquals(OtherPayActivity.class.getName(), next.getComponent().getClassName());
        OtherPayActivity.TransferData data = (OtherPayActivity.TransferData) next.getSerializableExtra("transferData");
        assertEquals(order.order_no, data.orderNo);
    }

    @Test
    public void anUnfinishedPaymentIsReportedToFlutter() throws Exception {
        signIn();
        BuyState.Order order = order("9105");
        // Events sent before the payment are counted, so that only the new one, reached by
        // skipping that many, is examined.
        long before = results().count();
        payFromFlutter("alipay", order);

        waitFor(() -> results().count() > before);
        Intent result = (Intent) results().skip(before).findFirst().get().event;
        Map<?, ?> flutterResult = (Map<?, ?>) result.getSerializableExtra("_flutter_result_");
        assertEquals("cancel", flutterResult.get("pay_result"));
        assertEquals(1, buy().order(order.order_no).state);
    }
}
