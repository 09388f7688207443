package com.minerex.daliir.beans;

import android.graphics.Bitmap;

/**
 * One report: the PDF, its cover picture and that picture's thumbnail. Sorting puts the most
 * recently modified report first. Comparing with any other type throws ClassCastException.
 */
public class PdfFileItem implements Comparable {

	private String filePath;	//PDF文件的绝对路径
	private String picPath;	//封面图片的绝对路径
	private long lastModifyTime;	//PDF最后一次修改时间
	private Bitmap bitmap;	//封面缩略图，可能为null

	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public String getPicPath() {
		return picPath;
	}
	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}
	public long getLastModifyTime() {
		return lastModifyTime;
	}
	public void setLastModifyTime(long lastModifyTime) {
		this.lastModifyTime = lastModifyTime;
	}
	public Bitmap getBitmap() {
		return bitmap;
	}
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	@Override
	public int compareTo(Object another) {
		// A larger timestamp returns -1, so it sorts earlier and the order is descending.
		if (this.lastModifyTime > ((PdfFileItem) another).getLastModifyTime()) {
			return -1;
		} else if (this.lastModifyTime < ((PdfFileItem) another).getLastModifyTime()) {
			return 1;
		} else {
			return 0;
		}
	}
}
