/*
 * Shows one card's details and actions for the CardInfo passed in the intent. On each resume
 * CardInfoLoadTask reads balance, number and dates from the SDK into that CardInfo. On success it
 * fills the views and starts OrderTotalCheckTask to show or hide the unfinished-order link; on
 * failure it retries every 5 seconds while the device stays connected. Buttons open the recharge,
 * record and discount screens with the same CardInfo, or send a switch-card command whose reply
 * arrives in switchCard and marks the card default. The retry timer and EventBus registration last
 * only from onResume to onPause, and a Bluetooth disconnect also stops the retry.
 */
package com.taldetor.linkfitlife.ui.act;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velbetia.android.widget.dialog.JGFloatingDialog;
import cn.velbetia.android.widget.dialog.MessageDialog;

import com.obtedex.core.common.util.StringUtil;
import com.zallelio.iface.sdk.apdu.LeisenIfaceOperator;
import com.zallelio.iface.sdk.bean.resp.BJTCardInfo;
import com.zallelio.iface.sdk.bean.resp.OrderListBusiRespInfo;
import com.zallelio.iface.sdk.bean.resp.RespInfo;
import com.zallelio.iface.sdk.enums.EnumCardAppType;
import com.orhanobut.logger.Logger;
import com.tencent.bugly.crashreport.CrashReport;
import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.bean.CardInfo;
import com.taldetor.linkfitlife.event.BluetoothDisconnectEvent;
import com.taldetor.linkfitlife.callback.CardSwitchCallback;
import com.taldetor.linkfitlife.common.AppBaseActivity;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_card_info)
public class CardInfoActivity extends AppBaseActivity implements CardSwitchCallback {

    public static final String TRANSITION_NAME = "card_icon";

    public final static String TAG = CardInfoActivity.class.getSimpleName();

    public static final String CARD_INFO = "cardInfo";

    public static final String _TRANSITION_NAME_CARD_SET_DEFAULT = "card_set_default";

    public static final String TRANSITION_NAME_CARD_RECHARGE = "card_recharge";

    @ViewInject(R.id.iv_card_icon)
    private ImageView cardIcon;
    @ViewInject(R.id.tv_card_number)
    private TextView cardNumberText;
    @ViewInject(R.id.tv_card_balance)
    private TextView balanceText;
    @ViewInject(R.id.tv_expiry_date)
    private TextView expiryDateText;
    @ViewInject(R.id.tv_card_balance_hint)
    private TextView balanceHintText;
    @ViewInject(R.id.tv_order_undone)
    private View undoneOrderView;
    @ViewInject(R.id.btn_card_set_default)
    private Button setDefaultButton;


    /**
     * Pending retry for CardInfoLoadTask; at most one exists, since a new retry, onPause and a
     * disconnect each cancel and clear it first.
     */
    private Timer timer;
    private final int pollInterval = 1000;
    private CardInfo cardInfo;

