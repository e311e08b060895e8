/*
 * Shows a card's order records on two swipeable pages, each a ChargeRecordFragment typed 1 or 2,
 * with the tab strip bound to the pager. getOrderList runs an SDK order query for one page on a
 * worker thread and posts the result to handler with what set to the page's type. handler then
 * passes it to the matching fragment on the main thread. Page type 1 asks the SDK for order type 3
 * and page type 2 for order type 2. A non-cancelled result for request 1001 reloads both pages and
 * raises needRefreshRmb.
 */
package com.taldetor.linkfitlife.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zallelio.iface.sdk.apdu.LeisenIfaceOperator;
import com.zallelio.iface.sdk.bean.resp.OrderListBusiRespInfo;
import com.zallelio.iface.sdk.bean.resp.RespInfo;
import com.zallelio.iface.sdk.enums.EnumCardAppType;
import com.taldetor.basezkkj.adapter.TabFragmentPagerAdapter;
import com.taldetor.basezkkj.view.CategoryTabStrip;
import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.bean.CardInfo;
import com.taldetor.linkfitlife.common.YktBaseActivity;
import com.taldetor.linkfitlife.ui.fragment.ChargeRecordFragment;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_szt_charge_record)
public class CardChargeRecordActivity extends YktBaseActivity {
    @ViewInject(R.id.category_strip)
    private CategoryTabStrip categoryStrip;
    @ViewInject(R.id.view_pager)
    private ViewPager viewPager;

    private TabFragmentPagerAdapter pagerAdapter;
    private ChargeRecordFragment typeOneFragment;
    private ChargeRecordFragment typeTwoFragment;

    public static final String CARD_INFO = "cardInfo";
    public static final String TAB_TAG = "TAB_TAG";
    private int selectedTab = 0;
    /**
     * Static, so every instance shares it and it outlives this screen; it is cleared in onCreate
     * and set only in onActivityResult.
     */
    public static boolean needRefreshRmb = false;

    /**
     * Stays null when the intent has no extras; queryOrderList then falls back to the SZT card app
     * type.
     */
    public CardInfo cardInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActTitle("");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            cardInfo = bundle.getParcelable(CARD_INFO);
            selectedTab = bundle.getInt(TAB_TAG, 0);
            // Only the upper end is clamped, since there are just two pages: a TAB_TAG of 5 opens
            // page 1.
            selectedTab = selectedTab > 1 ? 1 : selectedTab;
        }
        needRefreshRmb = false;
        initViewPager();
    }

    private void initViewPager() {
        List<String> catalogs = new ArrayList<>();
        List<Fragment> fragments = new ArrayList<>();
        // One empty title per fragment, added in the same order as the fragments list.
        catalogs.add("");
        catalogs.add("");
        typeOneFragment = new ChargeRecordFragment();
        // Pages are typed 1 and 2, the same codes getOrderList accepts and handler uses as message
        // what values.
        typeOneFragment.setOrderType(1);
        typeTwoFragment = new ChargeRecordFragment();
        typeTwoFragment.setOrderType(2);
        fragments.add(typeOneFragment);
        fragments.add(typeTwoFragment);

        pagerAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager(), catalogs, fragments);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 2 covers both pages, so neither fragment is torn down while the other is
        // shown and handler can update either one.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(selectedTab, true);
        categoryStrip.setViewPager(viewPager);
        setRightImgGone();
    }

    /**
     * Created as a field while the activity is constructed, so it runs on the main looper. A
     * message with what 1 goes to the first page and what 2 to the second. A null result or a
     * non-zero status only stops that page's refresh instead of showing orders.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                // Dismissed on every result, even when getOrderList was called with isShowPd
                // false.
                dismissPD();
                RespInfo<OrderListBusiRespInfo> respInfo = (RespInfo<OrderListBusiRespInfo>) msg.obj;
                if (respInfo == null || respInfo.getStatus() != 0) {
                    typeOneFragment.finishRefreshing();
                } else {
                    typeOneFragment.showOrders(respInfo);
                }
            } else if (msg.what == 2) {
                dismissPD();
                RespInfo<OrderListBusiRespInfo> respInfo = (RespInfo<OrderListBusiRespInfo>) msg.obj;
                if (respInfo == null || respInfo.getStatus() != 0) {
                    typeTwoFragment.finishRefreshing();
                } else {
                    typeTwoFragment.showOrders(respInfo);
                }
            }
            // Returning false lets Handler fall through to its own handleMessage, which does
            // nothing here.
            return false;
        }
    });

    /**
     * Only types 1 and 2 do anything; any other type shows no progress and posts nothing. Each
     * call fetches one page of 20 orders through queryOrderList.
     */
    public void getOrderList(final int pagenum, int type, final boolean isShowPd) {
        if (type == 1) {
            if (isShowPd) {
                showPD();
            }
            new Thread() {
                public void run() {
                    super.run();
                    // Page type 1 maps to SDK order type 3, and the result is posted with what 1
                    // so handler updates the first page on the main thread.
                    RespInfo<OrderListBusiRespInfo> respInfo = queryOrderList(3, pagenum);
                    handler.sendMessage(handler.obtainMessage(1, respInfo));
                }

                ;
            }.start();
        } else if (type == 2) {

            if (isShowPd) {
                showPD();
            }
            new Thread() {
                public void run() {
                    super.run();
                    // Page type 2 maps to SDK order type 2, posted with what 2.
                    RespInfo<OrderListBusiRespInfo> respInfo = queryOrderList(2, pagenum);
                    handler.sendMessage(handler.obtainMessage(2, respInfo));
                }

                ;
            }.start();
        }
    }

    /**
     * Queries by the card's instance AID when a card was passed in. It queries by the SZT app type
     * when there is no card or the AID query throws. An exception from the fallback call is not
     * caught here.
     */
    private RespInfo<OrderListBusiRespInfo> queryOrderList(int orderType, int pagenum) {
        RespInfo<OrderListBusiRespInfo> respInfo;
        if (cardInfo != null) {
            try {
                respInfo = LeisenIfaceOperator.getInstance().queryBusinessOrderLists(cardInfo.getInstanceAid(), orderType, 20, pagenum);
            } catch (Exception e) {
                respInfo = LeisenIfaceOperator.getInstance().queryBusinessOrderLists(EnumCardAppType.CARD_APP_TYPE_SZT, orderType, 20, pagenum);
            }
        } else {
            respInfo = LeisenIfaceOperator.getInstance().queryBusinessOrderLists(EnumCardAppType.CARD_APP_TYPE_SZT, orderType, 20, pagenum);
        }
        return respInfo;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results for any request are ignored.
        if (resultCode == RESULT_CANCELED)
            return;
        // Any other result for request 1001 reloads both pages and raises needRefreshRmb for code
        // that reads it later.
        if (requestCode == 1001) {
            typeOneFragment.refreshOrders();
            typeTwoFragment.refreshOrders();
            needRefreshRmb = true;
        }
    }

    @Override
    public void viewOnClick(View v) {

        // Taps on the right title image are swallowed; initViewPager also hides that image.
        if (v.getId() == R.id.ib_right)
            return;
        super.viewOnClick(v);
    }

}
