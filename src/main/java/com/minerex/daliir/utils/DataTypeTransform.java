package com.minerex.daliir.utils;

/**
 * Little-endian numbers from bytes: the first byte is the lowest.
 */
public class DataTypeTransform {

	/**
	 * Reads b[0] and b[1]. Example: 0x90, 0x1F give 0x1F90 (8080).
	 */
	public static short byteToShort(byte[] b) {
		return (short) ((b[0] & 0xff) | ((b[1] & 0xff) << 8));
	}

	/**
	 * Reads b[0] to b[3].
	 */
	public static int byte2int(byte[] b) {
		return (b[0] & 0xff) | ((b[1] & 0xff) << 8) | ((b[2] & 0xff) << 16) | ((b[3] & 0xff) << 24);
	}
}
