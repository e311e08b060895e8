/*
 * Confirms time-mode, distance-mode and personal-info writes, and returns personal information as
 * sex, birth date and height.
 */
package com.taldetor.linkfitlife.callback;

/**
 * 设置的回调接口
 */

public interface SettingsCallback {
    void setTimeModeCallBack();
    void setDistanceMode();
    void setPersonInfoCallback();
    void getPersonalInformationCallback(boolean sex,int birthYear,int birthMonth,int birthDay,int height);
}
