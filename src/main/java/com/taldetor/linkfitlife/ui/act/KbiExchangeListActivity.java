/*
 * Shows the user's K币 exchange log as a paged list with pull-to-refresh and automatic load-more,
 * plus the total wealth from the same reply. pageNum and loadMode are shared state: each refresh,
 * load-more or empty-view tap sets them before calling getList. onRequestSuccess and
 * onRequestError then read them to choose between stopping the header or the footer and to decide
 * whether more pages remain. Replies are matched by request code 18 through the base class's
 * doPost callbacks.
 */
package com.taldetor.linkfitlife.ui.act;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.andview.refreshview.XRefreshView;
import com.andview.refreshview.XRefreshViewFooter;
import com.taldetor.basezkkj.bean.RespData;
import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.bean.Kbi;
import com.taldetor.linkfitlife.common.ApiUrls;
import com.taldetor.linkfitlife.common.AppBaseActivity;
import com.taldetor.linkfitlife.ui.adapter.KbiAdapter;
import com.taldetor.linkfitlife.ui.widget.CustomGifHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_k_bi_exchange_list)
public class KbiExchangeListActivity extends AppBaseActivity {

    @ViewInject(R.id.xrefreshview)
    private XRefreshView refreshView;
    @ViewInject(R.id.recycler_view)
    private RecyclerView recyclerView;
    @ViewInject(R.id.tv_k_bi)
    private TextView wealthText;// 我的财富

    private KbiAdapter adapter;
    /**
     * Held by this activity and shared with the adapter by reference, so each change here needs a
     * notifyDataSetChanged.
     */
    private List<Kbi> kbiList;

    private int pageNum = 1;
    /**
     * Set just before each request; a reply is handled by whichever mode was set last.
     */
    private int loadMode = 0;// 0刷新 1加载

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActTitle(R.string.k_bi);
        initView();
    }

    private void initView() {
        kbiList = new ArrayList<>();

        recyclerView.setHasFixedSize(true);

        adapter = new KbiAdapter(this, kbiList);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setCustomLoadMoreView(new XRefreshViewFooter(this));

        refreshView.setPinnedTime(200);
        refreshView.setPullLoadEnable(true);
        refreshView.setMoveForHorizontal(true);
        refreshView.setAutoLoadMore(true);
        refreshView.setEmptyView(R.layout.layout_emptyview);
        refreshView.setCustomHeaderView(new CustomGifHeader(this));
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                //下拉刷新
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        kbiList.clear();
                        adapter.notifyDataSetChanged();
                        pageNum = 1;
                        loadMode = 0;

                        getList(false);
                    }
                }, 500);
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                //上拉加载
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageNum++;
                        loadMode = 1;

                        getList(false);
                    }
                }, 1000);
            }
        });

        View emptyView = refreshView.getEmptyView();
        if (emptyView != null) {
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reloads from page 1 and, unlike the pull gestures, shows the progress
                    // dialog.
                    kbiList.clear();
                    pageNum = 1;
                    loadMode = 0;

                    getList(true);
                }
            });
        }

        // The first load shows the progress dialog; later gestures pass false.
        getList(true);
    }

    /**
     * 查询交易量记录
     */
    public void getList(boolean isShowPd) {
        Map<String, Object> pms = new HashMap<>();
        // Besides the page number, the request carries a fixed m value of 18, the same number used
        // as the request code.
        pms.put("m", "18");
        pms.put("pagenum", "" + pageNum);
        doPost(ApiUrls.cashLogUrl, pms, 18, isShowPd);
    }

    @Override
    protected void onRequestSuccess(int requestCode, String result) {
        super.onRequestSuccess(requestCode, result);
        if (requestCode == 18) {
            RespData<List<Kbi>> respData = JSON.parseObject(result, new TypeReference<RespData<List<Kbi>>>() {
            });
            if (respData != null && respData.getList() != null) {
                // Appends rather than replaces; a refresh empties the list before its request, so
                // page 1 starts from an empty list.
                kbiList.addAll(respData.getList());
            }
            if (respData != null) {
                wealthText.setText("我的财富:" + respData.getTotalcashrmb());
            }
            adapter.notifyDataSetChanged();

            if (loadMode == 0) {
                refreshView.stopRefresh();
                // getTotal is compared with the page number, so it acts as a page count: with a
                // total of 3, loading page 3 marks the list complete and disables load-more, while
                // page 2 leaves it open.
                if (pageNum >= respData.getTotal()) {
                    refreshView.setLoadComplete(true);
                } else {
                    refreshView.setLoadComplete(false);
                }
            } else {
                if (pageNum >= respData.getTotal()) {
                    refreshView.setLoadComplete(true);
                } else {
                    refreshView.stopLoadMore();
                }
            }
        }
    }

    @Override
    protected void onRequestError(int requestCode, String errorMsg) {
        super.onRequestError(requestCode, errorMsg);
        if (requestCode == 18) {
            if (loadMode == 0) {
                refreshView.stopRefresh();
            } else {
                // The failed page is asked for again by the next load-more.
                pageNum--;
                refreshView.stopLoadMore();
            }
            adapter.notifyDataSetChanged();
        }
    }
}
