// Stand-in for the card SDK's BusinessOrderInfo: one order of the card platform (no registry serves it).
package com.zallelio.iface.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class BusinessOrderInfo implements Parcelable {

    private String orderId;
    /** 0 not done yet, 1 done, 2 refundable, 3 refund under review, 4 refunded. */
    private int orderStatus;
    /** 1 open card, 2 top-up. */
    private int orderType;
    /** Fen. */
    private int payMoney;
    private int payWay;
    /** yyyy-MM-dd HH:mm:ss. */
    private String orderTime;

    public BusinessOrderInfo(String orderId, int orderStatus, int orderType, int payMoney, int payWay,
                             String orderTime) {
        this.orderId = orderId;
        this.orderStatus = orderStatus;
        this.orderType = orderType;
        this.payMoney = payMoney;
        this.payWay = payWay;
        this.orderTime = orderTime;
    }

    protected BusinessOrderInfo(Parcel in) {
        this(in.readString(), in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readString());
    }

    public String getOrderId() {
        return orderId;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public int getOrderType() {
        return orderType;
    }

    public int getPayMoney() {
        return payMoney;
    }

    public int getPayWay() {
        return payWay;
    }

    public String getOrderTime() {
        return orderTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderId);
        dest.writeInt(orderStatus);
        dest.writeInt(orderType);
        dest.writeInt(payMoney);
        dest.writeInt(payWay);
        dest.writeString(orderTime);
    }

    public static final Creator<BusinessOrderInfo> CREATOR = new Creator<BusinessOrderInfo>() {
        @Override
        public BusinessOrderInfo createFromParcel(Parcel source) {
            return new BusinessOrderInfo(source);
        }

        @Override
        public BusinessOrderInfo[] newArray(int size) {
            return new BusinessOrderInfo[size];
        }
    };
}
