/*
 * Names thirteen blend modes, and getEntries hands back one list built once in declaration order,
 * so list positions match ordinal().
 */
package com.pribelio.sdk.composition;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum BlendMode {
   NORMAL,
   MULTIPLY,
   SCREEN,
   OVERLAY,
   DARKEN,
   LIGHTEN,
   ADD,
   SUBTRACT,
   DIFFERENCE,
   DODGE,
   HARD_LIGHT,
   SOFT_LIGHT,
   COLOR_BURN;

   private static final EnumEntries<BlendMode> $ENTRIES = EnumEntriesKt.enumEntries(values());

   public static EnumEntries<BlendMode> getEntries() {
      return $ENTRIES;
   }
}
