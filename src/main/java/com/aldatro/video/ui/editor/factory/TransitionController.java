package com.aldatro.video.ui.editor.factory;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.lansosdk.box.LSOLayer;
import com.lansosdk.videoeditor.LSOEditPlayer;

import java.io.File;

/**
 * The transition panel: a transition into the next clip is a grey mask (wipe left to right, top to
 * bottom, or a circle opening); the chosen mask's file goes to the listener.
 */
public class TransitionController extends EditorCallback {
    private static final String[] NAMES = {"左右擦除", "上下擦除", "圆形展开"};
    private static final int MASK_SIZE = 360;

    private final TransitionListener listener;

    public interface TransitionListener {
        void onTransitionSelected(String maskPath, LSOLayer layer);
    }

    public TransitionController(Activity activity, LSOEditPlayer player, TransitionListener listener) {
        super(activity, player);
        this.listener = listener;
    }

    public void show(ViewGroup container, LSOLayer layer) {
        LinearLayout panel = newPanel(container);
        LinearLayout items = row(panel);
        for (int i = 0; i < NAMES.length; i++) {
            int kind = i;
            button(items, NAMES[i], v -> {
                String path = maskPath(kind);
                if (path != null) {
                    listener.onTransitionSelected(path, layer);
                }
            });
        }
        button(panel, "完成", v -> hidePanel());
    }

    /** The mask's file, drawn the first time it is asked for; null when it can't be written. */
    private String maskPath(int kind) {
        File file = new File(MediaFileHelper.getCacheSubDirPath(activity, "jy_transition_masks"), "mask_" + kind + ".png");
        if (file.exists()) {
            return file.getAbsolutePath();
        }
        Bitmap mask = Bitmap.createBitmap(MASK_SIZE, MASK_SIZE, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        float s = MASK_SIZE;
        switch (kind) {
            case 0:
                paint.setShader(new LinearGradient(0, 0, s, 0, Color.BLACK, Color.WHITE, Shader.TileMode.CLAMP));
                break;
            case 1:
                paint.setShader(new LinearGradient(0, 0, 0, s, Color.BLACK, Color.WHITE, Shader.TileMode.CLAMP));
                break;
            default:
                paint.setShader(new RadialGradient(s / 2, s / 2, s / 2, Color.BLACK, Color.WHITE, Shader.TileMode.CLAMP));
                break;
        }
        new Canvas(mask).drawRect(0, 0, s, s, paint);
        return FileUtils.saveBitmapAsPng(mask, file.getAbsolutePath()) ? file.getAbsolutePath() : null;
    }
}
