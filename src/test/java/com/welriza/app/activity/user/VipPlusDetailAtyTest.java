/*
 * Seeds one year card for user 10001 in the backend, signs in and checks the Me tab entries. The
 * year-card and gift-certificate entries must open FlutterBoostActivity with the paths "yearCard"
 * and "myDiscount". VipPlusDetailAty, started with the vip_plus list from the user-info API, must
 * show a validity line on its first row.
 */
package com.welriza.app.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welriza.app.R;
import com.welriza.app.activity.MainActivity;
import com.welriza.app.activity.flutter.FlutterBoostActivity;
import com.welriza.app.network.ApiClient;
import com.welriza.backend.MeState;

import org.junit.Test;
import org.robolectric.Robolectric;

import api.UserApi;

/** The Me tab's gift certificates (礼券) and year card (年卡会员) entries, and the VIP-plus card list. */
public class VipPlusDetailAtyTest extends MeTestBase {

    @Test
    public void aYearCardMemberReachesTheCardPagesAndSeesTheValidity() {
        // The backend keeps times in seconds since the epoch.
        long now = System.currentTimeMillis() / 1000;
        JsonObject card = new JsonObject();
        card.addProperty("subject", "PHY");
        // Began one day (86400 s) ago and ends 300 days ahead, so the card is currently valid.
        card.addProperty("begin_at", now - 86400);
        card.addProperty("end_at", now + 300 * 86400L);
        JsonArray cards = new JsonArray();
        cards.add(card);
        // The card is seeded before signIn so the user info fetched at sign-in already carries it.
        MeState.of(backend.store()).vipPlus.put("10001", cards);
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.tab_user));
        // The container appears only after the Me data reports the card.
        waitFor(() -> main.findViewById(R.id.vip_plus_container).getVisibility() == View.VISIBLE);

        click(main.findViewById(R.id.vip_plus_container));
        // next() takes started intents in order, so the year-card intent is read before the next
        // click.
        Intent yearCard = next();
        assertEquals(FlutterBoostActivity.class.getName(), yearCard.getComponent().getClassName());
        assertEquals("yearCard", yearCard.getStringExtra("path"));
        click(main.findViewById(R.id.gift_certificate));
        assertEquals("myDiscount", next().getStringExtra("path"));

        // The screen's start helper is fed the list straight from the API, and open builds the
        // intent it started.
        VipPlusDetailAty.start(main, ApiClient.getApiRetrofit().create(UserApi.class).getUserInfo().toBlocking().first().getVip_plus());
        VipPlusDetailAty list = open(VipPlusDetailAty.class, next());
        // row lays the list out at 1080×5000 so the holder at position 0 exists.
        View row = row((RecyclerView) list.findViewById(R.id.recyclerView), 0);
        assertTrue(((TextView) row.findViewById(R.id.tv_time)).getText().toString().startsWith("有效期："));
    }
}
