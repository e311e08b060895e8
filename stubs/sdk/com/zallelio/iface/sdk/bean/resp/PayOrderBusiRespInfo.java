// Stand-in for the card SDK's PayOrderBusiRespInfo: a new order and its payment request (no registry serves it).
package com.zallelio.iface.sdk.bean.resp;

public class PayOrderBusiRespInfo extends BaseBusiRespInfo {

    private String tranOrderId;
    /** Handed by the app to the billing SDK; never empty. */
    private String payReqInfo;

    public PayOrderBusiRespInfo(String tranOrderId, String payReqInfo) {
        this.tranOrderId = tranOrderId;
        this.payReqInfo = payReqInfo;
    }

    public String getTranOrderId() {
        return tranOrderId;
    }

    public String getPayReqInfo() {
        return payReqInfo;
    }
}
