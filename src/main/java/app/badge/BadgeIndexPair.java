/*
 * Holds a BadgePagerTitleView together with an int index in one mutable object; the constructor
 * sets both, and each has a plain getter and setter with no checks on either value.
 */
package app.badge;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgePagerTitleView;

public class BadgeIndexPair {
    private BadgePagerTitleView badge;
    private int index;

    public BadgeIndexPair(BadgePagerTitleView badge, int index) {
        this.badge = badge;
        this.index = index;
    }

    public BadgePagerTitleView getBadge() {
        return badge;
    }

    public int getIndex() {
        return index;
    }

    public void setBadge(BadgePagerTitleView badge) {
        this.badge = badge;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
