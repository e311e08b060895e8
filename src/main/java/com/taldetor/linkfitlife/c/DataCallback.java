package com.taldetor.linkfitlife.c;

/**
 * 数据回调接口
 */

public interface DataCallback {
    void onDataReceived(byte[] datas);
    void onComplete();
}
