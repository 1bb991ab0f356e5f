package com.pribelio.sdk.core;

import android.graphics.RectF;

import com.pribelio.sdk.composition.AVCompositionTrackSegment;
import com.pribelio.sdk.composition.BlendMode;
import com.pribelio.sdk.composition.TransitionInfo;
import com.pribelio.sdk.effects.Effect;

import java.util.List;

/**
 * One layer's settings: crop, blend mode, opacity, transform and transition, with getEffects and
 * getTrackEffects as separate lists.
 */
public interface VideoCompositionLayerInstruction {
   RectF getCropRectangle();

   BlendMode getBlendMode();

   List<Effect> getEffects();

   float getOpacity();

   AVCompositionTrackSegment getSegment();

   List<Effect> getTrackEffects();

   int getTrackID();

   Transform getTransform();

   TransitionInfo getTransitionInfo();
}
