package com.welriza.app.widget;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The app's own view holder: the constructor calls initViews() to look up the child views, the
 * adapter calls bind(item), and click handlers report through dispatchItemClick.
 */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    private OnItemClickListener onItemClickListener;

    public BaseViewHolder(View itemView) {
        super(itemView);
        initViews();
    }

    public abstract void initViews();

    public abstract void bind(T item);

    @SuppressWarnings("unchecked")
    public <V extends View> V findView(int id) {
        return (V) itemView.findViewById(id);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /** Forwards a click to the listener; without a listener the click is dropped. */
    public void dispatchItemClick(int position, View v) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(position, v);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }
}
