// Stand-in for the TSM SDK's EnumDeviceType: where the SE sits (no registry serves it).
package com.laser.tsm.sdk.apdu;

public enum EnumDeviceType {
    DEVICE_TYPE_BLUETOOTH
}
