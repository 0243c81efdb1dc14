/*
 * Shows a full-screen popup with a vertical list of six fixed filter choices over a dimmed
 * backdrop, and puts a check icon on the row whose id matches the one passed in. A row tap goes
 * from the view holder's click handler to the adapter's itemListener. That listener marks the row
 * as selected, passes its FilterItem to the FilterSelectListener if one is set, and dismisses the
 * popup. Tapping the backdrop or pressing back dismisses it without reporting anything. The
 * listener must be set before a row is tapped for the choice to be reported.
 */
package com.welriza.app.activity.payment.order;

import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class FilterPopup extends PopupWindow {
    /**
     * Ids of the six choices in list order; 1000 is the first row and is also the default id of a
     * new FilterItem.
     */
    public final static int FILTER_ID_1000 = 1000;
    public final static int FILTER_ID_1001 = 1001;
    public final static int FILTER_ID_1002 = 1002;
    public final static int FILTER_ID_1003 = 1003;
    public final static int FILTER_ID_1004 = 1004;
    public final static int FILTER_ID_1005 = 1005;
    private LinearLayout rootLayout;
    private RecyclerView itemList;
    private FilterSelectListener selectListener;

    public FilterPopup(Context context,int selectedId) {
        rootLayout = new LinearLayout(context);
        // Alpha 0x90 over black, so the screen beneath shows through dimmed.
        rootLayout.setBackgroundColor(Color.parseColor("#90000000"));
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        itemList = new RecyclerView(context);
        itemList.setLayoutManager(new LinearLayoutManager(context));
        itemList.setBackgroundColor(Color.parseColor("#ffffff"));
        // WRAP_CONTENT height leaves the list at the top and keeps the rest of the backdrop
        // visible and tappable for dismissal.
        itemList.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rootLayout.addView(itemList);
        setContentView(rootLayout);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // The popup and its root both need focus for the root's key listener to receive the back
        // key in touch mode.
        setFocusable(true);
        setOutsideTouchable(true);
        rootLayout.setFocusable(true);
        rootLayout.setFocusableInTouchMode(true);
        rootLayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // This reacts to any action of the back key, not only key-up, and consumes it; all
                // other keys fall through.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    FilterPopup.this.dismiss();
                    return true;
                }
                return false;
            }
        });
        // Clicks on the backdrop outside the list dismiss without notifying the listener, because
        // row views handle their own clicks.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                FilterPopup.this.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // selectedId only sets the initial check mark; an id outside 1000–1005 leaves every row
        // unchecked.
        itemList.setAdapter(new FilterAdapter(selectedId));
    }

    /**
     * If this is left null, taps still update the selection and dismiss, but nothing is reported.
     */
    public void setSelectListener(FilterSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * One row, holding its title, filter id and whether its icon shows; the listener receives the
     * adapter's own instance.
     */
    public class FilterItem {
        public String title;
        public int id = 1000;
        public boolean selected;
    }

    /**
     * Holds the six rows and the id of the currently checked one, and turns row taps into
     * selection changes and a callback.
     */
    public class FilterAdapter extends RecyclerView.Adapter<FilterViewHolder> {

        private List<FilterItem> items = new ArrayList<>();

        /**
         * The range check skips the -1 (NO_POSITION) that getAdapterPosition returns for a row
         * that is not currently bound.
         */
        public ItemClickListener itemListener = new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (position < 0 || position >= items.size()) {
                    return;
                }
                // Selection is updated before the callback, so the reported item already has
                // selected true. Re-tapping the current row still reports it and dismisses,
                // although selectItem returns early.
                selectItem(position);
                if (selectListener != null) {
                    selectListener.onFilterSelected(items.get(position));
                }
                dismiss();
            }
        };
        /**
         * Id of the checked row, kept in step with the selected flags by selectItem.
         */
        private int selectedId;

        public FilterAdapter(int selectedId) {
            this.selectedId = selectedId;
            // Titles are matched to ids by index: titles[k] gets id 1000 + k.
            String[] titles = new String[]{"全部", "冬夏令营", "直播", "质心币充值", "线下班","食宿费"};
            FilterItem allFilter = new FilterItem();
            allFilter.title = titles[0];
            allFilter.id = FILTER_ID_1000;
            allFilter.selected = this.selectedId == FILTER_ID_1000;
            FilterItem winterCampFilter = new FilterItem();
            winterCampFilter.title = titles[1];
            winterCampFilter.id = FILTER_ID_1001;
            winterCampFilter.selected = this.selectedId == FILTER_ID_1001;
            FilterItem onLineLiveFilter = new FilterItem();
            onLineLiveFilter.title = titles[2];
            onLineLiveFilter.id = FILTER_ID_1002;
            onLineLiveFilter.selected = this.selectedId == FILTER_ID_1002;
            FilterItem zxbFilter = new FilterItem();
            zxbFilter.title = titles[3];
            zxbFilter.id = FILTER_ID_1003;
            zxbFilter.selected = this.selectedId == FILTER_ID_1003;
            FilterItem onLineClassFilter = new FilterItem();
            onLineClassFilter.title = titles[4];
            onLineClassFilter.id = FILTER_ID_1004;
            onLineClassFilter.selected = this.selectedId == FILTER_ID_1004;
            FilterItem diningFilter = new FilterItem();
            diningFilter.title = titles[5];
            diningFilter.id = FILTER_ID_1005;
            diningFilter.selected = this.selectedId == FILTER_ID_1005;

            items.add(allFilter);
            items.add(winterCampFilter);
            items.add(onLineLiveFilter);
            items.add(zxbFilter);
            items.add(onLineClassFilter);
            items.add(diningFilter);
        }

        @Override
        public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_quark_detail_filter, parent, false);
            FilterViewHolder holder = new FilterViewHolder(view);
            // Every holder shares the one itemListener, so the position is looked up at click time
            // rather than fixed at bind time.
            holder.setListener(itemListener);
            return holder;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Returns early when the row is already current, so nothing is rebound; otherwise it sets
         * exactly one flag. Example: with selectedId 1000 and position 2, row 2 becomes selected,
         * selectedId becomes 1002, the other rows are cleared and the whole list is rebound.
         */
        public void selectItem(int position) {
            if (position < 0 || position >= items.size()) {
                return;
            }
            if (items.get(position).id == selectedId) {
                return;
            }
            for (int i = 0; i < items.size(); i++) {
                if (i == position) {
                    items.get(i).selected = true;
                    selectedId = items.get(i).id;
                } else {
                    items.get(i).selected = false;
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(FilterViewHolder holder, int position) {
            FilterItem item = items.get(position);
            holder.nameView.setText(item.title);
            // INVISIBLE keeps the icon's space in the layout, so the title does not shift when the
            // selection moves.
            holder.iconView.setVisibility(item.selected ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Row view holder that forwards a click on the whole row to the shared listener with the row's
     * current adapter position.
     */
    public class FilterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView nameView;
        public ImageView iconView;
        public ItemClickListener listener;

        public FilterViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            iconView = itemView.findViewById(R.id.iv_icon);
            itemView.setOnClickListener(this);
        }

        public void setListener(ItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (listener != null) {
                // The position is read when the click happens; analytics tracking runs afterwards
                // whether or not a listener is set.
                listener.onItemClick(v, getAdapterPosition());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    /**
     * Receives the chosen row after its selection flag is set and before the popup closes.
     */
    public interface FilterSelectListener {
        void onFilterSelected(FilterItem item);
    }
}
