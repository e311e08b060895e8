// Stand-in for the card SDK's Rapdu: a response APDU (no registry serves it).
package com.zallelio.iface.sdk.bean;

import com.zallelio.iface.sdk.util.DataConvertUtil;

/**
 * Reply split into data and status word (the last two bytes). A reply shorter than two bytes, or
 * none, has empty data and an empty status word.
 */
public class Rapdu {

    private String data = "";
    private String sw = "";

    public Rapdu(byte[] reply) {
        String hex = DataConvertUtil.bytesToHexString(reply);
        if (hex != null && hex.length() >= 4) {
            data = hex.substring(0, hex.length() - 4);
            sw = hex.substring(hex.length() - 4);
        }
    }

    public String getData() {
        return data;
    }

    public String getSw() {
        return sw;
    }

    public boolean isOk() {
        return "9000".equals(sw);
    }

    @Override
    public String toString() {
        return data + " " + sw;
    }
}
