/*
 * Lets the user top up the card whose details are held in SztIndexActivity.cardInfo: it shows the
 * card, loads up to six top-up amounts with their fee-inclusive prices, asks for a payment
 * channel, obtains a pay order through LeisenIfaceOperator, runs Alipay or UnionPay, and then
 * writes the top-up to the card. Control runs from a slot click to showPayTypeDialog, then
 * requestPayOrder, then messageHandler (what 1), then startPay. Payment results come back through
 * payHandler for Alipay or onActivityResult for UnionPay, and both lead to requestRecharge and
 * messageHandler (what 2). Blocking SDK calls run on plain threads and return to the UI thread
 * through the handlers. The fields payType and orderId carry the chosen channel and order across
 * that whole sequence.
 */
package com.taldetor.linkfitlife.ui.act;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alipay.sdk.app.PayTask;
import com.zallelio.iface.sdk.apdu.LeisenIfaceOperator;
import com.zallelio.iface.sdk.bean.resp.BaseBusiRespInfo;
import com.zallelio.iface.sdk.bean.resp.PayOrderBusiRespInfo;
import com.zallelio.iface.sdk.bean.resp.RespInfo;
import com.zallelio.iface.sdk.enums.EnumCardAppStatus;
import com.zallelio.iface.sdk.enums.EnumCardAppType;
import com.unionpay.UPPayAssistEx;
import com.taldetor.basezkkj.bean.RespData;
import com.taldetor.basezkkj.utils.CommonUtils;
import com.taldetor.basezkkj.common.ActivityStack;
import com.taldetor.basezkkj.common.MessageDialog;
import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.bean.Recharge;
import com.taldetor.linkfitlife.callback.SwitchCallback;
import com.taldetor.linkfitlife.common.YktBaseActivity;
import com.taldetor.linkfitlife.common.ApiUrls;
import com.taldetor.linkfitlife.utils.PayResult;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_szt_charge)
public class SztChargeActivity extends YktBaseActivity {

    /**
     * One dialog is shared by every loading step: card refresh, order fetch and recharge each
     * change its message before showing it, and showCardInfo or messageHandler dismisses it.
     */
    private ProgressDialog progressDialog;
    /**
     * Filled by the response to request type 22; each slot click handler reads it by its fixed
     * position 0 to 5.
     */
    private List<Recharge> rechargeList;
    /**
     * The three view arrays are parallel, so index i always refers to the same slot and to
     * rechargeList.get(i).
     */
    private TextView[] rmbPriceViews;
    /**
     * Holds the face amount plus the platform fee.
     */
    private TextView[] realPriceViews;//实付金额
    private LinearLayout[] chargeLayouts;
    @ViewInject(R.id.tv_rmb_1)
    private TextView rmbPrice1;
    @ViewInject(R.id.tv_rmb_2)
    private TextView rmbPrice2;
    @ViewInject(R.id.tv_rmb_3)
    private TextView rmbPrice3;
    @ViewInject(R.id.tv_rmb_4)
    private TextView rmbPrice4;
    @ViewInject(R.id.tv_rmb_5)
    private TextView rmbPrice5;
    @ViewInject(R.id.tv_rmb_6)
    private TextView rmbPrice6;

    @ViewInject(R.id.tv_rmb_real_1)
    private TextView realPrice1;
    @ViewInject(R.id.tv_rmb_real_2)
    private TextView realPrice2;
    @ViewInject(R.id.tv_rmb_real_3)
    private TextView realPrice3;
    @ViewInject(R.id.tv_rmb_real_4)
    private TextView realPrice4;
    @ViewInject(R.id.tv_rmb_real_5)
    private TextView realPrice5;
    @ViewInject(R.id.tv_rmb_real_6)
    private TextView realPrice6;
    @ViewInject(R.id.tv_tip)
    private TextView tipText;

    @ViewInject(R.id.ll_charge_1)
    private LinearLayout chargeLayout1;
    @ViewInject(R.id.ll_charge_2)
    private LinearLayout chargeLayout2;
    @ViewInject(R.id.ll_charge_3)
    private LinearLayout chargeLayout3;
    @ViewInject(R.id.ll_charge_4)
    private LinearLayout chargeLayout4;
    @ViewInject(R.id.ll_charge_5)
    private LinearLayout chargeLayout5;
    @ViewInject(R.id.ll_charge_6)
    private LinearLayout chargeLayout6;

