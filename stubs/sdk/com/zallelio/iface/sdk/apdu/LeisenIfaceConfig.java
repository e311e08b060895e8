// Stand-in for the card SDK's LeisenIfaceConfig: the AIDs of the card types (no registry serves it).
package com.zallelio.iface.sdk.apdu;

import com.zallelio.iface.sdk.enums.EnumCardAppType;

public class LeisenIfaceConfig {

    /** Instance AID and security-domain AID of each card type, by EnumCardAppType ordinal. */
    private static final String[][] AIDS = {
            {"535A542E57414C4C45542E454E56", "F0000000000191452F02230000000081"},
            {"9156000014010001", "F0000000000190777F02010000000081"},
            {"D1560001360103000057485401000001", "D1560001360101008888888800000001"}};

    /**
     * The card type of an instance AID (any case), or null for an unknown AID.
     */
    public static EnumCardAppType getCardTypeByInstanceAid(String instanceAid) {
        for (EnumCardAppType type : EnumCardAppType.values()) {
            if (AIDS[type.ordinal()][0].equalsIgnoreCase(instanceAid)) {
                return type;
            }
        }
        return null;
    }

    static String getInstanceAid(EnumCardAppType type) {
        return AIDS[type.ordinal()][0];
    }

    static String getSsdAid(String instanceAid) {
        EnumCardAppType type = getCardTypeByInstanceAid(instanceAid);
        return type == null ? null : AIDS[type.ordinal()][1];
    }
}
