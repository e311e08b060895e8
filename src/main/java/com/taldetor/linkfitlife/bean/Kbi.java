/*
 * Plain bean for a step record keyed by userid and daytime, carrying total and single step counts,
 * a cash rate, cashrmb and losermb amounts, and a cashtime string. Accessors store and return
 * values as given, and nothing here links the step counts to the cash amounts or checks their
 * ranges.
 */
package com.taldetor.linkfitlife.bean;

public class Kbi {
	private int totalstepnum;
	private String userid;
	private String daytime;
	private int stepnum;
	private int cashrate;
	private int cashrmb;
	private int losermb;
	private String cashtime;
	
	
	
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getDaytime() {
		return daytime;
	}
	public void setDaytime(String daytime) {
		this.daytime = daytime;
	}
	public int getTotalstepnum() {
		return totalstepnum;
	}
	public void setTotalstepnum(int totalstepnum) {
		this.totalstepnum = totalstepnum;
	}
	public int getStepnum() {
		return stepnum;
	}
	public void setStepnum(int stepnum) {
		this.stepnum = stepnum;
	}
	public int getCashrate() {
		return cashrate;
	}
	public void setCashrate(int cashrate) {
		this.cashrate = cashrate;
	}
	public int getCashrmb() {
		return cashrmb;
	}
	public void setCashrmb(int cashrmb) {
		this.cashrmb = cashrmb;
	}
	public int getLosermb() {
		return losermb;
	}
	public void setLosermb(int losermb) {
		this.losermb = losermb;
	}
	public String getCashtime() {
		return cashtime;
	}
	public void setCashtime(String cashtime) {
		this.cashtime = cashtime;
	}
	
	
	
	
	

}
