/*
 * A screen that only shows its layout and adds no behavior of its own.
 */
package com.taldetor.linkfitlife.ui.act;

import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.common.AppBaseActivity;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_qq_sport)
public class QqSportActivity extends AppBaseActivity {
}
