/*
 * Holds the sections of a DLI file, as returned by JNIInterface.getIRHeader: the header, the
 * histogram state, the cut state and several raw byte payloads. Each payload is a byte array
 * paired with a separate int length. Both are set through plain setters, so nothing here keeps
 * them consistent with each other. The fields are package-private and start as null or zero until
 * filled in. The getters hand out the stored arrays themselves, so writing to a returned array
 * changes this object.
 */
package com.minerex.daliir.jni;

public class DALIFileContent {
	/*存储头信息 */
	TagDLIMAGEFILEHEADER header;
	/*直方图 */
	PicState histogram;
	/*截图状态 */
	CCDCutState ccdCutState;
	/*mtd */
	byte[] mtd;
	/**
	 * Kept apart from mtd.length. Code reading the payload should use the length that was stored
	 * alongside it rather than assume the two match.
	 */
	int mtdLength;
	/*realargs */
	byte[] realArg;
	int realArgLength;

	/*红外图像 */
	byte[] irImage;
	int irImageLength;
	/*音频 */
	byte[] audio;
	int audioLength;

	/*可见光数据 */
	byte[] ccd;
	int ccdLength;

	/*连续拍摄的可见光数据 */
	byte[] continuousCCD;
	int continuousCCDLength;

	/*注释信息 */
	byte[] comments;
	int commentsLength;

	/*文件版本 */
	int fileVersion;

	/**
	 * Returns the stored header object itself, so changes made through it are visible to every
	 * holder of this content.
	 */
	public TagDLIMAGEFILEHEADER getHeader() {
		return header;
	}

	public void setHeader(TagDLIMAGEFILEHEADER header) {
		this.header = header;
	}

	public PicState getHistogram() {
		return histogram;
	}

	public void setHistogram(PicState histogram) {
		this.histogram = histogram;
	}

	public CCDCutState getCcdCutState() {
		return ccdCutState;
	}

	public void setCcdCutState(CCDCutState ccdCutState) {
		this.ccdCutState = ccdCutState;
	}

	public byte[] getMtd() {
		return mtd;
	}

	public void setMtd(byte[] mtd) {
		this.mtd = mtd;
	}

	public int getMtdLength() {
		return mtdLength;
	}

	public void setMtdLength(int mtdLength) {
		this.mtdLength = mtdLength;
	}

	public byte[] getRealArg() {
		return realArg;
	}

	public void setRealArg(byte[] realArg) {
		this.realArg = realArg;
	}

	public int getRealArgLength() {
		return realArgLength;
	}

	public void setRealArgLength(int realArgLength) {
		this.realArgLength = realArgLength;
	}

	public byte[] getIrImage() {
		return irImage;
	}

	public void setIrImage(byte[] irImage) {
		this.irImage = irImage;
	}

	public int getIrImageLength() {
		return irImageLength;
	}

	public void setIrImageLength(int irImageLength) {
		this.irImageLength = irImageLength;
	}

	public byte[] getAudio() {
		return audio;
	}

	public void setAudio(byte[] audio) {
		this.audio = audio;
	}

	public int getAudioLength() {
		return audioLength;
	}

	public void setAudioLength(int audioLength) {
		this.audioLength = audioLength;
	}

	public byte[] getCcd() {
		return ccd;
	}

	public void setCcd(byte[] ccd) {
		this.ccd = ccd;
	}

	public int getCcdLength() {
		return ccdLength;
	}

	public void setCcdLength(int ccdLength) {
		this.ccdLength = ccdLength;
	}

	public byte[] getContinuousCCD() {
		return continuousCCD;
	}

	public void setContinuousCCD(byte[] continuousCCD) {
		this.continuousCCD = continuousCCD;
	}

	public int getContinuousCCDLength() {
		return continuousCCDLength;
	}

	public void setContinuousCCDLength(int continuousCCDLength) {
		this.continuousCCDLength = continuousCCDLength;
	}

	public byte[] getComments() {
		return comments;
	}

	public void setComments(byte[] comments) {
		this.comments = comments;
	}

	public int getCommentsLength() {
		return commentsLength;
	}

	public void setCommentsLength(int commentsLength) {
		this.commentsLength = commentsLength;
	}

	public int getFileVersion() {
		return fileVersion;
	}

	public void setFileVersion(int fileVersion) {
		this.fileVersion = fileVersion;
	}

}
