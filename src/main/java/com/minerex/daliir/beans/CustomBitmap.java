package com.minerex.daliir.beans;

import android.graphics.Bitmap;

/**
 * A decoded picture with the file it came from and that file's modification time.
 */
public class CustomBitmap {

	private Bitmap bitmap;
	private long lastModifyTime;	//图片最后一次修改时间
	private String picPath;	//图片的绝对路径

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	public void setLastModifyTime(long lastModifyTime) {
		this.lastModifyTime = lastModifyTime;
	}
	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}
}
