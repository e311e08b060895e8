/*
 * Settings screen that shows the app version and links to the about, help and terms screens.
 * Logging out happens in one click. It posts a logout request for the current user to the Youzan
 * SSO service, logs out of the Youzan SDK, clears the stored token, starts LoginActivity and
 * finishes every activity in the stack. The request runs asynchronously and its reply is only
 * logged, so the local logout goes ahead whatever the server answers.
 */
package com.taldetor.linkfitlife.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.youzan.sdk.YouzanSDK;
import com.taldetor.basezkkj.common.ActivityStack;
import com.taldetor.basezkkj.util.Logger;
import com.taldetor.linkfitlife.LinkfitLifeApp;
import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.bean.UserInfo;
import com.taldetor.linkfitlife.common.AppBaseActivity;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_setting)
public class SettingActivity extends AppBaseActivity {
    @ViewInject(R.id.tv_now_version)
    private TextView versionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActTitle(R.string.my_setting);
        // Prefixes the version name with "v", so a version name of 1.2 shows as "v1.2".
        versionText.setText("当前版本 v" + LinkfitLifeApp.getInstance().getVersionName());
    }

    @Event(R.id.rl_about_us)
    private void onrlAboutUsClick(View v) {
        startActivity(new Intent(this, AboutUsActivity.class));
    }

    @Event(R.id.rl_help_feedback)
    private void onrlHelpFeedbackClick(View v) {
        startActivity(new Intent(this, HelpFeedbackActivity.class));
    }

    @Event(R.id.rl_relevant_provisions)
    private void onrlRelevantProvisionsClick(View v) {
        startActivity(new Intent(this, RelevantProvisionsActivity.class));
    }

    @Event(R.id.ll_exit)
    private void onllExitClick(View view) {
        // Sent first but not awaited; the steps below run at once.
        requestServerLogout();
        // 退出有赞webview
        YouzanSDK.userLogout(this);
        LinkfitLifeApp.getInstance().setToken("");
        startActivity(new Intent(this, LoginActivity.class));
        ActivityStack.getInstance().finishAllActivity();
    }

    private void requestServerLogout() {
        UserInfo userInfo = LinkfitLifeApp.getInstance().getUserInfo();
        // With no saved user, a blank UserInfo is used, so the call below never runs on a null
        // object.
        if (userInfo == null) {
            userInfo = new UserInfo();
        }
        RequestParams params = new RequestParams("https://uic.youzan.com/sso/open/logout");
        // Parameters go as form body fields, not as a JSON body.
        params.setAsJsonContent(false);
        params.addBodyParameter("client_id", "YOUR_YOUZAN_CLIENT_ID");
        params.addBodyParameter("client_secret", "YOUR_YOUZAN_CLIENT_SECRET");
        params.addBodyParameter("open_user_id", userInfo.getUserid());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Logger.log("服务器返回", result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // HTTP failures log their error code with the message; any other failure logs its
                // string form.
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    // 如果有错误码，可以直接解析errorCode，显示一些异常信息
                    Logger.log("服务器返回", httpEx.getErrorCode() + ":" + httpEx.getMessage());
                } else { // 其他错误
                    Logger.log("服务器返回", ex.toString());
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                // Uses the application context from x.app() rather than this activity, which may
                // already be finished by then.
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
