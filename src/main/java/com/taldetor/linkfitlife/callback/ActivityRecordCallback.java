/*
 * Receives one activity record as step, cal, distance and hr values.
 */
package com.taldetor.linkfitlife.callback;

/**
 * 运动记录回调接口
 */

public interface ActivityRecordCallback {
    void onRecordReceived(int step,float cal,float distance,int hr);

}
