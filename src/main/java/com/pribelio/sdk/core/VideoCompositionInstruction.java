package com.pribelio.sdk.core;

import com.pribelio.sdk.composition.VideoBackground;
import com.pribelio.sdk.effects.Effect;

import java.util.List;

/**
 * Covers one time range: background, layers, global effects and the source track IDs it needs.
 */
public interface VideoCompositionInstruction {
   VideoBackground getBackground();

   int getBackgroundColor();

   boolean getContainsTweening();

   boolean getEnablePostProcessing();

   List<Effect> getGlobalEffects();

   List<VideoCompositionLayerInstruction> getLayers();

   List<Integer> getRequiredSourceTrackIDs();

   TimeRange getTimeRange();
}
