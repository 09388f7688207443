package com.minerex.daliir.beans;

import android.graphics.Bitmap;

/**
 * One report template: the title and body HTML files and the preview picture, as listed in
 * templatelist.xml. picBitmap stays null when the picture cannot be decoded.
 */
public class TemplateBean {

	private String titlePath;	//标题HTML的绝对路径
	private String bodyPath;	//正文HTML的绝对路径
	private String picPath;	//预览图片的绝对路径
	private Bitmap picBitmap;	//预览图片

	public String getTitlePath() {
		return titlePath;
	}
	public void setTitlePath(String titlePath) {
		this.titlePath = titlePath;
	}
	public String getBodyPath() {
		return bodyPath;
	}
	public void setBodyPath(String bodyPath) {
		this.bodyPath = bodyPath;
	}
	public String getPicPath() {
		return picPath;
	}
	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}
	public Bitmap getPicBitmap() {
		return picBitmap;
	}
	public void setPicBitmap(Bitmap picBitmap) {
		this.picBitmap = picBitmap;
	}
}
