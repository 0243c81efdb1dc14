/*
 * Builds order-detail rows in code and appends them to a container that the constructor empties.
 * Each add method creates its views, adds them to the container and only then adjusts their layout
 * params, so rows appear in call order. Padding, heights and gaps come from DensityUtil.dp2px, and
 * text sizes are in sp.
 */
package com.welriza.app.activity.payment.order.detail;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welriza.app.R;
import com.welriza.app.util.DensityUtil;
import com.welriza.app.widget.dialog.QuarkSupportDialog;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 用来组装订阅详情相关的视图，插到对应 ViewGroup 容器中
 */

@Deprecated
public class OrderDetailViewBuilder {
    private Context context;
    private ViewGroup container;

    /**
     * Removes every child of the container, so making a new builder on the same container throws
     * away rows added earlier.
     */
    public OrderDetailViewBuilder(Context context, ViewGroup container) {
        this.context = context;
        this.container = container;
        container.removeAllViews();
    }

    /**
     * Appends a horizontal row with 12 dp side and 5 dp vertical padding. The key and value share
     * one text colour at 12 sp.
     */
    public void addKeyValueRow(String key, String value, int textColor) {
        LinearLayout rowView = new LinearLayout(context);
        // The row is added before getLayoutParams is read because a new view has no layout params
        // until a parent generates default ones in addView. Reading them first would return null.
        container.addView(rowView);
        rowView.setOrientation(LinearLayout.HORIZONTAL);
        rowView.setGravity(Gravity.CENTER_VERTICAL);
        rowView.setPadding(DensityUtil.dp2px(context, 12f), DensityUtil.dp2px(context, 5f),
                DensityUtil.dp2px(context, 12f), DensityUtil.dp2px(context, 5f));
        ViewGroup.LayoutParams layoutParams = rowView.getLayoutParams();
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        rowView.setLayoutParams(layoutParams);

        // The key gets layout weight 1 so it takes the spare width and pushes the value to the
        // row's right end.
        TextView keyTextView = new TextView(context);
        rowView.addView(keyTextView);
        keyTextView.setTextColor(textColor);
        keyTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        ((LinearLayout.LayoutParams) keyTextView.getLayoutParams()).weight = 1;

        TextView valueTextView = new TextView(context);
        rowView.addView(valueTextView);
        valueTextView.setTextColor(textColor);
        valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // The value is centred with 1.3× line spacing, so multi-line values stay readable beside
        // the single-line key.
        valueTextView.setLineSpacing(0f, 1.3f);
        valueTextView.setGravity(Gravity.CENTER);

        keyTextView.setText(key);
        valueTextView.setText(value);
    }

    /**
     * Appends a full-width 0.5 dp line in the item_divider colour.
     */
    public void addDivider() {
        View divider = new View(context);
        container.addView(divider);
        ViewGroup.LayoutParams layoutParams = divider.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = DensityUtil.dp2px(context, 0.5f);
        divider.setLayoutParams(layoutParams);
        divider.setBackgroundColor(context.getResources().getColor(R.color.item_divider));
    }

    /**
     * Appends a divider and then an 8 dp band in the main_bg colour, to separate groups of rows.
     */
    public void addDividerWithSpacer() {
        View divider = new View(context);
        View spacer = new View(context);
        container.addView(divider);
        container.addView(spacer);
        ViewGroup.LayoutParams layoutParams = divider.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = DensityUtil.dp2px(context, 0.5f);
        divider.setLayoutParams(layoutParams);
        divider.setBackgroundColor(context.getResources().getColor(R.color.item_divider));

        spacer.setBackgroundColor(context.getResources().getColor(R.color.main_bg));
        spacer.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        spacer.getLayoutParams().height = DensityUtil.dp2px(context, 8);
    }

    /**
     * Appends a full-width text link with a leading icon. Tapping it opens a QuarkSupportDialog
     * and records the click for analytics.
     */
    public void addSupportLink() {
        TextView supportPageEntrance = new TextView(context);
        container.addView(supportPageEntrance);
        ViewGroup.LayoutParams layoutParams = supportPageEntrance.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        supportPageEntrance.setLayoutParams(layoutParams);

        supportPageEntrance.setPadding(DensityUtil.dp2px(context, 12), DensityUtil.dp2px(context, 15),
                DensityUtil.dp2px(context, 12), DensityUtil.dp2px(context, 15));
        supportPageEntrance.setTextColor(Color.parseColor("#91a4c2"));
        supportPageEntrance.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        supportPageEntrance.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.icon_support_kk_24), null, null, null);
        supportPageEntrance.setCompoundDrawablePadding(DensityUtil.dp2px(context, 5));
        supportPageEntrance.setText("夸克是什么?");
        supportPageEntrance.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                new QuarkSupportDialog(context).show();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Appends three views: a row with the drawable and title on the left and a 12 sp view on the
     * right, then a divider through addDivider, then an 8 dp spacer in #f7f9fc.
     */
    public void addIconRow(String titleText, Drawable drawable) {
        RelativeLayout group = new RelativeLayout(context);
        container.addView(group);
        group.getLayoutParams().width = RelativeLayout.LayoutParams.MATCH_PARENT;
        group.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;

        group.setPadding(DensityUtil.dp2px(context, 12), DensityUtil.dp2px(context, 18),
                DensityUtil.dp2px(context, 12), DensityUtil.dp2px(context, 18));

        TextView titleTextView = new TextView(context);
        group.addView(titleTextView);
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) titleTextView.getLayoutParams();
        // Centres the title vertically inside the 18 dp top and bottom padding.
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        titleTextView.setTextColor(Color.parseColor("#5a5a5a"));
        titleTextView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        titleTextView.setCompoundDrawablePadding(DensityUtil.dp2px(context, 9));
        titleTextView.setText(titleText);


        TextView countTextView = new TextView(context);
        group.addView(countTextView);
        layoutParams = (RelativeLayout.LayoutParams) countTextView.getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // The count view is aligned to the parent's right edge. countTextView never has text set here.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        countTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        countTextView.setTextColor(Color.parseColor("#979dac"));

        addDivider();

        View spacer = new View(context);
        container.addView(spacer);
        spacer.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        spacer.getLayoutParams().height = DensityUtil.dp2px(context, 8);
        spacer.setBackgroundColor(Color.parseColor("#f7f9fc"));
    }

    /**
     * Appends a full-width 15 sp grey text block with 12 dp side and 15 dp vertical padding.
     */
    public void addTextRow(String text) {
        TextView textView = new TextView(context);
        container.addView(textView);
        ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        textView.setLayoutParams(layoutParams);

        textView.setPadding(DensityUtil.dp2px(context, 12), DensityUtil.dp2px(context, 15),
                DensityUtil.dp2px(context, 12), DensityUtil.dp2px(context, 15));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setTextColor(Color.parseColor("#5a5a5a"));
        textView.setText(text);
    }
}
