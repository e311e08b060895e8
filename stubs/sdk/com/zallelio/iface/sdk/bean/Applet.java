// Stand-in for the card SDK's Applet: one card applet of the platform's list (no registry serves it).
package com.zallelio.iface.sdk.bean;

public class Applet {

    private String instanceAid;
    private String appletName;
    private String appletVersion;
    private int appletBusiType;
    private String appletDescMsg;
    /** Opening fee, fen. */
    private int cardPrice;
    /** 1 activated, 0 not. */
    private int activateStatus;
    /** 1 on the band's SE, 0 not. */
    private int downType;

    public Applet(String instanceAid, String appletName, String appletVersion, int appletBusiType,
                  String appletDescMsg, int cardPrice, int activateStatus, int downType) {
        this.instanceAid = instanceAid;
        this.appletName = appletName;
        this.appletVersion = appletVersion;
        this.appletBusiType = appletBusiType;
        this.appletDescMsg = appletDescMsg;
        this.cardPrice = cardPrice;
        this.activateStatus = activateStatus;
        this.downType = downType;
    }

    public String getInstanceAid() {
        return instanceAid;
    }

    public String getAppletName() {
        return appletName;
    }

    public String getAppletVersion() {
        return appletVersion;
    }

    public int getAppletBusiType() {
        return appletBusiType;
    }

    public String getAppletDescMsg() {
        return appletDescMsg;
    }

    public int getCardPrice() {
        return cardPrice;
    }

    public int getActivateStatus() {
        return activateStatus;
    }

    public int getDownType() {
        return downType;
    }
}
