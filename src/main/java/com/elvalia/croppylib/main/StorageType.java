/*
 * Two-value enum, CACHE and EXTERNAL. getEntries returns both as an immutable Kotlin EnumEntries
 * list in declaration order.
 */
package com.elvalia.croppylib.main;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum StorageType {
    CACHE,
    EXTERNAL;

    private static final EnumEntries<StorageType> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<StorageType> getEntries() {
        return $ENTRIES;
    }
}
