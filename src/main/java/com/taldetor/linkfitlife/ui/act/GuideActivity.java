/*
 * Shows the first-run pages as a swipeable pager. Each page is a plain text view built in code
 * from the string array guide_pages, with a background color cycling through PAGE_COLORS. A
 * page-change listener ties the start button's visibility to the current page. The button's click
 * reads loginSucc, taken from the launching intent in onCreate, to pick the next screen before
 * closing the guide.
 */
package com.taldetor.linkfitlife.ui.act;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.common.AppBaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * First-run guide: a few pages, the start button on the last one. It goes on to MainActivity when
 * the splash logged in (extra loginSucc), otherwise to LoginActivity with action "main".
 */
@ContentView(R.layout.activity_guide)
public class GuideActivity extends AppBaseActivity {
    /**
     * Colors repeat by position modulo 3, so a fourth page would get the first color again.
     */
    private static final int[] PAGE_COLORS = {0xFF5290F1, 0xFF2ECC71, 0xFFF39C12};

    @ViewInject(R.id.view_pager)
    private ViewPager viewPager;
    @ViewInject(R.id.btn_start)
    private Button startButton;

    private boolean loginSucc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to false, so an intent without the extra leads to login.
        loginSucc = getIntent().getBooleanExtra("loginSucc", false);
        final String[] pages = getResources().getStringArray(R.array.guide_pages);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the key, so an identity
                // comparison is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(GuideActivity.this);
                page.setGravity(Gravity.CENTER);
                page.setTextSize(22);
                page.setTextColor(Color.WHITE);
                page.setBackgroundColor(PAGE_COLORS[position % PAGE_COLORS.length]);
                page.setText(pages[position]);
                // The adapter must add the view to the container itself; the pager only keeps the
                // returned key.
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pages leaving the pager's kept range are removed here and rebuilt when they come
                // back.
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            // The pager does not call this for the first page at setup, so the button's state
            // before any swipe comes from the layout. With a single page, that layout state is all
            // there is.
            @Override
            public void onPageSelected(int position) {
                // The start button shows on the last page only.
                startButton.setVisibility(position == pages.length - 1 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Event(R.id.btn_start)
    private void onStartClick(View view) {
        if (loginSucc) {
            startActivity(new Intent(this, MainActivity.class));
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("action", "main");
            startActivity(intent);
        }
        // Finishing removes the guide, so back from the next screen does not return to it.
        finish();
    }
}