    @ViewInject(R.id.tv_card_num)
    private TextView cardNumText;
    @ViewInject(R.id.tv_card_rmb)
    private TextView cardRmbText;

    /**
     * Card number sent with every pay-order request.
     */
    private String cardNo;
    /**
     * Set when a pay order arrives and read after a successful payment to start the recharge, so
     * it must not change between those two steps.
     */
    private String orderId;

    /**
     * 1 selects Alipay and 4 selects UnionPay; the same codes are passed to getPayOrder, and
     * startPay dispatches on them. -1 means no channel has been chosen yet.
     */
    private int payType = -1;

    /**
     * Fee in units per thousand; the server value replaces the default 8 once the list has loaded.
     */
    private double rechargeRate = 8.0d;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActTitle("充值");
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("正在加载...");
        // Card details must already have been read elsewhere; without them the screen shows a
        // toast and closes at once.
        if (SztIndexActivity.cardInfo != null) {
            cardNo = SztIndexActivity.cardInfo.getCardNum();
            showCardInfo();

            // Built here, after injection, so that the arrays hold the bound views rather than
            // nulls.
            rmbPriceViews = new TextView[]{rmbPrice1, rmbPrice2, rmbPrice3, rmbPrice4, rmbPrice5, rmbPrice6};
            realPriceViews = new TextView[]{realPrice1, realPrice2, realPrice3, realPrice4, realPrice5, realPrice6};
            chargeLayouts = new LinearLayout[]{chargeLayout1, chargeLayout2, chargeLayout3, chargeLayout4, chargeLayout5, chargeLayout6};
            CardChargeRecordActivity.needRefreshRmb = false;
            // The listener lives on a shared static tracker, and onDestroy clears it so the
            // tracker does not keep a reference to this screen. isRead false triggers a fresh card
            // read; true only reports that the chip is busy.
            MainActivity.activityTrackerManager.setSecondBalanceListener(new SwitchCallback() {
                @Override
                public void onResult(boolean isRead) {
                    // 仅当前界面为本界面时处理
                    if (ActivityStack.getInstance().currentActivity() instanceof SztChargeActivity) {
                        if (!isRead) {
                            refreshCardInfo();
                        } else {
                            showToast("芯片繁忙，请稍后再试");
                        }
                    }
                }
            });
            getChargeData();
        } else {
            showToast("卡号不能为空");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Removing the listener before the activity goes away stops later balance events from
        // touching its views.
        MainActivity.activityTrackerManager.setSecondBalanceListener(null);
        super.onDestroy();
    }

