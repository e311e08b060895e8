package com.taldetor.linkfitlife.ui.act;

/**
 * The web page screen of push messages and the terms pages (extras "link", optional "title"; the
 * terms are asset pages, file:///android_asset/html/...). Same screen as X5WebActivity.
 */
public class WebActivity extends X5WebActivity {
}
