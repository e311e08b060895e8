/*
 * Shows a bottom-anchored dialog with two linked wheels, province and city, built from a
 * ProvinceCity tree, and reports the chosen pair of indices to a listener on confirm. show
 * inflates the layout, wires the buttons, fills the wheels through initWheels and then applies the
 * caller's starting positions. As the wheels move, onChanged keeps selectedProvince and
 * selectedCity current. When the province changes, it reloads the city wheel from that province's
 * list. Cancel dismisses without calling the listener.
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
import com.taldetor.linkfitlife.bean.ProvinceCity;
import com.taldetor.linkfitlife.ui.widget.wheel.AddressPicker;
import com.taldetor.linkfitlife.ui.widget.wheel.ArrayWheelAdapter;
import com.taldetor.linkfitlife.ui.widget.wheel.OnWheelChangeListener;
import com.taldetor.linkfitlife.ui.widget.wheel.WheelView;

public class AddressDialog implements OnWheelChangeListener {

    private WheelView provinceWheel, cityWheel;

    public Context context;
    public OnAddressConfirmListener listener;
    private ProvinceCity data;

    /**
     * Indices into data.getList() and the chosen province's list. New wheels put them back to 0;
     * otherwise they change only in onChanged.
     */
    private int selectedProvince = 0;
    private int selectedCity = 0;

    public AddressDialog(Context context, ProvinceCity data,
                         OnAddressConfirmListener onConfirmListener) {
        this.context = context;
        this.data = data;
        this.listener = onConfirmListener;
    }

    /**
     * Finds both wheels, registers this object as their change listener, and loads the province
     * names plus the first province's city names. If data.getList() is empty, get(0) throws
     * IndexOutOfBoundsException.
     */
    private void initWheels(View view) {
        provinceWheel = (WheelView) view.findViewById(R.id.province);
        provinceWheel.addChangingListener(this);

        cityWheel = (WheelView) view.findViewById(R.id.city);
        cityWheel.addChangingListener(this);

        AddressPicker addressPicker = new AddressPicker(provinceWheel, cityWheel);
        // The new wheels start on item 0, so a choice from an earlier show is not kept.
        selectedProvince = 0;
        selectedCity = 0;

        // One name per province in list order, so a wheel index equals an index into
        // data.getList(); three provinces fill provinces[0..2].
        String[] provinces = new String[data.getList().size()];
        for (int i = 0; i < data.getList().size(); i++) {
            provinces[i] = data.getList().get(i).getCityname();
        }

        // cities of the first province
        String[] cities = new String[data.getList().get(0).getList().size()];
        for (int i = 0; i < data.getList().get(0).getList().size(); i++) {
            cities[i] = data.getList().get(0).getList().get(i).getCityname();
        }
        addressPicker.setData(provinces, cities);
    }

    /**
     * Must run after initWheels, since it moves the wheels that initWheels assigns and loads.
     */
    private void setSelection(int curP, int curC) {
        provinceWheel.setCurrentItem(curP);
        cityWheel.setCurrentItem(curC);
    }

    private Dialog dialog;

    public void show(String titleStr, int curP, int curC) {
        View wheelView = LayoutInflater.from(context)
                .inflate(R.layout.dialog_wheel_chose_city, null);
        assert wheelView != null;
        wheelView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        Button btnConfirm = (Button) wheelView.findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismisses first, then hands over the indices that onChanged last stored, or the
                // zeros set in initWheels if no change was reported.
                dialog.dismiss();
                listener.onAddressSelected(selectedProvince, selectedCity);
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
        setSelection(curP, curC);

        // 创建定制dialog    
        if (dialog != null) {
            dialog = null;
        }
        dialog = new Dialog(context, R.style.MyDialog);
        dialog.setContentView(wheelView);

        dialog.show();
        // Applied after show(): the window is stretched to the display's full width and pinned to
        // the bottom of the screen.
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
        // Every reported change calls CommonUtils.vibrate(context, 40) before the wheel id is
        // checked.
        CommonUtils.vibrate(context, 40);
        int vid = wheel.getId();
        switch (vid) {
            case R.id.province:
                selectedProvince = newValue;

                // Rebuilds the city names from the newly chosen province, then resets both the
                // city wheel and selectedCity to 0, so the pair never points past the new
                // province's list. For example, moving from city 8 of a 10-city province to a
                // 3-city province gives city 0.
                String[] cities = new String[data.getList().get(selectedProvince).getList().size()];
                for (int i = 0; i < data.getList().get(selectedProvince).getList().size(); i++) {
                    cities[i] = data.getList().get(selectedProvince).getList().get(i).getCityname();
                }
                cityWheel.setAdapter(new ArrayWheelAdapter<>(cities));
                cityWheel.setCyclic(false);
                cityWheel.setCurrentItem(0);
                selectedCity = 0;
                break;
            case R.id.city:
                selectedCity = newValue;
                break;
            default:
                break;
        }
    }

    public interface OnAddressConfirmListener {
        void onAddressSelected(int province, int city);
    }
}
