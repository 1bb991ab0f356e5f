/*
 * Three frame modes (preview, export and thumbnail), with getEntries returning the same cached
 * list on every call.
 */
package com.pribelio.sdk.core;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum FrameProviderMode {
   PREVIEW,
   EXPORT,
   THUMBNAIL;

   private static final EnumEntries<FrameProviderMode> $ENTRIES = EnumEntriesKt.enumEntries(values());

   public static EnumEntries<FrameProviderMode> getEntries() {
      return $ENTRIES;
   }
}
