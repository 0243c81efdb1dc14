/*
 * Full-screen popup offering two sort orders, ascending and descending. It colours whichever
 * option is currently selected. Tapping the backdrop or pressing back dismisses it. The caller
 * supplies one click listener for both options. The popup never changes its own selection, so the
 * caller must report the choice back through setSortIndex.
 */
package com.welriza.app.activity.user.mistakes;

import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welriza.app.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 错题集的排序菜单
 */

public class OrderByPopup extends PopupWindow {

    private TextView descText;
    private TextView ascText;
    private View container;
    /**
     * 0 highlights the descending option; any other value highlights ascending.
     */
    private int selectedIndex = 0;

    public OrderByPopup(Context context) {
        container = LayoutInflater.from(context).inflate(R.layout.layout_mistakes_orderby, null);
        setContentView(container);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);

        // The inflated root must be focusable to receive key events, so the back key can be caught
        // and used to close the popup.
        container.setFocusable(true);
        container.setFocusableInTouchMode(true);
        container.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });

        // The root fills the screen and acts as a backdrop, so a tap anywhere outside the option
        // views dismisses the popup.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        ascText = container.findViewById(R.id.tv_order_asc);
        descText = container.findViewById(R.id.tv_order_desc);
        updateColors();
    }

    private void updateColors() {
        if(selectedIndex==0){
            descText.setTextColor(Color.parseColor("#59D1CC"));
            ascText.setTextColor(Color.parseColor("#5E5E5E"));
        }else{
            descText.setTextColor(Color.parseColor("#5E5E5E"));
            ascText.setTextColor(Color.parseColor("#59D1CC"));
        }
    }

    /**
     * One listener serves both options, so it must tell them apart by view id (tv_order_asc or
     * tv_order_desc).
     */
    public void setOnSortClickListener(View.OnClickListener listener) {
        ascText.setOnClickListener(listener);
        descText.setOnClickListener(listener);
    }

    public void setSortIndex(int index) {
        this.selectedIndex = index;
        updateColors();
    }
}
