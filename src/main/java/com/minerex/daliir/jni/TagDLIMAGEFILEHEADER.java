/*
 * Mirrors the header of a DLI file: image sizes and lengths, capture settings, and up to four
 * spots, three boxes and three lines, plus device and system strings. It is reached through
 * DALIFileContent.getHeader and DALIFileHeadeMTD.getHeader. The fields are package-private, so
 * other classes in this package can read and write them directly as well as through the accessors.
 * Numeric fields start at zero and strings at null until set. The array getters return the live
 * arrays, and the setters replace them outright.
 */
package com.minerex.daliir.jni;

public class TagDLIMAGEFILEHEADER {
	String strVersion; /*头文件版本标识*/
	int nFileVersion; /*头文件结构标识*/
	/**
	 * A Java short ranges from -32768 to 32767, so a value beyond that cannot be held here.
	 */
	short nImageWidth; /*图像宽度*/
	short nImageHeight; /*图像高度*/
	/**
	 * Java char is an unsigned 16-bit type. This field, like the other char fields, holds 0 to
	 * 65535 and is never negative.
	 */
	char nImageBitCount; /*每象素所占位数*/
	char nCompression; /*红外压缩算法*/
	short nVoiceAD; /*采集声音的采样频率*/
	int nImageLength; /*图像数据长度*/
	short nCCDImageWidth; /*可见光图像宽度*/
	short nCCDImageHeight; /*可见光图像高度*/
	int nCCDVideoLength; /* 可见光视频文件长度*/
	int nVoiceLength; /* 语音文件长度*/
	char nColorID; /* 调色板ID*/
	char nAperture; /*镜头光圈*/
	short nZoom100; /*镜头放大倍率*/
	int nAmbientTemp100; /*环境温度*/
	short nDistance; /*被测物距离*/
	short nHum100; /*湿度*/
	/**
	 * Creates four slots that all start as null. Each element must be assigned a TagPointInfo
	 * before anyone reads its fields.
	 */
	TagPointInfo nSpot[] = new TagPointInfo[4]; /*点信息*/
	/**
	 * Three slots that start as null, like nSpot.
	 */
	TagRectInfo nRect[] = new TagRectInfo[3]; /*框信息*/
	/**
	 * Three slots that start as null, like nSpot.
	 */
	TagLineInfo nLine[] = new TagLineInfo[3]; /*线信息*/
	int fRepairTemp100; //置信温度校正
	int nTempLineLen; //保存的全温度数据的长度
	int fAllK100;
	int nGrayZero; //全温度矫正所用灰度
	/**
	 * Despite the f prefix this is a short, not a float.
	 */
	short fEmissivity100; //发射率
	short bCal9Point;
	int nAperLeast;
	String DeviceType;
	String SystemVersion;
	String DeviceID;
	String SystemCreateTime;
	int nAperMost;
	char nExternLenType;	//外镜头类型
	String nNoUse;  //保留

	public String getStrVersion() {
		return strVersion;
	}

	public void setStrVersion(String strVersion) {
		this.strVersion = strVersion;
	}

	public int getnFileVersion() {
		return nFileVersion;
	}

	public void setnFileVersion(int nFileVersion) {
		this.nFileVersion = nFileVersion;
	}

	public short getnImageWidth() {
		return nImageWidth;
	}

	public void setnImageWidth(short nImageWidth) {
		this.nImageWidth = nImageWidth;
	}

	public short getnImageHeight() {
		return nImageHeight;
	}

	public void setnImageHeight(short nImageHeight) {
		this.nImageHeight = nImageHeight;
	}

	public char getnImageBitCount() {
		return nImageBitCount;
	}

	public void setnImageBitCount(char nImageBitCount) {
		this.nImageBitCount = nImageBitCount;
	}

	public char getnCompression() {
		return nCompression;
	}

	public void setnCompression(char nCompression) {
		this.nCompression = nCompression;
	}

	public short getnVoiceAD() {
		return nVoiceAD;
	}

	public void setnVoiceAD(short nVoiceAD) {
		this.nVoiceAD = nVoiceAD;
	}

	public int getnImageLength() {
		return nImageLength;
	}

	public void setnImageLength(int nImageLength) {
		this.nImageLength = nImageLength;
	}

	public short getnCCDImageWidth() {
		return nCCDImageWidth;
	}

	public void setnCCDImageWidth(short nCCDImageWidth) {
		this.nCCDImageWidth = nCCDImageWidth;
	}

	public short getnCCDImageHeight() {
		return nCCDImageHeight;
	}

	public void setnCCDImageHeight(short nCCDImageHeight) {
		this.nCCDImageHeight = nCCDImageHeight;
	}

