/*
 * Describes styled text: content, colour and alpha, size, letter and line spacing, and italic
 * angle. It also holds lists of layered text, per-character colours, strokes, shadows, gradients
 * and fill images. The nested types hold colour strings together with alphas, offsets, widths or
 * shifts.
 */
package com.aldatro.video.model;

import java.util.List;

public class ColorTextLocalBean {
    public String text;
    public boolean hideText;
    public String text_color;
    public int textColorAlpha;
    public int text_size;
    public int effectType;
    public double letterSpace;
    public double lineSpace;
    public double italic_degree;
    public List<TextLayer> multi_text_layer;
    public FillContent fill_content;
    public List<Color> character_color;
    public List<Stroke> stroke;
    public TextLayer text_layer;
    public List<Shadow> shadows;
    public List<ColorGradient> colorgradient;
    public List<FullFileImage> fullfile_image;

    public static class TextLayer {
        public int alpha;
        public double offset_x;
        public double offset_y;
        public String color;
    }
    public static class FillContent {

        public FillGradient fill_gradients;
        public String fill_image;
    }
    /**
     * Gradient stops given as colour strings.
     */
    public static class FillGradient{
        public List<String> colors;
    }

    public static class Color {
        public String color;
    }
    public static class ColorGradient {
        public List<LinearGradient> lineargradient;

    }
    public static class LinearGradient {
        public String color;
    }
    public static class Stroke {
        public String color;
        public int alpha;
        public double offset_x;
        public double offset_y;
        public float width;
    }

    /**
     * Has no fields, so an entry in fullfile_image carries nothing beyond its presence in the
     * list.
     */
    public static class FullFileImage{

    }

    public static class Shadow{
        public String color;
        public int alpha;
        public Shift shift;
    }

    /**
     * Shadow offset as x and y doubles.
     */
    public static class Shift{
        public double y;
        public double x;
    }
}
