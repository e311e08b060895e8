/*
 * Shows trade records in a RecyclerView built on the refresh library's BaseRecyclerAdapter.
 * createItemHolder inflates each row with the adapter as its click handler. bindItem labels the
 * row as a top-up or a purchase, joins the separate date and time strings into one readable
 * timestamp, converts the amount from hundredths and tags the row with its position. onClick sends
 * that position to the listener set through setOnItemClickListener.
 */
package com.taldetor.linkfitlife.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallelio.iface.sdk.bean.TradeInfo;
import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.callback.ItemClickListener;

import java.util.List;

/**
 * 交易记录适配器
 *
 */
public class TradeRecordAdapter extends com.andview.refreshview.recyclerview.BaseRecyclerAdapter implements View.OnClickListener {

    /**
     * Kept by reference and must be non-null, because it is read on each count and bind.
     */
    public List<TradeInfo> trades = null;

    private ItemClickListener listener = null;
    private Context context;

    /**
     * @param trades  数据源
     */
    public TradeRecordAdapter(Context context, List<TradeInfo> trades) {
        this.trades = trades;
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
        bindItem((TradeRecordViewHolder) holder, position, isItem);
    }

    /**
     * 设置点击监听器
     *
     * @param listener 点击监听器
     */
    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public TradeRecordViewHolder createItemHolder(ViewGroup parent, int viewType, boolean isItem) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_szt_trade_record, parent, false);
        view.setOnClickListener(this);
        return new TradeRecordViewHolder(view, true);
    }

    public void bindItem(TradeRecordViewHolder holder, int position, boolean isItem) {
        holder.itemView.setTag(position);

        TradeInfo record = trades.get(position);
        // Only type 1 counts as a top-up. Every other value, including unknown ones, shows as a
        // purchase, and the status view carries the matching amount caption.
        if (record.getTradeType() == 1) {
            holder.typeText.setText("充值");
            holder.statusText.setText("充值金额");
        } else {
            holder.typeText.setText("消费");
            holder.statusText.setText("消费金额");
        }
        // Expects tradeDate to hold at least eight characters in yyyyMMdd form and tradeTime at
        // least six in HHmmss form, and rebuilds them as yyyy-MM-dd HH:mm:ss. Shorter strings make
        // substring throw StringIndexOutOfBoundsException, and a null string throws
        // NullPointerException.
        holder.timeText.setText(record.getTradeDate().substring(0,4)+"-"+record.getTradeDate().substring(4,6)+"-"+record.getTradeDate().substring(6,8)+" "+record.getTradeTime().substring(0,2)+":"+record.getTradeTime().substring(2,4)+":"+record.getTradeTime().substring(4,6));
        // Casting to double before dividing keeps the fraction: a tradeMoney of 350 shows as 3.5
        // rather than 3.
        holder.amountText.setText(""+(double)record.getTradeMoney()/100);

    }

    /**
     * 为非数据项的视图创建holder
     *
     * @param emptyView 布局
     */
    public TradeRecordViewHolder createEmptyHolder(View emptyView) {
        return new TradeRecordViewHolder(emptyView, false);
    }

    @Override
    public int getAdapterItemCount() {
        return trades.size();
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // Reads back the position that bindItem stored as this row's tag.
            int position = (int) v.getTag();
            listener.onItemClick(v, position);
        }
    }

    public static class TradeRecordViewHolder extends RecyclerView.ViewHolder {

        TextView typeText;
        TextView timeText;
        TextView amountText;
        TextView statusText;

        public TradeRecordViewHolder(View view, boolean isItem) {
            super(view);

            // Holders for non-data views leave all four text fields null, so bindItem can only
            // fill data rows.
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
