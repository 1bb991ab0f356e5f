/*
 * Draws one bitmap over and over onto a SurfaceHolder's canvas on its own thread, centred and
 * shrunk to fit when it is larger than the canvas. Callers set running to true before start(),
 * because run() checks the flag first and ends at once if it is false. Setting it to false from
 * another thread ends the loop after the current frame.
 */
package com.aldatro.video.widget.imageview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.SurfaceHolder;

public class FrameRenderThread extends Thread {
    private SurfaceHolder holder;
    private volatile boolean running = false;

    private Canvas canvas;
    /**
     * These start at the bitmap's size; the first frame that has to scale writes the smaller size
     * back here, so later frames reuse it.
     */
    private int imageWidth;
    private int imageHeight;

    private Bitmap bitmap;
    private final Rect dstRect = new Rect();

    public FrameRenderThread(SurfaceHolder holder, Bitmap bitmap) {
        this.holder = holder;
        this.bitmap = bitmap;

        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();
    }

    private void drawFrame() {
        try {
            // 锁定Canvas上下文
            canvas = holder.lockCanvas();
            // lockCanvas gives null while the surface cannot be drawn on; the frame is then
            // skipped, and finally does not unlock.
            if (canvas == null) {
                return;
            }

            // 清空Canvas上的内容
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            // 获取Canvas的宽度和高度
            int canvasWidth = canvas.getWidth();
            int canvasHeight = canvas.getHeight();

            // 检查图片大小是否超过Canvas的宽度或高度
            if (imageWidth > canvasWidth || imageHeight > canvasHeight) {
                // 计算缩放比例
                float scaleX = (float) canvasWidth / imageWidth;
                float scaleY = (float) canvasHeight / imageHeight;
                // The smaller ratio keeps both sides inside the canvas; e.g. a 2000x1000 image on
                // a 1000x1000 canvas gives ratios 0.5 and 1.0, so it is drawn at 1000x500.
                float scale = Math.min(scaleX, scaleY);

                // 缩放图片大小
                imageWidth = (int) (imageWidth * scale);
                imageHeight = (int) (imageHeight * scale);
            }

            // 将图片绘制到Canvas上，并在中心位置显示
            int imageX = (canvasWidth / 2) - (imageWidth / 2);
            int imageY = (canvasHeight / 2) - (imageHeight / 2);
            dstRect.set(imageX, imageY, imageX + imageWidth, imageY + imageHeight);
            canvas.drawBitmap(bitmap, null, dstRect, null);

        } finally {
            if (canvas != null) {
                // 解锁Canvas并提交更新
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    @Override
    public void run() {
        super.run();
        while (running) {
            // 绘制一帧图像
            drawFrame();
        }
    }
}
