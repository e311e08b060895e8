/*
 * Fetches the list of express companies from a web API and shows it grouped by letter with a side
 * index, with the most common companies repeated at the top under a 常用 group. The HTTP callbacks
 * do no UI work themselves; they post messages to resultHandler. what 0 carries the parsed reply,
 * 1 an error text, and 2 the end of the request, which closes the progress dialog. Picking a row
 * opens the detail screen with the company's name and type.
 */
package com.taldetor.linkfitlife.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.bean.KuaidiCompany;
import com.taldetor.linkfitlife.bean.KuaidiCompanyQuery;
import com.taldetor.linkfitlife.common.AppBaseActivity;
import com.taldetor.linkfitlife.ui.adapter.KuaidiCompanyAdapter;
import com.taldetor.linkfitlife.ui.widget.EaseSidebar;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_kuaidiquery)
public class KuaidiQueryActivity extends AppBaseActivity {

    @ViewInject(R.id.contact_list)
    private ListView companyList;
    @ViewInject(R.id.sidebar)
    private EaseSidebar sidebar;

    private List<KuaidiCompany> companies;
    private KuaidiCompanyAdapter companyAdapter;

    //常用快递公司
    private String[] commonCompanyNames = {"顺丰", "圆通", "申通", "中通", "韵达", "天天", "邮政包裹", "德邦", "宅急送"};

    /**
     * Created without a Looper argument, so it handles its messages on the thread that builds the
     * activity.
     */
    private Handler resultHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                KuaidiCompanyQuery respData = (KuaidiCompanyQuery) msg.obj;
                if (respData != null && respData.getResult() != null) {
                    showCompanies(respData.getResult());
                } else {
                    showToast(respData.getMsg());
                }
            } else if (msg.what == 1) {
                // Falls back to a fixed retry message when the error has no text.
                showToast(msg.obj != null ? msg.obj.toString() : "查询失败，请重试！");
            } else if (msg.what == 2) {
                dismissPD();
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActTitle("选择快递公司");
        init();
    }

    private void init() {
        fetchCompanyList();
    }

    private void showCompanies(List<KuaidiCompany> list) {
        companies = new ArrayList<>();
        for (KuaidiCompany kc : list) {
            for (String str : commonCompanyNames) {
                // A company whose name contains two of the listed names gets one copy per match.
                if (kc.getName().contains(str)) {//常用公司
                    // A new object is built so that setting the letter to 常用 leaves the entry in
                    // its own letter group unchanged.
                    KuaidiCompany kuaidiCompany = new KuaidiCompany();
                    kuaidiCompany.setLetter("常用");
                    kuaidiCompany.setName(kc.getName());
                    kuaidiCompany.setNumber(kc.getNumber());
                    kuaidiCompany.setTel(kc.getTel());
                    kuaidiCompany.setType(kc.getType());
                    companies.add(kuaidiCompany);
                }
            }
        }
        // All companies follow the copies, so each common company appears twice: once at the top
        // and once in its letter group; click positions index this combined list.
        companies.addAll(list);

        companyAdapter = new KuaidiCompanyAdapter(this, companies);
        companyList.setAdapter(companyAdapter);
        sidebar.setListView(companyList);

        companyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(KuaidiQueryActivity.this, KuaidiQueryDetailActivity.class);
                intent.putExtra("name", companies.get(position).getName());
                intent.putExtra("type", companies.get(position).getType());
                startActivity(intent);
            }
        });
    }

    private void fetchCompanyList() {
        showPD();
        RequestParams params = new RequestParams("https://api.jisuapi.com/express/type?appkey=YOUR_JISUAPI_APPKEY");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                KuaidiCompanyQuery respData = JSON.parseObject(result, KuaidiCompanyQuery.class);
                // A status of 0 means success; any other status sends the API's message as an
                // error.
                if (respData.getStatus() == 0) {
                    resultHandler.sendMessage(resultHandler.obtainMessage(0, respData));
                } else {
                    resultHandler.sendMessage(resultHandler.obtainMessage(1, respData.getMsg()));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                resultHandler.sendMessage(resultHandler.obtainMessage(1, ex.getMessage()));
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Sent after success and failure alike, so the progress dialog shown at the start
                // is dismissed in both cases.
                resultHandler.sendMessage(resultHandler.obtainMessage(2));
            }
        });
    }

}
