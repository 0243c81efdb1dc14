/*
 * Adds an optional footer row for loading and no-more states to a RecyclerView adapter and
 * triggers paging from scroll events. Subclasses supply the real rows through getRealItemCount2,
 * getItem, getRealItemType and createItemViewHolder. While state is not STATE_NONE, one extra last
 * row is added, and its type and holder follow state. The constructor's scroll listener switches
 * to STATE_LOADING near the end and calls the listener after a delay. The caller ends the cycle
 * with setState(STATE_NONE) or setState(STATE_NO_MORE).
 */
package com.welriza.app.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welriza.app.R;

/**
 * 这个类作为RecyclerView的通用适配器,处理了自动加载更多的功能。
 */
public abstract class LoadMoreAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /** 不需要显示“正在加载” */
    public static final int STATE_NONE = 0;
    /** 需要显示“正在加载” */
    public static final int STATE_LOADING = 1;
    /** 需要显示“没有更多”  */
    public static final int STATE_NO_MORE = 2;

    @IntDef({STATE_NONE, STATE_LOADING, STATE_NO_MORE})
    public @interface LoadState {
    }


    /** 正在加载 */
    private static final int TYPE_LOADING = 34;

    /** 没有更多 */
    private static final int TYPE_NO_MORE = 35;

    @LoadState
    private int state = STATE_NONE;

    private boolean loadMoreEnabled = false;

    private int lastVisiblePosition;
    private int totalCount;

    /** 剩余数量不超过preloadCount时,就会调用加载更多的回调 */
    private int preloadCount = 2;

    private LoadMoreListener loadMoreListener;

    /** 加载更多的回调 */
    public interface LoadMoreListener {
        /** 加载更多 */
        void onLoadMore();
    }

    public LoadMoreAdapter(RecyclerView recyclerView) {
        // The scroll listener is attached only if a LinearLayoutManager is already set when the
        // adapter is built; otherwise onLoadMore is never triggered by scrolling.
        if (recyclerView != null && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Upward scrolls and purely horizontal scrolls (dy <= 0) never trigger
                    // loading.
                    if (dy <= 0) {
                        return;
                    }

                    totalCount = layoutManager.getItemCount();
                    lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

                    // Example: with 20 items and position 18 last visible, 20 <= 18 + 2, so
                    // loading starts. Requiring STATE_NONE stops later scrolls from triggering
                    // again until the caller resets state.
                    if (loadMoreEnabled && state == STATE_NONE && totalCount <= lastVisiblePosition + preloadCount) {
                        if (loadMoreListener != null) {
                            // Setting state first adds the loading footer and blocks repeat
                            // triggers. With no listener set, state is left unchanged.
                            setState(STATE_LOADING);

                            // onLoadMore runs 600 ms later through the RecyclerView's message
                            // queue, not inside the scroll callback.
                            recyclerView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadMoreListener.onLoadMore();
                                }
                            }, 600);
                        }

                    }

                }
            });
        }
    }

    public Object getDataItem(int position) {
        // The footer row has no data item, so its holder is bound with null.
        if (state != STATE_NONE && position == getItemCount()-1) {
            return null;
        } else {
            return getItem(position);
        }
    }

    public abstract Object getItem(int position);



    /** 绑定视图 */
    @Override
    public final void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.bind(getDataItem(position));
    }

    /** 创建ViewHolder  */
    @Override
    public final BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder;

        switch (viewType) {
            case TYPE_LOADING: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_loading_more, parent, false);
                viewHolder = new LoadingViewHolder(view);
                break;
            }

            case TYPE_NO_MORE: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_no_more, parent, false);
                viewHolder = new NoMoreViewHolder(view);
                ((NoMoreViewHolder) viewHolder).noMoreText.setText(getNoMoreText());
                break;
            }

            default: {
                viewHolder = createItemViewHolder(parent, viewType);
                break;
            }
        }

        return viewHolder;
    }

    /** 是否开启加载更多 */
    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
        // Toggling either way also clears the footer, including a pending STATE_LOADING or
        // STATE_NO_MORE.
        setState(STATE_NONE);
    }

    /** 设置加载更多的回调 */
    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setState(@LoadState int state) {
        if (this.state != state) {
            this.state = state;
            // A full refresh is needed because the footer row appears, disappears or changes type.
            // Passing the current state does nothing.
            notifyDataSetChanged();
        }
    }

    public static class LoadingViewHolder extends BaseViewHolder {

        public LoadingViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initViews() {
        }

        @Override
        public void bind(Object item) {
        }
    }

    public static class NoMoreViewHolder extends BaseViewHolder {
        public TextView noMoreText;

        public NoMoreViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initViews() {
            noMoreText = (TextView) findView(R.id.text1);
        }

        @Override
        public void bind(Object item) {
        }

    }

    @Override
    public final int getItemCount() {
        // Example: 10 real rows give a count of 10 in STATE_NONE and 11 in either other state.
        return getRealItemCount2() + (state == STATE_NONE ? 0 : 1);
    }

    public abstract int getRealItemCount2();

    public int getRealItemType(int position) {
        return 0;
    }

    @Override
    public final int getItemViewType(int position) {
        int type;
        // This is the same last-row test as in getDataItem, so the footer type and null data
        // always coincide.
        if (state != STATE_NONE && position == getItemCount()-1) {
            type = state == STATE_LOADING ? TYPE_LOADING : TYPE_NO_MORE;
        } else {
            type = getRealItemType(position);
            // A real row type may be any int except 34 and 35, which onCreateViewHolder would
            // treat as footers.
            if (type == TYPE_LOADING || type== TYPE_NO_MORE){
                throw new RuntimeException("getRealItemCount() must in  [0, {@link Integer#MAX_VALUE-2}]");
            }
        }
        return type;
    }

    public abstract BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType);

    public String getNoMoreText(){
        return "没有更多内容";
    }

}
