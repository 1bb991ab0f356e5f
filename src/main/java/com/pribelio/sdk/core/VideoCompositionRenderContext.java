package com.pribelio.sdk.core;

/**
 * Output size, color space, transform and edge widths for one render.
 */
public interface VideoCompositionRenderContext {
   Transform getRenderTransform();

   RenderSize getSize();

   String getColorSpace();

   EdgeWidths getEdgeWidths();

   boolean getContainsHighDynamicRangeContent();

   float getPixelAspectRatio();
}
