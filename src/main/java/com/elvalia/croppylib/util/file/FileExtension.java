/*
 * Pairs each constant with a file suffix that includes the leading dot. getEntries lists the
 * constants in declaration order.
 */
package com.elvalia.croppylib.util.file;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum FileExtension {

    PNG(".png"),
    JPEG(".jpeg");

    private static final EnumEntries<FileExtension> $ENTRIES = EnumEntriesKt.enumEntries(values());

    private final String fileExtensionName;

    FileExtension(String fileExtensionName) {
        this.fileExtensionName = fileExtensionName;
    }

    public static EnumEntries<FileExtension> getEntries() {
        return $ENTRIES;
    }

    /**
     * Returns the dotted suffix, so JPEG gives .jpeg, which can be appended directly to a base
     * file name.
     */
    public final String getFileExtensionName() {
        return fileExtensionName;
    }
}
