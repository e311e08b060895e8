/*
 * Shows one recharge order passed in the intent under "record" and, depending on its status code,
 * offers to continue the recharge or to apply for a refund. onCreate reads the order and fills the
 * views through updateView. onBtnClick routes by the same status code to continueRecharge or
 * applyRefund. Each of those runs a blocking SDK call on a worker thread while the shared
 * progressDialog is shown. When the reply's status is 0, it sets RESULT_OK and closes the screen.
 * orderInfo is set once in onCreate and read by all of these methods.
 */
package com.taldetor.linkfitlife.ui.act;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallelio.iface.sdk.apdu.LeisenIfaceOperator;
import com.zallelio.iface.sdk.bean.BusinessOrderInfo;
import com.zallelio.iface.sdk.bean.resp.BaseBusiRespInfo;
import com.zallelio.iface.sdk.bean.resp.RespInfo;
import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.common.YktBaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

//深圳通充值记录详情
@ContentView(R.layout.activity_szt_charge_record_detail)
public class SztChargeRecordDetailActivity extends YktBaseActivity {
    @ViewInject(R.id.iv_status)
    private ImageView statusImage;
    @ViewInject(R.id.tv_status)
    private TextView statusText;
    @ViewInject(R.id.tv_rmb)
    private TextView amountText;
    @ViewInject(R.id.tv_orderid)
    private TextView orderIdText;
    @ViewInject(R.id.tv_paytyte)
    private TextView payTypeText;
    @ViewInject(R.id.tv_create_time)
    private TextView createTimeText;
    @ViewInject(R.id.btn_charge_fst)
    private Button chargeButton;


    private ProgressDialog progressDialog;
    /**
     * Set only in onCreate from the "record" extra; updateView runs only after the null check
     * there has passed.
     */
    BusinessOrderInfo orderInfo;

    private String cardNum;//卡号
    //订单状态：0（未充值成功）  1 (充值成功) 2（可退款） 3（退款审核中）4 (已退款）
    private int defaultStatus = -1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActTitle("\u8bb0\u5f55\u8be6\u60c5");

        cardNum = getIntent().getStringExtra("cardnum");

        // One dialog serves both actions, so each action resets the message before showing it. It
        // cannot be cancelled by touch or back, so it closes only through dismiss in a result
        // callback or in onDestroy.
        progressDialog = new ProgressDialog(this); //进度对话框
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("\u6b63\u5728\u52a0\u8f7d...");

