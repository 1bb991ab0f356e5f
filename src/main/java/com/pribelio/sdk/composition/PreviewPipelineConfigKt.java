package com.pribelio.sdk.composition;

import ranges.RangesKt;

public final class PreviewPipelineConfigKt {
   private static final long MEBIBYTE = 1048576L;
   private static final long MIN_EXPLICIT_TEXTURE_BUDGET_BYTES = 8388608L;
   private static final long MIN_AUTO_TEXTURE_BUDGET_BYTES = 67108864L;
   private static final long MAX_AUTO_TEXTURE_BUDGET_BYTES = 268435456L;

   /**
    * A positive explicit budget wins, floored at 8 MiB; otherwise a quarter of available memory.
    */
   public static final long calculatePreviewTextureBudgetBytes(long availableMemoryBytes, long explicitBudgetBytes) {
      long budget;
      if (explicitBudgetBytes > 0L) {
         budget = RangesKt.coerceAtLeast(explicitBudgetBytes, 8388608L);
      } else {
         // The quarter is clamped to 64–256 MiB, e.g. 2 GiB gives 512 MiB, capped to 256; negative
         // memory counts as zero, giving 64 MiB.
         budget = RangesKt.coerceIn(RangesKt.coerceAtLeast(availableMemoryBytes, 0L) / 4, 67108864L, 268435456L);
      }

      return budget;
   }
}
