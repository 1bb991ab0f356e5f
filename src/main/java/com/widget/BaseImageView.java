/*
 * Draws an image view's drawable through a mask bitmap that subclasses supply via getBitmap().
 * With DST_IN, only the drawable's pixels under opaque mask pixels survive. The masked result is
 * built off-screen at the view's size and held through a weak reference. It is reused on later
 * draws until invalidate() or a size change drops it. In the layout editor, plain ImageView
 * drawing is used instead.
 */
package com.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public abstract class BaseImageView extends ImageView {
    private static final String TAG = BaseImageView.class.getSimpleName();
    /**
     * DST_IN keeps the already drawn drawable and scales it by the mask's alpha, so transparent
     * mask areas become transparent in the result.
     */
    private static final Xfermode XFERMODE = new PorterDuffXfermode(PorterDuff.Mode
            .DST_IN);
    protected Context context;
    private Paint paint;
    /**
     * 切图用
     */
    private Bitmap maskBitmap;
    /**
     * 缓存
     */
    private WeakReference<Bitmap> cachedResult;

    public BaseImageView(Context context) {
        super(context);
        init(context);
    }

    public BaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    public void invalidate() {
        // Dropping the cache and recycling the mask forces both to be rebuilt on the next onDraw,
        // which checks isRecycled() before reusing the mask.
        cachedResult = null;
        if (maskBitmap != null) {
            maskBitmap.recycle();
        }
        super.invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Both the mask and the cached bitmap are created at getWidth() x getHeight(), so a new
        // size needs new ones.
        invalidate();
    }

    /**
     * 根据尺寸获取 切图
     *
     * @return bitmap
     */
    public abstract Bitmap getBitmap();

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        if (!isInEditMode()) {

            // The off-screen layer confines the compositing to the view bounds. restoreToCount in
            // finally pops this layer even when drawing throws.
            int previousLayerCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas
                    .ALL_SAVE_FLAG);
            try {
                Bitmap bitmap = null;
                if (cachedResult != null) {
                    bitmap = cachedResult.get();
                }

                // A cleared weak reference and a recycled bitmap both lead to a rebuild. With no
                // drawable, nothing is built and nothing is drawn.
                if (bitmap == null || bitmap.isRecycled()) {
                    Drawable drawable = getDrawable();
                    if (drawable != null) {
                        // The drawable is stretched to the full view bounds, without regard to the
                        // scale type, before masking. A zero width or height makes createBitmap
                        // throw, which the catch below logs.
                        bitmap = Bitmap.createBitmap(getWidth(), getHeight(),
                                Bitmap.Config.ARGB_8888);
                        Canvas cacheCanvas = new Canvas(bitmap);
                        drawable.setBounds(0, 0, getWidth(), getHeight());
                        drawable.draw(cacheCanvas);

                        // The mask survives between rebuilds of the result and is fetched from the
                        // subclass only when missing or recycled.
                        if (maskBitmap == null || maskBitmap.isRecycled()) {
                            maskBitmap = getBitmap();
                        }

                        // reset() clears whatever state the previous draw left on the shared paint
                        // before DST_IN is applied.
                        paint.reset();
                        paint.setFilterBitmap(false);
                        paint.setXfermode(XFERMODE);
                        cacheCanvas.drawBitmap(maskBitmap, 0, 0, paint);
                        cachedResult = new WeakReference<>(bitmap);
                    }
                }

                if (bitmap != null) {
                    // The xfermode is cleared so the finished bitmap lands on the layer with
                    // normal source-over blending.
                    paint.setXfermode(null);
                    canvas.drawBitmap(bitmap, 0, 0, paint);
                }
            } catch (Exception e) {
                // Any exception skips this frame's drawing; a collection is requested, and the
                // view id and error text are logged.
                System.gc();
                Log.e(TAG, String.format("Failed to draw, Id :: %s. Error occurred :: %s",
                        getId(), e.toString()));
            } finally {
                canvas.restoreToCount(previousLayerCount);
            }
        } else {
            super.onDraw(canvas);
        }
    }
}
