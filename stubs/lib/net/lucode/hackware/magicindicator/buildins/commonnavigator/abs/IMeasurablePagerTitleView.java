// Stand-in for MagicIndicator's ...commonnavigator.abs.IMeasurablePagerTitleView (library not served):
// a title view that reports the bounds of its content, in its parent's coordinates.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IMeasurablePagerTitleView extends IPagerTitleView {
    int getContentLeft();

    int getContentTop();

    int getContentRight();

    int getContentBottom();
}
