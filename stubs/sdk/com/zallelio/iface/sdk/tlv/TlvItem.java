// Stand-in for the card SDK's TlvItem: one tag-length-value item (no registry serves it).
package com.zallelio.iface.sdk.tlv;

public class TlvItem {

    private String tag;
    private String value;

    public TlvItem(String tag, String value) {
        this.tag = tag;
        this.value = value;
    }

    public String getTag() {
        return tag;
    }

    public String getValue() {
        return value;
    }
}
