/*
 * Two-value enum, FREE and ASPECT. getEntries returns both as an immutable Kotlin EnumEntries list
 * in declaration order.
 */
package com.elvalia.croppylib.cropview;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum AspectMode {
    FREE,
    ASPECT;

    private static final EnumEntries<AspectMode> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<AspectMode> getEntries() {
        return $ENTRIES;
    }
}
