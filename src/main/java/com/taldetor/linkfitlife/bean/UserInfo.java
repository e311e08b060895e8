/*
 * Data holder for the user's profile in which every field, numbers included, is text; anything
 * numeric must be parsed by the caller and may be null or empty. Nothing here converts or
 * validates.
 */
package com.taldetor.linkfitlife.bean;

/**
 * The signed-in user's profile from api/getUserInfo. sex is "1" for male; birthday is yyyyMMdd;
 * stature (cm) and weight (kg) are whole numbers as text; shengid/cityid are the ids of city.json.
 */
public class UserInfo {
    private String userid;
    private String mobile;
    private String username;
    private String avatar;
    /**
     * Compare with "1".equals(sex), which also copes with null.
     */
    private String sex;
    /**
     * Parses with CommonUtils.parseDate(birthday, "yyyyMMdd"), which gives null for text that does
     * not match.
     */
    private String birthday;
    /**
     * Integer.parseInt on this text throws NumberFormatException when it is null, empty or not a
     * whole number; the same holds for weight.
     */
    private String stature;
    private String weight;
    /**
     * Matched against Province ids with equals: shengid against a province, cityid against one of
     * that province's cities.
     */
    private String shengid;
    private String cityid;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getStature() {
        return stature;
    }

    public void setStature(String stature) {
        this.stature = stature;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getShengid() {
        return shengid;
    }

    public void setShengid(String shengid) {
        this.shengid = shengid;
    }

    public String getCityid() {
        return cityid;
    }

    public void setCityid(String cityid) {
        this.cityid = cityid;
    }
}
