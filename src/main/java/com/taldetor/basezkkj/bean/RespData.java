/*
 * A plain holder with one getter and one setter per field and nothing computed; fields the caller
 * never sets stay null or 0.
 */
package com.taldetor.basezkkj.bean;

/**
 * The payload fields the screens read from a server reply. T is the type of obj and
 * list, e.g. UserInfo or List&lt;HistoryStep&gt;.
 */
public class RespData<T> {
    private T obj;
    /**
     * Both obj and list are typed T, so a RespData<UserInfo> types getList as UserInfo too; choose
     * T for whichever of the two the reply fills.
     */
    private T list;
    private int total;
    private int timesn;
    private int totalcashrmb;
    /**
     * The only fractional field; the others are int.
     */
    private double rechargerate;

    public T getObj() {
        return obj;
    }

    public void setObj(T obj) {
        this.obj = obj;
    }

    public T getList() {
        return list;
    }

    public void setList(T list) {
        this.list = list;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getTimesn() {
        return timesn;
    }

    public void setTimesn(int timesn) {
        this.timesn = timesn;
    }

    public int getTotalcashrmb() {
        return totalcashrmb;
    }

    public void setTotalcashrmb(int totalcashrmb) {
        this.totalcashrmb = totalcashrmb;
    }

    public double getRechargerate() {
        return rechargerate;
    }

    public void setRechargerate(double rechargerate) {
        this.rechargerate = rechargerate;
    }
}
