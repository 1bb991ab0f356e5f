/*
 * Two interpolation modes, linear and hold, with their entries cached once in declaration order
 * for getEntries.
 */
package com.pribelio.sdk.core;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum Interpolator {
   LINEAR,
   HOLD;

   private static final EnumEntries<Interpolator> $ENTRIES = EnumEntriesKt.enumEntries(values());

   public static EnumEntries<Interpolator> getEntries() {
      return $ENTRIES;
   }
}
