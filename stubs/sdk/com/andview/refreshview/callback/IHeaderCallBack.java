// Stand-in for XRefreshView's IHeaderCallBack (no registry serves XRefreshView): a custom header
// view implements it to follow the refresh.
package com.andview.refreshview.callback;

public interface IHeaderCallBack {

    void onStateRefreshing();

    void onStateFinish(boolean success);
}
