/*
 * Lists the device's alarm clocks and edits them over the tracker link held by
 * MainActivity.activityTrackerManager. A pull-to-refresh clears the list and asks for alarm slot
 * 0. Each reply arrives in getClock, which decodes the bytes into a Clock, appends it and requests
 * the next slot until three have arrived. Tapping a row opens a dialog whose hour and minute
 * wheels and seven weekday boxes build a 16-byte write frame for that alarm's id. The activity
 * registers itself as the clock listener in setupViews and clears it in onDestroy, and clockIndex
 * is the cursor shared by queries and replies.
 */
package com.taldetor.linkfitlife.ui.act;

import android.app.Dialog;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.andview.refreshview.XRefreshView;
import com.andview.refreshview.XRefreshViewFooter;
import com.taldetor.basezkkj.utils.CommonUtils;
import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.bean.Clock;
import com.taldetor.linkfitlife.callback.ClockCallback;
import com.taldetor.linkfitlife.callback.ItemClickListener;
import com.taldetor.linkfitlife.common.AppBaseActivity;
import com.taldetor.linkfitlife.ui.adapter.AlarmAdapter;
import com.taldetor.linkfitlife.ui.widget.CustomGifHeader;
import com.taldetor.linkfitlife.ui.widget.wheel.NumericWheelAdapter;
import com.taldetor.linkfitlife.ui.widget.wheel.OnWheelChangeListener;
import com.taldetor.linkfitlife.ui.widget.wheel.WheelView;
import com.taldetor.linkfitlife.utils.ServiceUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 闹钟列表页面
 */
@ContentView(R.layout.activity_alarm_list)
public class AlarmListActivity extends AppBaseActivity implements ClockCallback {

    @ViewInject(R.id.recycler_view)
    private RecyclerView recyclerView;
    @ViewInject(R.id.xrefreshview)
    private XRefreshView refreshView;

    private AlarmAdapter clockAdapter;
    private List<Clock> clockList;
    private Clock selectedClock;
    private Dialog alarmDialog;

    /**
     * Slot number of the next alarm to request, and the id given to the next decoded Clock; it
     * runs 0 to 2 and returns to 0 once the third reply is in.
     */
    private int clockIndex = 0;

    // 闹钟
    private String editTime = null;
    /**
     * Weekday text rebuilt on confirm, in the same comma-joined or 每天 form that getClock produces,
     * so the next dialog can parse it back.
     */
    private String editDay = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActTitle(R.string.clock_tip);

