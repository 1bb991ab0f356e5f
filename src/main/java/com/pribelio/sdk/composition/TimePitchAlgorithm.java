/*
 * Offers two algorithm choices; the constant names are mixed case, so name() and valueOf use
 * exactly that spelling.
 */
package com.pribelio.sdk.composition;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum TimePitchAlgorithm {
   TimeStretch,
   PitchShift;

   private static final EnumEntries<TimePitchAlgorithm> $ENTRIES = EnumEntriesKt.enumEntries(values());

   public static EnumEntries<TimePitchAlgorithm> getEntries() {
      return $ENTRIES;
   }
}
