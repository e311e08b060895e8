// Stand-in for the card SDK's TlvParser: BER-TLV parsing of hex strings (no registry serves it).
package com.zallelio.iface.sdk.tlv;

import java.util.ArrayList;
import java.util.List;

public class TlvParser {

    /**
     * Splits hex into top-level items: one-byte tags, or two-byte tags when the low five bits of
     * the first byte are all set; one-byte lengths, or 81/82 followed by one or two length bytes.
     * Parsing stops at the first item that runs past the end.
     */
    public List<TlvItem> parseTlvList(String hex) {
        List<TlvItem> items = new ArrayList<>();
        int i = 0;
        while (hex != null && i + 4 <= hex.length()) {
            int pos = (Integer.parseInt(hex.substring(i, i + 2), 16) & 0x1F) == 0x1F ? i + 4 : i + 2;
            if (pos + 2 > hex.length()) {
                break;
            }
            String tag = hex.substring(i, pos).toUpperCase();
            int len = Integer.parseInt(hex.substring(pos, pos + 2), 16);
            pos += 2;
            if (len > 0x80) {
                int n = 2 * (len - 0x80);
                if (n > 4 || pos + n > hex.length()) {
                    break;
                }
                len = Integer.parseInt(hex.substring(pos, pos + n), 16);
                pos += n;
            }
            if (pos + 2 * len > hex.length()) {
                break;
            }
            items.add(new TlvItem(tag, hex.substring(pos, pos + 2 * len)));
            i = pos + 2 * len;
        }
        return items;
    }

    /**
     * Value of the first item with this tag, or null.
     */
    public String getValueByTag(List<TlvItem> items, String tag) {
        for (TlvItem item : items) {
            if (item.getTag().equalsIgnoreCase(tag)) {
                return item.getValue();
            }
        }
        return null;
    }
}
