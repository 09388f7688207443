package com.minerex.daliir.stubs;

import com.im.imlib.IMLib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stands in for the native library IMLib (com.im.imlib.IMLib, histogram and false colour of the
 * IR frame). Plain Java. Each handle from IM_AllocResource owns a State. A frame is the y16 byte
 * array: 16-bit little-endian grays, row-major. With AGC on (1, or 2 = automatic)
 * IM_DoHistogramProcess sets the gray limits to the frame's min and max; the Set calls then
 * override them. IM_DoIfrProcess clamps each gray to [min, max], maps it linearly onto palette
 * index 0..255 and writes an opaque ARGB pixel. IM_GetBufferColorRuler loads a palette of
 * 0x00RRGGBB words into the back buffer and IM_SwapColorRulerBuffer makes it current; until then
 * an iron-like default palette is used.
 */
@Implements(IMLib.class)
public class ShadowIMLib {

    private static class State {
        int width;
        int height;
        int agcStatus;
        int minGray;
        int maxGray;
        int[] current = defaultPalette();
        int[] buffer = defaultPalette();
    }

    private static final Map<Long, State> states = new ConcurrentHashMap<>();
    private static final AtomicLong nextHandle = new AtomicLong(1);

    private static int[] defaultPalette() {
        int[] palette = new int[256];
        for (int i = 0; i < 256; i++) {
            int r = Math.min(255, i * 2);
            int g = Math.max(0, i * 2 - 255);
            int b = i < 85 ? i * 3 : Math.max(0, 510 - i * 3);
            palette[i] = (r << 16) | (g << 8) | b;
        }
        return palette;
    }

    private static int pixelCount(State state, byte[] y16SrcBuffer) {
        return Math.min(state.width * state.height, y16SrcBuffer.length / 2);
    }

    private static int gray(byte[] y16SrcBuffer, int i) {
        return (y16SrcBuffer[2 * i] & 0xff) | ((y16SrcBuffer[2 * i + 1] & 0xff) << 8);
    }

    @Implementation
    protected static long IM_Init() {
        return 0;
    }

    @Implementation
    protected static long IM_AllocResource() {
        long handle = nextHandle.getAndIncrement();
        states.put(handle, new State());
        return handle;
    }

    @Implementation
    protected static void IM_FreeResource(long pIMR) {
        states.remove(pIMR);
    }

    @Implementation
    protected static boolean IM_SetImageResolution(long pIMR, int dwWidth, int dwHeight) {
        State state = states.get(pIMR);
        state.width = dwWidth;
        state.height = dwHeight;
        return true;
    }

    /** Filtering is left out: the frame is rendered as it is. */
    @Implementation
    protected static void IM_SetFilterMode(long pIMR, int byType) {
    }

    @Implementation
    protected static void IM_SetAGCStatus(long pCamCtrlHandle, int byAGCStatus) {
        states.get(pCamCtrlHandle).agcStatus = byAGCStatus;
    }

    @Implementation
    protected static void IM_DoHistogramProcess(long pIMR, byte[] y16SrcBuffer) {
        State state = states.get(pIMR);
        if (state.agcStatus == 0) {
            return;
        }
        int n = pixelCount(state, y16SrcBuffer);
        if (n == 0) {
            return;
        }
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        for (int i = 0; i < n; i++) {
            int g = gray(y16SrcBuffer, i);
            min = Math.min(min, g);
            max = Math.max(max, g);
        }
        state.minGray = min;
        state.maxGray = max;
    }

    @Implementation
    protected static int IM_GetHistogramMinGray(long pIMR) {
        return states.get(pIMR).minGray;
    }

    @Implementation
    protected static void IM_SetHistogramMinGray(long pIMR, int wMinGray) {
        states.get(pIMR).minGray = wMinGray;
    }

    @Implementation
    protected static int IM_GetHistogramMaxGray(long pIMR) {
        return states.get(pIMR).maxGray;
    }

    @Implementation
    protected static void IM_SetHistogramMaxGray(long pIMR, int wMaxGray) {
        states.get(pIMR).maxGray = wMaxGray;
    }

    @Implementation
    protected static int IM_GetBufferColorRuler(long pIMR, int[] lpBuffer) {
        State state = states.get(pIMR);
        System.arraycopy(lpBuffer, 0, state.buffer, 0, Math.min(256, lpBuffer.length));
        return 0;
    }

    @Implementation
    protected static void IM_SwapColorRulerBuffer(long pCamCtrlHandle) {
        State state = states.get(pCamCtrlHandle);
        int[] previous = state.current;
        state.current = state.buffer;
        state.buffer = previous;
    }

    @Implementation
    protected static void IM_DoIfrProcess(long pIMR, byte[] y16SrcBuffer, int[] dst) {
        State state = states.get(pIMR);
        int n = Math.min(pixelCount(state, y16SrcBuffer), dst.length);
        int min = state.minGray;
        int max = state.maxGray;
        for (int i = 0; i < n; i++) {
            int g = gray(y16SrcBuffer, i);
            int index;
            if (max > min) {
                index = (int) ((long) (Math.max(min, Math.min(max, g)) - min) * 255 / (max - min));
            } else {
                index = g > min ? 255 : 0;
            }
            dst[i] = 0xff000000 | state.current[index];
        }
    }
}
