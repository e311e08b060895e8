/*
 * Holds one day's activity summary: step count, energy, kilometres, weekday and step target, plus
 * an istoday value. Plain accessors store and return these fields, with no validation and no
 * values derived from one another, so energy and kilometres are not computed from the step count.
 */
package com.taldetor.linkfitlife.bean;

public class HistoryStep {
	private int istoday;
	private int stepnum;//今日活动的总步数
	private float energy;//能量
	private float kilometres;//公里数
	private int weekday;//星期
	private int steptarget;//步数目标
	
	public int getIstoday() {
		return istoday;
	}
	public void setIstoday(int istoday) {
		this.istoday = istoday;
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
	public int getWeekday() {
		return weekday;
	}
	public void setWeekday(int weekday) {
		this.weekday = weekday;
	}
	public int getSteptarget() {
		return steptarget;
	}
	public void setSteptarget(int steptarget) {
		this.steptarget = steptarget;
	}
	
	
	

}
