/*
 * Opens the fixed shop address in the shared web screen. It writes the link and title extras into
 * its own intent before X5WebActivity's onCreate reads them.
 */
package com.taldetor.linkfitlife.ui.act;

import android.os.Bundle;

import com.taldetor.linkfitlife.R;

/**
 * The shop of the discover tab: the Youzan shop's home page in the web screen. The shop's own
 * address is not in the code, so SHOP_URL carries a placeholder shop id.
 */
public class MerchantWebActivity extends X5WebActivity {
    private static final String SHOP_URL = "https://h5.youzan.com/v2/showcase/homepage?kdt_id=YOUZAN_SHOP_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("link", SHOP_URL);
        getIntent().putExtra("title", getString(R.string.main_merchant));
        super.onCreate(savedInstanceState);
    }
}
