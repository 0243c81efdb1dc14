package refresh;

import in.srain.cube.views.ptr.PtrClassicDefaultHeader;
import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * Gives a PtrFrameLayout the app's common pull-to-refresh setup: the classic header (arrow, text,
 * last-update time) and the pull and close timings. The caller still sets its PtrHandler.
 */
public class PtrHelper {

    public static void setup(PtrFrameLayout refreshLayout) {
        PtrClassicDefaultHeader header = new PtrClassicDefaultHeader(refreshLayout.getContext());
        refreshLayout.setHeaderView(header);
        refreshLayout.addPtrUIHandler(header);
        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setKeepHeaderWhenRefresh(true);
    }
}
