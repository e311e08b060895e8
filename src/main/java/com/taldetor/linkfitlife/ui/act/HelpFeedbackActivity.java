/*
 * Collects free-text feedback and posts it to the server, then closes the screen once the post
 * succeeds. The submit button reads the text field, rejects empty input with a toast, and posts
 * the text under the key txt with request code 21; onRequestSuccess closes the screen only for
 * that code.
 */
package com.taldetor.linkfitlife.ui.act;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.common.ApiUrls;
import com.taldetor.linkfitlife.common.AppBaseActivity;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_helpfeedback)
public class HelpFeedbackActivity extends AppBaseActivity {
    @ViewInject(R.id.et_content)
    private EditText inputText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActTitle("帮助与反馈");

    }

    @Event(R.id.btn_submit)
    private void onbtnSubmitClick(View view) {
        String txt = inputText.getText().toString();
        // TextUtils.isEmpty rejects only an empty string, so text made of spaces is still sent.
        if (TextUtils.isEmpty(txt)) {
            showToast("请输入内容！");
        } else {
            submitData(txt);
        }
    }

    public void submitData(String txt) {
        Map<String, Object> map = new HashMap<>();
        map.put("txt", txt);
        // Request code 21 ties the reply to its case in onRequestSuccess.
        doPost(ApiUrls.proposeUrl, map, 21);
    }

    @Override
    protected void onRequestSuccess(int requestCode, String result) {
        super.onRequestSuccess(requestCode, result);
        // Any other request code gets only the base-class handling.
        switch (requestCode) {
            case 21:
                showToast("反馈提交成功！");
                finish();
                break;
        }
    }
}
