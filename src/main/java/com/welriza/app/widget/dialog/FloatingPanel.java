/*
 * Controls a panel view already in a layout that holds caller-supplied item views and hides itself
 * when its close icon is tapped. show and hide only toggle the panel's visibility, and setItems
 * replaces the children of the items container.
 */
package com.welriza.app.widget.dialog;

import android.view.View;
import android.widget.LinearLayout;

import com.welriza.app.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class FloatingPanel implements View.OnClickListener {
    private View panelView;
    private LinearLayout itemsContainer;

    /**
     * The list starts empty, so the loop in bindViews adds nothing at construction, and content
     * arrives only through setItems.
     */
    private List<View> items = new ArrayList<>();

    public FloatingPanel(View panelView) {
        this.panelView = panelView;

        bindViews(panelView);
    }

    private void bindViews(View rootView) {
        itemsContainer = rootView.findViewById(R.id.view_group_items);

        rootView.findViewById(R.id.iv_close).setOnClickListener(this);

        for (View view : items) {
            itemsContainer.addView(view);
        }
    }

    public void hide() {
        panelView.setVisibility(View.GONE);
    }

    /**
     * Keeps the caller's list and re-adds each view after clearing the container. A view that
     * already has another parent makes addView throw IllegalStateException.
     */
    public void setItems(List<View> items) {
        this.items = items;

        itemsContainer.removeAllViews();
        for (View view : items) {
            itemsContainer.addView(view);
        }
    }

    public void show() {
        panelView.setVisibility(View.VISIBLE);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Only the close icon is registered with this listener, so this check matches that one
        // view.
        if (view.getId() == R.id.iv_close) {
            hide();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
