/*
 * Collects the events of one sync pass: time set, goal read or written, a step/cal/distance/hr
 * record, the synced date, state changes and service binding.
 */
package com.taldetor.linkfitlife.callback;

import java.util.Calendar;

/**
 * 同步回调接口
 */

public interface SyncCallback {

    //时间设置成功
    void onTimeSet();
    //目标步数
    void onGoalReceived(int goal);
    void onRecordReceived(int step,float cal,float distance,int hr);
    //同步日期
    void onDateReceived(Calendar calendar);
    //状态改变
    void onStateChanged(boolean isSuccess);
    //目标设置成功
    void onGoalSet();
    //服务绑定成功
    void onServiceConnected();
}
