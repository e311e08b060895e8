/*
 * Maps y-axis values to sleep-stage labels by range: 0 is blank, up to 60 is deep sleep, up to 120
 * is light sleep, and anything higher is awake.
 */
package com.taldetor.linkfitlife.utils;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;

public class SleepValueFormatter implements YAxisValueFormatter {
    private String[] labels = {"深睡","浅睡","清醒"};
    @Override
    public String getFormattedValue(float value, YAxis yAxis) {
        String mValue;
        // Exact float compare; negative values pass this test and get the first label.
        if (value == 0){
            mValue = "";
        }else if (value <= 60){
            mValue = labels[0];
        }else if (value <= 120){
            mValue = labels[1];
        }else {
            mValue = labels[2];
        }
        return mValue;
    }
}
