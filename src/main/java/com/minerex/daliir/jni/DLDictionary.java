package com.minerex.daliir.jni;

/**
 * Temperatures measured along a line or inside a rectangle. A rectangle carries only max, min and
 * avg; values is then null and valueLen 0.
 */
public class DLDictionary {
	float max; /*最高温*/
	float min; /*最低温*/
	float avg; /*平均温度*/
	float[] values; /*各点温度*/
	int valueLen; /*温度个数*/

	public float getMax() {
		return max;
	}

	public void setMax(float max) {
		this.max = max;
	}

	public float getMin() {
		return min;
	}

	public void setMin(float min) {
		this.min = min;
	}

	public float getAvg() {
		return avg;
	}

	public void setAvg(float avg) {
		this.avg = avg;
	}

	public float[] getValues() {
		return values;
	}

	public void setValues(float[] values) {
		this.values = values;
	}

	public int getValueLen() {
		return valueLen;
	}

	public void setValueLen(int valueLen) {
		this.valueLen = valueLen;
	}

}
