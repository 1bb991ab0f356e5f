/*
 * Enumerates decoder choices, with the entries list exposed through getEntries.
 */
package com.pribelio.sdk.composition;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum AVDecoderType {
   AUTO,
   MEDIA_CODEC,
   FFMPEG;

   /**
    * Built once from values(), so getEntries returns the same shared list in declaration order.
    */
   private static final EnumEntries<AVDecoderType> $ENTRIES = EnumEntriesKt.enumEntries(values());

   public static EnumEntries<AVDecoderType> getEntries() {
      return $ENTRIES;
   }
}
