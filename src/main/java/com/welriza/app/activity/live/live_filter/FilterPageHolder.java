/*
 * Wraps a vertically scrolling RecyclerView and a new LiveFilterAdapter so that a filter page can
 * be handed out as one view.
 */
package com.welriza.app.activity.live.live_filter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class FilterPageHolder {
    public RecyclerView recyclerView;
    public LiveFilterAdapter adapter;
    private LinearLayoutManager layoutManager;

    public FilterPageHolder(Context context) {
        recyclerView = new RecyclerView(context);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new LiveFilterAdapter();
        recyclerView.setAdapter(adapter);
    }

    public View getView() {
        return recyclerView;
    }

    /**
     * The listener goes straight to the adapter. Its onFilterChanged fires after each tag click,
     * and only while a listener is set.
     */
    public void setListener(LiveFilterAdapter.FilterListener listener) {
        adapter.setListener(listener);
    }
}
