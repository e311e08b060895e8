/*
 * Pairs a recharge amount held as a double with a text string, and does no formatting or rounding
 * here.
 */
package com.taldetor.linkfitlife.bean;

public class Recharge {
	private double rechargermb;
	private String rechargetext;
	public double getRechargermb() {
		return rechargermb;
	}
	public void setRechargermb(double rechargermb) {
		this.rechargermb = rechargermb;
	}
	public String getRechargetext() {
		return rechargetext;
	}
	public void setRechargetext(String rechargetext) {
		this.rechargetext = rechargetext;
	}
	
	

}
