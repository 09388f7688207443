/*
 * Loads native library mtlib_pb at class initialization; the empty init() only triggers that.
 */
package com.mt.mtlib;

public class MTLibJNI {
	
	static {
        System.loadLibrary("mtlib_pb");
    }
	
	public static void init() {
		
	}

}
