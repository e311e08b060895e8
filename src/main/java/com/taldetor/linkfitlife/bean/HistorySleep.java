/*
 * Holds one day's sleep summary, with the total sleep time split into deep (sleeptime0) and light
 * (sleeptime1) parts, plus a weekday number and an istoday value. Plain accessors store and return
 * these without checks.
 */
package com.taldetor.linkfitlife.bean;

public class HistorySleep {
	
	private int istoday;
	private int sleeptime;//总的睡眠时间
	private int sleeptime0;//深度睡眠
	private int sleeptime1;//浅度睡眠
	private int weekday;//星期
	
	
	public int getIstoday() {
		return istoday;
	}
	public void setIstoday(int istoday) {
		this.istoday = istoday;
	}
	public int getSleeptime() {
		return sleeptime;
	}
	public void setSleeptime(int sleeptime) {
		this.sleeptime = sleeptime;
	}
	public int getSleeptime0() {
		return sleeptime0;
	}
	public void setSleeptime0(int sleeptime0) {
		this.sleeptime0 = sleeptime0;
	}
	public int getSleeptime1() {
		return sleeptime1;
	}
	public void setSleeptime1(int sleeptime1) {
		this.sleeptime1 = sleeptime1;
	}
	public int getWeekday() {
		return weekday;
	}
	public void setWeekday(int weekday) {
		this.weekday = weekday;
	}
	
	
	

}
