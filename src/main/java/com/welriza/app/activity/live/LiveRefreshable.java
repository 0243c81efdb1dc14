/*
 * Declares a single refresh() operation for content that can reload itself.
 */
package com.welriza.app.activity.live;

public interface LiveRefreshable {
    public abstract void refresh();
}
