/*
 * Shows business order records in a RecyclerView built on the refresh library's
 * BaseRecyclerAdapter. createItemHolder inflates each row and makes the adapter its click handler.
 * bindItem fills four text views from the order at that position and stores the position as the
 * row's tag. A click reads that tag back and passes the view and position to the listener set by
 * setOnItemClickListener, if one is set. The constructor's list is kept and read on every count
 * and bind.
 */
package com.taldetor.linkfitlife.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallelio.iface.sdk.bean.BusinessOrderInfo;
import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.callback.ItemClickListener;

import java.util.List;

/**
 * 订单记录适配器
 *
 */
public class BusinessOrderAdapter extends com.andview.refreshview.recyclerview.BaseRecyclerAdapter implements View.OnClickListener {

    /**
     * Kept by reference, not copied. It must be non-null, since getAdapterItemCount and bindItem
     * call into it directly.
     */
    public List<BusinessOrderInfo> orders = null;

    private ItemClickListener listener = null;
    private Context context;

    /**
     * @param orders  数据源
     */
    public BusinessOrderAdapter(Context context, List<BusinessOrderInfo> orders) {
        this.orders = orders;
        this.context = context;
    }

    /**
     * Non-data views such as the empty view get a holder that looks up no child views.
     */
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
        bindItem((OrderRecordViewHolder) holder, position, isItem);
    }

    /**
     * 设置点击监听器
     *
     * @param listener 点击监听器
     */
    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public OrderRecordViewHolder createItemHolder(ViewGroup parent, int viewType, boolean isItem) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_szt_charge_record, parent, false);
        // One listener serves all rows; onClick tells rows apart by the position tag written in
        // bindItem.
        view.setOnClickListener(this);
        return new OrderRecordViewHolder(view, true);
    }

    public void bindItem(OrderRecordViewHolder holder, int position, boolean isItem) {
        // Written on every bind because recycled rows move to new positions, and onClick relies on
        // this tag.
        holder.itemView.setTag(position);

        BusinessOrderInfo record = orders.get(position);
        // Order types 1 to 4 each get a label; any other value sets no text, so the view keeps
        // what it showed before.
        if (record.getOrderType() == 1) {
            holder.typeText.setText("开卡");
        } else if (record.getOrderType() == 2) {
            holder.typeText.setText("充值");
        }else if (record.getOrderType() == 3) {
            holder.typeText.setText("移资充值");
        }else if (record.getOrderType() == 4) {
            holder.typeText.setText("移资开卡");
        }
        holder.timeText.setText(record.getOrderTime());
        // The cast to double comes before the division, so cents survive: a payMoney of 1250 shows
        // as 12.5, and 100 shows as 1.0.
        holder.amountText.setText(""+(double)record.getPayMoney()/100);

        // Status codes 0 to 4 each get a label; other codes leave the status text unchanged.
        if (record.getOrderStatus() == 0) {
            holder.statusText.setText("未充值成功");
        } else if (record.getOrderStatus() == 1) {
            holder.statusText.setText("充值成功");
        }else if (record.getOrderStatus() == 2) {
            holder.statusText.setText("可退款");
        }else if (record.getOrderStatus() == 3) {
            holder.statusText.setText("退款审核中");
        }else if (record.getOrderStatus() == 4) {
            holder.statusText.setText("已退款");
        }
    }

    /**
     * 为非数据项的视图创建holder
     *
     * @param emptyView 布局
     */
    public OrderRecordViewHolder createEmptyHolder(View emptyView) {
        return new OrderRecordViewHolder(emptyView, false);
    }

    @Override
    public int getAdapterItemCount() {
        return orders.size();
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // Unboxes the Integer tag that bindItem stored on this row.
            int position = (int) v.getTag();
            listener.onItemClick(v, position);
        }
    }

    public static class OrderRecordViewHolder extends RecyclerView.ViewHolder {

        TextView typeText;
        TextView timeText;
        TextView amountText;
        TextView statusText;

        /**
         * When isItem is false the view is not a data row, so the lookups are skipped and all four
         * fields stay null.
         */
        public OrderRecordViewHolder(View view, boolean isItem) {
            super(view);

            if (!isItem) {
                return;
            }

            typeText = (TextView) view.findViewById(R.id.tv_name);
            timeText = (TextView) view.findViewById(R.id.tv_time);
            amountText = (TextView) view.findViewById(R.id.tv_rmb);
            statusText = (TextView) view.findViewById(R.id.tv_status);
        }
    }
}
