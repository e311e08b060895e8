/*
 * Looks up the tracking history of one parcel for the express company chosen on the previous
 * screen. onCreate needs the company type from the intent and closes the screen without it; it
 * also refills the number field with the last queried number kept in preferences. The query button
 * runs queryExpress, which sends a GET request whose callbacks post to resultHandler: 0 with the
 * parsed reply, 1 with an error text, 2 when the request ends. details is shared with the adapter,
 * and each handled outcome either refills it or clears it and resets the delivery status to 0.
 */
package com.taldetor.linkfitlife.ui.act;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.taldetor.basezkkj.utils.CommonUtils;
import com.taldetor.basezkkj.util.PrefsHelper;
import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.bean.KuaidiDetail;
import com.taldetor.linkfitlife.bean.KuaidiDetailQuery;
import com.taldetor.linkfitlife.bean.KuaidiDetailSub;
import com.taldetor.linkfitlife.common.AppBaseActivity;
import com.taldetor.linkfitlife.ui.adapter.KuaidiDetailAdapter;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_kuaidiquery_detail)
public class KuaidiQueryDetailActivity extends AppBaseActivity {

    /**
     * Company code from the intent extra type, appended to each query URL.
     */
    private String expressType;

    @ViewInject(R.id.info_list)
    private ListView detailList;
    @ViewInject(R.id.et_code)
    private EditText numberInput;

    private KuaidiDetailAdapter detailAdapter;
    private List<KuaidiDetailSub> details;

    private Handler resultHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                KuaidiDetailQuery respData = (KuaidiDetailQuery) msg.obj;
                if (respData != null && respData.getResult() != null) {
                    showDetails(respData.getResult());
                } else {
                    showToast(respData.getMsg());
                    // On failure the previous parcel's lines are removed, so an old result does
                    // not stay under a new number.
                    details.clear();
                    detailAdapter.setDeliveryStatus(0);
                    detailAdapter.notifyDataSetChanged();
                }
            } else if (msg.what == 1) {
                showToast(msg.obj != null ? msg.obj.toString() : "查询失败，请重试！");
                details.clear();
                detailAdapter.setDeliveryStatus(0);
                detailAdapter.notifyDataSetChanged();
            } else if (msg.what == 2) {
                dismissPD();
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The type extra is required; name is only used as the title.
        expressType = getIntent().getStringExtra("type");
        if (TextUtils.isEmpty(expressType)) {
            showToast("请选择快递公司");
            finish();
        } else {
            setActTitle(getIntent().getStringExtra("name"));
            details = new ArrayList<>();
            detailAdapter = new KuaidiDetailAdapter(this, details);
            detailList.setAdapter(detailAdapter);

            // Prefills the number saved by the last query, whatever that query's outcome was.
            String lastCode = PrefsHelper.getInstance(this).getString("last_query_code");
            if (!TextUtils.isEmpty(lastCode)) {
                numberInput.setText(lastCode);
            }
        }
    }

    @Event(R.id.btn_query)
    private void onBtnQueryClick(View view){
        CommonUtils.hideSoftInput(this, view);
        queryExpress();
    }

    private void showDetails(KuaidiDetail result) {
        details.clear();
        // A missing or empty list counts as no result: status 0 and a message asking to try later.
        if (result.getList() != null && result.getList() != null && result.getList().size() > 0) {
            details.addAll(result.getList());
            // The delivery status goes to the adapter together with the lines it describes.
            detailAdapter.setDeliveryStatus(result.getDeliverystatus());
            detailAdapter.notifyDataSetChanged();
        } else {
            detailAdapter.setDeliveryStatus(0);
            detailAdapter.notifyDataSetChanged();
            showToast("未查询到快递信息，请稍后再试！");
        }
    }

    private void queryExpress() {
        String code = numberInput.getText().toString();
        if (TextUtils.isEmpty(code)) {
            showToast("请输入快递单号");
        } else {
            // Saved before the request, so the number is remembered even if the lookup fails.
            PrefsHelper.getInstance(this).putString("last_query_code", code);
            showPD();
            // The typed number is URL-encoded before it is appended.
            RequestParams params = new RequestParams("https://api.jisuapi.com/express/query?appkey=YOUR_JISUAPI_APPKEY&type=" + expressType + "&number=" + Uri.encode(code));
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    KuaidiDetailQuery respData = JSON.parseObject(result, KuaidiDetailQuery.class);
                    // Any status other than 0 is reported through what 1 with the API's own
                    // message.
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
                    // Posted after success and failure alike, so the progress dialog always
                    // closes.
                    resultHandler.sendMessage(resultHandler.obtainMessage(2));
                }
            });
        }
    }

}
