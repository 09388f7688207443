/*
 * Holds the placement and contents of one result table in a PDF template. It keeps four layout
 * integers, an inPage value and seven row lists, one for each section of the table. It is a plain
 * bean: each getter hands back the stored reference and each setter replaces it. Lists are shared
 * with the caller, not copied, and nothing is computed or checked here.
 */
package com.minerex.daliir.jni.pdf;

import java.util.ArrayList;

public class TagResultTable {
	/**
	 * All int fields stay 0 until their setters are called, because there is no constructor that
	 * sets them.
	 */
	private int left;
	private int top;
	private int width;
	private int height;
	private int inPage;
	/**
	 * Each of the seven row lists stays null until its setter is called, so readers must check for
	 * null before iterating.
	 */
	private ArrayList<TagResultTableRow> irBaseInfo;
	private ArrayList<TagResultTableRow> cameraInfo;
	private ArrayList<TagResultTableRow> basePara;
	private ArrayList<TagResultTableRow> pointsInfo;
	private ArrayList<TagResultTableRow> linesInfo;
	private ArrayList<TagResultTableRow> boxsInfo;
	private ArrayList<TagResultTableRow> isothermInfo;
	public int getLeft() {
		return left;
	}
	public void setLeft(int left) {
		this.left = left;
	}
	public int getTop() {
		return top;
	}
	public void setTop(int top) {
		this.top = top;
	}
	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public int getInPage() {
		return inPage;
	}
	public void setInPage(int inPage) {
		this.inPage = inPage;
	}
	/**
	 * The caller gets the same list object that is stored here, so adding or removing rows through
	 * it changes this table.
	 */
	public ArrayList<TagResultTableRow> getIrBaseInfo() {
		return irBaseInfo;
	}
	/**
	 * The list is kept by reference, so later edits the caller makes to it also show up here.
	 */
	public void setIrBaseInfo(ArrayList<TagResultTableRow> irBaseInfo) {
		this.irBaseInfo = irBaseInfo;
	}
	public ArrayList<TagResultTableRow> getCameraInfo() {
		return cameraInfo;
	}
	public void setCameraInfo(ArrayList<TagResultTableRow> cameraInfo) {
		this.cameraInfo = cameraInfo;
	}
	public ArrayList<TagResultTableRow> getBasePara() {
		return basePara;
	}
	public void setBasePara(ArrayList<TagResultTableRow> basePara) {
		this.basePara = basePara;
	}
	public ArrayList<TagResultTableRow> getPointsInfo() {
		return pointsInfo;
	}
	public void setPointsInfo(ArrayList<TagResultTableRow> pointsInfo) {
		this.pointsInfo = pointsInfo;
	}
	public ArrayList<TagResultTableRow> getLinesInfo() {
		return linesInfo;
	}
	public void setLinesInfo(ArrayList<TagResultTableRow> linesInfo) {
		this.linesInfo = linesInfo;
	}
	public ArrayList<TagResultTableRow> getBoxsInfo() {
		return boxsInfo;
	}
	public void setBoxsInfo(ArrayList<TagResultTableRow> boxsInfo) {
		this.boxsInfo = boxsInfo;
	}
	public ArrayList<TagResultTableRow> getIsothermInfo() {
		return isothermInfo;
	}
	public void setIsothermInfo(ArrayList<TagResultTableRow> isothermInfo) {
		this.isothermInfo = isothermInfo;
	}
	
	
}
