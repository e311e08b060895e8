// Stand-in for the card SDK's AppletListBusiRespInfo: the platform's applet list (no registry serves it).
package com.zallelio.iface.sdk.bean.resp;

import com.zallelio.iface.sdk.bean.Applet;

import java.util.List;

public class AppletListBusiRespInfo extends BaseBusiRespInfo {

    private List<Applet> applets;
    /** 1 when the user has a paid order that is not done yet, else 0. */
    private int isHaveErrorOrder;

    public AppletListBusiRespInfo(List<Applet> applets, int isHaveErrorOrder) {
        this.applets = applets;
        this.isHaveErrorOrder = isHaveErrorOrder;
    }

    public List<Applet> getApplets() {
        return applets;
    }

    public int getIsHaveErrorOrder() {
        return isHaveErrorOrder;
    }
}
