/*
 * Lists Kbi records as rows with a dotted date, a step count, and separate gain and loss rows that
 * appear only when their amounts are nonzero. Each bind stores the row position in the view's tag
 * for onClick, which forwards it to itemClickListener whenever that field is non-null.
 */
package com.taldetor.linkfitlife.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.bean.Kbi;
import com.taldetor.linkfitlife.callback.ItemClickListener;

import java.util.List;

public class KbiAdapter extends com.andview.refreshview.recyclerview.BaseRecyclerAdapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private Context context;
    public List<Kbi> kbis = null;

    private ItemClickListener itemClickListener = null;

    public KbiAdapter(Context context, List<Kbi> datas) {
        this.kbis = datas;
        this.context = context;
    }

    public KbiViewHolder createItemHolder(ViewGroup viewGroup, int viewType, boolean isItem) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_kbi, viewGroup, false);
        view.setOnClickListener(this);
        return new KbiViewHolder(view, true);
    }

    public void bindViewHolder(KbiViewHolder viewHolder, int position, boolean isItem) {
        viewHolder.itemView.setTag(position);
        Kbi item = kbis.get(position);
        // getDaytime must have at least eight characters, or substring throws. Characters 0–4, 4–6
        // and 6–8 are joined with dots, so "12345678" shows as "1234.56.78" and anything after the
        // eighth character is dropped.
        viewHolder.timeText.setText(item.getDaytime().substring(0,4)+"."+item.getDaytime().substring(4,6)+"."+item.getDaytime().substring(6,8));
        viewHolder.stepNumText.setText("计步："+item.getTotalstepnum());
        // A zero amount hides the whole layout rather than showing 0. One branch runs on every
        // bind, so recycled rows do not keep the previous record's visibility.
        if (item.getCashrmb() != 0){
            viewHolder.cashLayout.setVisibility(View.VISIBLE);
            // Gains get a plus sign. Losses below get no prefix, so any sign they show comes from
            // the value itself.
            viewHolder.cashText.setText("+"+item.getCashrmb());
        }else {
            viewHolder.cashLayout.setVisibility(View.GONE);
        }
        if (item.getLosermb() != 0){
            viewHolder.loseLayout.setVisibility(View.VISIBLE);
            viewHolder.loseText.setText(""+item.getLosermb());
        }else{
            viewHolder.loseLayout.setVisibility(View.GONE);
        }
    }

    public KbiViewHolder createViewHolder(View itemView) {
        // With isItem false, the views stay null, so this holder cannot be passed to
        // bindViewHolder.
        return new KbiViewHolder(itemView, false);
    }

    public static class KbiViewHolder extends RecyclerView.ViewHolder{
        TextView stepNumText;
        TextView timeText;
        TextView cashText;
        TextView loseText;

        LinearLayout cashLayout;
        LinearLayout loseLayout;

        public KbiViewHolder(View view, boolean isItem) {
            super(view);
            if (isItem){
                stepNumText = (TextView) view.findViewById(R.id.tv_step_num);
                timeText = (TextView) view.findViewById(R.id.tv_time);
                cashText = (TextView) view.findViewById(R.id.tv_cashrmb);
                loseText = (TextView) view.findViewById(R.id.tv_losermb);

                cashLayout = (LinearLayout) view.findViewById(R.id.ll_cashrmb);
                loseLayout = (LinearLayout) view.findViewById(R.id.ll_losermb);
            }
        }
    }

    @Override
    public KbiViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType, boolean isItem) {
        return createItemHolder(viewGroup, viewType, isItem);
    }

    @Override
    public KbiViewHolder getViewHolder(View itemView) {
        return createViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, boolean isItem) {
        // The cast assumes every holder came from createItemHolder or createViewHolder.
        bindViewHolder((KbiViewHolder) holder, position, isItem);
    }

    @Override
    public int getAdapterItemCount() {
        return kbis.size();
    }

    @Override
    public void onClick(View v) {
        if(itemClickListener!=null){
            itemClickListener.onItemClick(v,(int)v.getTag());
        }
    }
}
