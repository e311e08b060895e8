/*
 * Data holder for the honor reply; getList returns the stored list itself, so changes made through
 * it show in this object. The fields stay 0 and null until set.
 */
package com.taldetor.linkfitlife.bean;

import java.util.List;

/**
 * Reply of the honor request: the user's total steps and the honor levels.
 */
public class HonorData {
    private int totalstepnum;
    private List<Honor> list;

    public int getTotalstepnum() {
        return totalstepnum;
    }

    public void setTotalstepnum(int totalstepnum) {
        this.totalstepnum = totalstepnum;
    }

    public List<Honor> getList() {
        return list;
    }

    public void setList(List<Honor> list) {
        this.list = list;
    }
}
