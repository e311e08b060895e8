/*
 * Holds one sleep record for a userid, with its total sleep time, a sleepnum count, a timesn
 * identifier and a timeabout string. Plain accessors neither validate nor derive values.
 */
package com.taldetor.linkfitlife.bean;

public class SleepItem {
	private String userid;
	private int sleeptime;//总睡眠时长
    private int sleepnum;//睡眠低于warn设定值的次数
    private int timesn;//唯一标示
    private String timeabout;//时间
	public String getTimeabout() {
		return timeabout;
	}
	public void setTimeabout(String timeabout) {
		this.timeabout = timeabout;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public int getSleeptime() {
		return sleeptime;
	}
	public void setSleeptime(int sleeptime) {
		this.sleeptime = sleeptime;
	}
	public int getSleepnum() {
		return sleepnum;
	}
	public void setSleepnum(int sleepnum) {
		this.sleepnum = sleepnum;
	}
	public int getTimesn() {
		return timesn;
	}
	public void setTimesn(int timesn) {
		this.timesn = timesn;
	}
	
	
}
