/*
 * Lists the app's terms pages. Each row opens WebActivity and passes a title and the path of an
 * HTML file bundled in the app's assets, under the "title" and "link" extras. The five handlers
 * differ only in those two strings, so a new terms page needs a new row id in the layout and one
 * more handler of the same shape.
 */
package com.taldetor.linkfitlife.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.common.AppBaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

@ContentView(R.layout.activity_relevantprovisions)
public class RelevantProvisionsActivity extends AppBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActTitle("相关条款");
    }

    @Event(R.id.rl_service)
    private void onrlServiceClick(View v) {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("title", "服务条款");
        // The android_asset file path points into the assets packaged with the app, so the page is
        // read from the APK rather than fetched from a server.
        intent.putExtra("link", "file:///android_asset/html/fuwu.html");
        startActivity(intent);
    }

    @Event(R.id.rl_provisions)
    private void onrlProvisionsClick(View v) {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("title", "隐私条款");
        intent.putExtra("link", "file:///android_asset/html/yingsi.html");
        startActivity(intent);
    }

    @Event(R.id.rl_szt)
    private void onrlSztClick(View v) {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("title", "深圳通使用条款");
        intent.putExtra("link", "file:///android_asset/html/sztfuwu.html");
        startActivity(intent);
    }

    @Event(R.id.rl_wht)
    private void onrlWhtClick(View v) {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("title", "武汉通使用条款");
        intent.putExtra("link", "file:///android_asset/html/whtfuwu.html");
        startActivity(intent);
    }

    @Event(R.id.rl_bjt)
    private void onrlBjtClick(View v) {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("title", "北京一卡通使用条款");
        intent.putExtra("link", "file:///android_asset/html/bjtfuwu.html");
        startActivity(intent);
    }
}
