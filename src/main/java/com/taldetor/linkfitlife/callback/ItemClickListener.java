/*
 * Item click hook that passes the tapped view and its position to the implementer.
 */
package com.taldetor.linkfitlife.callback;

import android.view.View;

public interface ItemClickListener {
    /**点击事件处理，可根据需要增加参数*/
    public void onItemClick(View view, int position);
}
