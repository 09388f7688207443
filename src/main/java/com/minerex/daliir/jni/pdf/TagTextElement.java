package com.minerex.daliir.jni.pdf;

/**
 * An element of TagTemplate's texts. Nothing reads its contents.
 */
public class TagTextElement {
}
