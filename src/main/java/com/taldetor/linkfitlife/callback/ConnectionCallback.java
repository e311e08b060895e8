package com.taldetor.linkfitlife.callback;

/**
 * 连接的回调接口
 */

public interface ConnectionCallback {


    //连接成功
    void connectedCallback(boolean isSucess);

}
