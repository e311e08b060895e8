/*
 * Shows a list of cities, one name per row, in a RecyclerView built on the refresh library's
 * BaseRecyclerAdapter. createItemHolder inflates rows with the adapter as their click handler.
 * bindItem writes the city name and tags the row with its position. onClick passes that position
 * to the listener set through setOnItemClickListener. createEmptyHolder wraps non-data views such
 * as the empty view without looking up any children.
 */
package com.taldetor.linkfitlife.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.bean.Mcity;
import com.taldetor.linkfitlife.callback.ItemClickListener;

import java.util.List;

/**
 * 城市适配器
 *
 */
public class CityAdapter extends com.andview.refreshview.recyclerview.BaseRecyclerAdapter implements View.OnClickListener {

    /**
     * Kept by reference and must be non-null, because its size and items are read on every count
     * and bind.
     */
    public List<Mcity> cities = null;

    private ItemClickListener  listener   = null;
    private Context context;

    /**
     * @param cities  数据源
     */
    public CityAdapter(Context context, List<Mcity> cities) {
        this.cities = cities;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(View emptyView) {
        return createEmptyHolder(emptyView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        return createItemHolder(parent, viewType, isItem);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, boolean isItem) {
        bindItem((CityViewHolder) holder, position, isItem);
    }

    /**
     * 设置点击监听器
     *
     * @param listener 点击监听器
     */
    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public CityViewHolder createItemHolder(ViewGroup parent, int viewType, boolean isItem) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_mcity, parent, false);
        view.setOnClickListener(this);
        return new CityViewHolder(view, true);
    }

    public void bindItem(CityViewHolder holder, int position, boolean isItem) {
        // Refreshed on each bind because recycled rows change position; onClick reads it back to
        // report the pressed row.
        holder.itemView.setTag(position);

        Mcity city = cities.get(position);
        holder.cityName.setText(city.getCityname());
    }

    /**
     * 为非数据项的视图创建holder
     *
     * @param emptyView 布局
     */
    public CityViewHolder createEmptyHolder(View emptyView) {
        return new CityViewHolder(emptyView, false);
    }

    @Override
    public int getAdapterItemCount() {
        return cities.size();
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive before a listener is set are ignored.
        if (listener != null) {
            int position = (int) v.getTag();
            listener.onItemClick(v, position);
        }
    }

    public static class CityViewHolder extends RecyclerView.ViewHolder {

        TextView cityName;

        public CityViewHolder(View view, boolean isItem) {
            super(view);

            // Empty-view holders skip the lookup, leaving cityName null.
            if (!isItem) {
                return;
            }

            cityName = (TextView) view.findViewById(R.id.tv_name);
        }
    }
}
