/*
 * Wraps a step-data reply: a state code with info text, totals for steps, energy and kilometres, a
 * step target, and a list of StepItem records. The totals are stored as given and never computed
 * from the list, so they can differ from it when set separately.
 */
package com.taldetor.linkfitlife.bean;

import java.util.List;

public class StepData {
	private int state;//0表示取服务器数据失败，1表示取服务器数据成功
	private String info;//返回信息
	private int totalstepnum;
	private float totalenergy;
	private float totalkilometres;
	/**
	 * Held by reference, so getList returns the same list object that was set and later changes to
	 * that list show through this object.
	 */
	private List<StepItem> list;
	private int steptarget;
	
	public int getSteptarget() {
		return steptarget;
	}
	public void setSteptarget(int steptarget) {
		this.steptarget = steptarget;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public String getInfo() {
		return info;
	}
	public void setInfo(String info) {
		this.info = info;
	}

	public int getTotalstepnum() {
		return totalstepnum;
	}
	public void setTotalstepnum(int totalstepnum) {
		this.totalstepnum = totalstepnum;
	}
	public float getTotalenergy() {
		return totalenergy;
	}
	public void setTotalenergy(float totalenergy) {
		this.totalenergy = totalenergy;
	}
	public float getTotalkilometres() {
		return totalkilometres;
	}
	public void setTotalkilometres(float totalkilometres) {
		this.totalkilometres = totalkilometres;
	}
	public List<StepItem> getList() {
		return list;
	}
	public void setList(List<StepItem> list) {
		this.list = list;
	}
	
	
	
	

}
