/*
 * Lists four media kinds (video, audio, image and subtitle), with a declaration-order entries list
 * cached once.
 */
package com.pribelio.sdk.composition;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum AVMediaType {
   VIDEO,
   AUDIO,
   IMAGE,
   SUBTITLE;

   private static final EnumEntries<AVMediaType> $ENTRIES = EnumEntriesKt.enumEntries(values());

   public static EnumEntries<AVMediaType> getEntries() {
      return $ENTRIES;
   }
}
