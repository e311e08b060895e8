/*
 * Data holder for one restricted city. Send city, not cityname, to the detail query; cityname is
 * only for display. Both stay null until set.
 */
package com.taldetor.linkfitlife.bean;

/**
 * A city with traffic restrictions from the vehiclelimit/city API: city is the code the
 * vehiclelimit/query API takes, cityname the name shown.
 */
public class Mcity {
    private String city;
    private String cityname;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCityname() {
        return cityname;
    }

    public void setCityname(String cityname) {
        this.cityname = cityname;
    }
}
