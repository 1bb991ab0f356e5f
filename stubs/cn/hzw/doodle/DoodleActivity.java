// Stand-in for Doodle's image doodle screen (com.github.1993hzw:Doodle, not served): the picture of the
// params fills the screen, a finger draws lines in the params' colour and width over it, and Save writes the
// drawn picture as a PNG next to the app's cache and returns its path (extra "key_image_path").
package cn.hzw.doodle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class DoodleActivity extends Activity {
    public static final String KEY_PARAMS = "key_doodle_params";
    public static final String KEY_IMAGE_PATH = "key_image_path";

    private DoodleView doodleView;

    public static void startForResult(Activity activity, DoodleParams params, int requestCode) {
        Intent intent = new Intent(activity, DoodleActivity.class);
        intent.putExtra(KEY_PARAMS, params);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DoodleParams params = getIntent().getParcelableExtra(KEY_PARAMS);
        Bitmap image = params == null || params.mImagePath == null ? null : BitmapFactory.decodeFile(params.mImagePath);
        if (image == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        doodleView = new DoodleView(this, image, params.mPaintColor, Math.max(1f, params.mPaintUnitSize) * density);
        FrameLayout root = new FrameLayout(this);
        root.addView(doodleView);
        Button save = new Button(this);
        save.setText("保存");
        save.setOnClickListener(v -> save());
        root.addView(save, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(root);
    }

    private void save() {
        File file = new File(getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir(),
                "doodle_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            doodleView.render().compress(Bitmap.CompressFormat.PNG, 100, out);
            setResult(RESULT_OK, new Intent().putExtra(KEY_IMAGE_PATH, file.getAbsolutePath()));
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /** The picture, fitted to the view, with the lines drawn so far (kept in picture coordinates). */
    static class DoodleView extends View {
        private final Bitmap image;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final List<Path> lines = new ArrayList<>();
        private final Matrix toView = new Matrix();
        private final Matrix toImage = new Matrix();
        private final float strokeWidth;

        DoodleView(Context context, Bitmap image, int color, float strokeWidth) {
            super(context);
            this.image = image;
            this.strokeWidth = strokeWidth;
            paint.setColor(color);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            float scale = Math.min(w / (float) image.getWidth(), h / (float) image.getHeight());
            toView.setScale(scale, scale);
            toView.postTranslate((w - image.getWidth() * scale) / 2, (h - image.getHeight() * scale) / 2);
            toView.invert(toImage);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float[] p = {event.getX(), event.getY()};
            toImage.mapPoints(p);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    Path line = new Path();
                    line.moveTo(p[0], p[1]);
                    lines.add(line);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!lines.isEmpty()) {
                        lines.get(lines.size() - 1).lineTo(p[0], p[1]);
                    }
                    break;
                default:
                    break;
            }
            invalidate();
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.save();
            canvas.concat(toView);
            draw(canvas, toImage.mapRadius(strokeWidth));
            canvas.restore();
        }

        private void draw(Canvas canvas, float width) {
            canvas.drawBitmap(image, 0, 0, null);
            paint.setStrokeWidth(width);
            for (Path line : lines) {
                canvas.drawPath(line, paint);
            }
        }

        /** The picture at its own size with the lines. */
        Bitmap render() {
            Bitmap out = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
            draw(new Canvas(out), toImage.mapRadius(strokeWidth));
            return out;
        }
    }
}
