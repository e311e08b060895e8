/*
 * Lists the cities that have driving-restriction data and opens the detail screen for a tapped
 * city. The list is fetched once in initView, and a tap on the empty view clears it and fetches
 * again. The HTTP callback only posts messages to handler, which appends the cities, shows errors
 * and hides the progress dialog. A tapped row passes its city code and name as the "city" and
 * "cityname" extras that the detail screen reads.
 */
package com.taldetor.linkfitlife.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.andview.refreshview.XRefreshView;
import com.andview.refreshview.XRefreshViewFooter;
import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.bean.Mcity;
import com.taldetor.linkfitlife.bean.XianxingQuery;
import com.taldetor.linkfitlife.callback.ItemClickListener;
import com.taldetor.linkfitlife.common.AppBaseActivity;
import com.taldetor.linkfitlife.ui.adapter.CityAdapter;
import com.taldetor.linkfitlife.ui.widget.CustomGifHeader;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 限行查询
 *
 */
@ContentView(R.layout.activity_xianxingquery)
public class XianxingQueryActivity extends AppBaseActivity {
    @ViewInject(R.id.xrefreshview)
    private XRefreshView refreshView;
    @ViewInject(R.id.recycler_view)
    private RecyclerView recyclerView;
    /**
     * The adapter is given cityList itself, so the handler appends to that list and then calls
     * notifyDataSetChanged.
     */
    private CityAdapter cityAdapter;
    private List<Mcity> cityList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActTitle("限行查询");
        initView();
    }

    private void initView() {
        cityList = new ArrayList<>();
        recyclerView.setHasFixedSize(true);
        cityAdapter = new CityAdapter(this, cityList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(XianxingQueryActivity.this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(cityAdapter);
        cityAdapter.setCustomLoadMoreView(new XRefreshViewFooter(this));

        refreshView.setPinnedTime(200);
        // Pull-to-refresh and load-more are both off; the empty view's click handler is the only
        // way to fetch again.
        refreshView.setPullLoadEnable(false);
        refreshView.setPullRefreshEnable(false);
        refreshView.setAutoLoadMore(false);
        refreshView.setEmptyView(R.layout.layout_emptyview);
        refreshView.setCustomHeaderView(new CustomGifHeader(this));

        View emptyView = refreshView.getEmptyView();
        if (emptyView != null) {
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cleared before the reload because the handler appends to the list rather
                    // than replacing it.
                    cityList.clear();
                    loadCities();
                }
            });
        }

        cityAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The row's code goes in as "city" and its name as "cityname", the two extras the
                // detail screen requires.
                Intent intent = new Intent(XianxingQueryActivity.this, XianxingDetailActivity.class);
                intent.putExtra("city", cityList.get(position).getCity());
                intent.putExtra("cityname", cityList.get(position).getCityname());
                startActivity(intent);
            }
        });

        loadCities();
    }

    private void loadCities() {
        showPD();

        RequestParams requestParams = new RequestParams("https://api.jisuapi.com/vehiclelimit/city?appkey=YOUR_APP_KEY");
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                XianxingQuery respData = JSON.parseObject(s, XianxingQuery.class);
                // Status 0 marks a good reply, which goes to the handler as message 0; any other
                // status sends the reply's msg text as message 1.
                if (respData.getStatus() == 0) {
                    handler.sendMessage(handler.obtainMessage(0, respData));
                } else {
                    handler.sendMessage(handler.obtainMessage(1, respData.getMsg()));
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                handler.sendMessage(handler.obtainMessage(1, throwable.getMessage()));
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {
                // Sent after the result message, so the progress dialog is hidden once that
                // message has been handled.
                handler.sendMessage(handler.obtainMessage(2));
            }
        });
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // A reply with no result adds nothing, but the adapter is still refreshed so the empty
            // view can appear.
            if (msg.what == 0) {
                XianxingQuery respData = (XianxingQuery) msg.obj;
                if (respData != null && respData.getResult() != null) {
                    cityList.addAll(respData.getResult());
                }
                cityAdapter.notifyDataSetChanged();
            } else if (msg.what == 1) {
                // Shows the server or error message, or the generic text when there is none; the
                // list keeps whatever it held.
                showToast(msg.obj != null ? msg.obj.toString() : "查询失败，请重试！");
            } else if (msg.what == 2) {
                dismissPD();
            }
            return true;
        }
    });
}
