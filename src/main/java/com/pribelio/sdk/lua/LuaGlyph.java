/*
 * Carries one glyph's layout and drawing state as plain mutable public fields: source indices and
 * codes, position and size, 2D and X/Y rotation, scale, anchor, alpha, color, font, and a
 * background rectangle with its own offset and scale. Scales, alpha and fontScale start at 1, and
 * the anchor starts at 0.5, 0.5.
 */
package com.pribelio.sdk.lua;

public final class LuaGlyph {
   public int charIndex;
   public int charCode;
   public int codePoint;
   public int lineIndex;
   public int sourceIndex;
   public float x;
   public float y;
   public float width;
   public float height;
   public float rotation;
   public float rotationX;
   public float rotationY;
   public float scaleX = 1.0F;
   public float scaleY = 1.0F;
   public float perspective;
   public float originX;
   public float originY;
   public float anchorX = 0.5F;
   public float anchorY = 0.5F;
   public float alpha = 1.0F;
   public int color = -1;
   public boolean isItalic;
   public float fontScale = 1.0F;
   /** Horizontal advance of the glyph, in pixels. */
   public float advance;
   /** Offset from the glyph origin to the center of its box, in pixels. */
   public float centerOffsetX;
   public float centerOffsetY;
   /**
    * fontPath starts empty, while backgroundTexturePath starts null.
    */
   public String fontPath = "";
   public String backgroundTexturePath;
   public float backgroundRectX;
   public float backgroundRectY;
   public float backgroundRectWidth;
   public float backgroundRectHeight;
   public float backgroundOffsetX;
   public float backgroundOffsetY;
   public float backgroundScaleX = 1.0F;
   public float backgroundScaleY = 1.0F;
}
