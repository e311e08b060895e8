/*
 * Shows a static about-us screen: the layout comes from the ContentView annotation, and onCreate
 * only sets the title to the about-us text.
 */
package com.taldetor.linkfitlife.ui.act;

import android.os.Bundle;

import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.common.AppBaseActivity;

import org.xutils.view.annotation.ContentView;

/**
 * ClassName:AboutUsActivity
 * 关于我们activity
 */
@ContentView(R.layout.activity_about_us)
public class AboutUsActivity extends AppBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setActTitle("关于我们");
	}
}
