package com.pribelio.sdk.core;

import java.util.Map;

/**
 * Completes through one of three finish calls: cancelled, composed frame, or error.
 */
public interface VideoCompositionRenderRequest {
   VideoCompositionInstruction getInstruction();

   Map<Integer, VideoFrame> getSourceFrameByTrackID();

   long getTimeUs();

   void finishCancelled();

   void finishWithComposedVideoFrame(VideoFrame frame);

   void finishWithError(Exception error);

   VideoCompositionRenderContext getRenderContext();
}
