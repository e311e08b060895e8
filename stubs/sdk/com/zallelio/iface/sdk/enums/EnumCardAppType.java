// Stand-in for the card SDK's EnumCardAppType: the transit cards it handles (no registry serves it).
package com.zallelio.iface.sdk.enums;

/**
 * Card types. The order is kept stable: bean.CardInfo of the app parcels the ordinal.
 */
public enum EnumCardAppType {
    CARD_APP_TYPE_SZT,
    CARD_APP_TYPE_BJT,
    CARD_APP_TYPE_WHT
}
