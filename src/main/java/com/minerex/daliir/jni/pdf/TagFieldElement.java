package com.minerex.daliir.jni.pdf;

/**
 * An element of TagTemplate's fields. Nothing reads its contents.
 */
public class TagFieldElement {
}
