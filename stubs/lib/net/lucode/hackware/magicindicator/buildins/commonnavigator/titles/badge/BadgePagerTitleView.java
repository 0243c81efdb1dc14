// Stand-in for MagicIndicator's ...commonnavigator.titles.badge.BadgePagerTitleView (library not served).
// The code only holds a reference to it (app.badge.BadgeIndexPair), so it is a plain FrameLayout.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge;

import android.content.Context;
import android.widget.FrameLayout;

public class BadgePagerTitleView extends FrameLayout {
    public BadgePagerTitleView(Context context) {
        super(context);
    }
}
