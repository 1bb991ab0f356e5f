package com.aldatro.video.ui.edit.imagefix;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Size;

import com.aldatro.video.ui.template.model.VideoTextEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Draws a text layer into a bitmap: its text in its font (looked up in the project folder), its size at the
 * given time, colour and alpha, letter and line spacing, italic, alignment (0 left, 1 centre, 2 right),
 * stroke and background colour. Text layers measure and draw through it; releaseBitmaps() recycles what it made.
 */
public class TextRenderer {
    private static TextRenderer instance;
    private final List<Bitmap> bitmaps = new ArrayList<>();

    public static synchronized TextRenderer getInstance() {
        if (instance == null) {
            instance = new TextRenderer();
        }
        return instance;
    }

    /** Size of the bitmap renderText makes for this layer on a canvas of canvasSize at time (seconds). */
    public Size measureRenderedSize(VideoTextEntity entity, String projectDirectory, Size canvasSize, float time) {
        StaticLayout layout = layout(entity, projectDirectory, canvasSize, time);
        return size(layout, padding(entity, layout.getPaint()));
    }

    /** The layer drawn at effectTime (seconds into the layer); time is the composition time. */
    public EditModels.CallbackBundle renderText(VideoTextEntity entity, String projectDirectory, Size canvasSize, float effectTime, float time) {
        StaticLayout layout = layout(entity, projectDirectory, canvasSize, effectTime);
        TextPaint paint = layout.getPaint();
        int padding = padding(entity, paint);
        Size size = size(layout, padding);
        Bitmap bitmap = Bitmap.createBitmap(size.getWidth(), size.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (!TextUtils.isEmpty(entity.getBackgroundColor())) {
            canvas.drawColor(parse(entity.getBackgroundColor(), Color.TRANSPARENT));
        }
        canvas.translate(padding, padding);
        if (entity.getStrokeWidth() > 0 && !TextUtils.isEmpty(entity.getStrokeColor())) {
            int color = paint.getColor();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(entity.getStrokeWidth(paint.getTextSize() / 10f));
            paint.setColor(parse(entity.getStrokeColor(), Color.BLACK));
            paint.setAlpha((int) (255 * entity.getStrokeAlpha()));
            layout.draw(canvas);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
        }
        layout.draw(canvas);
        synchronized (bitmaps) {
            bitmaps.add(bitmap);
        }
        return new EditModels.CallbackBundle(null, null, bitmap);
    }

    /** A lyric line: drawn at effectTime (seconds into the line), or at rest (its start) when atRest is set. */
    public EditModels.CallbackBundle renderTextFrame(VideoTextEntity entity, String projectDirectory, Size canvasSize, float effectTime, float time, boolean atRest) {
        return renderText(entity, projectDirectory, canvasSize, atRest ? 0 : effectTime, time);
    }

    public void releaseBitmaps() {
        synchronized (bitmaps) {
            for (Bitmap bitmap : bitmaps) {
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            bitmaps.clear();
        }
    }

    private StaticLayout layout(VideoTextEntity entity, String projectDirectory, Size canvasSize, float time) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(Math.max(1, entity.getFontSize(time, canvasSize)));
        paint.setColor(parse(entity.getColor(), Color.WHITE));
        paint.setAlpha((int) (255 * entity.getTextAlpha()));
        paint.setLetterSpacing(entity.getTextSpace());
        Typeface typeface = Typeface.DEFAULT;
        String fontPath = entity.getFontPath(projectDirectory);
        if (!TextUtils.isEmpty(fontPath) && new File(fontPath).isFile()) {
            typeface = Typeface.createFromFile(fontPath);
        }
        paint.setTypeface(Typeface.create(typeface, entity.isItalic() ? Typeface.ITALIC : Typeface.NORMAL));
        String text = entity.getText() == null ? "" : entity.getText();
        Layout.Alignment alignment = entity.getAlignment() == 0 ? Layout.Alignment.ALIGN_NORMAL
                : entity.getAlignment() == 2 ? Layout.Alignment.ALIGN_OPPOSITE : Layout.Alignment.ALIGN_CENTER;
        int width = (int) Math.ceil(StaticLayout.getDesiredWidth(text, paint));
        return StaticLayout.Builder.obtain(text, 0, text.length(), paint, Math.max(1, Math.min(width, canvasSize.getWidth())))
                .setAlignment(alignment)
                .setLineSpacing(entity.getLineSpace() * paint.getTextSize(), 1f)
                .build();
    }

    /** The layout's box (its width is the text's desired width, capped at the canvas) plus padding on each side. */
    private static Size size(StaticLayout layout, int padding) {
        return new Size(layout.getWidth() + padding * 2, Math.max(1, layout.getHeight()) + padding * 2);
    }

    private static int padding(VideoTextEntity entity, TextPaint paint) {
        return (int) Math.ceil(entity.getStrokeWidth(paint.getTextSize() / 10f) + paint.getTextSize() * 0.1f);
    }

    private static int parse(String color, int fallback) {
        try {
            return TextUtils.isEmpty(color) ? fallback : Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }
}
