// Stand-in for XRefreshView's BaseRecyclerAdapter (no registry serves XRefreshView): the app's
// rows, plus the custom load-more view as a last row once one is set.
package com.andview.refreshview.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Appends the custom load-more view as one extra last row after the getAdapterItemCount() data
 * rows. That row has view type -1 and is never bound, and all data rows share view type 0.
 */
public abstract class BaseRecyclerAdapter<VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_FOOTER = -1;

    private View customLoadMoreView;

    /**
     * A holder for a view that is not a data row (the load-more view).
     */
    public abstract VH getViewHolder(View view);

    public abstract VH onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem);

    public abstract void onBindViewHolder(VH holder, int position, boolean isItem);

    public abstract int getAdapterItemCount();

    public void setCustomLoadMoreView(View footerView) {
        customLoadMoreView = footerView;
        notifyDataSetChanged();
    }

    public View getCustomLoadMoreView() {
        return customLoadMoreView;
    }

    @Override
    public int getItemCount() {
        return getAdapterItemCount() + (customLoadMoreView == null ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        return position < getAdapterItemCount() ? 0 : TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != TYPE_FOOTER) {
            return onCreateViewHolder(parent, viewType, true);
        }
        if (customLoadMoreView.getParent() != null) {
            ((ViewGroup) customLoadMoreView.getParent()).removeView(customLoadMoreView);
        }
        customLoadMoreView.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return getViewHolder(customLoadMoreView);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position < getAdapterItemCount()) {
            onBindViewHolder((VH) holder, position, true);
        }
    }
}
