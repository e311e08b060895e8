// Stand-in for the card SDK's EnumCardAppStatus: state of a card read from the SE (no registry serves it).
package com.zallelio.iface.sdk.enums;

/**
 * Card states. NORMAL is the state of a usable card; the others make the app leave the card
 * screens. The order is kept stable: bean.CardInfo of the app parcels the ordinal.
 */
public enum EnumCardAppStatus {
    CARD_STATUS_NORMAL,
    CARD_STATUS_INVALID_DATE,
    CARD_STATUS_BLACKLIST,
    CARD_STATUS_DISABLE
}
