package com.minerex.daliir.stubs;

import com.minerex.daliir.jni.JNIInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native libraries DaliIRJNI, MTlib and IMLib that
 * com.minerex.daliir.jni.JNIInterface loads. Plain Java: only the static block that loads them is
 * replaced (the app calls none of JNIInterface's natives; MTlib and IMLib are stood in for by
 * ShadowMTlibActivity and ShadowIMLib).
 */
@Implements(JNIInterface.class)
public class ShadowJNIInterface {

    @Implementation
    protected static void __staticInitializer__() {
    }
}
