package com.pribelio.sdk.core;

import java.util.Map;

public interface VideoCompositor {
   /**
    * These keys are repeated on Companion; both copies must keep the same values.
    */
   String PROPERTY_COMPOSITION = "composition";
   String PROPERTY_SOURCE_TRACK_ID = "sourceTrackID";
   String PROPERTY_TIME_RANGE = "timeRange";
   Companion companion = Companion.INSTANCE;

   void cancelAllPendingVideoCompositionRequests();

   Map<String, Object> getRequiredPixelBufferAttributesForRenderContext();

   Map<String, Object> getSourcePixelBufferAttributes();

   boolean getSupportsWideColorSourceFrames();

   void release(boolean force);

   void startRequest(VideoCompositionRenderRequest request);

   /**
    * Gives the interface constants static access; INSTANCE is the only instance, as the
    * constructor is private.
    */
   public static final class Companion {
      static final Companion INSTANCE = new Companion();
      public static final String PROPERTY_COMPOSITION = "composition";
      public static final String PROPERTY_SOURCE_TRACK_ID = "sourceTrackID";
      public static final String PROPERTY_TIME_RANGE = "timeRange";

      private Companion() {
      }
   }
}
