/*
 * Holds the root view of one banner page for subclasses to extend.
 */
package com.welriza.app.activity.live.recommend;

import android.view.View;

public class BannerViewHolder {

    public final View itemView;

    public BannerViewHolder(View itemView) {
        this.itemView = itemView;
    }
}
