package com.minerex.daliir.stubs;

import com.mt.mtlib.MTLibJNI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native library mtlib_pb that com.mt.mtlib.MTLibJNI loads. Plain Java: the
 * class declares no natives, so only the static block that loads the library is replaced.
 */
@Implements(MTLibJNI.class)
public class ShadowMTLibJNI {

    @Implementation
    protected static void __staticInitializer__() {
    }
}
