/*
 * Shows a static help page. The layout holds all the content; onCreate only sets the title and
 * hides the right image of the base activity's title bar.
 */
package com.taldetor.linkfitlife.ui.act;

import android.os.Bundle;

import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.common.YktBaseActivity;

import org.xutils.view.annotation.ContentView;

/**
 * 深圳通使用帮助 (SztIndexActivity ll_user_help): how to read, top up and check the card on the
 * band. The text is in the layout.
 */
@ContentView(R.layout.activity_szt_action)
public class SztActionActivity extends YktBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActTitle("使用帮助");
        setRightImgGone();
    }
}
