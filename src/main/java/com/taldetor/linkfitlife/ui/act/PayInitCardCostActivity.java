/*
 * Lets the user pay the opening fee for a card described by the CardInfo parcelable passed in the
 * intent. bindCardInfo fills the price views and defaults to Alipay, and the payment rows change
 * payWay and the fee shown on the button. Pressing the button runs OrderTask, which fetches a pay
 * order off the main thread and stores its transaction order id in cardInfo. It then starts Alipay
 * on a worker thread, whose result returns through payHandler, or UnionPay, whose result returns
 * through onActivityResult. Every successful path ends in openCardIniting, which saves the order
 * id and opens CardInitingActivity.
 */
package com.taldetor.linkfitlife.ui.act;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.transition.ChangeImageTransform;
import android.transition.Transition;
import android.util.Log;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.velbetia.android.widget.dialog.JGFloatingDialog;
import cn.velbetia.android.widget.dialog.TipDialog;

import com.alipay.sdk.app.PayTask;
import com.zallelio.iface.sdk.apdu.LeisenIfaceOperator;
import com.zallelio.iface.sdk.bean.resp.PayOrderBusiRespInfo;
import com.zallelio.iface.sdk.bean.resp.RespInfo;
import com.unionpay.UPPayAssistEx;
import com.obtedex.core.common.util.StringUtil;
import com.taldetor.basezkkj.util.PrefsHelper;
import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.bean.CardInfo;
import com.taldetor.linkfitlife.common.AppBaseActivity;
import com.taldetor.linkfitlife.enums.EnumMoneyType;
import com.taldetor.linkfitlife.enums.EnumPayWay;
import com.taldetor.linkfitlife.enums.EnumTransStatus;
import com.taldetor.linkfitlife.utils.ActivityTrackerManager;
import com.taldetor.linkfitlife.utils.PayResult;

import java.text.DecimalFormat;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 充值页面
 *
 */
@ContentView(R.layout.activity_pay_init_card_cost)
public class PayInitCardCostActivity extends AppBaseActivity implements View.OnTouchListener {

    public static final String TRANSITION_NAME_INIT_CARD_MONEY = "init_card_money";
    public static final String TRANSITION_NAME_BTN_INIT_CARD = "btn_init_card";
    public static final String TRANSITION_NAME_SMALL_ICON = "small_icon";
    private static final String TAG = PayInitCardCostActivity.class.getSimpleName();
    public static final String CARD_INFO = "cardInfo";
    /**
     * Public static handle to the most recently created instance, set in onCreate.
     */
    public static Activity activity;

    @ViewInject(R.id.iv_card_small_icon)
    ImageView cardSmallIcon;

    @ViewInject(R.id.tv_card_name)
    TextView cardNameView;

    @ViewInject(R.id.tv_init_card_money)
    TextView initCardMoney;

    @ViewInject(R.id.btn_init_card)
    Button initCardButton;

    @ViewInject(R.id.rl_wechat)
    View wechatRow;

    @ViewInject(R.id.rb_alipay)
    RadioButton alipayRadio;

    @ViewInject(R.id.rb_wechat)
    RadioButton wechatRadio;

    @ViewInject(R.id.rb_unionpay)
    RadioButton unionpayRadio;

    @ViewInject(R.id.tv_rate_hint)
    TextView rateHint;

