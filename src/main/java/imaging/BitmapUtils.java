package imaging;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

/**
 * Bitmaps of views.
 */
public class BitmapUtils {
    /** Draws the laid-out view over a fill of bgColor ("#RRGGBB"), at the view's size. */
    public static Bitmap captureView(View view, String bgColor) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.parseColor(bgColor));
        view.draw(canvas);
        return bitmap;
    }
}
