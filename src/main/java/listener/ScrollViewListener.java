package listener;

import com.welriza.app.widget.scrollview_scroll_listener.ObservableScrollView;

/**
 * Receives the scroll changes of an ObservableScrollView.
 */
public interface ScrollViewListener {

    void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
}
