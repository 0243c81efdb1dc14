package com.welriza.app.util;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for the next page when a RecyclerView is scrolled down to its last item, unless a page is
 * loading or the last page has arrived.
 */
public class LoadMoreHelper {
    private boolean loading;
    private boolean noMoreData;

    public void attach(RecyclerView recyclerView, final OnLoadMoreListener listener) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (dy <= 0 || loading || noMoreData) {
                    return;
                }
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (!(layoutManager instanceof LinearLayoutManager)) {
                    return;
                }
                int last = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                if (last != RecyclerView.NO_POSITION && last >= layoutManager.getItemCount() - 1) {
                    listener.onLoadMore();
                }
            }
        });
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
    }

    /**
     * The "no more" footer is due once the last page has arrived.
     */
    public boolean shouldShowFooter() {
        return noMoreData;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
