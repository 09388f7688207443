package com.minerex.daliir.beans;

/**
 * One point of a drawn curve, in float pixels. Both coordinates start at 0.
 */
public class PointFloat {

	private float x;
	private float y;

	public float getX() {
		return x;
	}
	public void setX(float x) {
		this.x = x;
	}
	public float getY() {
		return y;
	}
	public void setY(float y) {
		this.y = y;
	}
}
