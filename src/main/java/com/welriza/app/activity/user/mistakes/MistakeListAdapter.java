/*
 * Backs a RecyclerView of wrong-question rows that can each be swiped open to reveal a delete
 * button or, in edit mode, toggled as checked. Every view holder forwards its clicks and swipe
 * open/close events to two listeners owned by the adapter. Those listeners look the row up by
 * adapter position and then either change flags in the shared items list or pass the row's itemId
 * to an external MistakeActionListener. Bulk operations such as selecting all, collecting checked
 * ids and removing by ids walk the same list, so selection and swipe state are read from the model
 * rather than from views.
 */
package com.welriza.app.activity.user.mistakes;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.adapter.ItemClickListener;
import com.welriza.app.bean.questions.WrongQuestionListResponse;
import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class MistakeListAdapter extends RecyclerView.Adapter<MistakeListAdapter.ItemVH> {

    /**
     * Holder callbacks index into this list by adapter position, so it has to match what was last
     * bound.
     */
    private List<MistakeItem> items = new ArrayList<>();

    public void addItems(List<MistakeItem> newItems) {
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    /**
     * Each item is removed at most once because the inner loop stops at its first matching id.
     * Going through the iterator's remove avoids a ConcurrentModificationException while the list
     * is being walked.
     */
    public void removeItemsByIds(String[] ids) {
        Iterator<MistakeItem> itemQueue = items.iterator();
        while (itemQueue.hasNext()) {
            MistakeItem item = itemQueue.next();
            for (String id : ids) {
                if (id.equals(item.itemId)) {
                    itemQueue.remove();
                    break;
                }
            }
        }
    }

    /**
     * For example, swiped flags [false, true, true] give 1. When no row is open the result is -1.
     */
    public int indexOfFirstSwiped() {
        int index = 0;
        for (MistakeItem item :
                items) {
            if (item.swiped) {
                return index;
            }
            index++;
        }
        return -1;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public boolean isAllSelected() {
        return allSelected;
    }

    /**
     * checked is the edit-mode selection, and swiped mirrors whether the row's swipe layout is
     * open, as reported through swipeStateListener.
     */
    public static class MistakeItem {
        public String itemId;
        public WrongQuestionListResponse.Item questionItem;
        public boolean checked;
        public boolean swiped;
    }

    private boolean editMode = false;
    private MistakeActionListener actionListener;
    private boolean allSelected = false;

    /**
     * Records swipe open/close on the row's item. Position -1 (RecyclerView.NO_POSITION, as for a
     * holder whose item is gone) is skipped, since using it would throw an index error.
     */
    private SwipeStateListener swipeStateListener = new SwipeStateListener() {
        @Override
        public void onSwipeStateChanged(boolean swiped, int position) {
            if (position == -1) return;
            if (swiped) {
                items.get(position).swiped = true;
            } else {
                items.get(position).swiped = false;
            }
        }
    };

    private ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            if (position == -1) return;
            MistakeItem item = items.get(position);
            // A tap on the delete button always goes to onItemDelete, even in edit mode. Otherwise
            // edit mode toggles the check, a question with online == 0 only shows a toast, and any
            // other question goes to onItemClick.
            if (v.getId() == R.id.swipe_item_delete) {
                if (actionListener != null) {
                    actionListener.onItemDelete(position, item.itemId);
                }
            } else if (editMode) {
                item.checked = !item.checked;
                // Rebinds only this row, so onBindViewHolder swaps its check icon.
                notifyItemChanged(position);
            } else if (item.questionItem.getOnline() == 0) {
                App.getInstance().showToastIcon("非常抱歉,此题目已下线", 0);
            } else if (actionListener != null) {
                actionListener.onItemClick(position, item.itemId);
            }
        }
    };

    /**
     * This only changes the model, and rows show the new icons when they are next bound.
     * allSelected records the last bulk action and is not cleared when a single row is toggled.
     */
    public void selectAll() {
        allSelected = true;
        for (MistakeItem item : items) {
            item.checked = true;
        }
    }

    public void deselectAll() {
        allSelected = false;
        for (MistakeItem item : items) {
            item.checked = false;
        }
    }

    /**
     * Joins checked ids behind commas and then strips the leading one. For example, checked ids a
     * and b give ",a,b", then "a,b", then [a, b]. With nothing checked the string stays empty, and
     * an empty array is returned instead of split's [""].
     */
    public String[] getSelectedIds() {
        String ids = "";
        for (MistakeItem item : items) {
            if (item.checked) {
                ids = ids + "," + item.itemId;
            }
        }
        if (ids.startsWith(",")) {
            ids = ids.substring(1, ids.length());
        }
        if (TextUtils.isEmpty(ids)) {
            return new String[]{};
        }
        return ids.split(",");
    }

    /**
     * Keeps the caller's list object itself, so later changes the caller makes to allItems change
     * what the adapter indexes.
     */
    public void setItems(List<MistakeItem> allItems) {
        items = allItems;
        notifyDataSetChanged();
    }

    /**
     * Leaving edit mode clears every check. Entering it clears all swiped flags, so
     * indexOfFirstSwiped returns -1, and onBindViewHolder turns swiping off for each bound row.
     */
    public void setEditMode(boolean isEdit) {
        editMode = isEdit;
        if (!isEdit) {
            deselectAll();
        } else {
            for (MistakeItem item :
                    items) {
                if (item.swiped) {
                    item.swiped = false;
                }
            }
        }
    }

    public void setActionListener(MistakeActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ItemVH holder, int position) {
        MistakeItem item = items.get(position);
        holder.nameView.setText(item.questionItem.getText());
        holder.typeView.setText(item.questionItem.getTypeName());
        holder.idView.setText("ID: " + item.questionItem.getQuestion_id());
        SimpleDateFormat format = new SimpleDateFormat("yyy/MM/dd HH:mm");
        // create_at is treated as seconds and scaled to the milliseconds Date expects, so 60
        // becomes 60000.
        holder.dateView.setText(format.format(new Date(item.questionItem.getCreate_at() * 1000l)));
        // Both branches set visibility and swipe enablement because a recycled holder may last
        // have been bound in the other mode.
        if (editMode) {
            holder.checkView.setVisibility(View.VISIBLE);
            holder.swipeLayout.setSwipeEnabled(false);
            if (item.checked) {
                holder.checkView.setImageResource(R.drawable.icon_pitch_on);
            } else {
                holder.checkView.setImageResource(R.drawable.icon_check_normal);
            }
        } else {
            holder.checkView.setVisibility(View.GONE);
            holder.swipeLayout.setSwipeEnabled(true);
        }
    }

    @Override
    public ItemVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_mistakes_new, parent, false);
        ItemVH holder = new ItemVH(view);
        // All holders share the same two adapter-level listeners, so every row event lands back in
        // items.
        holder.setSwipeStateListener(swipeStateListener);
        holder.setClickListener(itemClickListener);
        return holder;
    }

    /**
     * Caches the row's views and turns raw clicks and swipe callbacks into position-based calls on
     * the injected listeners.
     */
    public static class ItemVH extends RecyclerView.ViewHolder implements View.OnClickListener {

        private SwipeStateListener stateListener;
        private ItemClickListener clickListener;

        public SwipeLayout swipeLayout;
        public TextView nameView;
        public TextView typeView;
        public TextView idView;
        public TextView dateView;
        public ImageView checkView;

        public ItemVH(View itemView) {
            super(itemView);
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipelayout);
            swipeLayout.setClickToClose(true);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            typeView = (TextView) itemView.findViewById(R.id.tv_type);
            idView = (TextView) itemView.findViewById(R.id.tv_id);
            dateView = (TextView) itemView.findViewById(R.id.tv_date);
            checkView = (ImageView) itemView.findViewById(R.id.iv_check);
            swipeLayout.addSwipeListener(swipeCallback);
            // The check icon, the content area and the delete button all go through onClick. The
            // adapter tells them apart by view id, and only the delete id gets special handling.
            itemView.findViewById(R.id.iv_check).setOnClickListener(this);
            itemView.findViewById(R.id.content).setOnClickListener(this);
            itemView.findViewById(R.id.swipe_item_delete).setOnClickListener(this);
        }

        public void setClickListener(ItemClickListener clickListener) {
            this.clickListener = clickListener;
        }

        public void setSwipeStateListener(SwipeStateListener injectedListener) {
            this.stateListener = injectedListener;
        }

        /**
         * onOpen reports the row as swiped open and onClose reports it as closed, each with the holder's
         * current adapter position. That position can be -1, which the adapter ignores.
         */
        private SwipeLayout.SwipeListener swipeCallback = new SimpleSwipeListener() {
            @Override
            public void onOpen(SwipeLayout layout) {
                super.onOpen(layout);
                if (stateListener != null) {
                    stateListener.onSwipeStateChanged(true, getAdapterPosition());
                }
            }

            @Override
            public void onClose(SwipeLayout layout) {
                super.onClose(layout);
                if (stateListener != null) {
                    stateListener.onSwipeStateChanged(false, getAdapterPosition());
                }
            }
        };

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (this.clickListener != null) {
                this.clickListener.onItemClick(v, getAdapterPosition());
            }
            // The analytics call runs on every click, whether or not a listener is set.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    public interface SwipeStateListener {
        void onSwipeStateChanged(boolean swiped, int position);
    }

    /**
     * The questionId arguments receive MistakeItem.itemId.
     */
    public interface MistakeActionListener {
        void onItemClick(int position, String questionId);

        void onItemDelete(int position, String questionId);
    }
}
