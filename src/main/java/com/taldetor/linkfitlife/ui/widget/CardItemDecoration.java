/*
 * Supplies the spacing around each card in a RecyclerView, using one pixel size worked out from
 * 10dp in the constructor.
 */
package com.taldetor.linkfitlife.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.taldetor.basezkkj.utils.CommonUtils;

/**
 * Space around the cards of the card list: 10dp on the sides and below each card, and above the
 * first one.
 */
public class CardItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public CardItemDecoration(Context context) {
        space = CommonUtils.dpToPx(context, 10);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only position 0 gets top space. Later cards rely on the bottom space of the card above,
        // so each gap is 10dp (e.g. 20px at density 2), not 20dp.
        int top = parent.getChildAdapterPosition(view) == 0 ? space : 0;
        outRect.set(space, top, space, space);
    }
}
