// Stand-in for the XRefreshView pull-to-refresh layout (no registry serves it). No pull gesture
// and no animation: startRefresh() starts a refresh, and scrolling the list (its RecyclerView
// child) down to the last row loads more when pull-load and auto-load are on. The header and
// the adapter's load-more view follow through IHeaderCallBack / IFooterCallBack. As in the
// library, the empty view is only kept (the library shows it through enableEmptyView, which the
// app never calls).
package com.andview.refreshview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.andview.refreshview.callback.IFooterCallBack;
import com.andview.refreshview.callback.IHeaderCallBack;
import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;

public class XRefreshView extends LinearLayout {

    private XRefreshViewListener listener;
    private View headerView;
    private View emptyView;
    private RecyclerView listView;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable;
    private boolean autoLoadMore = true;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean loadComplete;

    public XRefreshView(Context context) {
        this(context, null);
    }

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * The header hides at once here, so there is no time to keep it pinned.
     */
    public void setPinnedTime(int pinnedTime) {
    }

    /**
     * There is no touch handling here, so horizontal moves need no care.
     */
    public void setMoveForHorizontal(boolean isForHorizontalMove) {
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
    }

    public void setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
    }

    /**
     * Puts the header on top; it shows only while refreshing.
     */
    public void setCustomHeaderView(View header) {
        if (headerView != null) {
            removeView(headerView);
        }
        headerView = header;
        header.setVisibility(View.GONE);
        addView(header, 0);
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    public void setEmptyView(int layoutId) {
        emptyView = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
    }

    public View getEmptyView() {
        return emptyView;
    }

    public void setXRefreshViewListener(XRefreshViewListener listener) {
        this.listener = listener;
        if (listView != null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof RecyclerView) {
                listView = (RecyclerView) getChildAt(i);
                listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        if (dy > 0 && atLastRow(recyclerView)) {
                            startLoadMore();
                        }
                    }
                });
                return;
            }
        }
    }

    public void startRefresh() {
        if (!pullRefreshEnable || refreshing) {
            return;
        }
        refreshing = true;
        if (headerView != null) {
            headerView.setVisibility(View.VISIBLE);
            if (headerView instanceof IHeaderCallBack) {
                ((IHeaderCallBack) headerView).onStateRefreshing();
            }
        }
        if (listener != null) {
            listener.onRefresh();
        }
    }

    public void stopRefresh() {
        if (!refreshing) {
            return;
        }
        refreshing = false;
        if (headerView != null) {
            if (headerView instanceof IHeaderCallBack) {
                ((IHeaderCallBack) headerView).onStateFinish(true);
            }
            headerView.setVisibility(View.GONE);
        }
    }

    public void stopLoadMore() {
        loadingMore = false;
        IFooterCallBack footer = footer();
        if (footer != null) {
            footer.onStateFinish(true);
        }
    }

    /**
     * True: no more rows to load (ends a load in progress); false: loading may go on.
     */
    public void setLoadComplete(boolean complete) {
        loadComplete = complete;
        if (complete) {
            loadingMore = false;
            IFooterCallBack footer = footer();
            if (footer != null) {
                footer.onStateComplete();
            }
        }
    }

    private void startLoadMore() {
        if (!pullLoadEnable || !autoLoadMore || loadingMore || loadComplete || refreshing
                || listener == null) {
            return;
        }
        loadingMore = true;
        IFooterCallBack footer = footer();
        if (footer != null) {
            footer.onStateRefreshing();
        }
        listener.onLoadMore(false);
    }

    private static boolean atLastRow(RecyclerView recyclerView) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        int children = recyclerView.getChildCount();
        if (adapter == null || children == 0) {
            return false;
        }
        int rows = adapter instanceof BaseRecyclerAdapter
                ? ((BaseRecyclerAdapter) adapter).getAdapterItemCount() : adapter.getItemCount();
        View last = recyclerView.getChildAt(children - 1);
        return recyclerView.getChildAdapterPosition(last) >= rows - 1;
    }

    private IFooterCallBack footer() {
        if (listView == null || !(listView.getAdapter() instanceof BaseRecyclerAdapter)) {
            return null;
        }
        View view = ((BaseRecyclerAdapter) listView.getAdapter()).getCustomLoadMoreView();
        return view instanceof IFooterCallBack ? (IFooterCallBack) view : null;
    }

    public interface XRefreshViewListener {

        void onRefresh();

        /**
         * @param isSilence true for a load started ahead of the last row (never here)
         */
        void onLoadMore(boolean isSilence);
    }

    /**
     * A listener with empty bodies, to override only what is needed.
     */
    public static class SimpleXRefreshListener implements XRefreshViewListener {

        @Override
        public void onRefresh() {
        }

        @Override
        public void onLoadMore(boolean isSilence) {
        }
    }
}
