/*
 * Builds its view in code through create: a 1 px high frame whose child line fills it in light
 * grey. The setters then change the frame's height, the line's colour and the line's side insets
 * on each bind.
 */
package com.welriza.app.widget.common_adapter_vh;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Divider row for mixed lists: a full-width frame holding one line whose height, colour and side
 * margins are set on bind.
 */
public class CommonDividerVH extends RecyclerView.ViewHolder {

    private final View line;

    private CommonDividerVH(@NonNull View itemView, View line) {
        super(itemView);
        this.line = line;
    }

    public static CommonDividerVH create(ViewGroup parent) {
        FrameLayout frame = new FrameLayout(parent.getContext());
        // RecyclerView.LayoutParams are set here, so setHeight finds params to change.
        frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        View line = new View(parent.getContext());
        line.setBackgroundColor(0xFFEEEEEE);
        frame.addView(line, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new CommonDividerVH(frame, line);
    }

    public void setHeight(int height) {
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        params.height = height;
        itemView.setLayoutParams(params);
    }

    public void setColor(int color) {
        line.setBackgroundColor(color);
    }

    /** Insets the line from the left and right edges. */
    public void setMargins(int left, int right) {
        // The cast holds because create adds the line with FrameLayout.LayoutParams.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) line.getLayoutParams();
        params.leftMargin = left;
        params.rightMargin = right;
        line.setLayoutParams(params);
    }
}
