package com.minerex.daliir.jni.pdf;

/**
 * An element of TagTemplate's photos. Nothing reads its contents.
 */
public class TagPhotoElement {
}
