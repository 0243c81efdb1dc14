/*
 * Inflates a title bar into itself that shows either a styled title or a two-option radio switch,
 * with optional left and right image buttons and a right text. User actions go out through two
 * listener fields that are read at event time. The left button calls onLeftClick, the right button
 * and right text both call onRightClick, and a radio change calls onSwitch with 0 or 1. Each
 * handler reports the event to the analytics auto-track helper after calling the listener. The
 * right button and right text start hidden and appear only when given an icon or text.
 */
package com.welriza.app.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.welriza.app.R;
import com.welriza.app.util.DefaultSpanStyle;
import com.welriza.app.util.StyledText;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 标题栏，支持标题和切换两种模式
 */
public class TitleBar extends RelativeLayout {
    private ImageButton leftButton;
    private ImageButton rightButton;
    private TextView rightText;
    private TextView titleText;
    private RadioGroup switchGroup;
    private RadioButton leftRadio;
    private RadioButton rightRadio;
    private ClickListener clickListener;
    private SwitchListener switchListener;
    private RelativeLayout barLayout;
    private Mode mode;
    private View divider;

    /**
     * Chooses which of the title text and the switch group is visible; setMode shows one and hides
     * the other.
     */
    public enum Mode {
        TITLE,
        SWITCH
    }

    /**
     * Both right-side views share onRightClick, so the view passed in is the way to tell them
     * apart.
     */
    public interface ClickListener {
        void onLeftClick(View view);

        void onRightClick(View view);
    }

    /**
     * index is 0 for the left option and 1 for any other checked id.
     */
    public interface SwitchListener {
        void onSwitch(int index);
    }

    public void hideDivider() {
        divider.setVisibility(GONE);
    }

    public void setMode(Mode mode) {
        this.mode = mode;
        switch (mode) {
            case TITLE:
                titleText.setVisibility(VISIBLE);
                switchGroup.setVisibility(GONE);
                break;
            case SWITCH:
                titleText.setVisibility(GONE);
                switchGroup.setVisibility(VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Indexes other than 0 and 1 leave the current check alone. Checking a radio that was not
     * already checked fires the group listener, so a SwitchListener set earlier is called with
     * this index.
     */
    public void setSwitchTitles(String title1, String title2, int index) {
        leftRadio.setText(title1);
        rightRadio.setText(title2);
        if (index == 0) {
            leftRadio.setChecked(true);
        } else if (index == 1) {
            rightRadio.setChecked(true);
        }
    }

    /**
     * Any index other than 0 selects the right option, e.g. 5 picks the same option as 1.
     */
    public void setSwitchChecked(int index) {
        if (index == 0) {
            leftRadio.setChecked(true);
        } else {
            rightRadio.setChecked(true);
        }
    }

    public void setTitle(String title) {
        // A null or empty title is ignored and the previous text stays.
        if (title != null && title.length() != 0) {
            titleText.setText(new StyledText(title, new DefaultSpanStyle()));
        }
    }

    public void setTitleColor(int color) {
        if (titleText != null) {
            titleText.setTextColor(color);
        }
    }

    public TitleBar(Context context) {
        super(context);
        initViews(context);
    }

    public TitleBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public TitleBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public void setSwitchListener(SwitchListener listener) {
        switchListener = listener;
    }

    private void initViews(Context context) {
        // Inflating with this as root attaches the layout to this view and returns this view, so
        // the lookups below search the inflated children.
        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_global_titlebar, this);
        leftButton = rootView.findViewById(R.id.ib_left);
        rightButton = rootView.findViewById(R.id.ib_right);
        titleText = rootView.findViewById(R.id.tv_title);
        switchGroup = rootView.findViewById(R.id.switchGroup);
        leftRadio = rootView.findViewById(R.id.switch_left);
        rightRadio = rootView.findViewById(R.id.switch_right);
        rightText = rootView.findViewById(R.id.tv_right);
        divider = rootView.findViewById(R.id.divider);
        barLayout = rootView.findViewById(R.id.rl_bar);

        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The listener is read at click time, so setClickListener works at any point after
                // construction, and a null listener simply skips the callback.
                if (null != clickListener) {
                    clickListener.onLeftClick(v);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (null != clickListener) {
                    clickListener.onRightClick(v);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        rightText.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (null != clickListener) {
                    clickListener.onRightClick(v);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        switchGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            @SensorsDataInstrumented
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Every id other than the left radio maps to index 1, including -1 when the group
                // is cleared.
                if (checkedId == R.id.switch_left) {
                    if (switchListener != null) {
                        switchListener.onSwitch(0);
                    }
                } else {
                    if (switchListener != null) {
                        switchListener.onSwitch(1);
                    }
                }
                SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
            }
        });

        // The right-side views begin hidden; setRightIcon or setRightText show them.
        rightText.setVisibility(GONE);
        rightButton.setVisibility(GONE);
    }

    /**
     * Takes a color int rather than a drawable, and colors the inner bar layout rather than this
     * view.
     */
    public void setBackground(int color) {
        if(barLayout != null) {
            barLayout.setBackgroundColor(color);
        }
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setLeftIcon(@DrawableRes int icon) {
        // A resource id of 0 hides the button; any other id shows it with that image.
        if (icon == 0) {
            leftButton.setVisibility(GONE);
        } else {

            leftButton.setVisibility(VISIBLE);
            leftButton.setImageResource(icon);
        }
    }

    public void setRightIcon(@DrawableRes int icon) {
        if (icon == 0) {
            rightButton.setVisibility(GONE);
        } else {
            rightButton.setVisibility(VISIBLE);
            rightButton.setImageResource(icon);
        }
    }

    public void setRightText(String text) {
        // Null or empty text hides the view.
        if (TextUtils.isEmpty(text)) {
            rightText.setVisibility(GONE);
        } else {
            rightText.setVisibility(VISIBLE);
            rightText.setText(text);
        }
    }
}
