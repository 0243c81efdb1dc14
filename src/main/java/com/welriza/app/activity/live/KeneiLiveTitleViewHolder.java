/*
 * Shows a category header's title as bold 16dp text in the theme's title color, with the item view
 * itself serving as the TextView; the 16dp value in pixels also serves as left, top and right
 * padding, with 2dp at the bottom.
 */
package com.welriza.app.activity.live;

import android.view.View;
import android.widget.TextView;

import com.welriza.app.R;
import com.welriza.app.util.DensityUtil;
import com.welriza.app.util.ThemeUtil;
import com.welriza.app.widget.BaseViewHolder;

public class KeneiLiveTitleViewHolder extends BaseViewHolder<SpecialCourseTab.CategoryHeader> {
    public TextView titleView;

    public KeneiLiveTitleViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews() {
        // The item view must itself be a TextView or this cast fails, which is why
        // LiveClassAdapter builds a bare TextView for header rows.
        titleView = (TextView)itemView;
    }

    @Override
    public void bind(SpecialCourseTab.CategoryHeader item) {
        // Converted to pixels because Paint.setTextSize takes pixels.
        int textSize = DensityUtil.dp2px(titleView.getContext(), 16);
        titleView.setTextColor(ThemeUtil.getThemeColor(titleView.getContext(), R.attr.textColorTitle, R.color.textColorTitle));
        titleView.setText(item.title);
        titleView.getPaint().setFakeBoldText(true);
        titleView.getPaint().setTextSize(textSize);
        titleView.setPadding(textSize, textSize, textSize, DensityUtil.dp2px(titleView.getContext(), 2));
    }
}
