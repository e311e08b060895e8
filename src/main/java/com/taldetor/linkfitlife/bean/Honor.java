/*
 * Plain bean pairing a level value and an honor value with a honorimage string, whose accessors
 * store and return the fields unchanged.
 */
package com.taldetor.linkfitlife.bean;

public class Honor {
	
	private int levelvalue;
	private int honorvalue;
	private String honorimage;
	
	public int getLevelvalue() {
		return levelvalue;
	}
	public void setLevelvalue(int levelvalue) {
		this.levelvalue = levelvalue;
	}
	public int getHonorvalue() {
		return honorvalue;
	}
	public void setHonorvalue(int honorvalue) {
		this.honorvalue = honorvalue;
	}
	public String getHonorimage() {
		return honorimage;
	}
	public void setHonorimage(String honorimage) {
		this.honorimage = honorimage;
	}
	
	

}
