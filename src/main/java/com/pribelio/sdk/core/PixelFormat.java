/*
 * Lists five pixel layouts, two packed RGB formats and three YUV 4:2:0 variants, with entries
 * cached in declaration order.
 */
package com.pribelio.sdk.core;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PixelFormat {
   RGBA_8888,
   RGB_565,
   YUV_420_888,
   NV21,
   NV12;

   private static final EnumEntries<PixelFormat> $ENTRIES = EnumEntriesKt.enumEntries(values());

   public static EnumEntries<PixelFormat> getEntries() {
      return $ENTRIES;
   }
}
