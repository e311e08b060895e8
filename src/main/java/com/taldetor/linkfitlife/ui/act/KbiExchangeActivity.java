/*
 * Shows how many K币 today's step total converts to, lets the user exchange them, and then shares a
 * screenshot of the result. Loading is a chain of requests through the base class's doPost and
 * onRequestSuccess, matched by request code. Request 16 fetches the conversion rate, and only its
 * handler asks for today's step data (12). The exchange button has two states in exchangeState:
 * state 1 confirms and sends request 17, whose success moves it to state 2, where a tap uploads a
 * snapshot (999) and shares the returned picture URL.
 */
package com.taldetor.linkfitlife.ui.act;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.taldetor.basezkkj.bean.RespData;
import com.taldetor.basezkkj.common.MessageDialog;
import com.taldetor.basezkkj.utils.CommonUtils;
import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.bean.StepData;
import com.taldetor.linkfitlife.common.ApiUrls;
import com.taldetor.linkfitlife.common.AppBaseActivity;
import com.taldetor.linkfitlife.utils.FileUtils;
import com.taldetor.linkfitlife.utils.ShareUtils;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_k_bi_exchange)
public class KbiExchangeActivity extends AppBaseActivity {

    @ViewInject(R.id.ll_base)
    private RelativeLayout baseLayout;
    @ViewInject(R.id.tv_k_bi)
    private TextView kbiTextView;
    @ViewInject(R.id.tv_step_num)
    private TextView stepNumText;
    @ViewInject(R.id.btn_exchange)
    private Button exchangeButton;

    /**
     * Filled only by the request-12 reply; while it is null, refreshStepText leaves both texts
     * unchanged.
     */
    private StepData stepData;

    /**
     * Steps per K币; replaced by the server value when the rate list has a CachRate entry,
     * otherwise 1000 stays.
     */
    private int cashRate = 1000;

    private int exchangeState = 1;// 1兑换中，2兑换成功

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getCashVlue();
    }

    @Event(R.id.ll_base)
    private void onllBaseClick(View view) {
        finish();
    }

    @Event(R.id.iv_close)
    private void onivCloseClick(View view) {
        finish();
    }

    @Event(R.id.btn_exchange)
    private void onbtnExchangeClick(View view) {
        if (exchangeState == 1) {
            final MessageDialog dialog = new MessageDialog(this);
            dialog.setMessage("确定兑换？");
            dialog.setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    exchangeStepData();// 上传
                }
            });
        } else if (exchangeState == 2) {
            // Renders the whole outer layout, so the picture shows the amount and step count
            // exactly as they are on screen.
            baseLayout.setDrawingCacheEnabled(true);// 允许当前窗口保存图片
            baseLayout.buildDrawingCache();
            // The bitmap is taken from the cache before the next line turns the cache off.
            Bitmap bitmap = Bitmap.createBitmap(baseLayout.getDrawingCache());
            baseLayout.setDrawingCacheEnabled(false);//保存过后不允许保存

            FileUtils.savePicture(KbiExchangeActivity.this, "share_img.png", bitmap);
            // Refers to share_img.png in the image cache directory, the name just passed to
            // savePicture; the upload sends whatever that path holds.
            File file = new File(FileUtils.getImageCacheDir(this), "share_img.png");

            RequestParams params = new RequestParams(ApiUrls.uploadPicUrl);
            params.setMultipart(true);
            params.addBodyParameter("file0", file, "multipart/form-data");
            doPost(params, 999);// 上传图片
        }
    }

    /**
     * 计步上传记录查询
     */
    public void getIndexStepDataFromServer(String daytime) {
        Map<String, Object> pms = new HashMap<>();
        pms.put("daytime", daytime);
        doPost(ApiUrls.stepDataUrl, pms, 12);
    }

    /**
     * 步数兑换比例
     */
    public void getCashVlue() {
        Map<String, Object> pms = new HashMap<>();
        // Passes false for the trailing flag that the list screen's getList names isShowPd; the
        // success branch for 16 then starts the step-data request.
        doPost(ApiUrls.paramsUrl, pms, 16, false);
    }

    /**
     * 步数兑换
     */
    public void exchangeStepData() {
        Map<String, Object> pms = new HashMap<>();
        // Sends no parameters; only request code 17 ties the reply to the branch that turns the
        // button into a share button.
        doPost(ApiUrls.uploadCashDataUrl, pms, 17);
    }

    @Override
    protected void onRequestSuccess(int requestCode, String result) {
        super.onRequestSuccess(requestCode, result);
        if (requestCode == 12) {// 计步详细数据
            stepData = JSON.parseObject(result, new TypeReference<StepData>() {
            });

            refreshStepText();
        } else if (requestCode == 16) {
            RespData<List<Map<String, String>>> respData = JSON.parseObject(result, new TypeReference<RespData<List<Map<String, String>>>>() {
            });
            for (Map<String, String> mp : respData.getList()) {
                // Matches an entry that holds the text CachRate as a value under any key, then
                // reads its value1; if several entries match, the last one wins.
                if (mp.containsValue("CachRate")) {
                    cashRate = Integer.parseInt(mp.get("value1"));
                }
            }
            // Requested only once the rate is known, with today's date as yyyyMMdd, so
            // refreshStepText divides by the updated rate.
            getIndexStepDataFromServer(CommonUtils.formatDate(Calendar.getInstance().getTime(), "yyyyMMdd"));
        } else if (requestCode == 17) {// 步数兑换
            exchangeButton.setText("分享");
            showCustomToast("兑换成功");
            // From here on the same button shares instead of exchanging; nothing sets the state
            // back to 1.
            exchangeState = 2;
        } else if (requestCode == 999) {// 图片储存在服务器

            JSONObject jsonObject = JSON.parseObject(result);
            String shareImgurl = jsonObject.getString("picUrl");
            // The share text reuses the amount shown on screen, and the link is share.jsp under
            // the base URL with the uploaded picture URL as its url parameter.
            ShareUtils.share(this, "Linkfit•连客", "我在Linkfit•连客兑换了" + kbiTextView.getText().toString(), shareImgurl, ApiUrls.baseUrl + "jsp/share.jsp?url=" + shareImgurl);
        }
    }

    private void refreshStepText() {
        if (stepData != null) {
            // Integer division drops the remainder: 12500 steps at a rate of 1000 show as 12K币.
            kbiTextView.setText(stepData.getTotalstepnum() / cashRate + "K币");
            stepNumText.setText("当前" + stepData.getTotalstepnum() + "步");
        }
    }

    private void showCustomToast(String msg) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.view_toast_custom, null);
        TextView textView = (TextView) v.findViewById(R.id.tv_content);
        textView.setText(msg);

        final Toast mToast = new Toast(this);
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.setView(v);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }
}
