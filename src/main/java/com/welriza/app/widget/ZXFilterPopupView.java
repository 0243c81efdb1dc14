/*
 * Shows a full-screen popup with a list of labeled filter items, each marked by an icon when its
 * selected flag is set. A row tap travels from the view holder to the adapter's click listener and
 * on to the ItemSelectListener, with the position and the item. Taps on the bottom view or on the
 * background outside the rows, and the back key, dismiss the popup. The popup never changes
 * selected itself; to show a new mark, the caller updates the items and calls setItems again to
 * rebind.
 */
package com.welriza.app.widget;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welriza.app.R;
import com.welriza.app.adapter.ItemClickListener;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class ZXFilterPopupView extends PopupWindow {
    private View contentView;
    private View bottomView;
    private RecyclerView recyclerView;
    private ItemAdapter adapter;
    private ItemSelectListener listener;

    public ZXFilterPopupView(Context context) {
        // No parent is given, since the popup window supplies its own container.
        contentView = LayoutInflater.from(context).inflate(R.layout.view_zx_filter, null);
        recyclerView = contentView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new ItemAdapter();
        recyclerView.setAdapter(adapter);
        // Set right after setAdapter and before any layout pass, because each holder copies the
        // listener only when it is created.
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                if (listener != null) {
                    // Looks up the item in the adapter's current list; the holder has already
                    // checked that the position is valid.
                    listener.onItemSelected(position, adapter.items.get(position));
                }
            }
        });
        bottomView = contentView.findViewById(R.id.bottom);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable so the popup receives key events such as back, and outside touches close it.
        setFocusable(true);
        setOutsideTouchable(true);
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
        bottomView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // Rows handle their own clicks, so only taps on the surrounding background reach this and
        // close the popup.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    public void setItems(List<FilterItem> items) {
        adapter.setItems(items);
    }

    public void setItemSelectListener(ItemSelectListener listener) {
        this.listener = listener;
    }

    public class ItemAdapter extends RecyclerView.Adapter<ItemViewHolder> {
        /**
         * Starts empty so the list has no rows before setItems; setItems keeps the caller's list
         * by reference.
         */
        private List<FilterItem> items = new ArrayList<>();
        private ItemClickListener itemClickListener;

        /**
         * Passing null makes the next getItemCount throw.
         */
        public void setItems(List<FilterItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        public void setItemClickListener(ItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            FilterItem item = items.get(position);
            holder.textView.setText(item.label);
            // INVISIBLE rather than GONE keeps the icon's space, so rows line up whether or not
            // they are selected.
            holder.iconView.setVisibility(item.selected? View.VISIBLE:View.INVISIBLE);
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_latest_lives_category_filter_item, parent, false);
            ItemViewHolder holder = new ItemViewHolder(view);
            // The holder keeps the listener it gets here; changing the adapter's listener later
            // does not reach holders already created.
            holder.setItemClickListener(itemClickListener);
            return holder;
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView textView;
        public View iconView;
        public ItemClickListener itemClickListener;

        public ItemViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.text);
            iconView = itemView.findViewById(R.id.iv_icon);
            itemView.setOnClickListener(this);
        }

        public void setItemClickListener(ItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (itemClickListener != null && position != RecyclerView.NO_POSITION) {
                // getAdapterPosition can be NO_POSITION during layout changes; such clicks are
                // ignored.
                itemClickListener.onItemClick(v, position);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    public static class FilterItem {
        /**
         * Defaults to false and is only shown by the icon, never changed by the popup; code is
         * carried along for the listener.
         */
        public boolean selected;
        public int code;
        public String label;

        public FilterItem(String label, int code) {
            this.code = code;
            this.label = label;
        }
    }

    public interface ItemSelectListener {
        void onItemSelected(int position, FilterItem item);
    }
}
