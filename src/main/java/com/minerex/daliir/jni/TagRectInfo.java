package com.minerex.daliir.jni;

/**
 * One box of the header's nRect array. Nothing reads its contents.
 */
public class TagRectInfo {
}
