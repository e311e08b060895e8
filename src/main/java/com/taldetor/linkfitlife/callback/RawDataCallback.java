package com.taldetor.linkfitlife.callback;

/**
 * 原生数据附带回调接口
 */

public interface RawDataCallback {
    //write
    void onWriteData(byte[] data);
    //read
    void onReadData(byte[] data);
}
