/*
 * Opens SwitchUrlDialog through PageRouter's envChange route, the entry the Flutter side calls,
 * and checks how ServerUrls changes. A preset button followed by confirm rewrites the API,
 * passport and IM hosts and closes the dialog. A typed address replaces the API host, gains a
 * trailing slash and leaves the IM host as it was.
 */
package com.welriza.app.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.welriza.app.BackendTest;
import com.welriza.app.R;
import com.welriza.app.activity.PageRouter;
import com.welriza.app.network.ServerUrls;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The server environment switch that Flutter opens. */
public class SwitchUrlDialogTest extends BackendTest {

    private SwitchUrlDialog open() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // routeUrl returns true when it handled the route; the dialog it showed is then the latest
        // one Robolectric recorded.
        assertTrue(PageRouter.routeUrl(activity, "sample://nativePage/envChange", new HashMap<String, Object>()));
        return (SwitchUrlDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void presetEnvironmentSwitchesEveryHost() {
        SwitchUrlDialog dialog = open();
        // btn_2 selects one preset environment and confirm applies it.
        dialog.findViewById(R.id.btn_2).performClick();
        dialog.findViewById(R.id.btn_confirm).performClick();

        assertEquals("https://alpha-api.staging.example/", ServerUrls.getApiUrl());
        assertEquals("https://alpha-passport.staging.example/", ServerUrls.getPassportUrl());
        assertEquals("https://alpha-liveapi.staging.example/", ServerUrls.getImapiUrl());
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void typedAddressGetsItsSlashAndKeepsTheImHost() {
        // The IM host is read before the dialog opens so it can be compared once the typed address
        // is applied.
        String im = ServerUrls.getImapiUrl();
        SwitchUrlDialog dialog = open();
        ((EditText) dialog.findViewById(R.id.et_edtitext)).setText("https://api.other.example");
        dialog.findViewById(R.id.btn_confirm).performClick();

        // The typed address had no trailing slash; the stored one ends in "/".
        assertEquals("https://api.other.example/", ServerUrls.getApiUrl());
        assertEquals(im, ServerUrls.getImapiUrl());
    }
}
