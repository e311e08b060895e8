/*
 * Lists the card's trade records in a pull-to-refresh list and opens a detail screen when a row is
 * tapped. initViews wires the list and runs the first load with the progress dialog.
 * Pull-to-refresh and a tap on the empty view reset the paging fields and load again. getList
 * fetches the whole list on a worker thread, using the card type from the optional intent extra or
 * the SZT default. It then replaces the contents of tradeList, which the adapter shares, on the UI
 * thread and stops the refresh animation.
 */
package com.taldetor.linkfitlife.ui.act;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.andview.refreshview.XRefreshView;
import com.zallelio.iface.sdk.apdu.LeisenIfaceOperator;
import com.zallelio.iface.sdk.bean.TradeInfo;
import com.zallelio.iface.sdk.enums.EnumCardAppType;
import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.bean.CardInfo;
import com.taldetor.linkfitlife.callback.ItemClickListener;
import com.taldetor.linkfitlife.common.YktBaseActivity;
import com.taldetor.linkfitlife.ui.adapter.TradeRecordAdapter;
import com.taldetor.linkfitlife.ui.widget.CustomFooterView;
import com.taldetor.linkfitlife.ui.widget.CustomGifHeader;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

//深圳通交易记录
@ContentView(R.layout.activity_szt_trade_record)
public class SztTradeRecordActivity extends YktBaseActivity {

    @ViewInject(R.id.xrefreshview)
    private XRefreshView refreshView;
    @ViewInject(R.id.recycler_view)
    private RecyclerView recyclerView;

    private TradeRecordAdapter adapter;
    /**
     * The adapter is built over this same list object, so the list is cleared and refilled in
     * place rather than replaced; notifyDataSetChanged then redraws it.
     */
    private List<TradeInfo> tradeList;
    private ProgressDialog progressDialog;

    /**
     * This is the app's own CardInfo bean, not the SDK type. When the extra is absent it stays
     * null, and getList falls back to the SZT type.
     */
    private CardInfo cardInfo;
    public static final String CARD_INFO = "cardInfo";

    /**
     * Starts at 1; refresh and the empty-view tap set it back to 1, and load more adds one.
     */
    private int pageNum = 1;
    private int loadingMore = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActTitle("\u4ea4\u6613\u8bb0\u5f55");
        if(getIntent().getExtras() != null){
            cardInfo = getIntent().getExtras().getParcelable(CARD_INFO);
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("\u6b63\u5728\u52a0\u8f7d\u4ea4\u6613\u8bb0\u5f55...");
        initViews();
    }

    private void initViews() {
        tradeList = new ArrayList<TradeInfo>();
        setRightImgGone();
        // 设置固定大小
        recyclerView.setHasFixedSize(true);
        //将创建的适配器设置给它
        adapter = new TradeRecordAdapter(this, tradeList);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        //将layoutManager设置给它
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        CustomFooterView footerView = new CustomFooterView(this);
        adapter.setCustomLoadMoreView(footerView);

        refreshView.setPinnedTime(200);
        refreshView.setPullLoadEnable(false);
        refreshView.setMoveForHorizontal(true);
        refreshView.setAutoLoadMore(true);
        refreshView.setEmptyView(R.layout.layout_emptyview);
        refreshView.setCustomHeaderView(new CustomGifHeader(this));
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload runs after 500 ms; the clear and the reset happen inside the delayed
                // task, so the old rows stay visible until then.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tradeList.clear();
                        pageNum = 1;
                        loadingMore = 0;
                        // Passes false so the modal dialog stays hidden while the pull header
                        // shows progress.
                        getList(pageNum, false);
                    }
                }, 500);
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                // After 1000 ms this advances pageNum, sets loadingMore to 1 and calls getList
                // without the dialog.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageNum++;
                        loadingMore = 1;
                        getList(pageNum, false);
                    }
                }, 1000);
            }
        });

        // The tap handler is attached only when the refresh view returns an empty view; a tap
        // reloads from page 1 with the dialog shown.
        View emptyView = refreshView.getEmptyView();
        if (emptyView != null) {
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //此处为显示emptyView的情况下，点击后要进行的操作
                    //这里是重新加载
                    tradeList.clear();
                    pageNum = 1;
                    loadingMore = 0;
                    getList(pageNum, true);
                }
            });
        }

        adapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(SztTradeRecordActivity.this, SztTradeRecordDetailActivity.class);
                // The tapped TradeInfo is passed as the "record" extra, the key that the detail
                // screen reads with getParcelableExtra.
                intent.putExtra("record", tradeList.get(position));
                startActivity(intent);
            }
        });

        getList(pageNum, true);
    }

    /**
     * isShowPd controls both showing and dismissing, so a call that did not show the dialog does
     * not dismiss it.
     */
    public void getList(int pagenum, final boolean isShowPd) {
        if (isShowPd) {
            progressDialog.show();
        }
        new Thread() {
            @Override
            public void run() {
                super.run();
                EnumCardAppType enumCardAppType = EnumCardAppType.CARD_APP_TYPE_SZT;
                // Any exception from getType is swallowed, and the SZT default is kept.
                if(cardInfo != null){
                    try {
                        enumCardAppType = cardInfo.getType();
                    }catch (Exception e){

                    }
                }
                // This blocking SDK call runs on the worker thread; only its result crosses to the
                // UI thread.
                final List<TradeInfo> trades = LeisenIfaceOperator.getInstance().getTradeInfo(enumCardAppType);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isShowPd) {
                            progressDialog.dismiss();
                        }
                        // A null or empty result leaves tradeList as it is. After a refresh, which
                        // cleared it first, the list ends up empty; after a load more, the rows
                        // already shown stay.
                        if (trades == null || trades.size() <= 0) {
                            onListEmpty();
                        } else {
                            // Clearing before addAll makes each successful call replace the rows,
                            // so 12 shown rows followed by a 15-item reply give 15, not 27.
                            tradeList.clear();
                            tradeList.addAll(trades);
                            onListLoaded();
                        }
                    }
                });
            }
        }.start();
    }

    private void onListLoaded() {
        adapter.notifyDataSetChanged();
        refreshView.stopRefresh();
    }

    /**
     * Does the same two steps as onListLoaded in the opposite order; either way the refresh
     * animation stops.
     */
    private void onListEmpty() {
        refreshView.stopRefresh();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void viewOnClick(View v) {
        // ib_right is ignored; all other clicks go to the base class.
        if (v.getId() != R.id.ib_right) {
            super.viewOnClick(v);
        }
    }
}
