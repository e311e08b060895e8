/*
 * Labels the chart x-axis with hour numbers at every fourth index from 0 to 20 and returns an
 * empty string for other indices, which hides their labels.
 */
package com.taldetor.linkfitlife.utils;

import com.github.mikephil.charting.formatter.XAxisValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class HourAxisFormatter implements XAxisValueFormatter{
    @Override
    public String getXValue(String original, int index, ViewPortHandler viewPortHandler) {
        String mValue = "";
        if (index == 0){
            mValue = "0";
        }else if (index == 4){
            mValue = "4";
        }else if (index == 8){
            mValue = "8";
        }else if (index == 12){
        mValue = "12";
    }else if (index == 16){
        mValue = "16";
    }else if (index == 20){
        mValue = "20";
    }else if (index == 23){
        mValue = "24";
    }
        return mValue;
    }

}
