package com.minerex.daliir.jni.pdf;

/**
 * An element of TagResultTable's row lists. Nothing reads its contents.
 */
public class TagResultTableRow {
}
