// Stand-in for the card SDK's PayOrderStatusBusiRespInfo: state of one order (no registry serves it).
package com.zallelio.iface.sdk.bean.resp;

public class PayOrderStatusBusiRespInfo extends BaseBusiRespInfo {

    /** 1 open card, 2 top-up. */
    private int transStatus;
    /** Order state, codes in LeisenIfaceOperator. */
    private int orderStatus;

    public PayOrderStatusBusiRespInfo(int transStatus, int orderStatus) {
        this.transStatus = transStatus;
        this.orderStatus = orderStatus;
    }

    public int getTransStatus() {
        return transStatus;
    }

    public int getOrderStatus() {
        return orderStatus;
    }
}