    private CardInfo cardInfo;
    /**
     * Selected payment method; it starts as Alipay to match the radio checked in bindCardInfo, and
     * requestPayOrder sends its ordinal plus one.
     */
    EnumPayWay payWay = EnumPayWay.PAYWAY_ALIPAY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRightImgGone();
        bindCardInfo();
        activity = this;
        // The radios consume their own touches (see onTouch), so the selection only changes
        // through the row click handlers, which also update payWay and the prices.
        unionpayRadio.setOnTouchListener(this);
        wechatRadio.setOnTouchListener(this);
        alipayRadio.setOnTouchListener(this);
    }

    private void bindCardInfo() {
        Bundle bundle = getIntent().getExtras();
        assert bundle != null;
        // The extra under CARD_INFO has to be present, since every later method dereferences
        // cardInfo.
        cardInfo = bundle.getParcelable(CARD_INFO);
        Log.d(TAG, "init: cardInfo=" + cardInfo);

        cardSmallIcon.setBackgroundResource(cardInfo.getCardSmallIcon());
        cardNameView.setText(cardInfo.getName());
        // The card price is an integer in hundredths: a price of 2000 shows as 20.00.
        initCardMoney.setText(new DecimalFormat("0.00").format(((double) cardInfo.getCardPrice()) / 100));
        // The button total adds a 0.6% fee: 2000 + 2000 * 0.006 = 2012, shown as 20.12.
        initCardButton.setText(getString(R.string.str_init_card_cost_confirm,
                new DecimalFormat("0.00").format((cardInfo.getCardPrice() + cardInfo.getCardPrice() * 0.006) / 100)));

        rateHint.setText(getString(R.string.str_rate_hint, "6/1000"));
        alipayRadio.setChecked(true);
        setActTitle(cardInfo.getName());

        // The WeChat row is hidden, which leaves the Alipay and UnionPay rows to choose from.
        wechatRow.setVisibility(View.GONE);
    }

    @Event({R.id.btn_init_card, R.id.rl_alipay, R.id.rl_wechat, R.id.rl_unionpay})
    private void onClick(View v) {
        Log.d(TAG, "onClick: " + v);
        switch (v.getId()) {
            case R.id.btn_init_card:
                // Each press starts a new OrderTask; the task is passed this activity but works on
                // the enclosing instance's fields.
                new OrderTask().execute(this);
                break;
            case R.id.rl_alipay:
                alipayRadio.setChecked(true);
                unionpayRadio.setChecked(false);
                wechatRadio.setChecked(false);
                payWay = EnumPayWay.PAYWAY_ALIPAY;
                initCardButton.setText(getString(R.string.str_init_card_cost_confirm,
                        new DecimalFormat("0.00").format((cardInfo.getCardPrice() + cardInfo.getCardPrice() * 0.006) / 100)));
                rateHint.setText(getString(R.string.str_rate_hint, "6/1000"));

                break;
            case R.id.rl_wechat:
                alipayRadio.setChecked(false);
                unionpayRadio.setChecked(false);
                wechatRadio.setChecked(true);
                payWay = EnumPayWay.PAYWAY_WEIXIN_WALLET;
                initCardButton.setText(getString(R.string.str_init_card_cost_confirm,
                        new DecimalFormat("0.00").format((cardInfo.getCardPrice() + cardInfo.getCardPrice() * 0.006) / 100)));
                rateHint.setText(getString(R.string.str_rate_hint, "6/1000"));
                break;
            case R.id.rl_unionpay:
                if ("dev".equals("stable") || "beta".equals("stable")) {
                    alipayRadio.setChecked(false);
                    unionpayRadio.setChecked(true);
                    wechatRadio.setChecked(false);
                    payWay = EnumPayWay.PAYWAY_UNIONPAY;
                    // UnionPay uses a 0.8% fee: 2000 + 2000 * 0.008 = 2016, shown as 20.16.
                    initCardButton.setText(getString(R.string.str_init_card_cost_confirm,
                            new DecimalFormat("0.00").format((cardInfo.getCardPrice() + cardInfo.getCardPrice() * 0.008) / 100)));
                    rateHint.setText(getString(R.string.str_rate_hint, "8/1000"));
                } else {
                    TipDialog dialog = new TipDialog(this, "银联支付系统维护中,您目前可以使用支付宝进行充值，给您带来的不变敬请谅解，我们会尽快恢复，感谢您的支持...", "知道了");
                    dialog.show();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the small icon on return, because openCardIniting and finishAfterTransition
        // switch it to the big icon for the transition.
        cardSmallIcon.setBackgroundResource(cardInfo.getCardSmallIcon());
    }

    private void openCardIniting() {
        // The order id saved here is the one OrderTask copied into cardInfo, keyed by AID_PREFIX
        // plus the card's instance AID.
        PrefsHelper.getInstance(this).putString(ActivityTrackerManager.AID_PREFIX + cardInfo.getInstanceAid(), cardInfo.getTranOrderId());
        Intent intent = new Intent(this, CardInitingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable(CARD_INFO, cardInfo);
        intent.putExtras(bundle);
        // FLAG_ACTIVITY_CLEAR_TOP clears the activities above an existing CardInitingActivity in
        // the task instead of stacking another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Transition transition = new ChangeImageTransform();
            transition.setDuration(3000);
            getWindow().setExitTransition(transition);
            // The small icon view becomes the shared element named card_icon; it is switched to
            // the big icon just before starting, so the 3-second ChangeImageTransform animates the
            // large image.
            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(this,
                    Pair.create(findViewById(R.id.iv_card_small_icon), "card_icon"));
            cardSmallIcon.setBackgroundResource(cardInfo.getCardBigIcon());
            startActivity(intent, options.toBundle());
        } else {
            startActivity(intent);
        }
    }

    @Override
    public void supportFinishAfterTransition() {
        super.supportFinishAfterTransition();
    }

    @Override
    public void finishAfterTransition() {
        cardSmallIcon.setBackgroundResource(cardInfo.getCardBigIcon());
        super.finishAfterTransition();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every touch on the radio buttons, so their own checked toggling
        // never runs.
        return true;
    }

    private class OrderTask extends AsyncTask<Activity, Integer, RespInfo<PayOrderBusiRespInfo>> {

        @Override
        protected void onPreExecute() {
            JGFloatingDialog.ShowUploading.show("正在获取订单信息...");
        }

        @Override
        protected RespInfo<PayOrderBusiRespInfo> doInBackground(Activity... params) {
            // Runs on a background thread; a status of 0 is taken as success, and only then is the
            // transaction order id copied into cardInfo for openCardIniting.
            RespInfo<PayOrderBusiRespInfo> respInfo = requestPayOrder();
            if (respInfo.getStatus() == 0) {
                PayOrderBusiRespInfo busiRespInfo = respInfo.getBusiRespInfo();
                Log.d(TAG, "doInBackground: respInfo=" + busiRespInfo.getPayReqInfo());
                Log.d(TAG, "doInBackground: respInfo=" + busiRespInfo.getTranOrderId());
                cardInfo.setTranOrderId(busiRespInfo.getTranOrderId());
            }
            return respInfo;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(final RespInfo<PayOrderBusiRespInfo> respInfo) {
            JGFloatingDialog.ShowUploading.dismiss();
            if (respInfo != null) {
                if (respInfo.getStatus() == 0) {
                    // With no payment request string there is nothing to hand to a payment SDK, so
                    // the card initialization screen opens directly.
                    if (StringUtil.isEmpty(respInfo.getBusiRespInfo().getPayReqInfo())) {
                        openCardIniting();
                        return;
                    }
                    // payWay is read when the order arrives, so the method selected at that moment
                    // is used; WeChat and any other value fall to default and nothing is started.
                    switch (payWay) {
                        case PAYWAY_ALIPAY:
                            Runnable payRunnable = new Runnable() {

                                @Override
                                public void run() {
                                    // 构造PayTask 对象
                                    PayTask alipay = new PayTask(PayInitCardCostActivity.this);
                                    // 调用支付接口，获取支付结果
                                    String result = alipay.pay(respInfo.getBusiRespInfo().getPayReqInfo(), true);

                                    Log.d(TAG, "onPostExecute:" + result);

                                    // pay blocks until the user finishes in Alipay, which is why
                                    // it runs on its own thread; the result string reaches the
                                    // main thread through payHandler with what set to 1.
                                    Message msg = new Message();
                                    msg.what = 1;
                                    msg.obj = result;
                                    payHandler.sendMessage(msg);
                                }
                            };

                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                            break;
                        case PAYWAY_UNIONPAY:
                            // The UnionPay outcome comes back in onActivityResult as the
                            // pay_result extra.
                            UPPayAssistEx.startPay(PayInitCardCostActivity.this, null, null, respInfo.getBusiRespInfo().getPayReqInfo(), "00");
                            break;
                        default:
                            break;
                    }
                } else {
                    TipDialog dialog = new TipDialog(PayInitCardCostActivity.this, "获取订单失败,请重试", "知道了");
                    dialog.show();
                }
            } else {
                TipDialog dialog = new TipDialog(PayInitCardCostActivity.this, "获取订单失败,请重试", "知道了");
                dialog.show();
            }
        }
    }

    /**
     * Created as a field while the activity is constructed, so it is bound to the main thread's
     * looper, and its Toasts and openCardIniting run there.
     */
    Handler payHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            super.handleMessage(msg);

            // The status and info text are read from the Alipay result string through PayResult; a
            // status other than 9000 or 8000 shows the info text as the failure message.
            PayResult payResult = new PayResult((String) msg.obj);
            String resultInfo = payResult.getResultInfo();

            String resultStatus = payResult.getResultStatus();

            // 判断resultStatus 为9000则代表支付成功
            switch (msg.what) {
                case 1:
                    if (resultStatus.equals("9000")) {
                        Toast.makeText(PayInitCardCostActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        openCardIniting();
                    } else {
                        // “8000”代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(PayInitCardCostActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值视为支付失败
                            Toast.makeText(PayInitCardCostActivity.this, resultInfo, Toast.LENGTH_SHORT).show();

                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult: " + data);
        // Only request code 10 is handled; success, fail and cancel are compared ignoring case,
        // and any other value or missing extras leave the screen as it is.
        switch (requestCode) {
            case 10:
                // 支付控件返回字符串:success、fail、cancel，分别代表支付成功，支付失败，支付取消
                Bundle extras = data.getExtras();
                if (extras != null) {
                    String result = (String) extras.get("pay_result");
                    if ("success".equalsIgnoreCase(result)) {
                        openCardIniting();
                    } else if ("fail".equalsIgnoreCase(result)) {
                        TipDialog dialog = new TipDialog(PayInitCardCostActivity.this, "支付失败", "知道了");
                        dialog.show();
                    } else if ("cancel".equalsIgnoreCase(result)) {
                        TipDialog dialog = new TipDialog(PayInitCardCostActivity.this, "支付取消", "知道了");
                        dialog.show();
                    }
                }
                break;
            default:
                break;
        }
    }

    private RespInfo<PayOrderBusiRespInfo> requestPayOrder() {
        String instanceAid = cardInfo.getInstanceAid();
        String cardNo = null;
        // payMoney is the card price in hundredths as stored in CardInfo.
        int payMoney = cardInfo.getCardPrice();
        // Enum values are sent as one-based codes: ordinal 0 becomes 1, so reordering these enums
        // changes what the server receives.
        int transStatus = EnumTransStatus.TRANSSTATUS_OPEN_CARD.ordinal() + 1;
        String actCode = null;
        int payWay = this.payWay.ordinal() + 1;
        int moneyType = EnumMoneyType.MONEY_TYPE_PAY.ordinal() + 1;
        String otherOrderInfo = null;

        // Card number, activation code and other order info are sent as null for this open-card
        // order.
        return LeisenIfaceOperator.getInstance().getPayOrder(instanceAid, cardNo, payMoney, transStatus, actCode, payWay, moneyType, otherOrderInfo);
    }
}
