/*
 * Request listener that takes response bytes, progress values and a final completion call.
 */
package com.taldetor.linkfitlife.callback;

/**
 * 请求回调接口
 */

public interface ResponseCallback {
    void onDataReceived(byte[] datas);
    void onComplete();
    //进度
    void onProgress(int progress);
}
