package util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.PixelCopy;
import android.view.SurfaceView;
import android.view.View;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * Copies what a view shows into a bitmap. A SurfaceView (the editors' preview) draws into its own
 * surface, so its pixels are read back with PixelCopy; other views draw themselves.
 */
public class ViewCapture {

    /** The view's pixels, waiting at most timeoutMs for the copy; null when it fails or times out. */
    public static Bitmap capture(View view, long timeoutMs) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) return null;
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        if (!(view instanceof SurfaceView)) {
            view.draw(new Canvas(bitmap));
            return bitmap;
        }
        HandlerThread thread = new HandlerThread("ViewCapture");
        thread.start();
        CountDownLatch done = new CountDownLatch(1);
        try {
            int[] result = {PixelCopy.ERROR_UNKNOWN};
            PixelCopy.request((SurfaceView) view, bitmap, code -> {
                result[0] = code;
                done.countDown();
            }, new Handler(thread.getLooper()));
            if (done.await(timeoutMs, TimeUnit.MILLISECONDS) && result[0] == PixelCopy.SUCCESS) {
                return bitmap;
            }
        } catch (Exception ignored) {
            // the caller falls back to its own way
        } finally {
            thread.quitSafely();
        }
        if (done.getCount() == 0) bitmap.recycle();
        return null;
    }

    /**
     * Captures a SurfaceView off the main thread and other views on their own thread, and hands the
     * bitmap (or null) to callback on handler's thread.
     */
    public static void capture(View view, Handler handler, Consumer<Bitmap> callback) {
        if (view != null && !(view instanceof SurfaceView)) {
            view.post(() -> {
                Bitmap bitmap = capture(view, 1000L);
                handler.post(() -> callback.accept(bitmap));
            });
            return;
        }
        new Thread(() -> {
            Bitmap bitmap = capture(view, 1000L);
            handler.post(() -> callback.accept(bitmap));
        }, "ViewCapture").start();
    }
}
