// Stand-in for the card SDK's EnumDeviceType: where the SE sits (no registry serves it).
package com.zallelio.iface.sdk.enums;

public enum EnumDeviceType {
    DEVICE_TYPE_BLUETOOTH
}
