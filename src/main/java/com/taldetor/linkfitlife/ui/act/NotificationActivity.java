/*
 * Closes itself as soon as it is created, so launching it never shows a screen.
 */
package com.taldetor.linkfitlife.ui.act;

import android.os.Bundle;

import com.taldetor.linkfitlife.common.AppBaseActivity;

public class NotificationActivity extends AppBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
