// Stand-in for the card SDK's RespInfo: the answer of a card platform call (no registry serves it).
package com.zallelio.iface.sdk.bean.resp;

public class RespInfo<T> {

    /** 0 ok, anything else an error described by desc. */
    private int status;
    private String desc;
    private T busiRespInfo;

    public RespInfo(int status, String desc, T busiRespInfo) {
        this.status = status;
        this.desc = desc;
        this.busiRespInfo = busiRespInfo;
    }

    public int getStatus() {
        return status;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * The payload; null on errors and for calls that carry none.
     */
    public T getBusiRespInfo() {
        return busiRespInfo;
    }
}
