// Stand-in for the card SDK's Capdu: a command APDU (no registry serves it).
package com.zallelio.iface.sdk.bean;

import com.zallelio.iface.sdk.util.DataConvertUtil;

public class Capdu {

    private String apdu;

    /**
     * @param apdu the command in hex
     */
    public Capdu(String apdu) {
        this.apdu = apdu;
    }

    public byte[] getBytes() {
        return DataConvertUtil.hexStringToBytes(apdu);
    }

    @Override
    public String toString() {
        return apdu;
    }
}
