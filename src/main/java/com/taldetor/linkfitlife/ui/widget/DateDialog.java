/*
 * Shows a bottom-anchored dialog with year, month and day wheels seeded from a date string, and
 * returns the edited string to a listener on confirm. The date is held in dateText as three
 * dash-separated fields. show loads the wheels through DatePicker. onChanged rewrites one field
 * per wheel move and, for year or month moves, resizes the day wheel to the month's length.
 * Confirm dismisses and passes dateText; cancel only dismisses.
 */
package com.taldetor.linkfitlife.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldetor.basezkkj.utils.CommonUtils;
import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.ui.widget.wheel.DatePicker;
import com.taldetor.linkfitlife.ui.widget.wheel.NumericWheelAdapter;
import com.taldetor.linkfitlife.ui.widget.wheel.OnWheelChangeListener;
import com.taldetor.linkfitlife.ui.widget.wheel.WheelView;

import java.util.Arrays;
import java.util.List;

public class DateDialog implements OnWheelChangeListener {

    private WheelView yearWheel, monthWheel, dayWheel;

    public Context context;
    public OnDateConfirmListener listener;

    /**
     * Year, month and day joined by '-', e.g. "1990-05-17". Every wheel change splits and rebuilds
     * it, so it must keep three parts.
     */
    private String dateText;

    public DateDialog(Context context, String time,
                      OnDateConfirmListener onConfirmListener) {
        this.context = context;
        this.dateText = time;
        this.listener = onConfirmListener;
    }

    private void initWheels(View view) {
        yearWheel = (WheelView) view.findViewById(R.id.year);
        yearWheel.addChangingListener(this);
        monthWheel = (WheelView) view.findViewById(R.id.month);
        monthWheel.addChangingListener(this);
        dayWheel = (WheelView) view.findViewById(R.id.day);
        dayWheel.addChangingListener(this);

        DatePicker datePicker = new DatePicker(yearWheel, monthWheel, dayWheel);
        // Parses the three fields with Integer.valueOf. A string without three dash-separated
        // numbers throws ArrayIndexOutOfBoundsException or NumberFormatException here.
        datePicker.setDate(Integer.valueOf(dateText.split("-")[0]), Integer.valueOf(dateText.split("-")[1]), Integer.valueOf(dateText.split("-")[2]));
    }

    private Dialog dialog;

    public void show( String titleStr) {
        View wheelView = LayoutInflater.from(context)
                .inflate(R.layout.dialog_wheel_chose_date, null);
        assert wheelView != null;
        wheelView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        Button btnConfirm = (Button) wheelView.findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Passes dateText as last rebuilt by onChanged, or the constructor's string
                // unchanged if no wheel was moved.
                listener.onDateSelected(dateText);
            }
        });

        Button btnCancel = (Button) wheelView.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView title = (TextView) wheelView.findViewById(R.id.dialog_title);
        title.setText(titleStr);

        initWheels(wheelView);

        // 创建定制dialog
        if (dialog != null) {
            dialog = null;
        }
        dialog = new Dialog(context, R.style.MyDialog);
        dialog.setContentView(wheelView);

        dialog.show();
        // After show(), the window is widened to the display width and anchored at the bottom.
        WindowManager m = dialog.getWindow().getWindowManager();
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        Point size = new Point();
        size.x = d.getWidth();
        p.width = size.x;
        p.gravity = Gravity.BOTTOM;

        dialog.getWindow().setAttributes(p);

    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        CommonUtils.vibrate(context, 40);
        int vid = wheel.getId();
        // Month numbers without leading zeros, matched against the month index plus one. Months in
        // the first list get 31 days, months in the second get 30, and the remaining month,
        // February, gets 28 or 29.
        String[] months_big = new String[]{"1", "3", "5", "7", "8",
                "10", "12"};
        String[] months_little = new String[]{"4", "6", "9", "11"};
        final List<String> listBig = Arrays.asList(months_big);
        final List<String> listLittle = Arrays.asList(months_little);
        switch (vid) {
            case R.id.year:
                // Year index plus 1900 becomes the year, so newValue 90 writes "1990-..."; the
                // month and day fields are copied unchanged.
                dateText = (newValue + 1900) + "-" + dateText.split("-")[1] + "-" + dateText.split("-")[2];
                // The day wheel is resized here because the year can change February's length. The
                // month number is the month wheel's current item plus one.
                if (listBig.contains(String.valueOf(monthWheel.getCurrentItem()+1))) {
                    dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
                } else if (listLittle.contains(String.valueOf(monthWheel.getCurrentItem()+1))) {
                    dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
                } else {
                    // 闰年
                    if ((yearWheel.getCurrentItem()+1900) % 4 == 0
                            && (yearWheel.getCurrentItem()+1900) % 100 != 0
                            || (yearWheel.getCurrentItem()+1900) % 400 == 0) {
                        // Reached when the year is divisible by 4 but not by 100, or is divisible
                        // by 400. So 2000 and 2024 get 29 days, and 1900 gets 28.
                        dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
                    } else {
                        dayWheel.setAdapter(new NumericWheelAdapter(1, 28));
                    }

                }
                break;
            case R.id.month:
                // Wheel index 0..11 becomes month 1..12, zero-padded to two digits: newValue 8
                // gives "09", newValue 9 gives "10".
                String month =String.valueOf(newValue + 1);
                if(newValue<9){
                    month = "0"+month;
                }
                dateText = dateText.split("-")[0]+"-"+month+"-"+dateText.split("-")[2];
                // Day labels in this case use "%02d". The leap test reads the year wheel's current
                // item plus 1900.
                if (listBig.contains(String.valueOf(newValue + 1))) {
                    dayWheel.setAdapter(new NumericWheelAdapter(1, 31, "%02d"));
                } else if (listLittle.contains(String.valueOf(newValue + 1))) {
                    dayWheel.setAdapter(new NumericWheelAdapter(1, 30, "%02d"));
                } else {
                    // 闰年
                    if ((yearWheel.getCurrentItem()+1900) % 4 == 0
                            && (yearWheel.getCurrentItem()+1900) % 100 != 0
                            || (yearWheel.getCurrentItem()+1900) % 400 == 0) {
                        dayWheel.setAdapter(new NumericWheelAdapter(1, 29,"%02d"));
                    } else {
                        dayWheel.setAdapter(new NumericWheelAdapter(1, 28,"%02d"));
                    }
                }
                break;
            case R.id.day:
                // Same padding as the month: index 0 writes day "01", index 14 writes "15". The
                // year and month fields are kept as they were.
                String day =String.valueOf(newValue + 1);
                if(newValue<9){
                    day = "0"+day;
                }
                dateText = dateText.split("-")[0]+"-"+dateText.split("-")[1]+"-"+day;
                break;
            default:
                break;
        }
    }


    public interface OnDateConfirmListener {
        void onDateSelected(String date);
    }
}
