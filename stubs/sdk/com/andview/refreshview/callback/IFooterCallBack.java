// Stand-in for XRefreshView's IFooterCallBack (no registry serves XRefreshView): a custom
// load-more footer view implements it to follow the loading.
package com.andview.refreshview.callback;

public interface IFooterCallBack {

    void onStateRefreshing();

    void onStateFinish(boolean hideFooter);

    void onStateComplete();
}
