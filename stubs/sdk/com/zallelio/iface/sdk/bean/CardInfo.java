// Stand-in for the card SDK's CardInfo: a card as read from the SE (no registry serves it).
package com.zallelio.iface.sdk.bean;

import com.zallelio.iface.sdk.enums.EnumCardAppStatus;

public class CardInfo {

    private String cardNum;
    /** Fen. */
    private int cardBalance;
    private EnumCardAppStatus cardStatus;
    /** yyyyMMdd. */
    private String startDate;
    /** yyyyMMdd. */
    private String expiryDate;

    public CardInfo(String cardNum, int cardBalance, EnumCardAppStatus cardStatus, String startDate,
                    String expiryDate) {
        this.cardNum = cardNum;
        this.cardBalance = cardBalance;
        this.cardStatus = cardStatus;
        this.startDate = startDate;
        this.expiryDate = expiryDate;
    }

    public String getCardNum() {
        return cardNum;
    }

    public int getCardBalance() {
        return cardBalance;
    }

    public EnumCardAppStatus getCardStatus() {
        return cardStatus;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getExpiryDate() {
        return expiryDate;
    }
}
