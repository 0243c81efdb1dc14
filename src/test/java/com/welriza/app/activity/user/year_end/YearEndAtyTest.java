package com.welriza.app.activity.user.year_end;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import com.welriza.app.R;
import com.welriza.app.activity.MainActivity;
import com.welriza.app.activity.user.MeTestBase;
import com.welriza.app.util.PreferenceUtil;
import com.welriza.app.widget.dialog.YearEndDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import prefs.PrefKeys;

/** The year-end review, reached through YearEndDialog; the Me-tab card shows only in its window. */
public class YearEndAtyTest extends MeTestBase {

    @Test
    public void theYearEndDialogOpensTheReviewOnce() {
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.tab_user));
        // the 2019/2020 window is over: the Me tab hides the card, the helper shows no dialog
        assertEquals(View.GONE, main.findViewById(R.id.year_end).getVisibility());
        YearEndHelper.showYearEndDialog(main);
        assertNull(ShadowDialog.getLatestDialog());

        // inside the window the helper shows the dialog, whose button opens the review
        new YearEndDialog(main).show();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm));
        YearEndAty review = open(YearEndAty.class, next());
        assertEquals("回顾2019的痕迹", ((TextView) review.findViewById(R.id.tv_title)).getText().toString());
        assertFalse(PreferenceUtil.getBoolean2(review, PrefKeys.SHOW_YEAR_END, true));
    }
}
