package com.taldetor.linkfitlife.enums;

/**
 * <p>Description: 交易状态</p>
 */
public enum EnumTransStatus {
    /**
     * Opening and recharging together has its own state rather than two flags.
     */
    TRANSSTATUS_OPEN_CARD,                   // 只开卡
    TRANSSTATUS_RECHARGE,         		 // 只充值
    TRANSSTATUS_OPEN_AND_RECHARGE 		 // 开卡&充值
}
