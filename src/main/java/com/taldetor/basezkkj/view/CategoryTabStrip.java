/*
 * Horizontal tab row bound to a ViewPager in both directions: a tap on a tab calls setCurrentItem,
 * and a page-change listener recolours the tabs through select. setViewPager must run after the
 * pager has its adapter, and it builds the tabs from the adapter's count and titles at that
 * moment.
 */
package com.taldetor.basezkkj.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page of a ViewPager, titled by the adapter. A tap turns to its page; the
 * tab of the current page is highlighted.
 */
public class CategoryTabStrip extends LinearLayout {
    private static final int SELECTED_COLOR = 0xFF5290F1;
    private ViewPager pager;

    public CategoryTabStrip(Context context) {
        super(context);
    }

    public CategoryTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        // Clearing first lets setViewPager be called again, e.g. after the adapter's page count
        // changes, without duplicate tabs.
        removeAllViews();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // A final copy of the loop index gives each click listener its own page number.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 splits the row equally: four pages give each tab a quarter.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        // onPageSelected fires only on a change, so the starting page is highlighted here.
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        // Assumes every child is a TextView, as setViewPager adds them; a position with no tab
        // leaves every tab grey.
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == position ? SELECTED_COLOR : Color.DKGRAY);
        }
    }
}
