/*
 * Holder of six public ints, zeroed at construction, which IMLib's native range and resolution
 * getters take and return.
 */
package com.im.imlib;

public class IMex
{
	public int pnwidth;
	public int pnHeight;
	public int LevelpnMax;
	public int LevelpnMin;
	public int GainpnMax;
	public int GainpnMin;
	
	
	
	
	public IMex()
	{
		pnwidth = 0;
		pnHeight = 0;
		LevelpnMax = 0;
		LevelpnMin = 0;
		GainpnMax = 0;
		GainpnMin = 0;
	}
}
