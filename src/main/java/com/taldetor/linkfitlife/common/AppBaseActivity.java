/*
 * Base activity that the app's screens build on. It adds analytics pause and resume hooks and
 * keeps the right toolbar button's Bluetooth icon in step with the shared static tracker
 * connection. It posts maps to the server as one JSON form field and re-logs the user in, either
 * silently with the stored token or by sending them to the login screen. It can also clear the
 * activity stack down to the main screen. Clicks on the right button open device management unless
 * a history sync is running.
 */
package com.taldetor.linkfitlife.common;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;
import com.taldetor.basezkkj.util.Logger;
import com.taldetor.basezkkj.common.ActivityStack;
import com.taldetor.basezkkj.common.BaseActivity;
import com.taldetor.linkfitlife.LinkfitLifeApp;
import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.ui.act.DeviceManagerActivity;
import com.taldetor.linkfitlife.ui.act.LoginActivity;
import com.taldetor.linkfitlife.ui.act.MainActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.xutils.http.RequestParams;

public class AppBaseActivity extends BaseActivity {
    /**
     * 跳转到主页
     */
    public void goHome() {
        // Walks the shared stack, finishing every activity except MainActivity instances. The
        // index advances only past a MainActivity, so for other entries the loop re-reads the same
        // index and depends on finishActivity shrinking the stack.
        Stack<BaseActivity> actStack = ActivityStack.getInstance().getActivityStack();
        if (actStack == null || actStack.size() == 0) return;
        for (int i = 0; i < actStack.size(); ) {
            BaseActivity a = actStack.get(i);
            if (a instanceof MainActivity) {
                i++;
            } else {
                ActivityStack.getInstance().finishActivity(a);
            }
        }

    }

    @Override
    protected void reLogin() {
        // No stored token means silent login is impossible. The login screen is started before
        // finishAllActivity so the app still has a screen once the old stack is cleared.
        if (TextUtils.isEmpty(LinkfitLifeApp.getInstance().getToken())) {
            Intent intent = new Intent(AppBaseActivity.this, LoginActivity.class);
            startActivity(intent);
            ActivityStack.getInstance().finishAllActivity();
        } else {
            //自动登录
            Map<String, Object> params = new HashMap<>();
            params.put("type", "0");
            params.put("mobile", LinkfitLifeApp.getInstance().getUsername());
            params.put("openid", "");
            params.put("platform", "1");
            params.put("code", "");
            params.put("token", LinkfitLifeApp.getInstance().getToken());
            params.put("cid", LinkfitLifeApp.getInstance().getClientId());
            // Silent login with the stored mobile and token, sent as request type 2 with the
            // progress indicator turned off.
            doPost(ApiUrls.loginUrl, params, 2, false);
        }
    }

    /**
     * Convenience overload that shows the progress indicator by default.
     */
    public void doPost(String url, Map<String, Object> params, int requestType) {
        doPost(url, params, requestType, true);
    }

    public void doPost(String url, Map<String, Object> params, int requestType, boolean isShowPd) {
        // The whole map is serialized to one JSON string and sent as a form body field named data,
        // not as a JSON request body. For example {"mobile":"1"} is posted as data={"mobile":"1"}.
        String p = JSON.toJSONString(params);
        // 只记录地址，参数中可能含有 token 等敏感信息
        Logger.info("发送到服务器", url);
        RequestParams requestParams = new RequestParams(url);
        requestParams.setAsJsonContent(false);
        requestParams.addBodyParameter("data", p);
        sendRequest(requestParams, requestType, isShowPd);
    }

    /**
     * Sends prebuilt RequestParams unchanged, always with the progress indicator shown.
     */
    public void doPost(RequestParams requestParams, int requestType) {
        sendRequest(requestParams, requestType, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // A null tracker counts as disconnected, so the icon shows the disconnected image before
        // any device manager exists.
        if (MainActivity.activityTrackerManager != null && MainActivity.activityTrackerManager.isConnected()) {
            setRightImg(R.mipmap.ic_bluetooth_connect);
        } else {
            setRightImg(R.mipmap.ic_bluetooth_disconnect);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void viewOnClick(View v) {
        super.viewOnClick(v);
        // For ib_right, a readHistoryState of 1 blocks navigation with a toast so a running sync
        // is not interrupted. Skipping the launch when already inside DeviceManagerActivity avoids
        // stacking a second copy of it.
        switch (v.getId()) {
            case R.id.ib_right:
                // 同步数据时
                if (MainActivity.readHistoryState == 1) {
                    showToast("正在同步数据，请稍后...");
                } else {

                    if (!(this instanceof DeviceManagerActivity)) {
                        startActivity(new Intent(AppBaseActivity.this, DeviceManagerActivity.class));
                    }
                }

                break;
        }
    }

    public void setBleConnect(final boolean isConnect) {
        // The icon change is posted to the UI thread, so this may be called from any thread.
        // Screens whose layout has no ib_right are skipped by the null check.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImageView iv = (ImageView) findViewById(R.id.ib_right);
                if (iv != null) {
                    if (isConnect) {
                        iv.setImageResource(R.mipmap.ic_bluetooth_connect);
                    } else {
                        iv.setImageResource(R.mipmap.ic_bluetooth_disconnect);
                    }
                }
            }
        });
    }


}
