/*
 * Holds one entry of a two-level list: a group label and the child strings beneath it.
 */
package com.minerex.daliir.beans;

import java.util.ArrayList;

public class TemperatureInfoBean {

	private String groupText;	// 第一级界面文字
	/**
	 * Starts as an empty list, so a fresh bean yields an empty list rather than null.
	 */
	private ArrayList<String> childStrings = new ArrayList<String>(); // 第二级界面文字

	public TemperatureInfoBean() {
		super();
	}

	public String getGroupText() {
		return groupText;
	}

	public void setGroupText(String groupText) {
		this.groupText = groupText;
	}

	public ArrayList<String> getChildStrings() {
		return childStrings;
	}

	public void setChildStrings(ArrayList<String> childStrings) {
		this.childStrings = childStrings;
	}

}
