package com.aldatro.video.ui.img.bitmap;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.widget.BaseImageView;

import com.aldatro.video.widget.sign.MoveLayout;

/**
 * The shape frame: a picture the size of the clip area, filled with a colour except for a hole of
 * the chosen shape where the move layout sits over the clip area.
 */
public class BitmapCompositor {
    /** Shapes: 0 circle, 1 rounded square, 2 heart, 3 star. */
    public static final int SHAPE_COUNT = 4;
    private static final int DEFAULT_WIDTH = 720;
    private static final int DEFAULT_HEIGHT = 1280;

    public interface ClipBitmapListener {
        void onBitmap(Bitmap bitmap);
    }

    public static void compose(Activity activity, ViewGroup clipLayout, MoveLayout moveLayout, int index, int color,
                               ClipBitmapListener listener) {
        int width = clipLayout.getWidth() > 0 ? clipLayout.getWidth() : DEFAULT_WIDTH;
        int height = clipLayout.getHeight() > 0 ? clipLayout.getHeight() : DEFAULT_HEIGHT;
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        frame.eraseColor(color);
        moveLayout.setVisibility(View.VISIBLE);
        RectF hole = holeRect(clipLayout, moveLayout, width, height);
        Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);
        clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        new Canvas(frame).drawPath(shape(index, hole), clear);
        listener.onBitmap(frame);
    }

    /** A view as it shows now, drawn into a bitmap of its size (transparent where it draws nothing). */
    public static Bitmap capture(View view) {
        int width = view.getWidth() > 0 ? view.getWidth() : DEFAULT_WIDTH;
        int height = view.getHeight() > 0 ? view.getHeight() : DEFAULT_HEIGHT;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The shape preview's picture: half-transparent white the size of the view, which its shape mask cuts out. */
    public Bitmap render(ImageView view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0x80FFFFFF);
        return bitmap;
    }

    /**
     * The part of the source view under the shape view, cut to the shape (its mask bitmap), on
     * white or transparent. The shape view itself is hidden while the source is drawn.
     */
    public void composite(View src, View dst, BaseImageView shapeView, boolean whiteBackground,
                          ClipBitmapListener listener) {
        int visibility = shapeView.getVisibility();
        shapeView.setVisibility(View.INVISIBLE);
        Bitmap source = capture(src);
        shapeView.setVisibility(visibility);
        int width = Math.max(1, shapeView.getWidth());
        int height = Math.max(1, shapeView.getHeight());
        int[] srcAt = new int[2];
        int[] shapeAt = new int[2];
        src.getLocationInWindow(srcAt);
        shapeView.getLocationInWindow(shapeAt);
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawBitmap(source, srcAt[0] - shapeAt[0], srcAt[1] - shapeAt[1], null);
        Bitmap mask = shapeView.getWidth() > 0 && shapeView.getHeight() > 0 ? shapeView.getBitmap() : null;
        if (mask != null) {
            Paint paint = new Paint();
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawBitmap(mask, 0, 0, paint);
        }
        if (whiteBackground) {
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
            canvas.drawRect(0, 0, width, height, paint);
        }
        listener.onBitmap(out);
    }

    /** Where the move layout lies over the clip area (its middle third before it is laid out). */
    private static RectF holeRect(View clipLayout, View moveLayout, int width, int height) {
        if (moveLayout.getWidth() <= 0 || moveLayout.getHeight() <= 0) {
            float side = Math.min(width, height) / 3f;
            return new RectF(width / 2f - side, height / 2f - side, width / 2f + side, height / 2f + side);
        }
        int[] clip = new int[2];
        int[] move = new int[2];
        clipLayout.getLocationInWindow(clip);
        moveLayout.getLocationInWindow(move);
        float left = move[0] - clip[0];
        float top = move[1] - clip[1];
        return new RectF(left, top, left + moveLayout.getWidth() * moveLayout.getScaleX(),
                top + moveLayout.getHeight() * moveLayout.getScaleY());
    }

    private static Path shape(int index, RectF r) {
        Path path = new Path();
        float cx = r.centerX();
        float cy = r.centerY();
        float w = r.width();
        float h = r.height();
        switch (index % SHAPE_COUNT) {
            case 0:
                path.addOval(r, Path.Direction.CW);
                break;
            case 1:
                path.addRoundRect(r, w / 8, h / 8, Path.Direction.CW);
                break;
            case 2:
                path.moveTo(cx, r.bottom);
                path.cubicTo(r.left - w / 4, cy, r.left + w / 4, r.top - h / 4, cx, r.top + h / 4);
                path.cubicTo(r.right - w / 4, r.top - h / 4, r.right + w / 4, cy, cx, r.bottom);
                path.close();
                break;
            default:
                for (int i = 0; i < 10; i++) {
                    double angle = Math.PI / 5 * i - Math.PI / 2;
                    float radius = (i % 2 == 0 ? 0.5f : 0.2f) * Math.min(w, h);
                    float x = cx + (float) (radius * Math.cos(angle));
                    float y = cy + (float) (radius * Math.sin(angle));
                    if (i == 0) {
                        path.moveTo(x, y);
                    } else {
                        path.lineTo(x, y);
                    }
                }
                path.close();
                break;
        }
        return path;
    }
}
