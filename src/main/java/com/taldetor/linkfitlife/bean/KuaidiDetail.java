/*
 * Data holder for one parcel's tracking. An unset deliverystatus stays 0, which is neither of the
 * final values 3 and 4, and list stays null until set, so callers check it before reading a step.
 */
package com.taldetor.linkfitlife.bean;

import java.util.List;

/**
 * The tracking of one parcel: list holds the steps newest first; deliverystatus 3 or 4 is a
 * final state, shown as done on the newest step.
 */
public class KuaidiDetail {
    private int deliverystatus;
    private List<KuaidiDetailSub> list;

    public int getDeliverystatus() {
        return deliverystatus;
    }

    public void setDeliverystatus(int deliverystatus) {
        this.deliverystatus = deliverystatus;
    }

    public List<KuaidiDetailSub> getList() {
        return list;
    }

    public void setList(List<KuaidiDetailSub> list) {
        this.list = list;
    }
}
