/*
 * Two-value enum, WIDTH and HEIGHT. getEntries returns both as an immutable Kotlin EnumEntries
 * list in declaration order.
 */
package com.elvalia.croppylib.inputview;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum SizeInputViewType {
    WIDTH,
    HEIGHT;

    private static final EnumEntries<SizeInputViewType> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<SizeInputViewType> getEntries() {
        return $ENTRIES;
    }
}
