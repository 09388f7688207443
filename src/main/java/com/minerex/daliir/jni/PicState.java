/*
 * Holds display state read with a DLI file: gain mode, grey range and level, brightness and
 * contrast, plus two reserved ints. DALIFileContent keeps one as its histogram.
 */
package com.minerex.daliir.jni;

public class PicState {
	int nAgcMode = 0; //自动增益模式
	int nMaxGray = 0;
	int nMinGray = 0;
	int nGrayLevel = 0;
	int nVideoBright = 0; //亮度
	int nVideoContrast = 0; //对比度
	/**
	 * Starts as a two-element array of zeros. setReserverd stores whatever array it is given,
	 * whatever its length.
	 */
	int[] reserverd = new int[2];

	public int getnAgcMode() {
		return nAgcMode;
	}

	public void setnAgcMode(int nAgcMode) {
		this.nAgcMode = nAgcMode;
	}

	public int getnMaxGray() {
		return nMaxGray;
	}

	public void setnMaxGray(int nMaxGray) {
		this.nMaxGray = nMaxGray;
	}

	public int getnMinGray() {
		return nMinGray;
	}

	public void setnMinGray(int nMinGray) {
		this.nMinGray = nMinGray;
	}

	public int getnGrayLevel() {
		return nGrayLevel;
	}

	public void setnGrayLevel(int nGrayLevel) {
		this.nGrayLevel = nGrayLevel;
	}

	public int getnVideoBright() {
		return nVideoBright;
	}

	public void setnVideoBright(int nVideoBright) {
		this.nVideoBright = nVideoBright;
	}

	public int getnVideoContrast() {
		return nVideoContrast;
	}

	public void setnVideoContrast(int nVideoContrast) {
		this.nVideoContrast = nVideoContrast;
	}

	public int[] getReserverd() {
		return reserverd;
	}

	public void setReserverd(int[] reserverd) {
		this.reserverd = reserverd;
	}


}
