/*
 * RecyclerView adapter that shows each item's integer value as a bold, centered number in a square
 * cell and colors it by the item's state. Cells are built in code with no layout file: a TextView
 * inside a LinearLayout, sized by itemSize. Taps on the number go through the view holder to the
 * shared ItemClickListener with the adapter position, then to the analytics click tracker. Size
 * and listener are copied into holders only when they are created, so both setters must run before
 * the list is first shown.
 */
package com.welriza.app.adapter.question;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welriza.app.adapter.ItemClickListener;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class IndicatorAdapter extends RecyclerView.Adapter<IndicatorAdapter.IndicatorVH> {

    public static class IndicatorItem {
        // selects the text color: 1, 2, 3 have their own colors, anything else is the default gray
        public int state;
        public int value;
    }

    /**
     * Starts empty, so getItemCount is 0 until setItems; setItems keeps the caller's list itself,
     * and getItems returns that same list.
     */
    private List<IndicatorItem> items = new ArrayList<>();

    /**
     * Read only in onCreateViewHolder, so changing it later leaves existing cells at their old
     * size; it is 0 until set.
     */
    private int itemSize;

    private ItemClickListener itemClickListener;

    public void setItems(List<IndicatorItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setItemSize(int itemSize) {
        this.itemSize = itemSize;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public List<IndicatorItem> getItems() {
        return items;
    }

    @Override
    public void onBindViewHolder(@NonNull IndicatorVH holder, int position) {
        // Concatenation turns the int into text, e.g. 7 becomes "7"; passing the int alone would
        // call setText(int), which looks up a string resource id.
        holder.textView.setText(""+items.get(position).value);
        int state = items.get(position).state;
        if (state == 0) {
            holder.textView.setTextColor(Color.parseColor("#C0C6CF"));
        } else if (state == 1) {
            holder.textView.setTextColor(Color.parseColor("#7385D0"));
        } else if (state == 2) {
            holder.textView.setTextColor(Color.parseColor("#1CCFAC"));
        } else if (state == 3) {
            holder.textView.setTextColor(Color.parseColor("#E33F3D"));
        } else {
            holder.textView.setTextColor(Color.parseColor("#C0C6CF"));
        }
    }

    @NonNull
    @Override
    public IndicatorVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final TextView textView = new TextView(parent.getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.getPaint().setFakeBoldText(true);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.parseColor("#C0C6CF"));
        final LinearLayout itemView = new LinearLayout(parent.getContext());
        itemView.addView(textView);
        // Must follow addView, which gives the TextView its default LinearLayout params; before
        // that, getLayoutParams returns null.
        final ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
        // Width and height are both itemSize in pixels, e.g. 120 gives a 120×120 cell.
        layoutParams.height = layoutParams.width = itemSize;
        IndicatorVH indicatorVH = new IndicatorVH(itemView);
        indicatorVH.setTextView(textView);
        indicatorVH.setListener(itemClickListener);
        return indicatorVH;
    }
    

    public static class IndicatorVH extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView textView;

        public ItemClickListener listener;

        public IndicatorVH(View itemView) {
            super(itemView);
        }

        public void setListener(ItemClickListener listener) {
            this.listener = listener;
        }

        public void setTextView(TextView textView){
            this.textView = textView;
            // Only the TextView listens, so taps elsewhere in the LinearLayout do nothing.
            this.textView.setOnClickListener(this);
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (listener != null) {
                // getAdapterPosition can be -1 (NO_POSITION) while the item is being removed or
                // the list is not yet laid out.
                listener.onItemClick(v, getAdapterPosition());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

}
