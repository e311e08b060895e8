/*
 * Shows one city's driving-restriction details for one day and lets the user pick another day. The
 * city code and name arrive as Intent extras, and a missing code closes the screen with a toast.
 * Each load sends a GET with the URL-encoded code and a yyyy-MM-dd date. The HTTP callback only
 * posts messages to handler, which fills the text views, shows errors and hides the progress
 * dialog. Weekday labels come from getWeekday, whose Monday = 1 numbering lines up with
 * WEEK_NAMES.
 */
package com.taldetor.linkfitlife.ui.act;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.taldetor.basezkkj.utils.CommonUtils;
import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.bean.XianxingDetail;
import com.taldetor.linkfitlife.bean.XianxingQueryDetail;
import com.taldetor.linkfitlife.common.AppBaseActivity;
import com.taldetor.linkfitlife.ui.widget.DateDialog;

import java.util.Calendar;
import java.util.Date;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 限行详情
 *
 */
@ContentView(R.layout.activity_xianxingdetail)
public class XianxingDetailActivity extends AppBaseActivity {
    /**
     * Ordered Monday first, so getWeekday's result minus one is the index: 1 gives "周一" and 7
     * gives "周日".
     */
    private static final String[] WEEK_NAMES = new String[]{"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
    @ViewInject(R.id.tv_time)
    private TextView timeText;
    @ViewInject(R.id.xianxing_time)
    private TextView xianxingTimeText;
    @ViewInject(R.id.xianxing_rule)
    private TextView ruleText;
    @ViewInject(R.id.xianxing_number)
    private TextView numberText;
    @ViewInject(R.id.xianxing_area)
    private TextView areaText;
    @ViewInject(R.id.xianxing_summary)
    private TextView summaryText;

    private String cityCode;
    private String cityName;
    private String currentDate;// yyyy-MM-dd

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cityCode = getIntent().getStringExtra("city");
        cityName = getIntent().getStringExtra("cityname");
        if (TextUtils.isEmpty(cityCode)) {
            showToast("请选择城市");
            finish();
        } else {
            setActTitle(cityName);

            Calendar calendar = Calendar.getInstance();
            // Today is formatted as yyyy-MM-dd, the same form the query URL and the date dialog
            // use.
            currentDate = CommonUtils.formatDate(calendar.getTimeInMillis(), "yyyy-MM-dd");
            int week = getWeekday(calendar);

            timeText.setText(currentDate + "　" + WEEK_NAMES[week - 1]);
            loadLimitData();
        }
    }

    @Event(R.id.tv_time)
    private void onTvTimeClick(View v) {
        new DateDialog(this, currentDate, new DateDialog.OnDateConfirmListener() {
            @Override
            public void onDateSelected(String time) {
                Calendar calendar = Calendar.getInstance();
                // The picked string is parsed as yyyy-MM-dd only to find its weekday; the string
                // itself becomes currentDate unchanged.
                Date date = CommonUtils.parseDate(time, "yyyy-MM-dd");
                calendar.setTime(date);
                int week = getWeekday(calendar);
                currentDate = time;
                timeText.setText(currentDate + "　" + WEEK_NAMES[week - 1]);
                loadLimitData();
            }
        }).show("选择查询日期");
    }

    private void loadLimitData() {
        // Paired with dismissPD through message 2 from onFinished, so the progress dialog closes
        // after a success, an error or a failed reply alike.
        showPD();

        RequestParams requestParams = new RequestParams("https://api.jisuapi.com/vehiclelimit/query?appkey=YOUR_APP_KEY&city=" + Uri.encode(cityCode) + "&date=" + currentDate);
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                XianxingQueryDetail respData = JSON.parseObject(s, XianxingQueryDetail.class);
                // Status 0 marks a good reply, which goes to the handler as message 0; any other
                // status sends the reply's msg text as message 1.
                if (respData.getStatus() == 0) {
                    handler.sendMessage(handler.obtainMessage(0, respData));
                } else {
                    handler.sendMessage(handler.obtainMessage(1, respData.getMsg()));
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // A network or parsing failure shows the throwable's message through the same
                // toast path as a bad status.
                handler.sendMessage(handler.obtainMessage(1, throwable.getMessage()));
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {
                handler.sendMessage(handler.obtainMessage(2));
            }
        });
    }

    /**
     * Joins the time list with "、" and drops the trailing separator, so ["a", "b"] shows "a、b" and
     * an empty list shows nothing.
     */
    private void showDetail(XianxingDetail detail) {
        String time = "";
        for (String str : detail.getTime()) {
            time += str + "、";
        }
        if (time.endsWith("、")) {
            time = time.substring(0, time.length() - 1);
        }
        xianxingTimeText.setText(time);
        ruleText.setText(detail.getNumberrule());
        numberText.setText(detail.getNumber());
        areaText.setText(detail.getArea());
        summaryText.setText(detail.getSummary());
    }

    /**
     * Built on the main thread as a field, so its messages are handled there, where views and
     * toasts may be touched. Codes: 0 is data, 1 is error text, 2 is finished.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                XianxingQueryDetail respData = (XianxingQueryDetail) msg.obj;
                // A good status whose result is null still shows the generic failure toast instead
                // of clearing the fields.
                if (respData == null || respData.getResult() == null) {
                    showToast("查询失败，请重试！");
                } else {
                    showDetail(respData.getResult());
                }
            } else if (msg.what == 1) {
                showToast(msg.obj != null ? msg.obj.toString() : "查询失败，请重试！");
            } else if (msg.what == 2) {
                dismissPD();
            }
            return true;
        }
    });

    /**
     * Calendar counts Sunday as 1 through Saturday as 7; Monday to Saturday become 1 to 6 by
     * subtracting one, and Sunday becomes 7. Tuesday, for example, goes 3 → 2 → WEEK_NAMES[1].
     */
    private int getWeekday(Calendar mCal) {
        int weekday;
        //周日为1，特殊处理一下
        if (mCal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            weekday = 7;
        } else {
            weekday = mCal.get(Calendar.DAY_OF_WEEK) - 1;
        }
        return weekday;
    }
}
