/*
 * Holds one step record for a userid, with step count, energy, kilometres, a timesn identifier and
 * a timeabout string, and StepData keeps a list of these. The accessors do no checks.
 */
package com.taldetor.linkfitlife.bean;

public class StepItem {
	private String timeabout;
	private String userid;
	private int stepnum;
	private float energy;
	private float kilometres;
	private int timesn;
	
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
	public int getStepnum() {
		return stepnum;
	}
	public void setStepnum(int stepnum) {
		this.stepnum = stepnum;
	}
	public float getEnergy() {
		return energy;
	}
	public void setEnergy(float energy) {
		this.energy = energy;
	}
	public float getKilometres() {
		return kilometres;
	}
	public void setKilometres(float kilometres) {
		this.kilometres = kilometres;
	}
	public int getTimesn() {
		return timesn;
	}
	public void setTimesn(int timesn) {
		this.timesn = timesn;
	}
	
	
	
}
