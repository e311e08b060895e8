/*
 * Shows the system messages stored in the local database as a list, with pull-to-refresh and
 * automatic load-more in pages of 20. Each page is read from MessageHelper, and any message in it
 * with status 0 is saved back with status 1, so loading a page marks its messages as read. The
 * page count is read once at creation, and currentPage together with loadMode tells the shared
 * loader how to update the refresh view.
 */
package com.taldetor.linkfitlife.ui.act;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.andview.refreshview.XRefreshView;
import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.bean.SysMsg;
import com.taldetor.linkfitlife.common.AppBaseActivity;
import com.taldetor.linkfitlife.database.MessageHelper;
import com.taldetor.linkfitlife.ui.adapter.SysMsgAdapter;
import com.taldetor.linkfitlife.ui.widget.CustomFooterView;
import com.taldetor.linkfitlife.ui.widget.CustomGifHeader;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_system_msg)
public class SystemMsgActivity extends AppBaseActivity {
    @ViewInject(R.id.recycler_view)
    private RecyclerView recyclerView;
    @ViewInject(R.id.xrefreshview)
    private XRefreshView refreshView;

    private List<SysMsg> messages;
    private SysMsgAdapter messageAdapter;
    /**
     * pageCount is only computed in initViews, so messages added while the screen is open do not
     * change the point where load-more stops.
     */
    private int pageCount = 1, currentPage = 1, loadMode = 0;// 0-刷新 1-加载更多

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActTitle("系统消息");

        initViews();
    }

    private void initViews(){
        // The helper is opened just to count pages and is closed right away. loadMessages opens
        // its own helper for each page.
        MessageHelper helper = new MessageHelper(this);
        pageCount = helper.getPageCount(20);
        helper.close();

        messages = new ArrayList<>();
        recyclerView.setHasFixedSize(true);
        messageAdapter = new SysMsgAdapter(this, messages);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(messageAdapter);
        messageAdapter.setCustomLoadMoreView(new CustomFooterView(this));

        refreshView.setPinnedTime(200);
        refreshView.setPullLoadEnable(true);
        refreshView.setMoveForHorizontal(true);
        refreshView.setAutoLoadMore(true);
        refreshView.setEmptyView(R.layout.layout_emptyview);
        refreshView.setCustomHeaderView(new CustomGifHeader(this));
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // After a one-second delay, the list is emptied and the adapter is told before
                // page 1 is reloaded in refresh mode.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        messages.clear();
                        messageAdapter.notifyDataSetChanged();
                        currentPage = 1;
                        loadMode = 0;
                        loadMessages();
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Advances to the next page and appends it. loadMode 1 selects the
                        // load-more branch of the refresh view handling.
                        currentPage += 1;
                        loadMode = 1;
                        loadMessages();
                    }
                }, 1000);
            }
        });

        View emptyView = refreshView.getEmptyView();
        if (emptyView != null) {
            emptyView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    // Tapping the empty view resets to page 1 in refresh mode, the same way a pull
                    // does, but with no delay.
                    messages.clear();
                    currentPage = 1;
                    loadMode = 0;
                    loadMessages();
                }
            });
        }

        loadMessages();
    }

    private void loadMessages(){
        MessageHelper helper = new MessageHelper(this);
        // The database read and the status updates happen right away on the calling thread. Only
        // the list update is deferred by 500 ms through messageHandler.
        final List<SysMsg> sysMsgs = helper.loadPage(currentPage, 20);
        for (SysMsg sysMsg : sysMsgs) {
            if (sysMsg.getStatus() == 0) {
                sysMsg.setStatus(1);
                helper.update(sysMsg);
            }
        }
        helper.close();
        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                messages.addAll(sysMsgs);
                messageAdapter.notifyDataSetChanged();

                // Refresh mode always stops the refresh animation. Load-more mode only stops the
                // footer when more pages remain. For example, with pageCount 3, page 3 calls
                // setLoadComplete(true) in either mode, and pages 1 and 2 leave loading enabled.
                if (loadMode == 0) {
                    refreshView.stopRefresh();
                    if (currentPage >= pageCount) {
                        refreshView.setLoadComplete(true);
                    } else {
                        refreshView.setLoadComplete(false);
                    }
                } else {
                    if (currentPage >= pageCount) {
                        refreshView.setLoadComplete(true);
                    } else {
                        refreshView.stopLoadMore();
                    }
                }
            }
        }, 500);
    }
}
