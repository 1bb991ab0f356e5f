/*
 * Contract for text animation effects and the data they exchange. An Input carries text lines made
 * of runs, a target size, progress and duration in one unit, and extra parameters. apply returns
 * an Output with the lines, a size and a whole-block transform. The run-based effects here change
 * each TextRun's alpha, offset, rotation or scale in place. The shader effects instead set a
 * timeMapper that turns an input texture id into a rendered one.
 */
package com.aldatro.video.effect;

import android.graphics.RectF;
import android.util.Size;

import com.aldatro.video.ui.template.model.Point;
import com.aldatro.video.ui.template.model.Rect;
import com.aldatro.video.ui.template.model.VideoTextEntity;

import java.util.ArrayList;
import java.util.List;

public interface Effect {

    Output apply(Input input);

    /**
     * One line of text; its runs list is public and mutable, and collectRuns reads it directly.
     */
    class TextLine {
        public List<TextRun> runs = new ArrayList<>();

        public List<TextRun> getRuns() {
            return runs;
        }
    }

    /**
     * Starts with an identity transform: zero offset and rotation, scale 1 and a zero pivot.
     * timeMapper and variants stay null unless an effect sets them.
     */
    class Output {
        Size size;
        List<TextLine> runs;
        public List<Input.Variant> variants;
        public TimeMapper timeMapper;
        public Point offset = new Point(0, 0);
        public float rotation = 0;
        public float scale = 1;
        public Point pivot = new Point(0, 0);

        /**
         * The list is stored as given, so when an effect passes input.layers the Output and the
         * Input share one list.
         */
        public Output(List<TextLine> runs, Size size) {
            this.runs = runs;
            this.size = size;
        }

        public Size getSize() {
            return size;
        }

        public List<TextLine> getRuns() {
            return runs;
        }

        public TimeMapper getTimeMapper() {
            return timeMapper;
        }
    }

    /**
     * Receives the id of the texture to draw from and returns the id of the texture holding the
     * result.
     */
    interface TimeMapper {
        int map(int inputTextureId);
    }

    class Input {
        public List<TextLine> layers;
        public Size size;
        /**
         * progress and duration share a unit, and several effects compare progress directly with
         * fractions of duration.
         */
        public float progress;
        public float duration;
        /**
         * When positive, PagEffect reads this as a loop length in the same unit as progress.
         */
        public float fraction;
        public int startIndex;
        public int endIndex;

        public int orientation;
        public int padding;
        public int gap;
        public int stepCount;
        public int repeat;
        public String label;
        public List<Variant> variants;
        public double startValue = 0;
        public double endValue = 0;

        public Input(List<TextLine> layers, Size size, float progress, float duration) {
            this.layers = layers;
            this.size = size;
            this.progress = progress;
            this.duration = duration;
        }

        /**
         * Builds three variants sharing the same path and size object, scaled 0.35, 0.65 and 1 in
         * that order.
         */
        public static List<Variant> createVariants(String path, com.aldatro.video.ui.template.model.Size size) {
            List<Variant> variants = new ArrayList<>();
            for (int i = 0; i < 3; i++) {
                Variant variant = new Variant(path, size);
                variant.scale = i == 0 ? 0.35f : i == 1 ? 0.65f : 1f;
                variants.add(variant);
            }
            return variants;
        }

        /**
         * A duration of 0 makes this float division give infinity or NaN instead of throwing.
         */
        public float getProgressRatio() {
            return progress / duration;
        }

        /**
         * Flattens all lines into one new list in line order; the runs themselves are shared, so
         * effects that change them change the layers.
         */
        public List<TextRun> collectRuns() {
            List<TextRun> runs = new ArrayList<>();
            for (TextLine line : layers) {
                runs.addAll(line.runs);
            }
            return runs;
        }

        public static class Variant {
            public String path;
            public com.aldatro.video.ui.template.model.Size size;
            public String color = "#ffffff";
            /**
             * Alpha starts at 0, so a variant is invisible until something sets it.
             */
            public float alpha = 0;
            public float scale = 1;
            public RectF bounds;

            public Variant(String path, com.aldatro.video.ui.template.model.Size size) {
                this.path = path;
                this.size = size;
            }
        }
    }

    /**
     * rect stays null until setRect is called, and RotateEffect reads rect.width, so runs need a
     * rect before that effect runs.
     */
    class TextRun {
        public Rect rect;
        public VideoTextEntity.StringToken token;
        public String text;
        public float xScale = 1;
        public float yScale = 1;
        public Point offset = new Point(0, 0);
        public float rotation = 0;
        public float alpha = 1;

        public TextRun(String text) {
            this.text = text;
        }

        public float getAlpha() {
            return alpha;
        }

        public Point getOffset() {
            return offset;
        }

        public Rect getRect() {
            return rect;
        }

        public float getRotation() {
            return rotation;
        }

        public float getXScale() {
            return xScale;
        }

        public float getYScale() {
            return yScale;
        }

        /**
         * Throws NullPointerException if text is null.
         */
        public int textHash() {
            return text.hashCode();
        }

        public void setRect(Rect rect) {
            this.rect = rect;
        }

        @Override
        public String toString() {
            return "TextRun{" +
                    "rect=" + rect +
                    ", xScale=" + xScale +
                    ", yScale=" + yScale +
                    ", rotation=" + rotation +
                    ", offset=" + offset +
                    ", alpha=" + alpha +
                    '}';
        }
    }

    /**
     * Input extended with start and end coordinates, an opacity that defaults to 1 and a mirrored
     * flag that defaults to false.
     */
    class LayoutParams extends Input {
        public float startX;
        public float startY;
        public float endX;
        public float endY;
        public float opacity = 1;
        public boolean mirrored = false;

        public LayoutParams(List<TextLine> layers, Size size, float progress, float duration) {
            super(layers, size, progress, duration);
        }
    }
}
