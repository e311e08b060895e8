/*
 * Keeps a paged list of orders for one order type and lets its host activity run the queries. load
 * records the requested page and calls the host's getOrderList. The host later calls showOrders
 * with the response, or finishRefreshing on failure. showOrders then makes the requested page the
 * current one. requestedPage is a single field, so the page bookkeeping holds only while one query
 * per fragment is in flight.
 */
package com.taldetor.linkfitlife.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.andview.refreshview.XRefreshView;
import com.andview.refreshview.XRefreshViewFooter;
import com.zallelio.iface.sdk.bean.BusinessOrderInfo;
import com.zallelio.iface.sdk.bean.resp.OrderListBusiRespInfo;
import com.zallelio.iface.sdk.bean.resp.RespInfo;
import com.taldetor.basezkkj.common.BaseFragment;
import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.callback.ItemClickListener;
import com.taldetor.linkfitlife.ui.act.CardChargeRecordActivity;
import com.taldetor.linkfitlife.ui.act.SztChargeRecordDetailActivity;
import com.taldetor.linkfitlife.ui.adapter.BusinessOrderAdapter;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * One tab of CardChargeRecordActivity: the card platform's orders of one kind, paged (pages are
 * 0-based). The host queries them (getOrderList) and hands back each page (showOrders) or the
 * failure (finishRefreshing). A tap opens SztChargeRecordDetailActivity for result 1001, which the
 * host answers by refreshing both tabs.
 */
@ContentView(R.layout.fragment_charge_record)
public class ChargeRecordFragment extends BaseFragment {

    @ViewInject(R.id.xrefreshview)
    private XRefreshView refreshView;
    @ViewInject(R.id.recycler_view)
    private RecyclerView recyclerView;

    /** 1 all orders, 2 orders not done yet. */
    private int orderType;
    /**
     * This is the list handed to the adapter. It changes only in showOrders, which notifies the
     * adapter afterwards.
     */
    private final List<BusinessOrderInfo> orders = new ArrayList<>();
    private BusinessOrderAdapter adapter;
    /** Last page shown, and the page asked for. */
    private int pageNum = 0;
    private int requestedPage = 0;

    /**
     * Must be called before the view is created, since onViewCreated starts the first query with
     * it.
     */
    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new BusinessOrderAdapter(getActivity(), orders);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        adapter.setCustomLoadMoreView(new XRefreshViewFooter(getActivity()));
        refreshView.setPullLoadEnable(true);
        // With auto load more, reaching the end of the list triggers onLoadMore without a pull.
        refreshView.setAutoLoadMore(true);
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                load(0, false);
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                // Asks for the page after the last one shown, for example 2 after pages 0 and 1,
                // not after the last one asked for.
                load(pageNum + 1, false);
            }
        });
        adapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                openDetail(orders.get(position));
            }
        });
        // Only this first load and refreshOrders ask the host for its progress dialog; pulls and
        // load-more do not.
        load(0, true);
    }

    /**
     * Reloads from the first page (an order was continued or refunded).
     */
    public void refreshOrders() {
        load(0, true);
    }

    private void load(int page, boolean showPd) {
        requestedPage = page;
        ((CardChargeRecordActivity) getActivity()).getOrderList(page, orderType, showPd);
    }

    /**
     * The page asked for; page 0 replaces the list. Loading more stops once all are shown.
     */
    public void showOrders(RespInfo<OrderListBusiRespInfo> respInfo) {
        if (requestedPage == 0) {
            orders.clear();
        }
        // pageNum moves only here, after a page has arrived. A failed load-more therefore asks for
        // the same page number again.
        pageNum = requestedPage;
        // A null order list still counts as a received page and advances pageNum.
        if (respInfo.getBusiRespInfo().getOrderList() != null) {
            orders.addAll(respInfo.getBusiRespInfo().getOrderList());
        }
        adapter.notifyDataSetChanged();
        finishRefreshing();
        // For example, 20 shown of a total of 25 keeps loading on; 25 of 25 stops it. A refresh
        // that finds more orders clears the flag again.
        refreshView.setLoadComplete(orders.size() >= respInfo.getBusiRespInfo().getTotal());
    }

    /**
     * Ends the refresh or load in progress (also when the query failed).
     */
    public void finishRefreshing() {
        refreshView.stopRefresh();
        refreshView.stopLoadMore();
    }

    private void openDetail(BusinessOrderInfo order) {
        CardChargeRecordActivity activity = (CardChargeRecordActivity) getActivity();
        Intent intent = new Intent(activity, SztChargeRecordDetailActivity.class);
        intent.putExtra("record", order);
        // The card number comes from the host's card info once loaded, otherwise from the host's
        // own cardnum extra.
        intent.putExtra("cardnum", activity.cardInfo != null ? activity.cardInfo.getCardNum()
                : activity.getIntent().getStringExtra("cardnum"));
        // Started from the activity so that its onActivityResult sees request code 1001.
        activity.startActivityForResult(intent, 1001);
    }
}
