/*
 * Shows step and sleep history as two swipeable pages, each a HistoryFragment told its kind by
 * setDataType, with 1 for steps and 2 for sleep. Two tab strips jump to a page, and a page-change
 * listener swaps their icons and backgrounds to mark the selected one. getHistoryStepData and
 * getHistorySleepData post a day to the server with request codes 14 and 15. onRequestSuccess
 * hands each reply to the matching fragment's parser.
 */
package com.taldetor.linkfitlife.ui.act;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.common.ApiUrls;
import com.taldetor.linkfitlife.common.AppBaseActivity;
import com.taldetor.linkfitlife.ui.fragment.HistoryFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_history)
public class HistoryActivity extends AppBaseActivity {
    @ViewInject(R.id.view_pager)
    private ViewPager viewPager;
    @ViewInject(R.id.ivTag1)
    private ImageView ivTagStep;
    @ViewInject(R.id.ivTag2)
    private ImageView ivTagSleep;
    @ViewInject(R.id.llTag1)
    private LinearLayout llTagStep;
    @ViewInject(R.id.llTag2)
    private LinearLayout llTagSleep;
    private HistoryFragment stepFragment;
    private HistoryFragment sleepFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pages are not brought back: setupViewPager makes them anew with their data type, and
        // they load their week again (brought-back pages have no data type and keep these out).
        super.onCreate(null);
        setActTitle(R.string.my_history);
        setupViewPager();
    }

    /**
     * The fragments are kept in fields so onRequestSuccess can route replies to them. Page 0 is
     * steps and page 1 is sleep, matching the tab clicks and the listener cases.
     */
    private void setupViewPager() {
        List<Fragment> fragments = new ArrayList<>();
        stepFragment = new HistoryFragment();
        stepFragment.setDataType(1);
        sleepFragment = new HistoryFragment();
        sleepFragment.setDataType(2);
        fragments.add(stepFragment);
        fragments.add(sleepFragment);
        viewPager.setAdapter(new HistoryPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.setOnPageChangeListener(new TabPageChangeListener());
    }

    @Event(R.id.llTag1)
    private void onllTag1Click(View view) {
        // Moving to another page fires onPageSelected, which restyles the tabs, so the click
        // handlers do no styling of their own.
        viewPager.setCurrentItem(0);
    }

    @Event(R.id.llTag2)
    private void onllTag2Click(View view) {
        viewPager.setCurrentItem(1);
    }

    /**
     * Serves a fixed list of pages. FragmentPagerAdapter calls getItem only for pages the fragment
     * manager does not already hold.
     */
    class HistoryPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public HistoryPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are empty; the tab icons mark the pages instead.
            return "";
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return fragments == null ? 0 : fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    private class TabPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            // Each case sets both tabs: the selected tab gets the black icon and the sel
            // background, the other gets the white icon and the nor background.
            switch (position) {
                case 0:
                    ivTagStep.setImageResource(R.mipmap.ic_step_black);
                    ivTagSleep.setImageResource(R.mipmap.ic_sleep_white);
                    llTagStep.setBackgroundResource(R.drawable.ll_step_sel);
                    llTagSleep.setBackgroundResource(R.drawable.ll_sleep_nor);
                    break;

                case 1:
                    ivTagStep.setImageResource(R.mipmap.ic_step_white);
                    ivTagSleep.setImageResource(R.mipmap.ic_sleep_black);
                    llTagStep.setBackgroundResource(R.drawable.ll_step_nor);
                    llTagSleep.setBackgroundResource(R.drawable.ll_sleep_sel);
                    break;

                // There are only two pages, so any other position changes nothing.
                default:
                    break;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Posts the day under the key daytime with code 14; onRequestSuccess passes the reply to
     * stepFragment.parseStepData.
     */
    public void getHistoryStepData(String daytime) {
        Map<String, Object> map = new HashMap<>();
        map.put("daytime", daytime);
        doPost(ApiUrls.historyStepDataUrl, map, 14);
    }

    /**
     * Same as the step request but with code 15, and the reply goes to
     * sleepFragment.parseSleepData.
     */
    public void getHistorySleepData(String daytime) {
        Map<String, Object> map = new HashMap<>();
        map.put("daytime", daytime);
        doPost(ApiUrls.historySleepDataUrl, map, 15);
    }

    @Override
    protected void onRequestSuccess(int requestCode, String result) {
        super.onRequestSuccess(requestCode, result);
        // Replies to codes 14 and 15 are routed to the page that parses them; any other code gets
        // only the base-class handling.
        switch (requestCode) {
            case 14:
                stepFragment.parseStepData(result);
                break;
            case 15:
                sleepFragment.parseSleepData(result);
                break;
        }
    }
}
