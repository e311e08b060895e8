/*
 * Streams received byte chunks through onDataReceived, then signals the end through onComplete.
 */
package com.taldetor.linkfitlife.callback;

/**
 * 数据回调接口
 */

public interface DataCallback {
    void onDataReceived(byte[] datas);
    void onComplete();
}
