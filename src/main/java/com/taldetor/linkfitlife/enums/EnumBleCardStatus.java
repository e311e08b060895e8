package com.taldetor.linkfitlife.enums;

public enum EnumBleCardStatus {
    NO(0), BJT(1), SZT(2), WHT(3);

    int code;

    EnumBleCardStatus(int tag) {
        this.code = tag;
    }

    public int getCode() {
        return code;
    }

    /**
     * Unknown codes fall back to NO instead of throwing, so the result is never null.
     */
    public static EnumBleCardStatus fromCode(int tag) {
        EnumBleCardStatus code = NO;
        for (EnumBleCardStatus _e : values()) {
            if (_e.getCode() == tag) {
                code = _e;
                break;
            }
        }
        return code;
    }

}
