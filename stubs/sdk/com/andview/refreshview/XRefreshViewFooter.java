// Stand-in for XRefreshView's XRefreshViewFooter (no registry serves XRefreshView): an empty
// load-more row that is shown only while more rows are loading.
package com.andview.refreshview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.andview.refreshview.callback.IFooterCallBack;

public class XRefreshViewFooter extends LinearLayout implements IFooterCallBack {

    public XRefreshViewFooter(Context context) {
        super(context);
        setVisibility(View.GONE);
    }

    @Override
    public void onStateRefreshing() {
        setVisibility(View.VISIBLE);
    }

    @Override
    public void onStateFinish(boolean hideFooter) {
        setVisibility(View.GONE);
    }

    @Override
    public void onStateComplete() {
        setVisibility(View.GONE);
    }
}
