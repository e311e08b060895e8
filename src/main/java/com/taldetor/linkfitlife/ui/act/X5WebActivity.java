/*
 * Loads one address into the WebView with JavaScript and DOM storage on. The screen takes its
 * title from the intent or, failing that, from the loaded page. The same WebView serves
 * onBackPressed for history and is destroyed in onDestroy before the base class tears down.
 */
package com.taldetor.linkfitlife.ui.act;

import android.os.Bundle;
import android.text.TextUtils;

import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.common.AppBaseActivity;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * A web page in the X5 WebView (which falls back to the system WebView without an X5 core).
 * Extras: "link", the address, and "title"; without a title the page's own title is shown.
 * Links open inside the page, and back walks the page history before closing.
 */
@ContentView(R.layout.activity_x5_web)
public class X5WebActivity extends AppBaseActivity {
    @ViewInject(R.id.web_view)
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRightImgGone();
        final String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            setActTitle(title);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The page title is used only when no title extra came. Every finished page,
                // including later links, updates it again.
                if (TextUtils.isEmpty(title) && view.getTitle() != null) {
                    setActTitle(view.getTitle());
                }
            }
        });
        String link = getIntent().getStringExtra("link");
        // An empty or missing link leaves a blank page. Surrounding spaces are trimmed so such a
        // link still loads.
        if (!TextUtils.isEmpty(link)) {
            webView.loadUrl(link.trim());
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The view is destroyed before super, while the activity still exists.
        webView.destroy();
        super.onDestroy();
    }
}
