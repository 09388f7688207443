/*
 * Describes one measurement point: x and y coordinates, an attribute code, emissivity and distance
 * as ints, and a float temperature. TagDLIMAGEFILEHEADER holds four of these in nSpot. Every field
 * is set through a plain setter.
 */
package com.minerex.daliir.jni;

public class TagPointInfo {
	int x;
	int y;
	int m_nStatue;        /*点属性*/
	int nEmissivity ;     /*发射率*/
	int nDistance;        /*被测体距离*/
	float fTemp;              /*浮点温度*/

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

	public int getM_nStatue() {
		return m_nStatue;
	}

	public void setM_nStatue(int m_nStatue) {
		this.m_nStatue = m_nStatue;
	}

	public int getnEmissivity() {
		return nEmissivity;
	}

	public void setnEmissivity(int nEmissivity) {
		this.nEmissivity = nEmissivity;
	}

	public int getnDistance() {
		return nDistance;
	}

	public void setnDistance(int nDistance) {
		this.nDistance = nDistance;
	}

	public float getfTemp() {
		return fTemp;
	}

	public void setfTemp(float fTemp) {
		this.fTemp = fTemp;
	}

}
