/*
 * Opens a paid transit card on the device in a background AsyncTask, then hands the card to
 * CardInfoActivity. On create it finishes the earlier info and payment screens through their
 * static activity fields, reads CardInfo from the intent and starts InitCardTask. The task sets a
 * starting cardState from the order status and initialises TSMOperator over Bluetooth. It then
 * creates the security domain and moves cardState through the delete, install and personalise
 * steps, where each step runs only if the previous one left the state it needs. A final status of
 * 0 reports the card type and opens the details after five seconds; any other result shows a retry
 * or cancel dialog. cardState and the cached cin and iin live on the activity, so a retry resumes
 * from the last state reached unless the order status query sets cardState again.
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
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.velbetia.android.widget.dialog.MessageDialog;
import cn.velbetia.android.widget.dialog.TipDialog;

import com.zallelio.iface.sdk.apdu.LeisenIfaceOperator;
import com.zallelio.iface.sdk.bean.resp.BaseBusiRespInfo;
import com.zallelio.iface.sdk.bean.resp.PayOrderStatusBusiRespInfo;
import com.zallelio.iface.sdk.bean.resp.RespInfo;
import com.zallelio.iface.sdk.enums.EnumCardAppType;
import com.google.gson.Gson;
import com.laser.tsm.sdk.apdu.EnumDeviceType;
import com.laser.tsm.sdk.tsm.TSMOperator;
import com.tencent.bugly.crashreport.CrashReport;
import com.taldetor.basezkkj.util.PrefsHelper;
import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.event.BluetoothDisconnectEvent;
import com.taldetor.linkfitlife.bean.CardInfo;
import com.taldetor.linkfitlife.callback.CardSwitchCallback;
import com.taldetor.linkfitlife.common.AppBaseActivity;
import com.taldetor.linkfitlife.ui.fragment.CardListFragment;
import com.taldetor.linkfitlife.utils.CardException;
import com.taldetor.linkfitlife.utils.ActivityTrackerManager;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 卡开通页面
 */

@ContentView(R.layout.activity_card_init_ing)
public class CardInitingActivity extends AppBaseActivity implements CardSwitchCallback {

    public final static String TAG = CardInitingActivity.class.getSimpleName();

    public final static String CARD_INFO = "cardInfo";
    public static final String TRANSITION_NAME_CARD_ICON = "card_icon";
    /**
     * Return code from notifyEseInfoSync, cascadingDeleteSSD, deleteSSD and createSSD that counts
     * as success. Any other value makes initCard return null.
     */
    public static final int SUCCESS = 100000;

    private CardInfo cardInfo;
    @ViewInject(R.id.pb_bar)
    private ProgressBar progressBar;
    @ViewInject(R.id.iv_card_icon)
    private ImageView cardIcon;

    /**
     * Fetched from LeisenIfaceOperator only while null, so a retry reuses the values from the
     * first run.
     */
    private String cin;
    private String iin;//发卡行标识码

    /**
     * At the start of every run the order status may set it: 12 or 22 gives -1 and 21 gives 1.
     * Each later step advances it only on success.
     */
    private int cardState = 0;//-2 ==删除安全域 ; -1==删除卡 ; 0 == 下卡 ；1==个人化 ； 2== 个人化完成

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLeftImgGone();
        setRightImgGone();

