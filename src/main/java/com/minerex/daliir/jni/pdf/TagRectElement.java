package com.minerex.daliir.jni.pdf;

/**
 * An element of TagTemplate's rects. Nothing reads its contents.
 */
public class TagRectElement {
}
