package com.minerex.daliir.jni.pdf;

/**
 * An element of TagTemplate's tables. Nothing reads its contents.
 */
public class TagTable {
}
