package com.minerex.daliir.jni.pdf;

/**
 * An element of TagTemplate's irs. Nothing reads its contents.
 */
public class TagIR {
}