        //屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Catching Throwable lets setup continue when an earlier screen's static field is null or
        // already finished.
        try {
            CardInitInfoActivity.activity.finish();
            PayInitCardCostActivity.activity.finish();
        } catch (Throwable t) {
            Log.e(TAG, "startActivityToCardInfo: ", t);
        }
        loadCardInfo();
        // loadCardInfo must run first because the task reads cardInfo immediately.
        new InitCardTask().execute(new Activity[]{this});//开通卡逻辑开始
        // The listener is registered only when MainActivity's tracker exists. switchCard then
        // marks this card as default.
        if (MainActivity.activityTrackerManager!=null) {
            MainActivity.activityTrackerManager.setSwitchCardListener(this);
        }
    }
    @Override
    protected void onResume() {
        //记录页面
        CrashReport.setUserSceneTag(this, 67159);
        // Registering in onResume and unregistering in onPause limits delivery to while the screen
        // is visible. Because the subscriber is sticky, a disconnect event posted before
        // registration is still delivered on register.
        EventBus.getDefault().register(this);
        super.onResume();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(BluetoothDisconnectEvent event){
        TipDialog dialog = new TipDialog(this, "蓝牙断开连接", "知道了");
        dialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 【加载参数】:获取必要信息,初始化
     */
    private void loadCardInfo() {
        Bundle bundle = getIntent().getExtras();
        assert bundle != null;
        // Same precondition as the info screen: extras with CARD_INFO must be present.
        cardInfo = bundle.getParcelable(CARD_INFO);
        cardIcon.setBackgroundResource(cardInfo.getCardBigIcon());
        setActTitle(cardInfo.getName());
        setRightImgGone();
    }

    @Override
    public void finishAfterTransition() {
        super.finishAfterTransition();
    }

    /**
     * super is not called, so the back key does nothing while the card is being opened. The screen
     * is left through the failure dialog's cancel or the success path.
     */
    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed: ");
    }

    /**
     * The data is ignored; any switch callback marks this card as the default.
     */
    @Override
    public void switchCard(byte[] data) {
        cardInfo.setDefaultCard(true);
    }

    /**
     * Raw AsyncTask: initCard runs off the main thread, and its RespInfo, or null, reaches
     * onInitResult on the main thread.
     */
    public class InitCardTask extends AsyncTask {


        @Override
        protected Object doInBackground(Object[] params) {
            return initCard((Activity[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            onInitResult(((RespInfo) o));
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            onProgress((Integer[]) values);
        }

        protected void onProgress(Integer... values) {
            progressBar.setIndeterminate(true);
        }

        /**
         * Returns null when a TSMOperator step fails or createSSD throws. Otherwise returns the
         * last RespInfo from the delete, install or personalise step. That value stays null when
         * cardState reaches those checks as neither -1, 0 nor 1.
         */
        protected RespInfo<BaseBusiRespInfo> initCard(Activity... activities) {
            try{
                progressBar.setIndeterminate(true);
            }catch (Exception e){
                CrashReport.postCatchedException(e);
            }

            long time = System.currentTimeMillis();
            // Order statuses other than 12, 22 and 21 leave cardState as the previous run left it.
            // A null response or null business info is only reported and does not stop the flow.
            RespInfo<PayOrderStatusBusiRespInfo> payOrderStatus = LeisenIfaceOperator.getInstance().queryPayOrderStatus(cardInfo.getTranOrderId());
            if (payOrderStatus!=null) {
                if (payOrderStatus.getBusiRespInfo()!=null) {
                    Log.d(TAG, "doInBackground: 订单类型=" + payOrderStatus.getBusiRespInfo().getTransStatus());
                    Log.d(TAG, "doInBackground: 订单状态=" + payOrderStatus.getBusiRespInfo().getOrderStatus());
                    if ( 12 == payOrderStatus.getBusiRespInfo().getOrderStatus()){
                        cardState = - 1;
                    }
                    if ( 22 == payOrderStatus.getBusiRespInfo().getOrderStatus()){
                        cardState = - 1;
                    }
                    if ( 21 == payOrderStatus.getBusiRespInfo().getOrderStatus()){
                        cardState = 1;
                    }

                }else{
                    CrashReport.postCatchedException(new CardException(new Gson().toJson(payOrderStatus)));
                }

            }else{
                CrashReport.postCatchedException(new CardException("获取订单信息失败"));
            }
            Log.d(TAG, "doInBackground: cardInfo=" + cardInfo);

            //初始化
            Log.d(TAG, "doInBackground: 初始化");
            // Runs on every execution, before any TSMOperator call that reads from or writes to
            // the device.
            TSMOperator.getInstance().init(CardInitingActivity.this, EnumDeviceType.DEVICE_TYPE_BLUETOOTH, "Linkfit+L2");
            TSMOperator.getInstance().setRequestUrl("https://www.opentsm.cn:12001/linkfitapkp/TSMServer/applicationBusiness.action");

            //获取CPLC=====================================================================

            String cplc = null;
            // One retry after a 2 s pause. If both attempts fail, cplc stays null and the flow
            // continues, since cplc is only logged. SEID below is handled the same way.
            try {
                cplc = TSMOperator.getInstance().getCPLC();
                Log.d(TAG, "doInBackground: TSM cplc=" + cplc);
            } catch (Exception e) {
                Log.d(TAG, "doInBackground: CPLC出错....");
                CrashReport.postCatchedException(e);
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e1) {
                    CrashReport.postCatchedException(e);
                }
                try {
                    cplc = TSMOperator.getInstance().getCPLC();
                    Log.d(TAG, "doInBackground: TSM2 cplc=" + cplc);
                } catch (Exception e1) {
                    Log.d(TAG, "doInBackground: CPLC2出错....");
                    CrashReport.postCatchedException(e);
                }
            }

            //获取SEID=====================================================================

            String seid = null;
            try {
                seid = TSMOperator.getInstance().getSEID();
                Log.d(TAG, "doInBackground:TSM seid=" + seid);
            } catch (Exception e) {
                Log.d(TAG, "doInBackground: TSM1 seid 出错");
                CrashReport.postCatchedException(e);
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e1) {
                    CrashReport.postCatchedException(e);
                }
                try {
                    seid = TSMOperator.getInstance().getSEID();
                    Log.d(TAG, "doInBackground:TSM2 seid=" + seid);
                } catch (Exception e1) {
                    Log.d(TAG, "doInBackground: TSM2 seid 出错");
                    CrashReport.postCatchedException(e);
                }
            }

            Log.d(TAG, "doInBackground: 初始化成功");

            // For BJT the old card is cleared by an eSE info sync followed by a cascading delete
            // of the card's security domain. Success sets state 0 so the install runs, and the
            // applet delete below is skipped for BJT.
            if (cardInfo.getType() == EnumCardAppType.CARD_APP_TYPE_BJT && cardState == -1) {
                Log.d(TAG, "doInBackground: 开始 信息同步");
                int notifyEseInfoSync = TSMOperator.getInstance().notifyEseInfoSync();
                Log.d(TAG, "doInBackground:信息同步的结果 notifyEseInfoSync=" + notifyEseInfoSync);
                if (SUCCESS != notifyEseInfoSync) {
                    CrashReport.postCatchedException(new CardException("信息同步【notifyEseInfoSync】:" + notifyEseInfoSync));
                    return null;
                }
                Log.d(TAG, "doInBackground: 开始级联删除安全域");
                int cascadingDeleteSSD = TSMOperator.getInstance().cascadingDeleteSSD(cardInfo.getSsdAid());
                Log.d(TAG, "doInBackground:级联删除安全域的结果 cascadingDeleteSSD=" + cascadingDeleteSSD);
                if (SUCCESS != cascadingDeleteSSD) {
                    CrashReport.postCatchedException(new CardException("级联删除安全域【cascadingDeleteSSD】:" + cascadingDeleteSSD));
                    return null;
                }
                cardState = 0;
            }

            Integer deleteSSD;
            // Deletes the security domain for state -2 but leaves the state unchanged.
            if (-2 == cardState) {
                Log.d(TAG, "doInBackground: 开始删除安全域");
                deleteSSD = TSMOperator.getInstance().deleteSSD(cardInfo.getSsdAid());
                Log.d(TAG, "doInBackground: 删除安全域结果 deleteSSD=" + deleteSSD);
                if (SUCCESS != deleteSSD) {
                    CrashReport.postCatchedException(new CardException("删除安全域【deleteSSD】:" + deleteSSD));
                    return null;
                }
            }

            //创建安全域=====================================================================
            Log.d(TAG, "doInBackground: 开始创建安全域");
            Integer createSSD;
            try {
                // This runs on every execution using the CIN and IIN from TSMOperator, not the
                // cached cin and iin read below. A non-SUCCESS code or any exception ends the run
                // with null.
                createSSD = TSMOperator.getInstance().createSSD(cardInfo.getSsdAid(),
                        TSMOperator.getInstance().getCIN(),
                        TSMOperator.getInstance().getIIN());
                Log.d(TAG, "doInBackground: 创建安全域结果 createSSD=" + createSSD);
                if (SUCCESS != createSSD) {
                    CrashReport.postCatchedException(new CardException("创建安全域【createSSD】:" + createSSD));
                    return null;
                }

            } catch (Exception e) {
                CrashReport.postCatchedException(e);
                return null;
            }

            //获取CIN和IIN用
            if (cin == null) {
                cin = LeisenIfaceOperator.getInstance().getCIN();
                Log.d(TAG, "doInBackground: 获取CIN=" + cin);
            }
            if (iin == null) {
                iin = LeisenIfaceOperator.getInstance().getIIN();
                Log.d(TAG, "doInBackground: 获取IIN=" + iin);
            }
            Log.d(TAG, "onCreate: cin=" + cin);
            Log.d(TAG, "onCreate: iin=" + iin);

            //开通CRAD开始==============================交通卡==================================
            RespInfo respInfo = null;
            // For non-BJT cards in state -1, status 0 moves to state 0. On failure the state stays
            // -1, install and personalise are skipped, and this nonzero respInfo is returned.
            if (cardInfo.getType() != EnumCardAppType.CARD_APP_TYPE_BJT && -1 == cardState) {//删卡
                Log.d(TAG, "doInBackground: 开始删除卡");
                respInfo = LeisenIfaceOperator.getInstance().deleteAppletNew(cardInfo.getInstanceAid(), cardInfo.getAppletVersion(), cin, iin);
                Log.d(TAG, "doInBackground: 删除卡结果=" + respInfo.getStatus());
                if (respInfo.getStatus() == 0) {
                    cardState = 0;
                } else {
                    CrashReport.postCatchedException(new CardException("删除卡【deleteAppletNew】:" + new Gson().toJson(respInfo)));
                }
            }

            if (cardState == 0) {//下卡
                Log.d(TAG, "doInBackground: 开始下卡");
                // Installs against the paid order's tranOrderId. Status 0 moves to state 1.
                respInfo = LeisenIfaceOperator.getInstance().installAppletNew(cardInfo.getInstanceAid(), cardInfo.getAppletVersion(), cardInfo.getTranOrderId(), cin, iin);
                Log.d(TAG, "doInBackground: 下卡=" + respInfo.getStatus());
                Log.d(TAG, "doInBackground: 下卡=" + respInfo.getDesc());

                if (respInfo.getStatus() == 0) {
                    cardState = 1;
                } else {
                    CrashReport.postCatchedException(new CardException("下卡【installAppletNew】:" + new Gson().toJson(respInfo)));
                }
            }

            // Example: an SZT order with status 12 goes from -1 through deleteAppletNew to 0, then
            // installAppletNew to 1, then this step to 2, returning its RespInfo with status 0.
            if (1 == cardState) {//个人化
                Log.d(TAG, "doInBackground:  开始个人应用");
                respInfo = LeisenIfaceOperator.getInstance().personalAppletNew(cardInfo.getInstanceAid(), cardInfo.getAppletVersion(), cardInfo.getTranOrderId());
                Log.d(TAG, "doInBackground: respInfo3=" + respInfo.getStatus());
                Log.d(TAG, "doInBackground: respInfo3=" + respInfo.getDesc());
                if (respInfo.getStatus() == 0) {
                    cardState = 2;
                    Log.d(TAG, "doInBackground:用时= " + ((System.currentTimeMillis() - time)));
                } else {
                    CrashReport.postCatchedException(new CardException("个人应用【personalAppletNew】:" + new Gson().toJson(respInfo)));
                }

            }

            return respInfo;//最终成功才会为0
        }

        protected void onInitResult(RespInfo<BaseBusiRespInfo> result) {

            // A null result shows the dialog with no message text.
            if (result == null) {//失败就显示
                showFailureDialog(result);
                return;
            }

            if (result.getStatus() != 0) {
                showFailureDialog(result);
            } else {
                PrefsHelper prefsHelper = PrefsHelper.getInstance(CardInitingActivity.this);
                // Drops the saved entry keyed by AID_PREFIX plus the instance AID.
                prefsHelper.remove(ActivityTrackerManager.AID_PREFIX + cardInfo.getInstanceAid());

                reportCardType();
                // Clears CardListFragment's static load flags.
                CardListFragment.listLoaded = false;
                CardListFragment.listLoading = false;
                // Waits 5000 ms, then opens the card details on the UI thread, because Timer runs
                // on its own thread; the timer then ends its thread.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                openCardInfo();
                            }
                        });
                    }
                }, 5000);
            }
        }

    }

    /**
     * 对话框显示提示
     *
     * @param result
     */
    private void showFailureDialog(RespInfo result) {
        // Stops the indeterminate animation that initCard started.
        progressBar.setIndeterminate(false);
        String failMessage = null;
        if (result != null) {
            failMessage = result.getDesc();
        }
        MessageDialog dialog = new MessageDialog(this, "开通失败", failMessage, "重试", "取消");
        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new task keeps the current cardState, cin and iin, so completed steps are not
                // redone unless the order status resets the state.
                new InitCardTask().execute(new Activity[]{CardInitingActivity.this});
            }
        });
        dialog.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnToMain();
            }
        });
        // Not cancelable, so the user must choose retry or cancel.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 上报功能类型
     */
    private void reportCardType() {
        // Reports 1 for BJT, 2 for SZT and 3 for WHT. Other types, or no main screen's tracker (as
        // onCreate allows), report nothing.
        if (MainActivity.activityTrackerManager == null) {
            return;
        }
        switch (cardInfo.getType()) {
            case CARD_APP_TYPE_BJT:
                MainActivity.activityTrackerManager.sendSwitchCard(1);
                break;
            case CARD_APP_TYPE_SZT:
                MainActivity.activityTrackerManager.sendSwitchCard(2);
                break;
            case CARD_APP_TYPE_WHT:
                MainActivity.activityTrackerManager.sendSwitchCard(3);
                break;
        }
    }

    /**
     * 开通结果,打开详情页面
     */
    private void openCardInfo() {
        Intent intent = new Intent(this, CardInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable(CARD_INFO, cardInfo);
        // CLEAR_TOP brings an existing CardInfoActivity to the front and removes the screens above
        // it. This screen then finishes itself after the start.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(bundle);
        //设置过渡动画
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityOptions options = ActivityOptions
                    .makeSceneTransitionAnimation(this, Pair.create(findViewById(R.id.iv_card_icon), TRANSITION_NAME_CARD_ICON));
            startActivity(intent, options.toBundle());
        } else {
            startActivity(intent);
        }
        finish();
    }

    private void returnToMain() {
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        // CLEAR_TOP returns to an existing MainActivity in the task and removes the screens above
        // it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }


}
