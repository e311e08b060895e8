/*
 * Lists recharge options from a RespData response, showing each amount and the amount to pay after
 * the response's rate is applied. Taps pass the rate, the option and its position to a
 * RechargeItemClickListener.
 */
package com.taldetor.linkfitlife.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldetor.basezkkj.bean.RespData;
import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.bean.Recharge;

import java.text.DecimalFormat;
import java.util.List;

public class RechargeAdapter extends RecyclerView.Adapter<RechargeAdapter.RechargeViewHolder> implements View.OnClickListener{
	private List<Recharge> recharges;
    private RespData<List<Recharge>> response;
	private RechargeItemClickListener clickListener = null;

    public RechargeAdapter(RespData<List<Recharge>> resp) {
        // The list is taken from the response once. The response is also kept because the rate is
        // read from it on each bind and each click.
        this.recharges = resp.getList();
        this.response = resp;
    }

	@Override
	public RechargeViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_card_recharge, viewGroup, false);
		view.setOnClickListener(this);
		return new RechargeViewHolder(view);
	}

    @Override
    public void onBindViewHolder(RechargeViewHolder holder, int position) {
        Recharge recharge = recharges.get(position);
		holder.itemView.setTag(position);
        holder.moneyText.setText(String.format("%s元", recharge.getRechargermb()));
        // The pay amount is rechargermb plus rechargermb times rate/1000, rounded to two decimals
        // by DecimalFormat "0.00". An amount of 100 at rate 6 gives 100.6, shown as "支付100.60元".
        // Dividing by 1000.0 keeps the fraction even if the rate is an integer.
        holder.realMoneyText.setText(String.format("支付%s元",
                new DecimalFormat("0.00").format(recharge.getRechargermb() + recharge.getRechargermb() * (response.getRechargerate() / 1000.0))));
    }

	@Override
	public int getItemCount() {
        return recharges.size();
	}

	@Override
	public void onClick(View v) {
        if (clickListener != null) {
			int pos = (int) v.getTag();
            // The listener receives the rate undivided, not the rate/1000 factor used for the
            // display.
            clickListener.onItemClick(v, response.getRechargerate(), recharges.get(pos), pos);
        }
	}

	public interface RechargeItemClickListener {
        public void onItemClick(View v, double rate, Recharge recharge, int pos);
	}

	public void setOnItemClickListener(RechargeItemClickListener listener) {
		this.clickListener = listener;
	}

    public static class RechargeViewHolder extends RecyclerView.ViewHolder {
        private TextView moneyText;
		private TextView realMoneyText;

        public RechargeViewHolder(View itemView) {
            super(itemView);
            this.moneyText = (TextView) itemView.findViewById(R.id.tv_money);
            this.realMoneyText = (TextView) itemView.findViewById(R.id.tv_reality_money);
        }
    }
}
