/*
 * Plain data holder for one alarm; setters store values as given, and nothing checks the slot
 * range, the flag value or the time and day text.
 */
package com.taldetor.linkfitlife.bean;

/**
 * One band alarm: id is its slot (0 to 2), flag 1 on and 0 off, time "HH:mm", day the weekday
 * names joined by "，" (or "每天").
 */
public class Clock {
    private int id;
    /**
     * An int rather than a boolean, so a value other than 1 or 0 is kept as is.
     */
    private int flag;
    private String time;
    private String day;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }
}
