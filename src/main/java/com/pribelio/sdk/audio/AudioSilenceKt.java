package com.pribelio.sdk.audio;

public final class AudioSilenceKt {
   public static final float AUDIO_SILENCE_VOLUME_EPSILON = 0.001F;

   /**
    * Volumes within 0.001 of zero, on either side and including the bound, count as silent.
    */
   public static final boolean isEffectivelySilentVolume(float volume) {
      boolean silent;
      if (Math.abs(volume) <= 0.001F) {
         silent = true;
      } else {
         silent = false;
      }

      return silent;
   }
}
