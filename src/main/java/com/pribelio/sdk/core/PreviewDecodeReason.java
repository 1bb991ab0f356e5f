/*
 * Tags why a preview decode happens (continuous playback, segment entry, user seek or prewarm),
 * with entries cached once.
 */
package com.pribelio.sdk.core;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PreviewDecodeReason {
   CONTINUOUS,
   SEGMENT_ENTER,
   USER_SEEK,
   PREWARM;

   private static final EnumEntries<PreviewDecodeReason> $ENTRIES = EnumEntriesKt.enumEntries(values());

   public static EnumEntries<PreviewDecodeReason> getEntries() {
      return $ENTRIES;
   }
}
