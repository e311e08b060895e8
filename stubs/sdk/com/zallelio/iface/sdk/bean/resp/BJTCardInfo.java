// Stand-in for the card SDK's BJTCardInfo: the Beijing card number the platform assigned (no registry serves it).
package com.zallelio.iface.sdk.bean.resp;

public class BJTCardInfo extends BaseBusiRespInfo {

    private String cardNo;

    public BJTCardInfo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getCardNo() {
        return cardNo;
    }
}
