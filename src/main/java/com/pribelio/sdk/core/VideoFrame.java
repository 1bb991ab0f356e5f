package com.pribelio.sdk.core;

public interface VideoFrame {
   AlphaMode getAlphaMode();

   long getPresentationTimeStamp();

   int getTextureHeight();

   int getTextureId();

   int getTextureWidth();

   public static final class DefaultImpls {
      /**
       * Fallback for implementers that do not supply their own mode.
       */
      public static AlphaMode getAlphaMode(VideoFrame frame) {
         return AlphaMode.STRAIGHT;
      }
   }
}
