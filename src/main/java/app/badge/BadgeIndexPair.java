package app.badge;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.a_2;

/**
 * Mutable pair: both fields can be replaced after construction, and the index is never
 * range-checked.
 */
public class BadgeIndexPair {
    private a_2 badge;
    private int index;

    public BadgeIndexPair(a_2 badge, int index) {
        this.badge = badge;
        this.index = index;
    }

    public a_2 getBadge() {
        return badge;
    }

    public int getIndex() {
        return index;
    }

    public void setBadge(a_2 badge) {
        this.badge = badge;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
