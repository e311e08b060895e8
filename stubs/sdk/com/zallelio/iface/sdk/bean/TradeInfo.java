// Stand-in for the card SDK's TradeInfo: one transaction from the card's log on the SE (no registry serves it).
package com.zallelio.iface.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class TradeInfo implements Parcelable {

    /** Transaction counter of the card, decimal. */
    private String tradeNo;
    /** Fen. */
    private int tradeMoney;
    /** 1 top-up, 2 spend. */
    private int tradeType;
    /** yyyyMMdd. */
    private String tradeDate;
    /** HHmmss. */
    private String tradeTime;

    public TradeInfo(String tradeNo, int tradeMoney, int tradeType, String tradeDate, String tradeTime) {
        this.tradeNo = tradeNo;
        this.tradeMoney = tradeMoney;
        this.tradeType = tradeType;
        this.tradeDate = tradeDate;
        this.tradeTime = tradeTime;
    }

    protected TradeInfo(Parcel in) {
        this(in.readString(), in.readInt(), in.readInt(), in.readString(), in.readString());
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public int getTradeMoney() {
        return tradeMoney;
    }

    public int getTradeType() {
        return tradeType;
    }

    public String getTradeDate() {
        return tradeDate;
    }

    public String getTradeTime() {
        return tradeTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tradeNo);
        dest.writeInt(tradeMoney);
        dest.writeInt(tradeType);
        dest.writeString(tradeDate);
        dest.writeString(tradeTime);
    }

    public static final Creator<TradeInfo> CREATOR = new Creator<TradeInfo>() {
        @Override
        public TradeInfo createFromParcel(Parcel source) {
            return new TradeInfo(source);
        }

        @Override
        public TradeInfo[] newArray(int size) {
            return new TradeInfo[size];
        }
    };
}
