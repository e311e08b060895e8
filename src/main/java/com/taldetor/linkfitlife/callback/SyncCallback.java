package com.taldetor.linkfitlife.callback;

import java.util.Calendar;

/**
 * 同步回调接口
 */

public interface SyncCallback {

    //同步开始
    void onSyncStart();
    //目标步数
    void onGoalReceived(int goal);
    void onRecordReceived(int step,float cal,float distance,int hr);
    //同步日期
    void onDateReceived(Calendar calendar);
    //状态改变
    void onStateChanged(boolean isSuccess);
    // 同步完成
    void onSyncFinish();
    //服务绑定成功
    void onServiceConnected();
}
