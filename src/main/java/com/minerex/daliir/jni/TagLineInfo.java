package com.minerex.daliir.jni;

/**
 * One line of the header's nLine array. Nothing reads its contents.
 */
public class TagLineInfo {
}
