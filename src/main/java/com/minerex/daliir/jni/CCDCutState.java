package com.minerex.daliir.jni;

/**
 * The part of the visible JPEG that lies under the IR frame, in JPEG pixels. W and H both 0 means
 * no crop is known.
 */
public class CCDCutState {
	int x;
	int y;
	int w;
	int h;

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getW() {
		return w;
	}

	public void setW(int w) {
		this.w = w;
	}

	public int getH() {
		return h;
	}

	public void setH(int h) {
		this.h = h;
	}

}
