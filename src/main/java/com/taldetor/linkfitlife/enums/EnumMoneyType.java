/*
 * The two kinds of money movement: a payment or a recharge.
 */
package com.taldetor.linkfitlife.enums;

public enum EnumMoneyType {
    MONEY_TYPE_PAY,			// 消费
    MONEY_TYPE_RECHARGE 	// 充值
}
