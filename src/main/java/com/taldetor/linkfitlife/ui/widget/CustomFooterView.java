/*
 * Footer for the refresh library's load-more state. It builds a spinner and a label in code and
 * changes their visibility and text as the library calls the IFooterCallBack methods.
 */
package com.taldetor.linkfitlife.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.andview.refreshview.callback.IFooterCallBack;

/**
 * Load-more row under a list: hidden until a load starts, then a spinner with "正在加载...";
 * once every row is loaded it says so.
 */
public class CustomFooterView extends LinearLayout implements IFooterCallBack {

    private ProgressBar progressBar;
    private TextView stateText;

    public CustomFooterView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        addView(progressBar);
        stateText = new TextView(context);
        stateText.setPadding(padding, 0, 0, 0);
        addView(stateText);
        // Starts hidden, so nothing shows under the list before the first load.
        setVisibility(GONE);
    }

    @Override
    public void onStateRefreshing() {
        progressBar.setVisibility(VISIBLE);
        stateText.setText("正在加载...");
        setVisibility(VISIBLE);
    }

    @Override
    public void onStateFinish(boolean hideFooter) {
        // When hideFooter is false the footer stays as it was, spinner and loading text included.
        if (hideFooter) {
            setVisibility(GONE);
        }
    }

    @Override
    public void onStateComplete() {
        // The spinner is hidden here and shown again by the next onStateRefreshing.
        progressBar.setVisibility(GONE);
        stateText.setText("没有更多数据了");
        setVisibility(VISIBLE);
    }
}
