/*
 * Delivers one total activity record together with the Calendar date it belongs to.
 */
package com.taldetor.linkfitlife.callback;

import java.util.Calendar;

/**
 * 总运动记录
 */

public interface TotalActivityCallback {
    void getTotalActivityData(Calendar calendar,int step,float cal,float distance,int hr);
}