        orderInfo = getIntent().getParcelableExtra("record");
        // A missing order cannot be shown, so the screen closes right after the toast and
        // updateView is never reached.
        if(orderInfo == null){
            showToast("\u8ba2\u5355\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a");
            finish();
            return;
        }else {
            //更新到界面
            updateView();
        }
    }


    private void updateView() {
        // Only statuses 0 and 2 make the charge button visible, each with its own label. Status 1
        // also changes the text colour and the icon, and any code outside 0 to 4 leaves the status
        // text as the layout set it.
        if(orderInfo.getOrderStatus() == 0){//未充值
            statusText.setText("\u672a\u5145\u503c\u6210\u529f");
            chargeButton.setVisibility(View.VISIBLE);
            chargeButton.setText("\u7ee7\u7eed\u5145\u503c");
        }else if(orderInfo.getOrderStatus() == 1){//充值成功
            statusText.setText("\u5145\u503c\u6210\u529f");
            statusText.setTextColor(Color.parseColor("#FF8C00"));
            statusImage.setImageResource(R.mipmap.szt_charge_suc);
        }else if(orderInfo.getOrderStatus() == 2){//可退款
            statusText.setText("\u53ef\u9000\u6b3e");
            chargeButton.setVisibility(View.VISIBLE);
            chargeButton.setText("\u7533\u8bf7\u9000\u6b3e");
        }else if(orderInfo.getOrderStatus() == 3){//申请退款中
            statusText.setText("\u9000\u6b3e\u5ba1\u6838\u4e2d");
        }else if(orderInfo.getOrderStatus() == 4){//已经退款
            statusText.setText("\u5df2\u9000\u6b3e");
        }

        // The stored amount is divided by 100.0 into a double, so 1250 prints as 12.5 and 1200 as
        // 12.0.
        amountText.setText("\u5145\u503c\u91d1\u989d\uff1a" + orderInfo.getPayMoney()/100.0);
        orderIdText.setText("\u8ba2\u5355\u7f16\u53f7\uff1a" + orderInfo.getOrderId());
        // Pay ways 1 to 5 each get their own label; any other value leaves this text view
        // unchanged.
        if(orderInfo.getPayWay() == 1){
            payTypeText.setText("\u652f\u4ed8\u7c7b\u578b\uff1a\u652f\u4ed8\u5b9d");
        }else if(orderInfo.getPayWay() == 2){
            payTypeText.setText("\u652f\u4ed8\u7c7b\u578b\uff1a\u767e\u5ea6\u652f\u4ed8");
        }else if(orderInfo.getPayWay()== 3) {
            payTypeText.setText("\u652f\u4ed8\u7c7b\u578b\uff1a\u5fae\u4fe1\u652f\u4ed8");
        }else if(orderInfo.getPayWay() == 4){
            payTypeText.setText("\u652f\u4ed8\u7c7b\u578b\uff1a\u94f6\u8054\u652f\u4ed8");
        }else if(orderInfo.getPayWay() == 5){
            payTypeText.setText("\u652f\u4ed8\u7c7b\u578b\uff1a\u7b2c\u4e09\u65b9\u652f\u4ed8\u6e20\u9053");
        }
        createTimeText.setText("\u4e0b\u5355\u65f6\u95f4\uff1a" + orderInfo.getOrderTime());
    }

    /**
     * Routing goes by order status: status 0 acts only when the view is the charge button, status
     * 2 starts a refund without checking the view id, and statuses 1, 3 and 4 do nothing.
     */
    public void onBtnClick(View v){
        if(orderInfo.getOrderStatus() == 0){//未充值
            if(v.getId() == R.id.btn_charge_fst){
                //继续充值
               continueRecharge();
            }
        }else if(orderInfo.getOrderStatus() == 1){//充值成功
        }
        else if(orderInfo.getOrderStatus() == 2){//可退款
            applyRefund();
        }else if(orderInfo.getOrderStatus() == 3){//申请退款中
        }else if(orderInfo.getOrderStatus() == 4){//已经退款
        }
    }

    /**
     * 继续充值
     */
    private void continueRecharge() {
        // The message must be replaced because the dialog was built with the loading text and is
        // shared with applyRefund.
        progressDialog.setMessage("\u6b63\u5728\u5145\u503c...");
        progressDialog.show();
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The SDK call blocks until the card operation ends, so it runs off the main
                // thread; the order id is its only input.
                final RespInfo<BaseBusiRespInfo> respInfo = LeisenIfaceOperator.getInstance().recharge(orderInfo.getOrderId());
                // The dialog, the toasts and finish must run on the UI thread, so the reply is
                // handed back through runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        // A status of 0 means success: RESULT_OK lets the launching screen know
                        // that something changed. Any other status shows the reply's desc and
                        // keeps this screen open for another try.
                        if (respInfo.getStatus() == 0) {
                            showToast("\u5145\u503c\u6210\u529f");
                            setResult(Activity.RESULT_OK);
                            finish();
                        } else {
                            showToast(respInfo.getDesc());
                        }
                    }
                });
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // A call still running finds its dialog already dismissed when it returns.
        progressDialog.dismiss();
        super.onDestroy();
    }

    /**
     * 申请退款
     */
    private void applyRefund() {
        // Sets its own text for the same reason continueRecharge does: the dialog's message is
        // shared.
        progressDialog.setMessage("\u6b63\u5728\u7533\u8bf7...");
        progressDialog.show();
        new Thread() {
            @Override
            public void run() {
                super.run();
                // This uses the same threading and result rules as continueRecharge, but calls
                // applyRefundNew.
                final RespInfo<BaseBusiRespInfo> respInfo = LeisenIfaceOperator.getInstance().applyRefundNew(orderInfo.getOrderId());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        if (respInfo.getStatus() == 0) {
                            showToast("\u7533\u8bf7\u9000\u6b3e\u6210\u529f");
                            setResult(Activity.RESULT_OK);
                            finish();
                        } else {
                            showToast(respInfo.getDesc());
                        }
                    }
                });
            }
        }.start();
    }

    @Override
    public void viewOnClick(View v) {
        // Clicks on ib_right stop here; every other view is passed to the base class handler.
        if (v.getId() != R.id.ib_right) {
            super.viewOnClick(v);
        }
    }
}
