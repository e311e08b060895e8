// Stand-in for the card SDK's OrderListBusiRespInfo: one page of orders (no registry serves it).
package com.zallelio.iface.sdk.bean.resp;

import com.zallelio.iface.sdk.bean.BusinessOrderInfo;

import java.util.List;

public class OrderListBusiRespInfo extends BaseBusiRespInfo {

    /** Orders matching the query, all pages. */
    private int total;
    private List<BusinessOrderInfo> orderList;

    public OrderListBusiRespInfo(int total, List<BusinessOrderInfo> orderList) {
        this.total = total;
        this.orderList = orderList;
    }

    public int getTotal() {
        return total;
    }

    /**
     * The page asked for, newest first (for the order-record list).
     */
    public List<BusinessOrderInfo> getOrderList() {
        return orderList;
    }
}
