/*
 * A SurfaceView that shows a frame image with its near-black pixels made transparent, drawn above
 * other windows in a translucent format. The constructor builds that bitmap and a
 * FrameRenderThread for it. surfaceCreated starts the thread and surfaceDestroyed clears its
 * running flag. A Thread can be started only once, so a thread that has left the NEW state is
 * replaced by a new one before starting.
 */
package com.aldatro.video.widget.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.Nullable;

import com.aldatro.video.R;

public class ImageFrame extends SurfaceView implements SurfaceHolder.Callback {

    private SurfaceHolder holder;
    private FrameRenderThread renderThread;

    private Bitmap backgroundBitmap;

    public ImageFrame(Context context) {
        this(context, null);
    }

    public ImageFrame(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageFrame(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    /**
     * Copies the frame resource pixel by pixel into a new ARGB_8888 bitmap, making near-black
     * pixels fully transparent; every other pixel keeps its colour and alpha.
     */
    private Bitmap loadTransparentBitmap() {
        // 加载Bitmap
        Bitmap sourceBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.frame);
        // 创建新的Bitmap
        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();
        Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        newBitmap.setHasAlpha(true);
// 设置透明像素
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int pixel = sourceBitmap.getPixel(x, y);
                int red = Color.red(pixel);
                int green = Color.green(pixel);
                int blue = Color.blue(pixel);
                int alpha = Color.alpha(pixel);

                // All three channels must be under 20: (10, 15, 5) becomes transparent black,
                // while (25, 10, 10) is kept.
                if (red < 20 && green < 20 && blue < 20) {
                    alpha = 0;
                    red = 0;
                    green = 0;
                    blue = 0;
                }

                int newPixel = Color.argb(alpha, red, green, blue);
                newBitmap.setPixel(x, y, newPixel);
            }
        }

        return newBitmap;
    }

    private void init() {
        // 获取SurfaceHolder对象
        holder = getHolder();
        // 添加SurfaceHolder回调，并实现相应的回调方法
        holder.addCallback(this);

        // 设置视图为可聚焦
        setFocusable(true);
        setFocusableInTouchMode(true);

        this.backgroundBitmap = loadTransparentBitmap();

        // 置于顶层并设为半透明格式
        setZOrderOnTop(true);
        // TRANSLUCENT keeps the cleared and transparent pixels see-through, so what lies beneath
        // shows around the frame.
        holder.setFormat(PixelFormat.TRANSLUCENT);

        // 创建绘图线程
        renderThread = new FrameRenderThread(holder, this.backgroundBitmap);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        if (renderThread.getState() != Thread.State.NEW) {
            renderThread = new FrameRenderThread(holder, this.backgroundBitmap);
        }
        renderThread.setRunning(true);
        renderThread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder,int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // This only stops the loop; the thread is not joined, so a frame already in progress may
        // still finish.
        renderThread.setRunning(false);
    }
}
