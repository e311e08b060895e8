package com.taldetor.linkfitlife.enums;

/**
 * <p>Description: 交易支付方式</p>
 */
public enum EnumPayWay {
	PAYWAY_ALIPAY, 				   // 支付宝
	PAYWAY_BAIDU_WALLET,     	   // 百度钱包
	PAYWAY_WEIXIN_WALLET,     	   // 微信钱包
	PAYWAY_UNIONPAY,        	   // 银联
    /**
     * Catch-all for any payment channel not named above.
     */
    PAYWAY_OTHER_PARTNER           // 其他伙伴
}
