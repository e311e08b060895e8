/*
 * Data holder for one day's sleep items; getList returns the stored list itself, not a copy.
 */
package com.taldetor.linkfitlife.bean;

import java.util.List;

/**
 * One day's sleep: the 15-minute items of api/getSleepData, or those read from the band.
 * list stays null until setList is called.
 */
public class SleepData {
    private List<SleepItem> list;

    public List<SleepItem> getList() {
        return list;
    }

    public void setList(List<SleepItem> list) {
        this.list = list;
    }
}
