package com.pribelio.sdk.core;

import enums.EnumEntries;
import enums.EnumEntriesKt;

/**
 * Interpolator kinds; getEntries shares one list built once from values().
 */
public enum Interpolator {
   LINEAR,
   HOLD;

   private static final EnumEntries<Interpolator> $ENTRIES = EnumEntriesKt.enumEntries(values());

   public static EnumEntries<Interpolator> getEntries() {
      return $ENTRIES;
   }
}
