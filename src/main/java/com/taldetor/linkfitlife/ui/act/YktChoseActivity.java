/*
 * Home screen for the transit card: it sets the title, ignores clicks on the right title button,
 * passes every other click to the base activity, and opens SztIndexActivity when the charge image
 * is tapped.
 */
package com.taldetor.linkfitlife.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.common.YktBaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

/**
 * @ClassName: YktChoseActivity
 * @Description: 交通一卡通首页
 */
@ContentView(R.layout.activity_yktchose)
public class YktChoseActivity extends YktBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActTitle("交通一卡通");
    }

    @Override
    public void viewOnClick(View view) {
        switch (view.getId()) {
            // Clicks on the right header button are swallowed here instead of reaching the base
            // handler.
            case R.id.ib_right:
                break;

            default:
                super.viewOnClick(view);
                break;
        }
    }

    /**
     * 充值入口点击
     */
    @Event(R.id.iv_szt_charge)
    private void onivSztChargeClick(View v) {
        startActivity(new Intent(this, SztIndexActivity.class));
    }
}
