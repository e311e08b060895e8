/*
 * Lets the user pay for a card top-up and then writes that top-up to the card. initViews reads the
 * card and the amount from the intent extras. A tap on the pay button runs PayOrderTask, which
 * asks LeisenIfaceOperator for a pay order and stores the order id on cardInfo. The payment
 * request then goes to Alipay on a worker thread, with its result coming back through handler, or
 * to UnionPay, with its result coming back through onActivityResult. Either success path starts
 * RechargeTask, which recharges using the stored order id and then opens the record screen or the
 * card info screen.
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

import com.obtedex.core.common.util.StringUtil;
import com.zallelio.iface.sdk.apdu.LeisenIfaceOperator;
import com.zallelio.iface.sdk.bean.resp.BaseBusiRespInfo;
import com.zallelio.iface.sdk.bean.resp.PayOrderBusiRespInfo;
import com.zallelio.iface.sdk.bean.resp.RespInfo;
import com.google.gson.Gson;
import com.tencent.bugly.crashreport.CrashReport;
import com.unionpay.UPPayAssistEx;
import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.bean.CardInfo;
import com.taldetor.linkfitlife.common.AppBaseActivity;
import com.taldetor.linkfitlife.enums.EnumMoneyType;
import com.taldetor.linkfitlife.enums.EnumPayWay;
import com.taldetor.linkfitlife.enums.EnumTransStatus;
import com.taldetor.linkfitlife.event.BluetoothDisconnectEvent;
import com.taldetor.linkfitlife.utils.CardException;
import com.taldetor.linkfitlife.utils.PayResult;

import java.text.DecimalFormat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_card_recharge_pay)
public class CardRechargePayActivity extends AppBaseActivity implements View.OnTouchListener {

	/**
	 * Extra key used both to read the card from the incoming intent and to pass it on to the
	 * record and card info screens.
	 */
	public static final String CARD_INFO = "cardInfo";
	public static final String TRANSITION_NAME_BTN_CARD_RECHARGE_PAY = "btn_card_recharge_pay";
	public static final String TRANSITION_NAME_SMALL_ICON = "small_icon";
	public static final String TRANSITION_NAME_CARD_NAME = "card_name";
	public static final String TRANSITION_NAME_CARD_NUMBER = "card_number";
	public static final String TRANSITION_NAME_CARD_RECHARGE = "card_recharge";
	private static final String TAG = CardRechargePayActivity.class.getSimpleName();
	/**
	 * Extra keys for the amount in yuan and the fee rate; initViews falls back to 100.0 and 8 when
	 * they are absent.
	 */
	public static final String RECHARGE_RMB = "rechargeRmb";
	public static final String RE_CHARGE_RATE = "reChargeRate";
	@ViewInject(R.id.rl_wechat)
	View rlWechat;
	@ViewInject(R.id.rb_wechat)
	RadioButton rbWechat;
	@ViewInject(R.id.rb_alipay)
	RadioButton rbAlipay;
	@ViewInject(R.id.rb_unionpay)
	RadioButton rbUnionpay;
	@ViewInject(R.id.btn_card_recharge_pay)
	Button btnCardRechargePay;

	@ViewInject(R.id.iv_card_small_icon)
	public ImageView ivCardSmallIcon;

	@ViewInject(R.id.tv_card_name)
	public TextView tvCardName;

	@ViewInject(R.id.tv_card_number)
	public TextView tvCardNumber;

	@ViewInject(R.id.tv_card_recharge)
	public TextView tvCardRecharge;
	private CardInfo cardInfo;
	private double rechargeRmb;
	private double reChargeRate;
	/**
	 * Starts as Alipay to match the radio button checked in initViews; requestPayOrder sends its
	 * ordinal plus one as the pay money type.
	 */
	EnumPayWay payWay = EnumPayWay.PAYWAY_ALIPAY;
	/**
	 * Built during construction on the main thread, so results posted from the Alipay worker
	 * thread are handled there; only what == 1 is acted on.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			super.handleMessage(msg);
			PayResult payResult = new PayResult((String) msg.obj);
			String resultInfo = payResult.getResultInfo();
			String resultStatus = payResult.getResultStatus();
			switch (msg.what) {
				case 1:
					if (resultStatus.equals("9000")) {
						Toast.makeText(CardRechargePayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
						// This only confirms the payment; the card itself still has to be
						// recharged with the stored order id.
						new RechargeTask().execute(CardRechargePayActivity.this);
					} else {
						// 判断resultStatus 为非"9000"则代表可能支付失败
						// "8000"代表支付结果还在等待确认
						if (TextUtils.equals(resultStatus, "8000")) {
							Toast.makeText(CardRechargePayActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
						} else {
							// 其他值判断为支付失败
							Toast.makeText(CardRechargePayActivity.this, resultInfo, Toast.LENGTH_SHORT).show();
						}
					}
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRightImgGone();
		initViews();
	}

	/**
	 * Sticky, so a disconnect posted before onResume registered this activity is still delivered
	 * and shown once it registers.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
	public void onEvent(BluetoothDisconnectEvent e) {
		TipDialog failDialog = new TipDialog(CardRechargePayActivity.this, "蓝牙断开连接", "知道了");
		failDialog.show();
	}

	@Override
	protected void onResume() {
		CrashReport.setUserSceneTag(CardRechargePayActivity.this, 67160);
		super.onResume();
		// Registration is tied to resume and pause, so the disconnect dialog only appears while
		// this screen is in front.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}



	private void initViews() {
		Bundle bundle = getIntent().getExtras();
		assert bundle != null;
		cardInfo = bundle.getParcelable(CARD_INFO);
		// Amount in yuan, e.g. 100.0; later turned into cents for the order and the balance.
		rechargeRmb = bundle.getDouble(RECHARGE_RMB, 100.0);
		reChargeRate = bundle.getDouble(RE_CHARGE_RATE, 8);
		ivCardSmallIcon.setBackgroundResource(cardInfo.getCardSmallIcon());
		tvCardName.setText(cardInfo.getName());
		tvCardNumber.setText(cardInfo.getCardNum());
		tvCardRecharge.setText(new DecimalFormat("0.00").format(rechargeRmb));
		setActTitle(cardInfo.getName());
		rbAlipay.setChecked(true);
		rbUnionpay.setOnTouchListener(this);
		rbWechat.setOnTouchListener(this);
		rbAlipay.setOnTouchListener(this);
		// The rate is per thousand: 100 + 100 * (8 / 1000) = 100.80 is shown on the button, while
		// requestPayOrder sends rechargeRmb alone.
		btnCardRechargePay.setText(getString(R.string.str_init_card_cost_confirm,new DecimalFormat("0.00").format(rechargeRmb+rechargeRmb*(reChargeRate/1000))));
		// With the WeChat row hidden, only the Alipay and UnionPay rows can be clicked.
		rlWechat.setVisibility(View.GONE);
	}

	/**
	 * Consuming every touch stops the radio buttons from toggling themselves, so their checked
	 * state changes only through the row clicks in onClick and stays in step with payWay.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}

	@Event(value = {R.id.rl_alipay, R.id.rl_wechat, R.id.rl_unionpay, R.id.btn_card_recharge_pay})
	private void onClick(View view) {
		Log.d(TAG, "onClick: " + view);
		switch (view.getId()) {
			case R.id.rl_alipay:
				rbAlipay.setChecked(true);
				rbUnionpay.setChecked(false);
				rbWechat.setChecked(false);
				payWay = EnumPayWay.PAYWAY_ALIPAY;
				break;
			case R.id.rl_wechat:
				rbAlipay.setChecked(false);
				rbUnionpay.setChecked(false);
				rbWechat.setChecked(true);
				payWay = EnumPayWay.PAYWAY_WEIXIN_WALLET;
				break;
			case R.id.rl_unionpay:
				if (!"dev".equals("stable") && !"beta".equals("stable")) {
					TipDialog failDialog = new TipDialog(CardRechargePayActivity.this, "银联支付系统维护中,您目前可以使用支付宝进行充值，给您带来的不变敬请谅解，我们会尽快恢复，感谢您的支持...", "知道了");
					failDialog.show();
				} else {
					rbAlipay.setChecked(false);
					rbUnionpay.setChecked(true);
					rbWechat.setChecked(false);
					payWay = EnumPayWay.PAYWAY_UNIONPAY;
				}
				break;
			case R.id.btn_card_recharge_pay:
				// Starts the chain of getting the order, paying, then recharging.
				new PayOrderTask().execute(this);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "onActivityResult: " + data);
		switch (requestCode) {
			// Results with request code 10 carry a pay_result extra; only "success" starts the
			// recharge, and any other value or a missing bundle leaves the screen as it is.
			case 10:
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					String result = (String) bundle.get("pay_result");
					if ("success".equalsIgnoreCase(result)) {
						// 结果result表示支付的情况：成功、失败、或取消
						new RechargeTask().execute(this);
					} else if ("fail".equalsIgnoreCase(result)) {
						TipDialog failDialog = new TipDialog(CardRechargePayActivity.this, "支付失败", "知道了");
						failDialog.show();
					} else if ("cancel".equalsIgnoreCase(result)) {
						TipDialog failDialog = new TipDialog(CardRechargePayActivity.this, "支付取消", "知道了");
						failDialog.show();
					}
				}
				break;

		}
	}

	private RespInfo<PayOrderBusiRespInfo> requestPayOrder() {

		String instanceAid = cardInfo.getInstanceAid();
		String cardNo = cardInfo.getCardNum();
		// Amount in cents: 100.0 gives 10000; rounding guards against products such as 0.29 * 100
		// = 28.999… being cut to 28.
		int transAmount = (int) Math.round(rechargeRmb * 100);
		// Codes are ordinal plus one, so reordering the enum constants changes the values sent.
		int transType = EnumTransStatus.TRANSSTATUS_RECHARGE.ordinal() + 1;
		String macStr = null;
		int payMoneyType = payWay.ordinal() + 1;
		int moneyType = EnumMoneyType.MONEY_TYPE_RECHARGE.ordinal() + 1;
		String reserve = null;
		return LeisenIfaceOperator.getInstance().getPayOrder(instanceAid, cardNo,
				transAmount, transType, macStr, payMoneyType, moneyType, reserve);
	}

	private void openRechargeRecord() {
		Intent intent = new Intent(this, CardChargeRecordActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable(CARD_INFO, cardInfo);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private void openCardInfo() {
		// The big icon is set before the transition so the shared element carries it into
		// CardInfoActivity.
		ivCardSmallIcon.setBackgroundResource(cardInfo.getCardBigIcon());
		Intent intent = new Intent(this, CardInfoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable(CARD_INFO, cardInfo);
		intent.putExtras(bundle);
		// CLEAR_TOP brings back an existing CardInfoActivity and drops the screens above it, this
		// one included.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// The names "card_icon" and TRANSITION_NAME_CARD_RECHARGE must match the transition
			// names on the views in the target layout.
			ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(this,
					Pair.create(findViewById(R.id.iv_card_small_icon), "card_icon")
					, Pair.create(findViewById(R.id.btn_card_recharge_pay), TRANSITION_NAME_CARD_RECHARGE));
			startActivity(intent, options.toBundle());
		} else {
			startActivity(intent);
		}
	}

	/**
	 * Runs the card recharge off the main thread behind a loading dialog, and ends by opening the
	 * record screen or the card info screen.
	 */
	private class RechargeTask extends AsyncTask<Activity, Integer, RespInfo<BaseBusiRespInfo>> {
		@Override
		protected void onPreExecute() {
			String uploadMsg = "正在充值...";
			JGFloatingDialog.ShowUploading.show(uploadMsg);
		}


		@Override
		protected RespInfo<BaseBusiRespInfo> doInBackground(Activity... activities) {
			return recharge(activities);
		}

		@Override
		protected void onPostExecute(RespInfo<BaseBusiRespInfo> respInfo) {
			onRechargeResult(respInfo);

		}

		protected RespInfo<BaseBusiRespInfo> recharge(Activity... activities) {
			// Reads the order id that PayOrderTask stored, so this task must only run after a
			// successful pay order.
			String rechargeOrderId = cardInfo.getRechargeOrderId();
			return LeisenIfaceOperator.getInstance().recharge(rechargeOrderId);

		}

		protected void onRechargeResult(RespInfo<BaseBusiRespInfo> respInfo) {
			Log.d(TAG, "onPostExecute: " + respInfo.getDesc());
			Log.d(TAG, "onPostExecute: " + respInfo.getStatus());
			JGFloatingDialog.ShowUploading.dismiss();
			// Any non-zero status is a failure: the whole response is reported as JSON and the
			// user is taken to the recharge record.
			if (respInfo.getStatus() != 0) {// 充值失败
				CrashReport.postCatchedException(new CardException(new Gson().toJson(respInfo)));
				Toast.makeText(CardRechargePayActivity.this, "充值失败", Toast.LENGTH_LONG).show();
				openRechargeRecord();
			} else {// 充值成功
				Toast.makeText(CardRechargePayActivity.this, "充值成功", Toast.LENGTH_LONG).show();
				// Balance is kept in cents, so a 100.0 top-up adds 10000 to the cardInfo that is
				// passed to CardInfoActivity.
				cardInfo.setCardBalance(cardInfo.getCardBalance() + (int) Math.round(rechargeRmb * 100));
				openCardInfo();
			}
		}
	}

	private class PayOrderTask extends AsyncTask<Activity, Integer, RespInfo<PayOrderBusiRespInfo>> {

		@Override
		protected void onPreExecute() {
			JGFloatingDialog.ShowUploading.show("正在获取订单信息...");
		}

		@Override
		protected RespInfo<PayOrderBusiRespInfo> doInBackground(Activity... params) {
			return requestPayOrder(params);
		}

		protected RespInfo<PayOrderBusiRespInfo> requestPayOrder(Activity... activities) {
			// Calls the outer no-argument method on the background thread; the parameter here is
			// not used.
			RespInfo<PayOrderBusiRespInfo> respInfo = CardRechargePayActivity.this.requestPayOrder();
			String json;
			if (respInfo.getStatus() == 0) {
				final PayOrderBusiRespInfo orderBusi = respInfo.getBusiRespInfo();
				json = orderBusi.getPayReqInfo();
				Log.d(TAG, "doInBackground: respInfo=" + json);
				Log.d(TAG, "doInBackground: respInfo=" + orderBusi.getTranOrderId());
				// The order id is stored on the shared cardInfo, which is where RechargeTask later
				// reads it.
				cardInfo.setRechargeOrderId(orderBusi.getTranOrderId());
			} else {
				CrashReport.postCatchedException(new CardException(new Gson().toJson(respInfo)));
			}
			return respInfo;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			onProgressTick(values);
		}

		/**
		 * Empty hook; this class never calls publishProgress.
		 */
		protected void onProgressTick(Integer... values) {

		}

		@Override
		protected void onPostExecute(RespInfo<PayOrderBusiRespInfo> respInfo) {
			onPayOrderResult(respInfo);
		}

		protected void onPayOrderResult(final RespInfo<PayOrderBusiRespInfo> respInfo) {
			JGFloatingDialog.ShowUploading.dismiss();
			// A null response or a non-zero status ends with a retry prompt, and no payment or
			// recharge is attempted.
			if (respInfo != null && respInfo.getStatus() == 0) {
				// When there is no payment request string, payment is skipped and the recharge
				// starts at once.
				if (!StringUtil.isEmpty(respInfo.getBusiRespInfo().getPayReqInfo())) {
					switch (payWay) {
						case PAYWAY_ALIPAY:
							Log.d(TAG, "onPostExecute: 开始调用支付宝支付");
							// The Alipay call runs on its own thread and returns a result string,
							// which is posted to handler with what = 1 so the toast and
							// RechargeTask start on the main thread.
							new Thread(new Runnable() {

								@Override
								public void run() {
									com.alipay.sdk.app.PayTask alipay = new com.alipay.sdk.app.PayTask(
											CardRechargePayActivity.this);
									// 调用支付接口，获取支付结果
									String result = alipay.pay(respInfo.getBusiRespInfo().getPayReqInfo(), true);
									Log.d(TAG, "onPostExecute:" + result);
									Message msg = new Message();
									msg.what = 1;
									msg.obj = result;
									handler.sendMessage(msg);
								}
							}).start();
							break;
						case PAYWAY_UNIONPAY:
							// The UnionPay outcome does not come back here; it arrives later in
							// onActivityResult.
							UPPayAssistEx.startPay(CardRechargePayActivity.this, null, null, respInfo.getBusiRespInfo().getPayReqInfo(), "00");// mMode
							break;
					}
				}
				else
				{
					new RechargeTask().execute(CardRechargePayActivity.this);
				}

			} else {
				TipDialog failDialog = new TipDialog(CardRechargePayActivity.this, "获取订单失败,请重试", "知道了");
				failDialog.show();
			}
		}
	}

}
