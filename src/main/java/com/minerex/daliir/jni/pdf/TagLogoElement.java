package com.minerex.daliir.jni.pdf;

/**
 * An element of TagTemplate's logos. Nothing reads its contents.
 */
public class TagLogoElement {
}
