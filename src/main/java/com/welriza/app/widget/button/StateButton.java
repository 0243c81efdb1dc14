/*
 * Keeps three background colours and three text colours. After each colour setter it rebuilds a
 * StateListDrawable or ColorStateList in the order disabled, pressed, default, so the first
 * matching state wins and a disabled button shows its unable colours even while pressed. The three
 * GradientDrawables are reused across rebuilds. Their corner radius follows the view's height
 * whenever the size or the round flag changes.
 */
package com.welriza.app.widget.button;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Button whose background and text colours follow its state: normal, pressed and unable
 * (disabled). With setRound(true) the corners are half the height.
 */
public class StateButton extends AppCompatButton {

    /**
     * Zero means unset: updateBackground then uses the normal colour for pressed and unable, so a
     * fully transparent value cannot be chosen for those two states.
     */
    private int normalBackgroundColor = 0;
    private int pressedBackgroundColor = 0;
    private int unableBackgroundColor = 0;

    private int normalTextColor;
    private int pressedTextColor;
    private int unableTextColor;

    private boolean round;

    private final GradientDrawable normalBackground = new GradientDrawable();
    private final GradientDrawable pressedBackground = new GradientDrawable();
    private final GradientDrawable unableBackground = new GradientDrawable();

    public StateButton(Context context) {
        this(context, null);
    }

    public StateButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public StateButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // All three text colours start as the current text colour, so setting just one leaves the
        // other states unchanged.
        int textColor = getCurrentTextColor();
        normalTextColor = textColor;
        pressedTextColor = textColor;
        unableTextColor = textColor;
        // Only the state drawables are installed when a colour is set, so a background given in
        // the layout stays until then.
    }

    public void setNormalBackgroundColor(int color) {
        normalBackgroundColor = color;
        normalBackground.setColor(color);
        updateBackground();
    }

    public void setPressedBackgroundColor(int color) {
        pressedBackgroundColor = color;
        pressedBackground.setColor(color);
        updateBackground();
    }

    public void setUnableBackgroundColor(int color) {
        unableBackgroundColor = color;
        unableBackground.setColor(color);
        updateBackground();
    }

    public void setNormalTextColor(int color) {
        normalTextColor = color;
        updateTextColor();
    }

    public void setPressedTextColor(int color) {
        pressedTextColor = color;
        updateTextColor();
    }

    public void setUnableTextColor(int color) {
        unableTextColor = color;
        updateTextColor();
    }

    /**
     * Applies the radius at the current height; onSizeChanged applies it again whenever the height
     * changes.
     */
    public void setRound(boolean round) {
        this.round = round;
        updateRadius(getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateRadius(h);
    }

    private void updateRadius(int height) {
        // Half the height gives a pill shape: a 48 px tall button gets a 24 px radius.
        float radius = round ? height / 2f : 0f;
        normalBackground.setCornerRadius(radius);
        pressedBackground.setCornerRadius(radius);
        unableBackground.setCornerRadius(radius);
        invalidate();
    }

    private void updateBackground() {
        // A fresh StateListDrawable is built on each call and installed with setBackground, which
        // replaces any background set in the layout.
        StateListDrawable states = new StateListDrawable();
        // Order matters because the first matching entry is used. The empty state set matches
        // everything, so it has to come last.
        states.addState(new int[]{-android.R.attr.state_enabled}, unableBackground);
        states.addState(new int[]{android.R.attr.state_pressed}, pressedBackground);
        states.addState(new int[]{}, normalBackground);
        // An unset pressed or unable colour falls back to the normal colour.
        normalBackground.setColor(normalBackgroundColor);
        pressedBackground.setColor(pressedBackgroundColor != 0 ? pressedBackgroundColor : normalBackgroundColor);
        unableBackground.setColor(unableBackgroundColor != 0 ? unableBackgroundColor : normalBackgroundColor);
        setBackground(states);
    }

    private void updateTextColor() {
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_enabled},
                new int[]{android.R.attr.state_pressed},
                new int[]{}
        };
        // Colours are listed in the same order as the state sets, giving the text the same
        // precedence as the background.
        setTextColor(new ColorStateList(states, new int[]{unableTextColor, pressedTextColor, normalTextColor}));
    }
}
