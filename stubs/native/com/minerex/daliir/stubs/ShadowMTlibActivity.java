package com.minerex.daliir.stubs;

import com.mt.mtlib.MTlibActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stands in for the native measurement library behind com.mt.mtlib.MTlibActivity (gray value to
 * temperature and back). Plain Java; all state lives in the caller's mtd array, little-endian:
 * bytes 0-3 ambient (C, float), 4-7 background (C, float), 8-11 emissivity (0..1, float),
 * 12-15 humidity (%, int), 16-19 distance (cm, int).
 * <p>
 * Model: the camera's gray is linear in the radiance it receives, gray = GRAY_ZERO + GRAY_PER_W * W,
 * with W(T) = (T[K] / 100)^4. The received radiance is
 * tau * (e * W(object) + (1 - e) * W(background)) + (1 - tau) * W(ambient), where the atmosphere's
 * transmission tau = exp(-d[m] * (0.002 + 0.0001 * humidity[%])). MT_GrayToTemp solves this for the
 * object and MT_TempToGray evaluates it, so one is the other's inverse.
 */
@Implements(MTlibActivity.class)
public class ShadowMTlibActivity {

    static final int MTD_LENGTH = 20;
    private static final double GRAY_ZERO = 1800;
    private static final double GRAY_PER_W = 130;

    private static ByteBuffer mtd(byte[] lpDwrHead) {
        return ByteBuffer.wrap(lpDwrHead).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** Radiance of a black body at t degrees C; signed so that its inverse is defined everywhere. */
    private static double radiance(double t) {
        double k = (t + 273.15) / 100;
        return Math.signum(k) * k * k * k * k;
    }

    private static double temperature(double w) {
        return 100 * Math.signum(w) * Math.pow(Math.abs(w), 0.25) - 273.15;
    }

    private static double transmission(byte[] lpDwrHead) {
        return Math.exp(-MT_GetDistant(lpDwrHead) / 100.0 * (0.002 + 0.0001 * MT_GetHumidity(lpDwrHead)));
    }

    @Implementation
    protected static float MT_GetAmbientTemp(byte[] lpDwrHead) {
        return mtd(lpDwrHead).getFloat(0);
    }

    @Implementation
    protected static float MT_GetBackgroundTemp(byte[] lpDwrHead) {
        return mtd(lpDwrHead).getFloat(4);
    }

    @Implementation
    protected static float MT_GetEmissivity(byte[] lpDwrHead) {
        return mtd(lpDwrHead).getFloat(8);
    }

    @Implementation
    protected static int MT_GetHumidity(byte[] lpDwrHead) {
        return mtd(lpDwrHead).getInt(12);
    }

    @Implementation
    protected static int MT_GetDistant(byte[] lpDwrHead) {
        return mtd(lpDwrHead).getInt(16);
    }

    @Implementation
    protected static void MT_SetAmbientTemp(byte[] lpDwrHead, float fAmbTemp) {
        mtd(lpDwrHead).putFloat(0, fAmbTemp);
    }

    @Implementation
    protected static void MT_SetBackgroundTemp(byte[] lpDwrHead, float fBackTemp) {
        mtd(lpDwrHead).putFloat(4, fBackTemp);
    }

    @Implementation
    protected static void MT_SetEmissivity(byte[] lpDwrHead, float fEmiss) {
        mtd(lpDwrHead).putFloat(8, fEmiss);
    }

    @Implementation
    protected static void MT_SetHumidity(byte[] lpDwrHead, int iHumi) {
        mtd(lpDwrHead).putInt(12, iHumi);
    }

    @Implementation
    protected static void MT_SetDistantEx(byte[] lpDwrHead, int iDistant) {
        mtd(lpDwrHead).putInt(16, iDistant);
    }

    @Implementation
    protected static int MT_GetVersion() {
        return 100;
    }

    @Implementation
    protected static int MT_GrayToTemp(byte[] lpDwrHead, int iGray, float[] lpTemp) {
        double e = MT_GetEmissivity(lpDwrHead);
        double tau = transmission(lpDwrHead);
        double received = (iGray - GRAY_ZERO) / GRAY_PER_W;
        double fromObject = (received - (1 - tau) * radiance(MT_GetAmbientTemp(lpDwrHead))) / tau;
        lpTemp[0] = (float) temperature((fromObject - (1 - e) * radiance(MT_GetBackgroundTemp(lpDwrHead))) / e);
        return 0;
    }

    @Implementation
    protected static int MT_TempToGray(byte[] lpDwrHead, float fTemp, int[] lpGray) {
        double e = MT_GetEmissivity(lpDwrHead);
        double tau = transmission(lpDwrHead);
        double fromObject = e * radiance(fTemp) + (1 - e) * radiance(MT_GetBackgroundTemp(lpDwrHead));
        double received = tau * fromObject + (1 - tau) * radiance(MT_GetAmbientTemp(lpDwrHead));
        lpGray[0] = (int) Math.round(GRAY_ZERO + GRAY_PER_W * received);
        return 0;
    }
}
