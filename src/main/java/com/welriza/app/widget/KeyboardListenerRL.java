/*
 * Detects the soft keyboard by watching this layout's bottom edge across onLayout passes and
 * reporting to one registered listener. The first pass records the bottom and reports STATE_INIT.
 * Any later pass whose bottom is below the largest bottom seen reports STATE_OPEN. A pass that
 * returns to that full height after an open reports STATE_CLOSED.
 */
package com.welriza.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class KeyboardListenerRL extends RelativeLayout {
    private KeyboardStateListener listener;
    private boolean initialized = false;
    private boolean keyboardOpen = false;
    /**
     * Largest bottom coordinate seen in any layout pass; after the first pass it only grows.
     */
    private int maxHeight;

    public static final byte  STATE_OPEN = -3;
    public static final byte  STATE_CLOSED = -2;
    public static final byte  STATE_INIT = -1;


    public KeyboardListenerRL(Context context) { super(context); }
    public KeyboardListenerRL(Context context, AttributeSet attrs) { super(context, attrs);}
    public KeyboardListenerRL(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    public interface KeyboardStateListener {
        void onStateChanged(int state);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if(!initialized) { //first onLayout measure
            initialized = true;
            maxHeight = b;
            if(listener != null) {
                listener.onStateChanged(STATE_INIT);
            }
        } else { //update maxHeight
            maxHeight = maxHeight < b ? b: maxHeight;
        }

        // This fires on every pass while the bottom stays below maxHeight, so a listener may
        // receive STATE_OPEN several times in a row.
        if(initialized && maxHeight > b) {//open keyboard
            keyboardOpen = true;
            if(listener != null) {
                listener.onStateChanged(STATE_OPEN);
            }
        }

        // keyboardOpen makes STATE_CLOSED follow only an open, not every full-height pass.
        if(initialized && keyboardOpen && maxHeight == b) { //close keyboard
            keyboardOpen = false;
            if(listener != null) {
                listener.onStateChanged(STATE_CLOSED);
            }
        }
    }

    public void setOnKeyboardStateChangedListener(KeyboardStateListener listener) {
        this.listener = listener;
    }
}
