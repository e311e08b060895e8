/*
 * Acts as the entry screen for the SZT card: it shows the card number and balance and starts the
 * other card screens from its click handlers. Reading goes through
 * MainActivity.activityTrackerManager. onCreate registers a balance listener and requests a read,
 * and the listener calls loadCardInfo only when isRead is false and this screen is on top of the
 * stack. loadCardInfo raises the busy flag, fetches the card on a worker thread, and clears the
 * flag before showCardInfo checks the result and either displays it or closes the screen. The
 * static cardInfo and CardChargeRecordActivity.needRefreshRmb are shared with other classes.
 */
package com.taldetor.linkfitlife.ui.act;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zallelio.iface.sdk.apdu.LeisenIfaceOperator;
import com.zallelio.iface.sdk.bean.CardInfo;
import com.zallelio.iface.sdk.enums.EnumCardAppStatus;
import com.zallelio.iface.sdk.enums.EnumCardAppType;
import com.taldetor.basezkkj.common.ActivityStack;
import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.callback.SwitchCallback;
import com.taldetor.linkfitlife.common.YktBaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_szt_index)
public class SztIndexActivity extends YktBaseActivity {


    public static final String TAG = "SztIndexActivity";

    @ViewInject(R.id.tv_card_num)
    private TextView cardNumText;
    @ViewInject(R.id.tv_card_rmb)
    private TextView cardBalanceText;

    //深圳通卡的AID
    public static final String AID = "535A542E57414C4C45542E454E56";

    /**
     * Static, so it outlives this instance. onCreate resets it so that a card from an earlier
     * visit is not shown, and showCardInfo treats null as a failed read.
     */
    public static CardInfo cardInfo;

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActTitle("\u6df1\u5733\u901a");
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("\u6b63\u5728\u83b7\u53d6\u5361\u4fe1\u606f...");
        // Cleared here so that onResume, which runs right after onCreate, does not request a
        // second read while the one below is pending.
        CardChargeRecordActivity.needRefreshRmb = false;
        cardInfo = null;

        // Each onCreate replaces the listener, and onDestroy removes it, so replies never reach a
        // destroyed screen.
        MainActivity.activityTrackerManager.setBalanceListener(new SwitchCallback() {
            @Override
            public void onResult(boolean isRead) {
                //仅在当前界面位于栈顶时处理
                if (ActivityStack.getInstance().currentActivity() instanceof SztIndexActivity) {
                    if (!isRead) {
                        loadCardInfo();
                    } else {
                        showToast("\u82af\u7247\u7e41\u5fd9\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
                    }
                }
            }
        });
        // The answer arrives through the listener set just above, so the listener has to be
        // registered before this request.
        MainActivity.activityTrackerManager.sendReadBalance4K();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // On return from another screen, the view is redrawn from the cached card; when
        // needRefreshRmb is set, a fresh read is requested as well.
        if (cardInfo != null) {
            cardNumText.setText("\u5361\u53f7\uff1a" + cardInfo.getCardNum());
            // The balance is divided by 100.0, so 2550 shows as 25.5.
            cardBalanceText.setText("" + (cardInfo.getCardBalance() / 100.0));
        }
        if (CardChargeRecordActivity.needRefreshRmb) {
            //重新读取卡信息
            MainActivity.activityTrackerManager.sendReadBalance4K();
        }
    }

    @Override
    protected void onDestroy() {
        MainActivity.activityTrackerManager.setBalanceListener(null);
        super.onDestroy();
    }

    private void loadCardInfo() {
        // The busy flag is raised before the thread starts and lowered on the UI thread after the
        // read returns, whatever the result. needRefreshRmb is cleared because this read satisfies
        // any pending refresh.
        MainActivity.activityTrackerManager.sendBalanceReadFlag(true);
        CardChargeRecordActivity.needRefreshRmb = false;
        progressDialog.show();
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The static field is written on the worker thread and read afterwards in
                // showCardInfo on the UI thread.
                cardInfo = LeisenIfaceOperator.getInstance().getCardInfo(EnumCardAppType.CARD_APP_TYPE_SZT);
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

    private void showCardInfo() {
        // The read can finish after the user has left; returning early keeps a closing screen and
        // its dialog untouched.
        if (isFinishing()) {
            return;
        }
        progressDialog.dismiss();
        // A null card and each of the three listed bad statuses close the screen after a toast;
        // any other status is displayed.
        if (cardInfo == null) {
            showToast("\u83b7\u53d6\u5361\u4fe1\u606f\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
            finish();
        } else if (cardInfo.getCardStatus() == EnumCardAppStatus.CARD_STATUS_INVALID_DATE) {
            showToast("\u5361\u7247\u65e5\u671f\u9519\u8bef");
            finish();
        } else if (cardInfo.getCardStatus() == EnumCardAppStatus.CARD_STATUS_BLACKLIST) {
            showToast("\u9ed1\u540d\u5355\u5361");
            finish();
        } else if (cardInfo.getCardStatus() == EnumCardAppStatus.CARD_STATUS_DISABLE) {
            showToast("\u65e0\u6548\u5361\uff08\u672a\u542f\u7528\u6216\u672a\u552e\u5361\uff09");
            finish();
        } else {
            cardNumText.setText("\u5361\u53f7\uff1a" + cardInfo.getCardNum());
            cardBalanceText.setText("" + (cardInfo.getCardBalance() / 100.0));
        }
    }

    @Event(R.id.ll_charge)
    private void onllChargeClick(View view) {
        Intent intent = new Intent(SztIndexActivity.this, SztChargeActivity.class);
        startActivity(intent);
    }

    @Event(R.id.tv_agreement)
    private void ontv_agreementClick(View view) {
        startActivity(new Intent(SztIndexActivity.this, RelevantProvisionsActivity.class));
    }

    @Event(R.id.ll_charge_record)
    private void onllChargeReocrdClick(View view) {
        // The record screen needs a card number, so this click does nothing until a read has
        // produced a card.
        if (cardInfo != null) {
            Intent intent = new Intent(SztIndexActivity.this, CardChargeRecordActivity.class);
            intent.putExtra("cardnum", cardInfo.getCardNum());
            startActivity(intent);
        }
    }

    @Event(R.id.ll_trade_record)
    private void onllTradeRecordClick(View view) {
        startActivity(new Intent(this, SztTradeRecordActivity.class));
    }

    @Event(R.id.ll_user_help)
    private void onllUserHelpClick(View view) {
        startActivity(new Intent(this, SztActionActivity.class));
    }

    @Override
    public void viewOnClick(View v) {
        if (v.getId() != R.id.ib_right) {
            super.viewOnClick(v);
        }
    }
}
