/*
 * Lists recharge amounts as a single choice. Each item is a Double pair: the face value at index
 * 0, shown as an integer, and the amount to pay at index 1, shown with two decimals. Every item
 * view shares the adapter as its click listener, and the position stored as the view's tag tells
 * onClick which item was tapped. selectedPosition holds the choice, which bindItem uses to restyle
 * recycled views. selectedView is the view last styled as selected, and onClick resets it before
 * marking the new one.
 */
package com.taldetor.linkfitlife.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldetor.linkfitlife.R;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

/**
 * 话费充值界面的充值金额选择适配器.
 */
public class PhoneRechargeAdapter extends RecyclerView.Adapter implements
        View.OnClickListener {

    private ItemClickListener listener;

    private Context          context;
    /**
     * Arrays.asList wraps the caller's array, so values has a fixed size and follows later writes
     * to that array.
     */
    private List<Object>     values;

    private View selectedView;
    /**
     * -1 means nothing is chosen yet; no position matches it in bindItem.
     */
    private int selectedPosition = -1;

    public PhoneRechargeAdapter(Context context, Object[] mProductArray) {
        listener = null;
        // Each element must be a Double[] of at least two entries, since onClick and bindItem cast
        // to that type.
        values = Arrays.asList(mProductArray);
        selectedView = null;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((RechargeViewHolder) holder, position);
    }

    @Override
    public void onClick(View view) {
        // 把之前选中的改回默认样式
        if (selectedView != null) {
            selectedView.findViewById(R.id.rl_line).setBackgroundResource(R.drawable
                            .bg_item_phone_recharge_normal);
            TextView t = (TextView) selectedView.findViewById(R.id.tv_phone_recharge_value);
            t.setTextColor(Color.rgb(82, 144, 240));
            t = (TextView) selectedView.findViewById(R.id.tv_payment_value);
            t.setTextColor(Color.rgb(172, 172, 172));
        }

        // 设置点击项为当前选中，并替换背景为已选样式
        view.findViewById(R.id.rl_line).setBackgroundResource(R.drawable
                        .bg_item_phone_recharge_selected);
        TextView text = (TextView) view.findViewById(R.id.tv_payment_value);
        text.setTextColor(Color.rgb(255, 0, 0));
        text = (TextView) view.findViewById(R.id.tv_phone_recharge_value);
        text.setTextColor(Color.rgb(255, 0, 0));
        selectedView = view;
        // The tag was set in bindItem, so it holds the position from the last bind.
        selectedPosition = (int) view.getTag();

        if (listener != null) {
            int position = (int) view.getTag();
            // The listener gets the same Double pair that bindItem displayed for this position.
            Double[] value = (Double[]) values.get(position);
            listener.onItemClick(view, value, position);
        }
    }

    public RechargeViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_phone_recharge, parent, false);
        view.setOnClickListener(this);
        return new RechargeViewHolder(view);
    }

    public void bindItem(RechargeViewHolder holder, int position) {
        // The tag must be set on every bind, because onClick relies on it after views are
        // recycled.
        holder.itemView.setTag(position);
        Double[] value = (Double[]) values.get(position);
        // "0.00" always shows two decimals: 29.5 prints as 29.50 and 30 as 30.00.
        DecimalFormat df = new DecimalFormat("0.00");
        // intValue drops the fraction, so 50.0 shows as 50.
        holder.valueText.setText(context.getString(R.string.str_phone_recharge_value, value[0]
                .intValue()));
        holder.paymentText.setText(context.getString(R.string.str_payment_value, df.format
                (value[1])));
        // A recycled view takes the style of the position it now shows.
        boolean selected = position == selectedPosition;
        holder.lineLayout.setBackgroundResource(selected ? R.drawable.bg_item_phone_recharge_selected
                : R.drawable.bg_item_phone_recharge_normal);
        holder.valueText.setTextColor(selected ? Color.rgb(255, 0, 0) : Color.rgb(82, 144, 240));
        holder.paymentText.setTextColor(selected ? Color.rgb(255, 0, 0) : Color.rgb(172, 172, 172));
        if (selected) {
            // Rebinding the selected position moves selectedView to the view now showing it. That
            // way onClick resets the right view.
            selectedView = holder.itemView;
        }
    }

    @Override
    public int getItemCount() {
        return values.size();
    }

    public void setListener(ItemClickListener l) {
        listener = l;
    }

    public static class RechargeViewHolder extends RecyclerView.ViewHolder {

        private TextView       valueText;
        private TextView       paymentText;
        private RelativeLayout lineLayout;

        public RechargeViewHolder(View itemView) {
            super(itemView);
            valueText = (TextView) itemView.findViewById(R.id.tv_phone_recharge_value);
            paymentText = (TextView) itemView.findViewById(R.id.tv_payment_value);
            lineLayout = (RelativeLayout) itemView.findViewById(R.id.rl_line);
        }
    }

    public interface ItemClickListener {
        void onItemClick(View view, Double[] value, int position);
    }
}
