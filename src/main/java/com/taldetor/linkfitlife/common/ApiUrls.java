/*
 * Holds the server endpoints as static strings built from two base addresses. Every request URL is
 * baseUrl plus a fixed api path, joined once when the class is initialized, and AppBaseActivity
 * posts to them through doPost. Image paths that are not absolute are prefixed with imageBaseUrl
 * by ImageLoader.
 */
package com.taldetor.linkfitlife.common;

public class ApiUrls {
    //正式服务器
    public static String baseUrl = "https://app.vendor.example/";
    public static String imageBaseUrl = "https://image.vendor.example/";
    /**
     * Unlike the endpoints below, this is not final and can be reassigned on its own.
     */
    public static String uploadPicUrl = baseUrl + "api/uploadpic0";

    //版本更新
    public static final String versionUrl = baseUrl + "api/getVerson";
    //登录
    public static final String loginUrl = baseUrl + "api/getLogin";
    //第三方平台更新手机号
    public static final String thirdPartyMobileUrl = baseUrl + "api/setMobileForThird";
    //获取验证码
    public static final String verifyCodeUrl = baseUrl + "api/getCode";
    //提交登录信息
    public static final String loginInfoUrl = baseUrl + "api/setLoginInfo";
    //获取用户信息
    public static final String userInfoUrl = baseUrl + "api/getUserInfo";
    //更新用户信息
    public static final String setUserInfoUrl = baseUrl + "api/setUserInfo";
    //获取步数记录时间
    public static final String stepDataTimeUrl = baseUrl + "api/getStepDataTime";
    //获取同步睡眠记录时间
    public static final String sleepDataTimeUrl = baseUrl + "api/getSleepDataTime";
    //提交步数记录
    public static final String uploadStepDataUrl = baseUrl + "api/setStepData";
    //提交睡眠记录
    public static final String uploadSleepDataUrl = baseUrl + "api/setSleepData";
    //提交步数目标
    public static final String stepTargetUrl = baseUrl + "api/setStepTarget";
    //获取步数记录
    public static final String stepDataUrl = baseUrl + "api/getStepData";
    //获取睡眠记录
    public static final String sleepDataUrl = baseUrl + "api/getSleepData";
    //获取历史步数记录
    public static final String historyStepDataUrl = baseUrl + "api/getHistoryStepData";
    //获取历史睡眠记录
    public static final String historySleepDataUrl = baseUrl + "api/getHistorySleepData";
    //获取参数
    public static final String paramsUrl = baseUrl + "api/getParams";
    //提交记录金币记录
    public static final String uploadCashDataUrl = baseUrl + "api/setCashData";
    //查询金币收入记录
    public static final String cashLogUrl = baseUrl + "api/getCashLogData";
    //荣誉等级参数
    public static final String honorParamUrl = baseUrl + "api/getHonorParm";
    //提交建议
    public static final String proposeUrl = baseUrl + "api/setPropose";
    //充值列表
    public static final String RECHARGE_LIST_URL = baseUrl + "api/GetRechargeList";
}
