/*
 * Runs the login screen. The get-code button validates the mobile and posts it as request 3; on
 * success the button is disabled and a one-second countdown starts on handler. The login button
 * validates mobile and code, then posts request 2 with the push token and client id. Responses
 * arrive in onRequestSuccess, keyed by those request ids. There, a new mobile goes on to
 * CompleteInfoActivity; otherwise the token and account are stored, the push alias is bound and
 * MainActivity opens. QQ sign-in goes through the ShareSDK platform listener callbacks instead.
 */
package com.taldetor.linkfitlife.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.igexin.sdk.PushManager;
import com.taldetor.basezkkj.utils.CommonUtils;
import com.taldetor.linkfitlife.LinkfitLifeApp;
import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.common.ApiUrls;
import com.taldetor.linkfitlife.common.AppBaseActivity;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 登录页面: mobile + SMS code (request 3 sends the code, 2 logs in), or QQ, which goes on to
 * BindMobileActivity. A login opens MainActivity: the splash and the guide ask for that with the
 * extra action "main", and the other callers (re-login, log out) close every screen before this one.
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends AppBaseActivity implements PlatformActionListener {

    @ViewInject(R.id.et_phone)
    private EditText phoneEdit;
    @ViewInject(R.id.et_code)
    private EditText codeEdit;
    @ViewInject(R.id.btn_get_code)
    private Button getCodeButton;

    // 验证码倒数参数
    private int countdownSeconds = 60;

    /**
     * Countdown tick, as in BindMobileActivity: one message a second until 0 re-enables the button.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Each tick decrements before showing, so the label counts 59 down to 0. The next tick
            // resets to 60 and re-enables the button, so a full cycle takes 61 ticks.
            if (countdownSeconds > 0) {
                countdownSeconds--;
                getCodeButton.setText("重新获取" + countdownSeconds + "秒");
                // Rescheduling from inside the handler keeps the chain going; only the else branch
                // ends it.
                handler.sendMessageDelayed(handler.obtainMessage(0), 1000);
            } else {
                countdownSeconds = 60;
                getCodeButton.setText("重新获取");
                getCodeButton.setEnabled(true);
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActTitle("登录");
        setLeftImgGone();
        setRightImgGone();
    }

    @Event(R.id.btn_get_code)
    private void onbtnGetCodeClick(View view) {
        String phone = phoneEdit.getText().toString();
        // Checks run in order: empty first, then format. Each tap shows at most one toast.
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入手机号");
        } else if (!CommonUtils.isMobile(phone)) {
            showToast("您输入的手机号格式不正确");
        } else {
            Map<String, Object> map = new HashMap<>();
            map.put("mobile", phone);
            doPost(ApiUrls.verifyCodeUrl, map, 3);
        }
    }

    @Event(R.id.btn_login)
    private void onBtnLoginClick(View view) {
        String phone = phoneEdit.getText().toString();
        String code = codeEdit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入手机号");
        } else if (!CommonUtils.isMobile(phone)) {
            showToast("您输入的手机号格式不正确");
        } else if (TextUtils.isEmpty(code)) {
            showToast("请输入短信验证码");
        } else {
            Map<String, Object> map = new HashMap<>();
            // type "0" is the mobile-code login, as opposed to "1" sent for QQ from onComplete.
            // openid is empty for the same reason.
            map.put("type", "0");
            map.put("mobile", phone);
            map.put("openid", "");
            map.put("platform", "1");
            map.put("code", code);
            map.put("token", LinkfitLifeApp.getInstance().getToken());
            map.put("cid", LinkfitLifeApp.getInstance().getClientId());
            doPost(ApiUrls.loginUrl, map, 2);
        }
    }

    @Event(R.id.tv_qq_login)
    private void onQqLoginClick(View view) {
        Platform plat = ShareSDK.getPlatform(QQ.NAME);
        plat.setPlatformActionListener(this);
        plat.SSOSetting(false);
        // showUser(null) asks for the signed-in user's own profile. The result comes back through
        // onComplete with ACTION_USER_INFOR.
        plat.showUser(null);
    }

    @Override
    protected void onRequestSuccess(int requestId, String response) {
        // The base call runs first; ids other than 2 and 3 get nothing more here.
        super.onRequestSuccess(requestId, response);
        if (requestId == 3) {
            showToast("验证码发送成功");
            getCodeButton.setEnabled(false);
            // The countdown starts from the current countdownSeconds, which is 60 after any
            // finished cycle.
            handler.sendMessageDelayed(handler.obtainMessage(0), 1000);
            codeEdit.requestFocus();
        } else if (requestId == 2) {
            String phone = phoneEdit.getText().toString();
            // The whole body is parsed once; state and token are read from its top level.
            JSONObject jb = JSON.parseObject(response);
            // State 100: a mobile the server does not know yet; its info is completed first, as
            // BindMobileActivity does.
            if (jb.getIntValue("state") == 100) {
                Intent intent = new Intent(this, CompleteInfoActivity.class);
                intent.putExtra("phone", phone);
                intent.putExtra("code", codeEdit.getText().toString());
                intent.putExtra("type", "0");
                intent.putExtra("openId", "");
                startActivity(intent);
                // Returns without finishing, so back from CompleteInfoActivity comes back to this
                // screen.
                return;
            }
            // An empty or missing token keeps the one already stored.
            if (!TextUtils.isEmpty(jb.getString("token"))) {
                LinkfitLifeApp.getInstance().setToken(jb.getString("token"));
            }
            LinkfitLifeApp.getInstance().writeConfig(phone, "");
            PushManager.getInstance().bindAlias(this, phone);
            startActivity(new Intent(this, MainActivity.class));
            // Finishing after starting MainActivity means back does not return to login.
            finish();
        }
    }

    /**
     * QQ signed in: the openid and the QQ profile (nickname, gender 男/女, avatar) go on to
     * BindMobileActivity, type "1" for QQ.
     */
    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
        // Other actions or platforms are ignored; this screen only requests the QQ profile.
        if (action == Platform.ACTION_USER_INFOR && platform.getName().equals(QQ.NAME)) {
            final Intent intent = new Intent(this, BindMobileActivity.class);
            intent.putExtra("type", "1");
            intent.putExtra("openId", platform.getDb().getUserId());
            intent.putExtra("nickname", (String) hashMap.get("nickname"));
            String gender = (String) hashMap.get("gender");
            // 男 maps to "1" and 女 to "0". Anything else, null included, becomes an empty string.
            // Calling equals on the literal avoids a null check.
            intent.putExtra("gender", "男".equals(gender) ? "1" : "女".equals(gender) ? "0" : "");
            intent.putExtra("userIcon", (String) hashMap.get("figureurl_qq_2"));
            // The intent is built where the callback runs; only startActivity is moved to the UI
            // thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        // Errors and cancels only show a toast on the UI thread and leave the screen as it is.
        runOnUiThread(new Runnable() {
            public void run() {
                showToast("第三方登录错误");
            }
        });
    }

    @Override
    public void onCancel(Platform platform, int action) {
        runOnUiThread(new Runnable() {
            public void run() {
                showToast("取消");
            }
        });
    }
}
