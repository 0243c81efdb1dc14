/*
 * Decides whether a stored per-subject VIP Plus entry is active now, and maps subject codes to
 * icon resources. validateVipPlus re-reads a JSON list from preferences on every call, parses it
 * with Gson, and looks for an entry whose subject matches and whose time window contains the
 * current second. A match is also saved in the static currentVipPlus, so getCurrentVipPlus
 * reflects the last successful validation. isCurrentSubjectVip runs the same check for the subject
 * that SubjectManager reports as current.
 */
package com.welriza.app.function.vipplus;

import android.text.TextUtils;

import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.bean.user.UserInfo;
import com.welriza.app.function.subject.SubjectManager;
import com.welriza.app.util.PreferenceUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import prefs.PrefKeys;

import java.util.List;

public class VipPlusManager {

    // Coloured icons first, grey variants at the same index + 5
    private static final int[] vipIconResIds = {
            R.drawable.icon_vip_plus_phy, R.drawable.icon_vip_plus_bio, R.drawable.icon_vip_plus_chem,
            R.drawable.icon_vip_plus_math, R.drawable.icon_vip_plus_j_phy,
            R.drawable.icon_vip_plus_phy_gray, R.drawable.icon_vip_plus_bio_gray, R.drawable.icon_vip_plus_chem_gray,
            R.drawable.icon_vip_plus_math_gray, R.drawable.icon_vip_plus_j_phy_gray
    };

    /**
     * Last entry that passed validateVipPlus. It starts as null, and a failing check leaves it
     * unchanged.
     */
    private static UserInfo.VipPlus currentVipPlus = null;

    public static UserInfo.VipPlus getCurrentVipPlus() {
        return currentVipPlus;
    }

    /**
     * Codes are compared exactly and case-sensitively. For example ("BIO", false) returns index 6,
     * the grey biology icon, and any other code, including null, returns 0.
     */
    public static int getVipIconRes(String subject, boolean solid) {
        if ("PHY".equals(subject)) {
            return solid ? vipIconResIds[0] : vipIconResIds[5];
        } else if ("BIO".equals(subject)) {
            return solid ? vipIconResIds[1] : vipIconResIds[6];
        } else if ("CHEM".equals(subject)) {
            return solid ? vipIconResIds[2] : vipIconResIds[7];
        } else if ("MATH".equals(subject)) {
            return solid ? vipIconResIds[3] : vipIconResIds[8];
        } else if ("J_PHY".equals(subject)) {
            return solid ? vipIconResIds[4] : vipIconResIds[9];
        }
        return 0;
    }

    public static boolean isCurrentSubjectVip() {
        return validateVipPlus(SubjectManager.getCurrentSubject().getSubject());
    }

    /**
     * Returns true for the first entry whose subject equals the argument and whose begin_at and
     * end_at, read as seconds, bracket now inclusively: with begin 100 and end 200, now 200 passes
     * and 201 fails. Empty preferences, bad JSON or a null field give false through the catch.
     */
    public static boolean validateVipPlus(String subject) {
        try {
            String vipPlusStr = PreferenceUtil.getStringWithDefault(App.getInstance(), PrefKeys.VIP_PLUS, "");
            if (!TextUtils.isEmpty(vipPlusStr)) {
                List<UserInfo.VipPlus> vipPluses = new Gson().fromJson(vipPlusStr, new TypeToken<List<UserInfo.VipPlus>>() {
                }.getType());
                for (UserInfo.VipPlus vip : vipPluses) {
                    if (vip.subject.equals(subject)) {
                        long now = System.currentTimeMillis() / 1000;
                        if (now >= vip.begin_at && now <= vip.end_at) {
                            currentVipPlus = vip;
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