	public int getnCCDVideoLength() {
		return nCCDVideoLength;
	}

	public void setnCCDVideoLength(int nCCDVideoLength) {
		this.nCCDVideoLength = nCCDVideoLength;
	}

	public int getnVoiceLength() {
		return nVoiceLength;
	}

	public void setnVoiceLength(int nVoiceLength) {
		this.nVoiceLength = nVoiceLength;
	}

	public char getnColorID() {
		return nColorID;
	}

	public void setnColorID(char nColorID) {
		this.nColorID = nColorID;
	}

	public char getnAperture() {
		return nAperture;
	}

	public void setnAperture(char nAperture) {
		this.nAperture = nAperture;
	}

	public short getnZoom100() {
		return nZoom100;
	}

	public void setnZoom100(short nZoom100) {
		this.nZoom100 = nZoom100;
	}

	public int getnAmbientTemp100() {
		return nAmbientTemp100;
	}

	public void setnAmbientTemp100(int nAmbientTemp100) {
		this.nAmbientTemp100 = nAmbientTemp100;
	}

	public short getnDistance() {
		return nDistance;
	}

	public void setnDistance(short nDistance) {
		this.nDistance = nDistance;
	}

	public short getnHum100() {
		return nHum100;
	}

	public void setnHum100(short nHum100) {
		this.nHum100 = nHum100;
	}

	/**
	 * Returns the array itself, so replacing an element through it changes this header.
	 */
	public TagPointInfo[] getnSpot() {
		return nSpot;
	}

	/**
	 * Stores the given array as is. Its length may differ from the four slots created at
	 * construction.
	 */
	public void setnSpot(TagPointInfo[] nSpot) {
		this.nSpot = nSpot;
	}

	public TagRectInfo[] getnRect() {
		return nRect;
	}

	public void setnRect(TagRectInfo[] nRect) {
		this.nRect = nRect;
	}

	public TagLineInfo[] getnLine() {
		return nLine;
	}

	public void setnLine(TagLineInfo[] nLine) {
		this.nLine = nLine;
	}

	public int getfRepairTemp100() {
		return fRepairTemp100;
	}

	public void setfRepairTemp100(int fRepairTemp100) {
		this.fRepairTemp100 = fRepairTemp100;
	}

	public int getnTempLineLen() {
		return nTempLineLen;
	}

	public void setnTempLineLen(int nTempLineLen) {
		this.nTempLineLen = nTempLineLen;
	}

	public int getfAllK100() {
		return fAllK100;
	}

	public void setfAllK100(int fAllK100) {
		this.fAllK100 = fAllK100;
	}

	public int getnGrayZero() {
		return nGrayZero;
	}

	public void setnGrayZero(int nGrayZero) {
		this.nGrayZero = nGrayZero;
	}

	public short getfEmissivity100() {
		return fEmissivity100;
	}

	public void setfEmissivity100(short fEmissivity100) {
		this.fEmissivity100 = fEmissivity100;
	}

	public short getbCal9Point() {
		return bCal9Point;
	}

	public void setbCal9Point(short bCal9Point) {
		this.bCal9Point = bCal9Point;
	}

	public int getnAperLeast() {
		return nAperLeast;
	}

	public void setnAperLeast(int nAperLeast) {
		this.nAperLeast = nAperLeast;
	}

	public String getDeviceType() {
		return DeviceType;
	}

	/**
	 * The field name starts with a capital, so this assignment needs no this. to tell it apart
	 * from the parameter. The same holds for the three setters below.
	 */
	public void setDeviceType(String deviceType) {
		DeviceType = deviceType;
	}

	public String getSystemVersion() {
		return SystemVersion;
	}

	public void setSystemVersion(String systemVersion) {
		SystemVersion = systemVersion;
	}

	public String getDeviceID() {
		return DeviceID;
	}

	public void setDeviceID(String deviceID) {
		DeviceID = deviceID;
	}

	public String getSystemCreateTime() {
		return SystemCreateTime;
	}

	public void setSystemCreateTime(String systemCreateTime) {
		SystemCreateTime = systemCreateTime;
	}

	public int getnAperMost() {
		return nAperMost;
	}

	public void setnAperMost(int nAperMost) {
		this.nAperMost = nAperMost;
	}

	public char getnExternLenType() {
		return nExternLenType;
	}

	public void setnExternLenType(char nExternLenType) {
		this.nExternLenType = nExternLenType;
	}

	public String getnNoUse() {
		return nNoUse;
	}

	public void setnNoUse(String nNoUse) {
		this.nNoUse = nNoUse;
	}
}
