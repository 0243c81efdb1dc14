/*
 * Wraps a vertical RecyclerView built in code with 8dp top and 65dp bottom padding, and returns it
 * through getView for a caller to place and fill through setAdapter.
 */
package com.welriza.app.activity.live.signup;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welriza.app.util.DensityUtil;

public class ClassInfoDetailHolder {
    private Context context;
    private RecyclerView recyclerView;

    public ClassInfoDetailHolder(Context context) {
        this.context = context;
        this.recyclerView = new RecyclerView(context);
        // Turning off clip-to-padding lets rows scroll through the top and bottom padding instead
        // of being cut off at its edge.
        this.recyclerView.setClipToPadding(false);
        this.recyclerView.setPadding(0, DensityUtil.dp2px(8.0F), 0, DensityUtil.dp2px(65.0F));
        this.recyclerView.setLayoutManager(new LinearLayoutManager(context));
    }

    public View getView() {
        return this.recyclerView;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        this.recyclerView.setAdapter(adapter);
    }
}
