/*
 * Five-value enum, starting with NONE and then LEFT, TOP, RIGHT and BOTTOM. getEntries lists them
 * in declaration order.
 */
package com.elvalia.croppylib.util.model;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum Edge {
    NONE,
    LEFT,
    TOP,
    RIGHT,
    BOTTOM;

    private static final EnumEntries<Edge> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<Edge> getEntries() {
        return $ENTRIES;
    }
}
