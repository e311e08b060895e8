/*
 * Links a third-party login to a mobile number. The caller passes the login's type, openId,
 * gender, icon and nickname as intent extras. The user requests an SMS code, which starts a button
 * countdown, then submits phone and code. The bind reply's state picks the next screen: 100
 * forwards everything to CompleteInfoActivity, and 1 stores the token and mobile, binds the push
 * alias and opens MainActivity. Request ids 3 and 19 tie each doPost to its branch in
 * onRequestSuccess.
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
 *  绑定手机号页面
 */
@ContentView(R.layout.activity_bind_mobile)
public class BindMobileActivity extends AppBaseActivity{

    @ViewInject(R.id.et_phone)
    private EditText phoneEdit;
    @ViewInject(R.id.et_code)
    private EditText codeEdit;
    @ViewInject(R.id.btn_get_code)
    private Button getCodeButton;

    private String openId = "";
    private String gender = "";
    private String userIcon = "";
    private String nickname = "";
    private String type = "0";

    // 验证码倒数参数
    private int countdownSeconds = 60;

    /**
     * Ticks once a second after a code is sent: each message counts down, updates the button and
     * posts the next one. At zero it resets to 60 and re-enables the button, so the button stays
     * disabled for about 61 seconds (59 down to 0, then one more tick). Returning false lets the
     * Handler's own handleMessage run as well.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (countdownSeconds > 0) {
                countdownSeconds--;
                getCodeButton.setText("重新获取" + countdownSeconds + "秒");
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

        setActTitle("绑定手机号");
        // Each getStringExtra replaces its field's default with null when that extra is absent, so
        // type stays "0" only if the caller passes it.
        type = getIntent().getStringExtra("type");
        gender = getIntent().getStringExtra("gender");
        userIcon = getIntent().getStringExtra("userIcon");
        nickname = getIntent().getStringExtra("nickname");
        openId = getIntent().getStringExtra("openId");
    }

    @Event(R.id.btn_get_code)
    private void onbtnGetCodeClick(View view){
        getCode();
    }
    @Event(R.id.btn_bind_mobile)
    private void onBtnBindMobileClick(View view){
        bindMobile();
    }

    // 发送验证码到手机
    public void getCode() {
        // An empty number or a failed mobile check each show a toast and send nothing; only a
        // valid number is posted, with request id 3.
        String phone = phoneEdit.getText().toString();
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

    /**
     * Checks phone first, then code. The bind is posted with request id 19 and carries the stored
     * token and the push client id.
     */
    private void bindMobile() {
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
            map.put("type", type);
            map.put("mobile", phone);
            map.put("openid", openId);
            map.put("platform", "1");
            map.put("code", code);
            map.put("token", LinkfitLifeApp.getInstance().getToken());
            map.put("cid", LinkfitLifeApp.getInstance().getClientId());
            doPost(ApiUrls.thirdPartyMobileUrl, map, 19);
        }
    }

    @Override
    protected void onRequestSuccess(int requestId, String response) {
        super.onRequestSuccess(requestId, response);
        // Once the code is sent, the button is disabled, the first countdown tick is scheduled one
        // second later and focus moves to the code field.
        if (requestId == 3) {
            showToast("验证码发送成功");
            getCodeButton.setEnabled(false);
            handler.sendMessageDelayed(handler.obtainMessage(0), 1000);
            codeEdit.requestFocus();
        } else if (requestId == 19) {
            // States other than 100 and 1 do nothing here.
            JSONObject jb = JSON.parseObject(response);
            // State 100 passes the entered phone and code, plus all the login extras, on to
            // CompleteInfoActivity.
            if (jb.getIntValue("state") == 100){
                String phone = phoneEdit.getText().toString();
                String code = codeEdit.getText().toString();
                Intent intent = new Intent(this, CompleteInfoActivity.class);
                intent.putExtra("phone", phone);
                intent.putExtra("code", code);
                intent.putExtra("type", type);
                intent.putExtra("openId", openId);
                intent.putExtra("gender", gender);
                intent.putExtra("userIcon", userIcon);
                intent.putExtra("nickname", nickname);
                startActivity(intent);
            } else if (jb.getIntValue("state") == 1){
                // The token is kept only when the reply carries a non-empty one. The mobile is
                // always written to config and used as the push alias.
                if (!TextUtils.isEmpty(jb.getString("token"))){
                    LinkfitLifeApp.getInstance().setToken(jb.getString("token"));
                }
                LinkfitLifeApp.getInstance().writeConfig(jb.getString("mobile"), "");
                PushManager.getInstance().bindAlias(this, jb.getString("mobile"));
                startActivity(new Intent(this, MainActivity.class));
            }
        }

    }
}
