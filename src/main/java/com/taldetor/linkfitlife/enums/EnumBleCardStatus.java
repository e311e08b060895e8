/*
 * Maps integer codes to card status constants; fromCode returns the first constant whose code
 * matches, falling back to NO.
 */
package com.taldetor.linkfitlife.enums;

public enum EnumBleCardStatus {
    NO(0), BJT(1), SZT(2), WHT(3);

    int code;

    EnumBleCardStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static EnumBleCardStatus fromCode(int code) {
        // NO is the result for any unmatched code, e.g. fromCode(7) returns NO.
        EnumBleCardStatus status = NO;
        for (EnumBleCardStatus value : values()) {
            if (value.getCode() == code) {
                status = value;
                break;
            }
        }
        return status;
    }

}
