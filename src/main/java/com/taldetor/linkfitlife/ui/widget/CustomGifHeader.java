/*
 * Refresh header built in code that the pull-to-refresh library drives through IHeaderCallBack,
 * changing the spinner's visibility and the label's text for each state.
 */
package com.taldetor.linkfitlife.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.andview.refreshview.callback.IHeaderCallBack;

/**
 * Pull-refresh header: a small spinner and a line of text that tells whether the refresh is
 * running or how it ended.
 */
public class CustomGifHeader extends LinearLayout implements IHeaderCallBack {

    private ProgressBar progressBar;
    private TextView stateText;

    public CustomGifHeader(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        addView(progressBar);
        stateText = new TextView(context);
        stateText.setPadding(padding, 0, 0, 0);
        // Shown before the first refresh; later states overwrite it and nothing puts it back.
        stateText.setText("下拉刷新");
        addView(stateText);
    }

    @Override
    public void onStateRefreshing() {
        progressBar.setVisibility(VISIBLE);
        stateText.setText("正在刷新...");
    }

    @Override
    public void onStateFinish(boolean success) {
        // The spinner stays hidden after a finish until onStateRefreshing shows it again. success
        // picks one of the two result texts.
        progressBar.setVisibility(GONE);
        stateText.setText(success ? "刷新完成" : "刷新失败");
    }
}
