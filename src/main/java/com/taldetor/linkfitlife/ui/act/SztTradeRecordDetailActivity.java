/*
 * Shows one trade passed in the intent under "record": its serial number, its amount, its date and
 * time reformatted with separators, and one of two type labels, or closes with a toast when the
 * extra is missing.
 */
package com.taldetor.linkfitlife.ui.act;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zallelio.iface.sdk.bean.TradeInfo;
import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.common.YktBaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

//深圳通交易记录详情
@ContentView(R.layout.activity_szt_trade_record_detail)
public class SztTradeRecordDetailActivity extends YktBaseActivity {
    @ViewInject(R.id.tv_serid)
    private TextView serialText;
    @ViewInject(R.id.tv_rmb)
    private TextView amountText;
    @ViewInject(R.id.tv_data)
    private TextView dateText;
    @ViewInject(R.id.tv_time)
    private TextView timeText;
    @ViewInject(R.id.tv_tarde_type)
    private TextView tradeTypeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActTitle("\u4ea4\u6613\u8be6\u60c5");
        TradeInfo tradeInfo = getIntent().getParcelableExtra("record");
        if (tradeInfo == null) {
            showToast("\u4ea4\u6613\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a");
            finish();
        } else {
            serialText.setText("\u5e8f\u5217\u53f7\uff1a" + tradeInfo.getTradeNo());
            // The stored amount is divided by 100.0, so 300 shows as 3.0.
            amountText.setText("\u4ea4\u6613\u91d1\u989d\uff1a" + tradeInfo.getTradeMoney() / 100.0);

            // The date string must have at least eight characters, or substring throws. Characters
            // 0–3, 4–5 and 6–7 are joined with dashes.
            dateText.setText("\u65e5\u671f\uff1a" + tradeInfo.getTradeDate().substring(0, 4) + "-" + tradeInfo.getTradeDate().substring(4, 6) + "-" + tradeInfo.getTradeDate().substring(6, 8));
            // The time string needs six characters; for example, 093005 becomes 09:30:05.
            timeText.setText("\u65f6\u95f4\uff1a" + tradeInfo.getTradeTime().substring(0, 2) + ":" + tradeInfo.getTradeTime().substring(2, 4) + ":" + tradeInfo.getTradeTime().substring(4, 6));

            // Only trade type 1 gets the first label; every other value, including 0, gets the
            // second.
            if (tradeInfo.getTradeType() == 1) {
                tradeTypeText.setText("\u4ea4\u6613\u7c7b\u578b\uff1a\u5145\u503c");
            } else {
                tradeTypeText.setText("\u4ea4\u6613\u7c7b\u578b\uff1a\u6d88\u8d39");
            }
        }
    }

    @Override
    public void viewOnClick(View v) {
        // ib_right clicks are dropped here; everything else goes to the base class handler.
        if (v.getId() != R.id.ib_right) {
            super.viewOnClick(v);
        }
    }
}
