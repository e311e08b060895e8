/*
 * Data holder for one city's restriction rule. All fields are text except time, a list that can
 * hold several ranges with one string each. number keeps the digits as one string, so callers
 * split or search it themselves.
 */
package com.taldetor.linkfitlife.bean;

import java.util.List;

/**
 * The restriction of one city on one day: time holds the restricted hours (e.g.
 * "07:00-20:00"), numberrule which digit of the plate counts, number the restricted digits, area
 * where it applies and summary the rule in words.
 */
public class XianxingDetail {
    /**
     * Null until set; each entry is one range string.
     */
    private List<String> time;
    private String numberrule;
    private String number;
    private String area;
    private String summary;

    public List<String> getTime() {
        return time;
    }

    public void setTime(List<String> time) {
        this.time = time;
    }

    public String getNumberrule() {
        return numberrule;
    }

    public void setNumberrule(String numberrule) {
        this.numberrule = numberrule;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
