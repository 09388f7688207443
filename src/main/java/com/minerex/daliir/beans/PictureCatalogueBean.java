/*
 * Describes one picture folder: name, absolute path, last-modified time and picture count. Its
 * ordering puts the most recently modified folder first, and breaks ties by putting the folder
 * with more pictures first.
 */
package com.minerex.daliir.beans;

import java.io.Serializable;

public class PictureCatalogueBean implements Comparable, Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String catalogName;	// 目录的名字
	private String catalogPath;	//目录的绝对路径
	private long lastModifyTiem;	//目录最后一次修改时间
	private int pictureNum;	//目录下图片的数量
	
	public String getCatalogName() {
		return catalogName;
	}
	public void setCatalogName(String catalogName) {
		this.catalogName = catalogName;
	}
	public String getCatalogPath() {
		return catalogPath;
	}
	public void setCatalogPath(String catalogPath) {
		this.catalogPath = catalogPath;
	}
	public long getLastModifyTiem() {
		return lastModifyTiem;
	}
	public void setLastModifyTiem(long lastModifyTiem) {
		this.lastModifyTiem = lastModifyTiem;
	}
	public int getPictureNum() {
		return pictureNum;
	}
	public void setPictureNum(int pictureNum) {
		this.pictureNum = pictureNum;
	}
	
	/**
	 * Sorts in descending order: this returns -1 when this bean should come first. For example,
	 * with times 200 and 100 it returns -1, so the first bean sorts ahead. With equal times and
	 * counts of 5 and 3, it also returns -1. The argument is cast without a check, so a
	 * non-PictureCatalogueBean argument throws ClassCastException.
	 */
	@Override
	public int compareTo(Object another) {
		if (this.lastModifyTiem > ((PictureCatalogueBean) another).getLastModifyTiem()) {
			return -1;
		}else if (this.lastModifyTiem < ((PictureCatalogueBean) another).getLastModifyTiem()) {
			return 1;
		}else {
			if (this.pictureNum > ((PictureCatalogueBean) another).getPictureNum()) {
				return -1;
			}else if (this.pictureNum < ((PictureCatalogueBean) another).getPictureNum()) {
				return 1;
			}else {
				return 0;
			}
		}
	}
}
