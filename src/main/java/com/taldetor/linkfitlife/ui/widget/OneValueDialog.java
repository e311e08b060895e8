/*
 * Shows a bottom-anchored dialog with one wheel over a caller-supplied string array, and reports
 * the chosen index, not the string, on confirm. show stores the starting index and initWheel
 * places the wheel there. onChanged then keeps selectedIndex in step with the wheel until confirm
 * passes it to the listener.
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
import com.taldetor.linkfitlife.ui.widget.wheel.ArrayWheelAdapter;
import com.taldetor.linkfitlife.ui.widget.wheel.OnWheelChangeListener;
import com.taldetor.linkfitlife.ui.widget.wheel.WheelView;

public class OneValueDialog implements OnWheelChangeListener {

    private String[] values;
    public Context context;
    public OnValueConfirmListener listener;

    /**
     * Index into values. It is first set from show's curIndex and then from wheel changes, so
     * confirming an untouched wheel returns curIndex.
     */
    private int selectedIndex = 0;

    public OneValueDialog(Context context, String[] values, OnValueConfirmListener onConfirmListener) {
        this.context = context;
        this.values = values;
        this.listener = onConfirmListener;
    }

    private void initWheel(View view) {
        WheelView wheelview = (WheelView) view.findViewById(R.id.wheelview);
        wheelview.addChangingListener(this);
        wheelview.setAdapter(new ArrayWheelAdapter<>(values));
        wheelview.setCyclic(false);
        // Reads selectedIndex, so show must assign it before calling initWheel.
        wheelview.setCurrentItem(selectedIndex);
        wheelview.textSize = 16;
    }


    private Dialog dialog;

    public void show(String titleStr, int curIndex) {
        // Stored before the layout is built so the wheel starts at curIndex. Each call to show
        // replaces any index left from an earlier, cancelled showing.
        selectedIndex = curIndex;
        View wheelView = LayoutInflater.from(context)
                .inflate(R.layout.dialog_wheel_chose_onevalue, null);
        assert wheelView != null;
        wheelView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        Button btnConfirm = (Button) wheelView.findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Dismisses, then passes selectedIndex; the caller maps it back through its own
                // array.
                listener.onValueSelected(selectedIndex);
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

        initWheel(wheelView);

        // 创建定制dialog    
        if (dialog != null) {
            dialog = null;
        }
        dialog = new Dialog(context, R.style.MyDialog);
        dialog.setContentView(wheelView);

        dialog.show();
        // Once shown, the window takes the full display width and sits at the bottom of the
        // screen.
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
        // Only the wheel with id R.id.wheelview updates the index. Changes from any other view are
        // ignored after the vibrate call.
        switch (vid) {
            case R.id.wheelview:
                selectedIndex = newValue;
                break;
            default:
                break;
        }
    }


    public interface OnValueConfirmListener {
        void onValueSelected(int value);
    }
}
