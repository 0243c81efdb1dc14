/*
 * Pairs a display name and a drawable with an achievement record, which stays null until one is
 * assigned.
 */
package com.welriza.app.activity.user.achievement;

import com.welriza.app.bean.user.GetAllAchievement;

public class AchievementItem {

    public String text;

    public int iconRes;

    public GetAllAchievement achievement;

    public AchievementItem(String text, int iconRes) {
        this.text = text;
        this.iconRes = iconRes;
    }
}
