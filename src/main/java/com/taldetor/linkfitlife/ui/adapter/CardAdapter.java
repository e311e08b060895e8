/*
 * Shows CardInfo entries as rows with an icon, a name, a status text chosen by download type and a
 * default-card badge. Taps and long presses are reported through the adapter's own two listener
 * interfaces, which receive the CardInfo and its position. Positions are stored in each row's tag
 * during binding and read back in onClick and onLongClick.
 */
package com.taldetor.linkfitlife.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.bean.CardInfo;

import java.util.List;

public class CardAdapter extends RecyclerView.Adapter<CardAdapter.CardViewHolder> implements View.OnClickListener, View.OnLongClickListener{
	private List<CardInfo> cards;
	private CardItemClickListener clickListener = null;
	private CardItemLongClickListener longClickListener = null;

    public CardAdapter(List<CardInfo> cardInfoList) {
        this.cards = cardInfoList;
    }

	@Override
	public CardViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_card, viewGroup, false);
		view.setOnClickListener(this);
		view.setOnLongClickListener(this);
		return new CardViewHolder(view);
	}

    @Override
    public void onBindViewHolder(CardViewHolder cardHolder, int position) {
		cardHolder.itemView.setTag(position);
		CardInfo cardInfo = cards.get(position);
		cardHolder.iconView.setBackgroundResource(cardInfo.getCardBigIcon());
		cardHolder.nameText.setText(cardInfo.getName());
		// Only downType 1 selects the first string; every other value, including 0, gets the
		// second.
		if (1 == cardInfo.getDownType()) {
			cardHolder.typeText.setText(R.string.str_init_end_card);
		} else {
			cardHolder.typeText.setText(R.string.str_no_init_card);
		}
        // Both views are set on each bind so that a recycled row does not keep the badge of its
        // previous card.
        if (cardInfo.isDefaultCard()) {
            cardHolder.defaultIconView.setVisibility(View.VISIBLE);
            cardHolder.defaultText.setVisibility(View.VISIBLE);
        } else {
            cardHolder.defaultIconView.setVisibility(View.GONE);
            cardHolder.defaultText.setVisibility(View.GONE);
        }
    }

	@Override
	public int getItemCount() {
		// Only cards with isShow true are counted, while binding indexes the full list by
		// position. With five cards of which three are shown, rows 0 to 2 bind the first three
		// list entries whatever their isShow value.
		int size = 0;
		for (CardInfo cardInfo : cards) {
			if (cardInfo.isShow()) {
				size += 1;
			}
			// Each count query has a side effect: cards with downType 0 lose their default flag,
			// so their badge is hidden when they are bound afterwards.
			if (cardInfo.getDownType() == 0) {
				cardInfo.setDefaultCard(false);
			}
		}
		return size;
	}

	@Override
	public void onClick(View v) {
        if (clickListener != null) {
            int position = (int) v.getTag();
            clickListener.onItemClick(v, cards.get(position), position);
        }
	}

	@Override
	public boolean onLongClick(View v) {
		if (longClickListener != null) {
			int position = (int) v.getTag();
			longClickListener.onItemLongClick(v, cards.get(position), position);
        }
		// Returning false reports the long press as not consumed.
		return false;
	}

	public interface CardItemClickListener {
		public void onItemClick(View v, CardInfo cardInfo, int pos);
	}

	public void setOnItemClickListener(CardItemClickListener listener) {
		this.clickListener = listener;
	}

    public interface CardItemLongClickListener {
        public void onItemLongClick(View v, CardInfo cardInfo, int pos);
    }

    public void setOnItemLongClickListener(CardItemLongClickListener listener) {
        this.longClickListener = listener;
    }

    public static class CardViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
		private TextView nameText;
		private TextView typeText;
		private ImageView defaultIconView;
        private TextView defaultText;

        public CardViewHolder(View itemView) {
            super(itemView);
            this.iconView = (ImageView) itemView.findViewById(R.id.iv_card_icon);
            this.nameText = (TextView) itemView.findViewById(R.id.tv_card_name);
            this.typeText = (TextView) itemView.findViewById(R.id.tv_card_type);
            this.defaultIconView = (ImageView) itemView.findViewById(R.id.iv_card_default);
            this.defaultText = (TextView) itemView.findViewById(R.id.tv_card_default);
        }
    }
}