    /**
     * Card numbers compared by equals with the card's number after the SZT switch command; a match
     * adds the heartbeat frames.
     */
    private String[] cardNumList = new String[]{"", "",
            "", "",
            "", "",
            "", ""};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears MainActivity's static isRead flag each time this screen is created.
        MainActivity.isRead = false;
        loadCardInfo();
        // Registers this screen as the switch-card listener so the device's reply reaches
        // switchCard; skipped when no tracker manager exists.
        if (MainActivity.activityTrackerManager != null)
            MainActivity.activityTrackerManager.setSwitchCardListener(this);
    }

    private void loadCardInfo() {
        Bundle bundle = getIntent().getExtras();
        // The intent must carry a CardInfo under CARD_INFO: every later step reads cardInfo
        // without a null check.
        assert bundle != null;
        cardInfo = bundle.getParcelable(CARD_INFO);
        cardIcon.setBackgroundResource(cardInfo.getCardBigIcon());
        setActTitle(cardInfo.getName());
        // Shows the default state at once if the passed card is already default; switchCard can
        // set it later.
        refreshDefaultState();
        setRightImgGone();
    }

    private void refreshCardInfoView() {
        cardNumberText.setText(getString(R.string.str_card_number, cardInfo.getCardNum()));
        DecimalFormat format = new DecimalFormat("0.00");
        // The balance is kept in hundredths, so 1234 shows as 12.34. Anything below 1000, that is
        // below 10.00, shows the low-balance hint, which nothing in this screen hides again.
        balanceText.setText(format.format(cardInfo.getCardBalance() / 100.0));
        if (cardInfo.getCardBalance() < 1000) {
            balanceHintText.setVisibility(View.VISIBLE);
        }
        Logger.d("卡片到期日期=" + cardInfo.getExpiryDate());
        // The expiry is parsed with sdf and reformatted as yyyy-MM-dd; on a parse failure the
        // expiry text is left as it was and only the stack trace is printed.
        if (!StringUtil.isEmpty(cardInfo.getExpiryDate())) {
            SimpleDateFormat sdf = new SimpleDateFormat("", Locale.getDefault());
            SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            try {
                String date = format2.format(sdf.parse(cardInfo.getExpiryDate()));
                Logger.d("date=" + date);
                expiryDateText.setText(String.format("", date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        CrashReport.setUserSceneTag(this, 67262);
        super.onResume();
        // Registered here and unregistered in onPause, so disconnect events arrive only while this
        // screen is in front.
        EventBus.getDefault().register(this);
        // A new task each time, since an AsyncTask instance runs only once; the number and balance
        // views stay blank until it succeeds.
        CardInfoLoadTask cardInfoAsyncTask = new CardInfoLoadTask();
        cardInfoAsyncTask.execute(CardInfoActivity.this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BluetoothDisconnectEvent event) {
        // Stops a pending card re-read so no retry runs after the link is gone.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        MessageDialog dialog = new MessageDialog(CardInfoActivity.this, "蓝牙断开连接", "");
        dialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    @Override
    protected void onDestroy() {
        // A details screen opened in this one's place may have set its own callback already.
        if (MainActivity.activityTrackerManager != null && MainActivity.activityTrackerManager.getSwitchCardListener() == this)
            MainActivity.activityTrackerManager.setSwitchCardListener(null);
        super.onDestroy();
    }

    /**
     * Bound by xUtils to the listed views; the record, usage and discount screens all get the same
     * CardInfo under CARD_INFO.
     */
    @Event({R.id.btn_card_recharge, R.id.tv_card_pay_record, R.id.tv_card_use_explain, R.id.btn_card_set_default, R.id
            .tv_card_use_record, R.id.tv_order_undone})
    private void onClick(View view) {
        Intent intent = null;
        Bundle bundle = null;
        switch (view.getId()) {
            case R.id.btn_card_recharge: {
                openRecharge();
                break;
            }
            case R.id.tv_card_pay_record: {
                intent = new Intent(this, CardChargeRecordActivity.class);
                bundle = new Bundle();
                bundle.putParcelable(CARD_INFO, cardInfo);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            }
            case R.id.tv_card_use_record: {
                intent = new Intent(this, SztTradeRecordActivity.class);
                bundle = new Bundle();
                bundle.putParcelable(CARD_INFO, cardInfo);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            }
            case R.id.tv_card_use_explain: {
                intent = new Intent(this, CardDiscountsActivity.class);
                bundle = new Bundle();
                bundle.putParcelable(CARD_INFO, cardInfo);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            }
            case R.id.tv_order_undone: {
                intent = new Intent(this, CardChargeRecordActivity.class);
                bundle = new Bundle();
                bundle.putParcelable(CARD_INFO, cardInfo);
                // Opens the second page of CardChargeRecordActivity, whose fragment lists SDK
                // order type 2, the type OrderTotalCheckTask counts for this link.
                bundle.putInt(CardChargeRecordActivity.TAB_TAG, 1);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            }
            case R.id.btn_card_set_default: {
                // How long the uploading dialog stays, in milliseconds: 3000, or 5000 for SZT. A
                // card type outside the three listed sends nothing but still shows the dialog.
                int delay = 3000;
                switch (cardInfo.getType()) {
                    case CARD_APP_TYPE_SZT:
                        delay = 5000;
                        // The SZT command goes out on its own thread. If the card number matches
                        // an entry of cardNumList, a second thread waits 2 seconds and sends the
                        // heartbeat frames, and break stops at the first match.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                MainActivity.activityTrackerManager.sendSwitchCard(2);
                                for (String cardNum : cardNumList) {
                                    if (cardNum.equals(cardInfo.getCardNum())) {
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    Thread.sleep(2000);
                                                    sendHeartbeatFrames();
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }).start();
                                        break;
                                    }
                                }
                            }
                        }).start();

                        break;
                    case CARD_APP_TYPE_BJT:
                        // Switch-card codes used here: 1 for BJT, 2 for SZT, 3 for WHT.
                        MainActivity.activityTrackerManager.sendSwitchCard(1);
                        break;
                    case CARD_APP_TYPE_WHT:
                        MainActivity.activityTrackerManager.sendSwitchCard(3);
                        break;
                }
                JGFloatingDialog.ShowUploading.show("");
                // This local Timer shadows the field, so onPause and the disconnect handler do not
                // cancel it; its task dismisses the dialog from the timer thread after delay.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        JGFloatingDialog.ShowUploading.dismiss();
                    }
                }, delay);
                break;
            }
        }
    }

    /**
     * Sends five empty type-1 frames on channel 0, 150 ms apart, about 750 ms in all. It sleeps,
     * and it is called only from the worker thread in the SZT branch.
     */
    private void sendHeartbeatFrames() throws InterruptedException {
        sendFrame(0, 1, new byte[]{});
        Thread.sleep(150);
        sendFrame(0, 1, new byte[]{});
        Thread.sleep(150);
        sendFrame(0, 1, new byte[]{});
        Thread.sleep(150);
        sendFrame(0, 1, new byte[]{});
        Thread.sleep(150);
        sendFrame(0, 1, new byte[]{});
        Thread.sleep(150);
    }

    /**
     * Byte 0 holds type and channel and byte 1 is 0x02. Bytes 2 and 3 hold the payload length plus
     * 2 and bytes 4 and 5 the payload length, both big-endian, then the payload follows. Type 1
     * frames are 6 bytes plus payload, other types a fixed 20. An empty type-1 frame on channel 0
     * is 0x10 0x02 0x00 0x02 0x00 0x00.
     */
    private void sendFrame(int channel, int type, byte[] payload) {
        byte[] frame;
        if (type == 1)
            frame = new byte[6 + payload.length];
        else
            frame = new byte[20];
        // type in the high nibble, channel in the low nibble
        frame[0] = (byte) ((type << 4 & 0xF0) | channel);
        frame[1] = 0x02;
        int length = payload.length + 2;
        frame[2] = (byte) (length >> 8 & 0xFF);
        frame[3] = (byte) (length & 0xFF);
        frame[4] = (byte) (payload.length >> 8 & 0xFF);
        frame[5] = (byte) (payload.length & 0xFF);
        for (int i = 0; i < payload.length; i++) {
            frame[6 + i] = payload[i];
            // Copying stops once frame index 19 is written, so at most 14 payload bytes are copied
            // whatever the frame size.
            if (6 + i >= 20 - 1)
                break;
        }
        MainActivity.activityTrackerManager.writeRawData(frame);
    }

    private void openRecharge() {
        Intent intent = new Intent(this, CardRechargeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable(CARD_INFO, cardInfo);
        intent.putExtras(bundle);
        // From API 21 the five views are paired with transition names for a shared-element
        // animation into the recharge screen; older versions start it without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Pair<View, String> pair1 = Pair.create(findViewById(R.id.iv_card_icon), "small_icon");
            Pair<View, String> pair2 = Pair.create(findViewById(R.id.title), "card_name");
            Pair<View, String> pair3 = Pair.create(findViewById(R.id.tv_card_number), "card_number");
            Pair<View, String> pair4 = Pair.create(findViewById(R.id.tv_card_balance), "card_balance");
            Pair<View, String> pair5 = Pair.create(findViewById(R.id.btn_card_recharge), "btn_card_recharge");
            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(this, pair1, pair2, pair3, pair4, pair5);
            startActivity(intent, options.toBundle());
        } else {
            startActivity(intent);
        }
    }

    /**
     * The reply bytes are not read: any reply marks the card default, and the button update is
     * posted to the UI thread because it changes views.
     */
    @Override
    public void switchCard(byte[] bytes) {
        cardInfo.setDefaultCard(true);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshDefaultState();
            }
        });

    }

    /**
     * Only turns the button into its pressed, unclickable default state; nothing here reverts it.
     */
    private void refreshDefaultState() {
        if (cardInfo.isDefaultCard()) {
            setDefaultButton.setText("");
            setDefaultButton.setBackgroundResource(R.drawable.btn_bg_pressed);
            setDefaultButton.setClickable(false);
        }
    }


    /**
     * Fills the shared cardInfo from the SDK in the background, then decides on the main thread
     * whether to retry or go on to the order check.
     */
    private class CardInfoLoadTask extends AsyncTask<Activity, Activity, com.zallelio.iface.sdk.bean.CardInfo> {

        @Override
        protected void onPreExecute() {
            cardNumberText.setText("");
            balanceText.setText("");
        }

        @Override
        protected com.zallelio.iface.sdk.bean.CardInfo doInBackground(Activity... params) {
            return fetchCardInfo(params);
        }


        protected com.zallelio.iface.sdk.bean.CardInfo fetchCardInfo(Activity... params) {
            String cin = LeisenIfaceOperator.getInstance().getCIN();
            String iin = LeisenIfaceOperator.getInstance().getIIN();
            // CIN and IIN are read only for this log line.
            Log.d(TAG, "" + cin + "" + iin);
            // Reads by card type; a null result leaves cardInfo unchanged and leads to a retry in
            // onCardInfoLoaded.
            com.zallelio.iface.sdk.bean.CardInfo leisenCardInfo = LeisenIfaceOperator.getInstance().getCardInfo(cardInfo.getType());
            if (leisenCardInfo != null) {
                cardInfo.setCardBalance(leisenCardInfo.getCardBalance());
                cardInfo.setCardNum(leisenCardInfo.getCardNum());
                cardInfo.setCardStatus(leisenCardInfo.getCardStatus());
                cardInfo.setExpiryDate(leisenCardInfo.getExpiryDate());
                cardInfo.setStartDate(leisenCardInfo.getStartDate());
                if (cardInfo.getType() == EnumCardAppType.CARD_APP_TYPE_BJT) {
                    RespInfo<BJTCardInfo> bjtCardInfoRespInfo = LeisenIfaceOperator.getInstance().queryBJTCardNum();
                    // Without the platform's number the chip's card number stays.
                    if (bjtCardInfoRespInfo.getStatus() == 0) {
                        cardInfo.setCardNum(bjtCardInfoRespInfo.getBusiRespInfo().getCardNo());
                    }
                }
            }
            return leisenCardInfo;
        }

        @Override
        protected void onPostExecute(com.zallelio.iface.sdk.bean.CardInfo leisenCardInfo) {
            onCardInfoLoaded(leisenCardInfo);
        }

        protected void onCardInfoLoaded(com.zallelio.iface.sdk.bean.CardInfo leisenCardInfo) {
            // A missing card or an empty number counts as a failed read, and any pending retry is
            // cancelled. One new read is scheduled 5 seconds later only while the device is
            // connected, so a failure while disconnected leaves the views blank until the next
            // resume.
            if (leisenCardInfo == null || StringUtil.isEmpty(leisenCardInfo.getCardNum())) {
                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                    timer = null;
                }
                // retry reading the card while the device stays connected
                if (MainActivity.activityTrackerManager.isConnected()) {
                    timer = new Timer();
                    final TimerTask task = new TimerTask() {

                        @Override
                        public void run() {
                            // The timer fires on its own thread, and an AsyncTask must be started
                            // on the UI thread, hence runOnUiThread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    CardInfoLoadTask cardInfoAsyncTask = new CardInfoLoadTask();
                                    cardInfoAsyncTask.execute(CardInfoActivity.this);
                                }
                            });
                        }
                    };
                    timer.schedule(task, 5000);
                }
                return;
            }
            // Runs only after a good read; the card views are filled here on the main thread.
            OrderTotalCheckTask checkTask = new OrderTotalCheckTask();
            checkTask.execute(CardInfoActivity.this);
            refreshCardInfoView();
        }
    }

    /**
     * Asks the SDK for page 0, 10 per page, of order type 2 for this card's instance AID. On
     * status 0 the unfinished-order link shows if the total is above 0 and hides otherwise; any
     * other outcome leaves it as it was.
     */
    private class OrderTotalCheckTask extends AsyncTask<Activity, Activity, RespInfo<OrderListBusiRespInfo>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected RespInfo<OrderListBusiRespInfo> doInBackground(Activity... params) {
            return fetchOrderTotal(params);
        }


        protected RespInfo<OrderListBusiRespInfo> fetchOrderTotal(Activity... params) {
            RespInfo<OrderListBusiRespInfo> respInfo = LeisenIfaceOperator.getInstance().queryBusinessOrderLists(cardInfo.getInstanceAid(), 2, 10, 0);
            Logger.d(respInfo);
            return respInfo;
        }

        @Override
        protected void onPostExecute(RespInfo<OrderListBusiRespInfo> listBusiRespInfoRespInfo) {
            onOrderTotalLoaded(listBusiRespInfoRespInfo);
        }

        protected void onOrderTotalLoaded(RespInfo<OrderListBusiRespInfo> listBusiRespInfoRespInfo) {
            if (listBusiRespInfoRespInfo != null && listBusiRespInfoRespInfo.getStatus() == 0) {
                if (listBusiRespInfoRespInfo.getBusiRespInfo().getTotal() > 0) {
                    undoneOrderView.setVisibility(View.VISIBLE);
                } else {
                    undoneOrderView.setVisibility(View.GONE);
                }
            }
        }


    }
}
