/*
 * Labels an x-axis of 15-minute slots running from noon to noon. Every eighth index is two hours
 * later, and the labels wrap past midnight. Other indices get an empty string.
 */
package com.taldetor.linkfitlife.utils;

import com.github.mikephil.charting.formatter.XAxisValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class SleepTimeAxisFormatter implements XAxisValueFormatter{
    @Override
    public String getXValue(String original, int index, ViewPortHandler viewPortHandler) {
        String mValue = "";
        if (index == 0){
            mValue = "12";
        }else if (index == 8){
            mValue = "14";
        }else if (index == 16){
            mValue = "16";
        }else if (index == 24){
            mValue = "18";
        }else if (index == 32){
            mValue = "20";
        }else if (index == 40){
            mValue = "22";
        }else if (index == 48){
            mValue = "0";
        }else if (index == 56){
            mValue = "2";
        }else if (index == 64){
            mValue = "4";
        }else if (index == 72){
            mValue = "6";
        }else if (index == 80){
            mValue = "8";
        }else if (index == 88){
            mValue = "10";
        }else if (index == 95){
            mValue = "12";
        }
        return mValue;
    }

}
