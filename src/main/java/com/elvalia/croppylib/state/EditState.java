/*
 * Three-value enum: WIDTH_INPUT, HEIGHT_INPUT and CROPPING. getEntries lists them as an immutable
 * Kotlin EnumEntries in declaration order.
 */
package com.elvalia.croppylib.state;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum EditState {
    WIDTH_INPUT,
    HEIGHT_INPUT,
    CROPPING;

    private static final EnumEntries<EditState> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<EditState> getEntries() {
        return $ENTRIES;
    }
}
