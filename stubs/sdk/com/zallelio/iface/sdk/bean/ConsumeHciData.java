// Stand-in for the card SDK's ConsumeHciData: a phone-eSE transaction event (no registry serves it).
package com.zallelio.iface.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.zallelio.iface.sdk.enums.EnumCardAppType;

public class ConsumeHciData implements Parcelable {

    private EnumCardAppType cardType;
    private int transState;
    private int transType;
    /** Fen. */
    private int transAmount;
    /** Fen. */
    private int cardBalance;

    public ConsumeHciData() {
    }

    protected ConsumeHciData(Parcel in) {
        int type = in.readInt();
        cardType = type == -1 ? null : EnumCardAppType.values()[type];
        transState = in.readInt();
        transType = in.readInt();
        transAmount = in.readInt();
        cardBalance = in.readInt();
    }

    public EnumCardAppType getCardType() {
        return cardType;
    }

    public void setCardType(EnumCardAppType cardType) {
        this.cardType = cardType;
    }

    public int getTransState() {
        return transState;
    }

    public void setTransState(int transState) {
        this.transState = transState;
    }

    public int getTransType() {
        return transType;
    }

    public void setTransType(int transType) {
        this.transType = transType;
    }

    public int getTransAmount() {
        return transAmount;
    }

    public void setTransAmount(int transAmount) {
        this.transAmount = transAmount;
    }

    public int getCardBalance() {
        return cardBalance;
    }

    public void setCardBalance(int cardBalance) {
        this.cardBalance = cardBalance;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cardType == null ? -1 : cardType.ordinal());
        dest.writeInt(transState);
        dest.writeInt(transType);
        dest.writeInt(transAmount);
        dest.writeInt(cardBalance);
    }

    public static final Creator<ConsumeHciData> CREATOR = new Creator<ConsumeHciData>() {
        @Override
        public ConsumeHciData createFromParcel(Parcel source) {
            return new ConsumeHciData(source);
        }

        @Override
        public ConsumeHciData[] newArray(int size) {
            return new ConsumeHciData[size];
        }
    };
}
