/*
 * Shows AdDialog directly on a MainActivity and taps its image, checking that the link opens in
 * BrowerActivity under param_url and that the ad's id is saved under a key built from its subject.
 */
package com.welriza.app.widget.dialog;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.welriza.app.R;
import com.welriza.app.activity.BrowerActivity;
import com.welriza.app.activity.MainActivity;
import com.welriza.app.activity.user.MeTestBase;
import com.welriza.app.util.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The popup advert (no in-tree trigger): a tap marks the ad seen and opens its link. */
public class AdDialogTest extends MeTestBase {

    @Test
    public void tappingTheAdOpensItsLinkAndMarksItSeen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AdDialog ad = AdDialog.newInstance(7, "PHY", "物理大课", "", 0, "https://ads.example/spring", null);
        ad.show(main.getSupportFragmentManager(), "ad");
        // The dialog's view exists only after the fragment transaction runs, so the test waits for
        // it before clicking.
        waitFor(() -> ad.getView() != null);
        click(ad.getView().findViewById(R.id.iv_ad));

        Intent link = next();
        assertEquals(BrowerActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("https://ads.example/spring", link.getStringExtra("param_url"));
        // The seen key is "ad_" plus the lower-cased subject plus "_id": subject PHY with id 7
        // stores 7 under ad_phy_id.
        assertEquals(7, PreferenceUtil.getInt(main, "ad_phy_id", 0));
    }
}
