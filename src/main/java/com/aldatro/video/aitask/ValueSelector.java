/*
 * Gives callers a single selection point; whatever is passed first, the second string comes back
 * unchanged.
 */
package com.aldatro.video.aitask;

/**
 * 忽略 priority，直接返回 other。
 */
public class ValueSelector {

    public static String select(String priority, String other) {
        return other;
    }
}
