/*
 * Static native bindings that work on a header byte array supplied by the caller. They read and
 * set ambient and background temperature, distance, emissivity and humidity stored in that header.
 * Two of them convert between gray values and temperatures, handing back the converted value
 * through an array parameter and also returning an int. MT_GetVersion takes no header and returns
 * the library's version number.
 */
package com.mt.mtlib;

public class MTlibActivity {
    public static native float MT_GetAmbientTemp(byte[] lpDwrHead);
    public static native float MT_GetBackgroundTemp(byte[] lpDwrHead);
    public static native int   MT_GetDistant(byte[] lpDwrHead);
    public static native int   MT_GetDistantEx(byte[] lpDwrHead);
    public static native float MT_GetEmissivity(byte[] lpDwrHead);
    public static native int   MT_GetHumidity(byte[] lpDwrHead);
    public static native int   MT_GetVersion();
    public static native int   MT_GrayToTemp(byte[] lpDwrHead, int iGray, float[] lpTemp);
    public static native void  MT_SetAmbientTemp(byte[] lpDwrHead, float fAmbTemp);
    public static native void  MT_SetAmbientTempUser(byte[] lpDwrHead, float fAmbTemp);
    public static native void  MT_SetBackgroundTemp(byte[] lpDwrHead, float fBackTemp);
    public static native void  MT_SetDistant(byte[] lpDwrHead, int iDistant);
    public static native void  MT_SetDistantEx(byte[] lpDwrHead, int iDistant);
    public static native void  MT_SetEmissivity(byte[] lpDwrHead, float fEmiss);
    public static native void  MT_SetHumidity(byte[] lpDwrHead, int iHumi);
    public static native int   MT_TempToGray(byte[] lpDwrHead, float fTemp, int[] lpGray);
}