    /**
     * Re-reads the card on a worker thread and stores the result in the shared static, so other
     * screens see it as well. The read flag is raised before the blocking call and lowered on the
     * UI thread afterward, and then showCardInfo redraws the card.
     */
    private void refreshCardInfo() {
        MainActivity.activityTrackerManager.sendBalanceReadFlag(true);
        progressDialog.setMessage("正在更新卡信息...");
        progressDialog.show();
        new Thread() {
            @Override
            public void run() {
                super.run();

                // The SDK call blocks, so it must stay off the main thread; a null result leads
                // showCardInfo to send the user home.
                SztIndexActivity.cardInfo = LeisenIfaceOperator.getInstance().getCardInfo(EnumCardAppType.CARD_APP_TYPE_SZT);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.activityTrackerManager.sendBalanceReadFlag(false);
                        showCardInfo();
                    }
                });
            }
        }.start();
    }

    /**
     * Dismisses the loading dialog and checks the card status. A wrong date, a blacklisted card, a
     * disabled card or missing info each show a toast and leave for home; otherwise the card
     * number and balance are shown.
     */
    private void showCardInfo() {
        // Skipped while finishing, because the worker thread can post back after the screen has
        // started closing.
        if (!isFinishing()) {
            progressDialog.dismiss();
            if (SztIndexActivity.cardInfo != null) {
                if (SztIndexActivity.cardInfo.getCardStatus() == EnumCardAppStatus.CARD_STATUS_INVALID_DATE) {
                    showToast("卡片日期错误");
                    goHome();
                } else if (SztIndexActivity.cardInfo.getCardStatus() == EnumCardAppStatus.CARD_STATUS_BLACKLIST) {
                    showToast("黑名单卡");
                    goHome();
                } else if (SztIndexActivity.cardInfo.getCardStatus() == EnumCardAppStatus.CARD_STATUS_DISABLE) {
                    showToast("无效卡（未启用或未售卡）");
                    goHome();
                } else {
                    cardNumText.setText("卡号：" + SztIndexActivity.cardInfo.getCardNum());
                    // The balance is kept in cents, so 1050 is displayed as 10.5.
                    cardRmbText.setText("" + SztIndexActivity.cardInfo.getCardBalance() / 100.0d);
                }
            } else {
                showToast("获取卡信息失败，请重试");
                goHome();
            }
        }
    }

    /**
     * Converts the face value in yuan to fen for the order. For example, 50.00 becomes 5000
     * through movePointRight(2), and intValue drops any remaining fraction. The fee-inclusive
     * price is only displayed and is never sent.
     */
    @Event(R.id.ll_charge_1)
    private void onllCharge1Click(View view) {
        BigDecimal b = new BigDecimal(CommonUtils.formatAmount(rechargeList.get(0).getRechargermb()));
        showPayTypeDialog(b.movePointRight(2).intValue());
    }

    @Event(R.id.ll_charge_2)
    private void onllCharge2Click(View view) {
        BigDecimal b = new BigDecimal(CommonUtils.formatAmount(rechargeList.get(1).getRechargermb()));
        showPayTypeDialog(b.movePointRight(2).intValue());
    }

    @Event(R.id.ll_charge_3)
    private void onllCharge3Click(View view) {
        BigDecimal b = new BigDecimal(CommonUtils.formatAmount(rechargeList.get(2).getRechargermb()));
        showPayTypeDialog(b.movePointRight(2).intValue());
    }

    @Event(R.id.ll_charge_4)
    private void onllCharge4Click(View view) {
        BigDecimal b = new BigDecimal(CommonUtils.formatAmount(rechargeList.get(3).getRechargermb()));
        showPayTypeDialog(b.movePointRight(2).intValue());
    }

    @Event(R.id.ll_charge_5)
    private void onllCharge5Click(View view) {
        BigDecimal b = new BigDecimal(CommonUtils.formatAmount(rechargeList.get(4).getRechargermb()));
        showPayTypeDialog(b.movePointRight(2).intValue());
    }

    @Event(R.id.ll_charge_6)
    private void onllCharge6Click(View view) {
        BigDecimal b = new BigDecimal(CommonUtils.formatAmount(rechargeList.get(5).getRechargermb()));
        showPayTypeDialog(b.movePointRight(2).intValue());
    }

    /**
     * Request type 22 ties the response to the matching case in onRequestSuccess; no parameters
     * are sent.
     */
    public void getChargeData() {
        Map<String, Object> options = new HashMap<>();
        doPost(ApiUrls.RECHARGE_LIST_URL, options, 22);
    }

    @Override
    protected void onRequestSuccess(int requestType, String result) {
        super.onRequestSuccess(requestType, result);
        switch (requestType) {
            case 22:
                RespData<List<Recharge>> data = JSON.parseObject(result, new TypeReference<RespData<List<Recharge>>>() {
                });
                rechargeList = data.getList();
                rechargeRate = data.getRechargerate();
                tipText.setText("提示：平台充值使用费率为：" + CommonUtils.formatNumber(rechargeRate) + "/1000");

                // Fills at most six slots even if the server returns more; with fewer, the extra
                // layouts keep the visibility they have in the layout.
                for (int i = 0; i < rechargeList.size() && i < 6; i++) {
                    Recharge charge = rechargeList.get(i);
                    rmbPriceViews[i].setText(CommonUtils.formatNumber(charge.getRechargermb()) + "元");
                    // For a 100 yuan option at rate 8, the shown payment is 100 + 100 × 8 / 1000 =
                    // 100.8 before formatting.
                    realPriceViews[i].setText("支付" + CommonUtils.formatAmount(charge.getRechargermb() + (charge.getRechargermb() * (rechargeRate / 1000.0))) + "元");
                    chargeLayouts[i].setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    protected void onRequestError(int requestType, String errorMsg) {
        // Any failed request closes the screen; request type 22 is the only one this class issues.
        super.onRequestError(requestType, errorMsg);
        finish();
    }

    /**
     * rmb is already in fen. Each channel button dismisses the dialog, records payType and then
     * requests the order, so payType is set before any payment result can arrive.
     */
    private void showPayTypeDialog(final int rmb) {
        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        dialog.setContentView(R.layout.dialog_chose_paytype);

        ImageView ivClose = (ImageView) dialog.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        LinearLayout ll_alipay = (LinearLayout) dialog.findViewById(R.id.ll_alipay);
        LinearLayout ll_unionpay = (LinearLayout) dialog.findViewById(R.id.ll_unionpay);

        ll_alipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                payType = 1;
                requestPayOrder(rmb, 1);
            }
        });
        ll_unionpay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                payType = 4;
                requestPayOrder(rmb, 4);
            }
        });

        // The window attributes are applied after show(). The dialog is sized to the screen width
        // minus 20dp and centred.
        dialog.show();

        WindowManager windowManager = dialog.getWindow().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        Point outSize = new Point();
        outSize.x = display.getWidth();
        lp.width = outSize.x - CommonUtils.dpToPx(this, 20f);
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
    }

    /**
     * Fetches a pay order for this card, amount and channel on a worker thread and posts the
     * RespInfo to messageHandler as what 1.
     */
    private void requestPayOrder(final int rmb, final int paytype) {
        progressDialog.setMessage("正在获取订单...");
        progressDialog.show();
        new Thread() {
            @Override
            public void run() {
                super.run();
                RespInfo<PayOrderBusiRespInfo> respInfo = LeisenIfaceOperator.getInstance().getPayOrder("535A542E57414C4C45542E454E56", cardNo, rmb, 2, "", paytype, 2);
                messageHandler.sendMessage(messageHandler.obtainMessage(1, respInfo));
            }
        }.start();
    }

    /**
     * Tells the SDK to load the paid order onto the card on a worker thread and posts the outcome
     * to messageHandler as what 2.
     */
    private void requestRecharge(final String orderid) {
        progressDialog.setMessage("正在充值...");
        progressDialog.show();
        new Thread() {
            @Override
            public void run() {
                super.run();
                RespInfo<BaseBusiRespInfo> respInfo = LeisenIfaceOperator.getInstance().recharge(orderid);
                messageHandler.sendMessage(messageHandler.obtainMessage(2, respInfo));
            }
        }.start();
    }

    /**
     * 开始支付
     */
    private void startPay(String orderStr) {
        // Any other value of payType, such as the initial -1, starts no payment.
        if (payType == 1) {
            startAlipay(orderStr);
        } else if (payType == 4) {
            startUnionPay(orderStr);
        }
    }

    /**
     * PayTask.pay blocks until the Alipay flow ends, so it runs on its own thread. Its result
     * string reaches payHandler as what 1, where PayResult splits it into a status and a message.
     */
    private void startAlipay(final String orderInfo) {
        final Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(SztChargeActivity.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(orderInfo, true);

                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };
        // 在子线程中调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * tn is the payment request info from the pay order. The UnionPay result returns later through
     * onActivityResult rather than from this call.
     */
    private void startUnionPay(String tn) {
        String serverMode;
        try {
            serverMode = "00";
            UPPayAssistEx.startPay(this, null, null, tn, serverMode);
        } catch (Exception e) {
            e.printStackTrace();
            MessageDialog dialog = new MessageDialog(this);
            dialog.setTitle("充值结果");
            String msg = "调用银联支付出错：\n" + e.getMessage();
            dialog.setType(MessageDialog.TYPE_WARNING);
            dialog.setMessage(msg);
            dialog.setButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No result data arrives when the payment screen returns nothing, and in that case nothing
        // happens.
        if (data == null) {
            return;
        }
        // pay_result is expected to be success, fail or cancel; any other value is ignored
        // silently.
        String str = data.getExtras().getString("pay_result");
        if (str.equalsIgnoreCase("success")) {
            if (data.hasExtra("result_data")) {
                String result = data.getExtras().getString("result_data");
                try {
                    JSONObject resultJson = new JSONObject(result);
                    String sign = resultJson.getString("sign");
                    String dataOrg = resultJson.getString("data");
                    verifySign(dataOrg, sign, "00");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
            // Reuses the orderId stored when the pay order arrived.
            requestRecharge(orderId);
        } else if (str.equalsIgnoreCase("fail")) {
            String msg = "支付失败！";
            showToast(msg);
        } else if (str.equalsIgnoreCase("cancel")) {
            String msg = "用户取消了支付";
            showToast(msg);
        }
    }

    /**
     * 验签函数，当前始终返回 true
     */
    private boolean verifySign(String msg, String sign64, String mode) {
        return true;
    }

    /**
     * Created as a field on the main thread, so its callback runs on the UI looper. what 1 carries
     * the pay-order result: status 0 stores the order id and starts payment, and anything else
     * shows the SDK's description. what 2 carries the recharge result. Returning true marks the
     * message as handled.
     */
    Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                progressDialog.dismiss();
                final RespInfo<PayOrderBusiRespInfo> respInfo = (RespInfo<PayOrderBusiRespInfo>) msg.obj;
                if (respInfo.getStatus() == 0) {
                    orderId = respInfo.getBusiRespInfo().getTranOrderId();
                    startPay(respInfo.getBusiRespInfo().getPayReqInfo());
                } else {
                    final MessageDialog dialog = new MessageDialog(SztChargeActivity.this);
                    dialog.setTitle("充值结果");
                    String msgTip = "获取订单失败：" + respInfo.getDesc();
                    dialog.setType(MessageDialog.TYPE_WARNING);
                    dialog.setMessage(msgTip);
                    dialog.setButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    return true;
                }
            } else if (msg.what == 2) {
                progressDialog.dismiss();
                RespInfo<BaseBusiRespInfo> respInfo = (RespInfo<BaseBusiRespInfo>) msg.obj;
                final MessageDialog dialog = new MessageDialog(SztChargeActivity.this);
                dialog.setTitle("充值结果");
                String msgTip;
                if (respInfo.getStatus() == 0) {
                    msgTip = "充值成功！";
                } else {
                    msgTip = "充值失败：" + respInfo.getDesc();
                    dialog.setType(MessageDialog.TYPE_WARNING);
                }
                dialog.setMessage(msgTip);
                // The result dialog cannot be cancelled, so the only way out is the OK button,
                // which also triggers the next balance read.
                dialog.setCancelable(false);
                dialog.setButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Asks the shared tracker to read the balance again once the user has
                        // acknowledged the result.
                        MainActivity.activityTrackerManager.sendReadBalance4K();
                    }
                });
                return true;
            }
            return false;
        }
    });

    /**
     * Handles the Alipay result. Status 9000 counts as paid and starts the recharge. Status 8000
     * is still being confirmed and only shows a toast without recharging. Every other status shows
     * the SDK's result text.
     */
    Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PayResult payResult = new PayResult((String) msg.obj);
            String resultInfo = payResult.getResultInfo();

            String resultStatus = payResult.getResultStatus();

            switch (msg.what) {
                case 1: {
                    // 判断resultStatus 为9000则代表支付成功
                    if (resultStatus.equals("9000")) {
                        Toast.makeText(SztChargeActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        requestRecharge(orderId);
                    } else {
                        // "8000"代表支付结果确认中，其余显示返回的结果信息
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(SztChargeActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(SztChargeActivity.this, resultInfo, Toast.LENGTH_SHORT).show();

                        }
                    }
                    break;
                }
            }
        }
    };

    /**
     * 重写view点击函数
     */
    @Override
    public void viewOnClick(View v) {
        // The right title button does nothing on this screen; every other click goes to the base
        // class.
        switch (v.getId()) {
            case R.id.ib_right:
                return;
            default:
                super.viewOnClick(v);
        }
    }

}
