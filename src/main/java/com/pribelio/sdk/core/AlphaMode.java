/*
 * Describes alpha handling as straight, premultiplied or opaque, with a declaration-order entries
 * list cached once.
 */
package com.pribelio.sdk.core;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum AlphaMode {
   STRAIGHT,
   PREMULTIPLIED,
   OPAQUE;

   private static final EnumEntries<AlphaMode> $ENTRIES = EnumEntriesKt.enumEntries(values());

   public static EnumEntries<AlphaMode> getEntries() {
      return $ENTRIES;
   }
}