        setupViews();
    }

    @Override
    protected void onDestroy() {
        // Unregister before the activity goes away, so tracker replies no longer reach getClock or
        // setClockCallBack on a destroyed screen.
        MainActivity.activityTrackerManager.setClockListener(null);
        super.onDestroy();
    }

    private void setupViews() {
        clockList = new ArrayList<Clock>();

        recyclerView.setHasFixedSize(true);
        clockAdapter = new AlarmAdapter(this, clockList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(clockAdapter);
        clockAdapter.setCustomLoadMoreView(new XRefreshViewFooter(this));
        refreshView.setPinnedTime(200);
        // Only pull-to-refresh is used; load-more is disabled, which is why onLoadMore is empty.
        refreshView.setPullLoadEnable(false);
        refreshView.setMoveForHorizontal(true);
        refreshView.setAutoLoadMore(false);
        refreshView.setCustomHeaderView(new CustomGifHeader(this));
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // After a 500 ms delay the list is emptied and slot clockIndex is queried; the
                // replies then drive the rest of the reload.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        clockList.clear();
                        queryClock();
                    }

                }, 500);
            }

            @Override
            public void onLoadMore(boolean isSilence) {

            }
        });
        // getEmptyView may return null, so the tap-to-reload handler is attached only when an
        // empty view exists; it reloads the same way as a pull, but without the delay.
        View emptyView = refreshView.getEmptyView();
        if (emptyView != null)
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clockList.clear();
                    queryClock();
                }
            });

        clockAdapter.setOnItemClickListener(new ItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // The adapter was built on clockList itself, so the tapped position maps straight
                // to a Clock in this list.
                selectedClock = clockList.get(position);
                showAlarmDialog();
            }
        });

        // Register as the listener before startRefresh, since the replies to the refresh's queries
        // arrive through getClock.
        MainActivity.activityTrackerManager.setClockListener(this);
        refreshView.startRefresh();
    }

    /**
     * Decodes one alarm reply. Byte 2 is the on/off flag (zero is off, anything else is on), bytes
     * 3 and 4 are hour and minute, and bytes 5 to 11 hold one flag per weekday from Sunday to
     * Saturday, where only 0x01 counts as set. The array must hold at least 12 bytes.
     */
    @Override
    public void getClock(byte[] value) {
        Clock clock = new Clock();
        clock.setId(clockIndex);

        int flag = value[2] == (byte) 0x00 ? 0 : 1;

        String hour = ServiceUtils.byteToString(value[3]);
        String min = ServiceUtils.byteToString(value[4]);
        String time = hour + ":" + min;

        clock.setFlag(flag);
        clock.setTime(time);

        String day = "";
        int dayCount = 0;
        // Example: bytes 5 to 11 = 0,1,0,1,0,0,0 give 周一，周三， and the trailing comma is then cut to
        // 周一，周三. All seven set collapses to 每天, and none set leaves an empty string.
        for (int i = 0; i < 7; i++) {
            if (value[i + 5] == (byte) 0x01) {
                dayCount++;
                switch (i) {
                    case 0:
                        day += "周日，";
                        break;
                    case 1:
                        day += "周一，";
                        break;
                    case 2:
                        day += "周二，";
                        break;
                    case 3:
                        day += "周三，";
                        break;
                    case 4:
                        day += "周四，";
                        break;
                    case 5:
                        day += "周五，";
                        break;
                    case 6:
                        day += "周六，";
                        break;
                }
            }
        }
        if (day.endsWith("，")) {
            day = day.substring(0, day.length() - 1);
        }
        if (dayCount == 7) {
            day = "每天";
        }
        clock.setDay(day);
        clockIndex++;
        clockList.add(clock);

        // Three slots are read per refresh. After the third reply the cursor resets, the spinner
        // stops and the list redraws; otherwise the next slot is requested, so replies are chained
        // one at a time.
        if (clockIndex >= 3) {
            clockIndex = 0;
            refreshView.stopRefresh();
            clockAdapter.notifyDataSetChanged();
        } else {
            queryClock();
        }
    }

    /**
     * Runs through the ClockCallback registered in setupViews. The redraw shows the time, days and
     * flag already stored on selectedClock at confirm, and the dialog is closed if it is still
     * showing.
     */
    @Override
    public void setClockCallBack() {
        clockAdapter.notifyDataSetChanged();
        if (alarmDialog != null && alarmDialog.isShowing()) {
            alarmDialog.dismiss();
        }
    }

    /**
     * Asks the tracker for the alarm in slot clockIndex in clock mode; the answer comes back
     * through getClock.
     */
    private void queryClock() {
        MainActivity.activityTrackerManager.sendIdAndMode(clockIndex, ServiceUtils.clockMode);
    }

    /**
     * A new dialog is built on each tap, so its listeners act on the clock tapped. The clock's
     * time must be HH:MM, or the parses below throw.
     */
    private void showAlarmDialog() {
        alarmDialog = new Dialog(this, R.style.MyDialog);
        alarmDialog.setContentView(R.layout.dialog_set_alarm);

        // editTime holds the working HH:MM value, and each wheel rewrites only its own half. For
        // example, 07:30 with the hour wheel moved to 9 becomes 09:30.
        editTime = selectedClock.getTime();

        final WheelView wvHour = (WheelView) alarmDialog.findViewById(R.id.hour);
        wvHour.addChangingListener(new OnWheelChangeListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                CommonUtils.vibrate(AlarmListActivity.this, 40);
                switch (wheel.getId()) {
                    case R.id.hour:
                        String hour = "" + newValue;
                        if (newValue < 10) {
                            hour = "0" + newValue;
                        }
                        editTime = hour + ":" + editTime.split(":")[1];
                        break;
                }
            }
        });
        final WheelView wvMinuter = (WheelView) alarmDialog.findViewById(R.id.minute);
        wvMinuter.addChangingListener(new OnWheelChangeListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                CommonUtils.vibrate(AlarmListActivity.this, 40);
                switch (wheel.getId()) {
                    case R.id.minute:
                        String min = "" + newValue;
                        if (newValue < 10) {
                            min = "0" + newValue;
                        }
                        editTime = editTime.split(":")[0] + ":" + min;
                        break;
                }
            }
        });

        String time = selectedClock.getTime();
        // The wheels run 0–23 and 0–59 with two-digit labels and wrap around. The parsed number is
        // used directly as the item index because each range starts at 0.
        wvHour.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
        wvHour.setCyclic(true);
        wvHour.setCurrentItem(Integer.parseInt(time.split(":")[0]));

        wvMinuter.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
        wvMinuter.setCyclic(true);
        wvMinuter.setCurrentItem(Integer.parseInt(time.split(":")[1]));

        wvMinuter.textSize = 17;
        wvHour.textSize = 17;

        Button btnconfirm = (Button) alarmDialog.findViewById(R.id.btn_confirm);
        ImageView ivClose = (ImageView) alarmDialog.findViewById(R.id.iv_close);

        // Index order is Sunday first, then Monday to Saturday, matching the weekday byte order in
        // getClock and in the write frame.
        final CheckBox[] cbWeek = new CheckBox[]{
                (CheckBox) alarmDialog.findViewById(R.id.cb_week_7),//0
                (CheckBox) alarmDialog.findViewById(R.id.cb_week_1),//1
                (CheckBox) alarmDialog.findViewById(R.id.cb_week_2),//2
                (CheckBox) alarmDialog.findViewById(R.id.cb_week_3),//3
                (CheckBox) alarmDialog.findViewById(R.id.cb_week_4),//4
                (CheckBox) alarmDialog.findViewById(R.id.cb_week_5),//5
                (CheckBox) alarmDialog.findViewById(R.id.cb_week_6)//6
        };

        // Prechecks the boxes from the day text: an empty string clears all, 每天 checks all, and
        // otherwise each comma-separated name checks its box; unknown names are ignored.
        String tempStr = selectedClock.getDay();
        if (TextUtils.isEmpty(tempStr)) {
            for (CheckBox cb : cbWeek) {
                cb.setChecked(false);
            }
        } else if (tempStr.equals("每天")) {
            for (CheckBox cb : cbWeek) {
                cb.setChecked(true);
            }
        } else {
            String[] strs = tempStr.split("，");
            for (String str : strs) {
                if (str.equals("周一")) {
                    cbWeek[1].setChecked(true);
                } else if (str.equals("周二")) {
                    cbWeek[2].setChecked(true);
                } else if (str.equals("周三")) {
                    cbWeek[3].setChecked(true);
                } else if (str.equals("周四")) {
                    cbWeek[4].setChecked(true);
                } else if (str.equals("周五")) {
                    cbWeek[5].setChecked(true);
                } else if (str.equals("周六")) {
                    cbWeek[6].setChecked(true);
                } else if (str.equals("周日")) {
                    cbWeek[0].setChecked(true);
                }
            }
        }

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alarmDialog.dismiss();
            }
        });
        // Builds the write frame. Byte 0 is a fixed leading value, byte 1 the alarm id, byte 2 is
        // set to on, bytes 3 and 4 hold the time in BCD, bytes 5–11 the weekday flags and byte 12
        // the clock mode. Bytes 13 and 14 stay zero, and byte 15 is the sum of bytes 0–14.
        btnconfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int hour = Integer.parseInt(editTime.split(":")[0]);
                int min = Integer.parseInt(editTime.split(":")[1]);
                byte[] value = new byte[16];
                value[0] = (byte) 0x23;
                value[1] = (byte) selectedClock.getId();
                value[2] = (byte) 0x01;
                // getBcd reads the decimal text as hex digits, so minute 45 becomes 0x45 (69) and
                // hour 9 becomes 0x09.
                value[3] = (byte) getBcd(hour + "");
                value[4] = (byte) getBcd(min + "");
                int dayCount = 0;
                editDay = "";
                for (int i = 0; i < 7; i++) {
                    CheckBox cb = cbWeek[i];
                    if (cb.isChecked()) {
                        value[i + 5] = (byte) 0x01;
                        dayCount++;
                        switch (i) {
                            case 0:
                                editDay += "周日，";
                                break;
                            case 1:
                                editDay += "周一，";
                                break;
                            case 2:
                                editDay += "周二，";
                                break;
                            case 3:
                                editDay += "周三，";
                                break;
                            case 4:
                                editDay += "周四，";
                                break;
                            case 5:
                                editDay += "周五，";
                                break;
                            case 6:
                                editDay += "周六，";
                                break;
                        }
                    }
                }
                if (editDay.endsWith("，")) {
                    editDay = editDay.substring(0, editDay.length() - 1);
                }
                if (dayCount == 7) {
                    editDay = "每天";
                }
                // With no weekday checked, nothing is sent, the clock is left untouched and the
                // user is asked to pick a day.
                if (TextUtils.isEmpty(editDay)) {
                    showToast("请选择星期");
                } else {
                    value[12] = (byte) ServiceUtils.clockMode;
                    // Byte addition wraps, so byte 15 ends up as the low 8 bits of the sum of
                    // bytes 0–14.
                    for (int i = 0; i < 15; i++) {
                        value[15] += value[i];
                    }
                    // The clock is changed in memory before the write; the list shows the change
                    // when setClockCallBack redraws it.
                    selectedClock.setTime(editTime);
                    selectedClock.setDay(editDay);
                    selectedClock.setFlag(1);
                    MainActivity.activityTrackerManager.writeData(value);
                }
            }
        });
        alarmDialog.show();

        // After showing, the dialog is widened to the screen width minus 20 dp and centered.
        Display display = alarmDialog.getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = alarmDialog.getWindow().getAttributes();
        Point outSize = new Point();
        outSize.x = display.getWidth();
        lp.width = outSize.x - CommonUtils.dpToPx(this, 20.0F);
        lp.gravity = Gravity.CENTER;
        alarmDialog.getWindow().setAttributes(lp);
        alarmDialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim); //设置窗口弹出动画
    }

    /**
     * Parsing decimal digits as hexadecimal gives their BCD form: "12" becomes 0x12 (18). Only two
     * decimal digits fit one BCD byte.
     */
    public static int getBcd(String value) {
        return Integer.parseInt(value, 16);
    }
}
