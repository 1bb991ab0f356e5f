/*
 * Entry points and bitmap helpers for image repair. fixRegion and enhanceWhole start the
 * upload-based task chains on a background thread, fixRegionAsync blurs the marked region locally,
 * and fixDoodleView saves a doodle view's bitmap. Each reports through ResultCallback with a path
 * and the rect of the origin bitmap the result covers. The crop rect, mask conversion, Base64
 * encoding and mask-file helpers are shared with the task and callback classes, and blurAndMask
 * chains blurBitmap and applyMask.
 */
package com.aldatro.video.ui.edit.imagefix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Base64;

import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.model.ImageFixComposition;
import com.aldatro.video.ui.edit.func.NewImageFixActivity;
import com.aldatro.video.ui.edit.view.ImageFixDoodleDrawView;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.utils.MainThreadHelper;

import java.io.ByteArrayOutputStream;

public class ImageFixProcessor {
    static final String TAG = "c1";

    /**
     * onResult gets a local file path (or, in the enhance chain, possibly a URL) plus the rect in
     * origin-bitmap coordinates that the result covers. onFailure carries no reason.
     */
    public interface ResultCallback {
        void onResult(String path, Rect rect);

        void onFailure();
    }

    /**
     * Blurs with RenderScript's intrinsic blur, writing into output made from input by
     * createBitmap. The radius is capped at 25, the intrinsic's maximum, but zero or negative
     * values are not raised, so callers must pass a positive blur size.
     */
    private static Bitmap blurBitmap(Context context, Bitmap input, float radius) {
        Bitmap output = Bitmap.createBitmap(input);
        // Create the Renderscript instance that will do the work.
        RenderScript rs = RenderScript.create(context);

        Allocation tmpIn = Allocation.createFromBitmap(rs, input, Allocation.MipmapControl.MIPMAP_FULL,
                Allocation.USAGE_SHARED);
        Allocation tmpOut = Allocation.createTyped(rs, tmpIn.getType());

        // Create the ScriptIntrinsicBlur instance, and set 'input' to be the
        // script's source.
        // Element.U8_4 there is generally fastest, in part because its vector
        // instructions work with layouts such as RGBA that natively have four
        // entries
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        theIntrinsic.setInput(tmpIn);

        // Set the radius of the blur: 0 < radius <= 25
        theIntrinsic.setRadius(Math.min(25, radius));

        // Perform the Renderscript
        theIntrinsic.forEach(tmpOut);

        // Copy the final bitmap created by the out Allocation to the outBitmap
        tmpOut.copyTo(output);
        // Destroying the context frees its native resources; a new one is created on every call.
        rs.destroy();
        return output;
    }

    /**
     * Quality 10 gives a heavily compressed JPEG, and NO_WRAP keeps the Base64 string on a single
     * line.
     */
    final String encodeJpegBase64(Bitmap image) {
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 10, bao);
        return Base64.encodeToString(bao.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Blurs source by blurSize, then keeps only the pixels where masker has alpha. The result has
     * masker's size.
     */
    public static Bitmap blurAndMask(Context context, Bitmap source, Bitmap masker, float blurSize) {
        Bitmap blurBmp = blurBitmap(context, source, blurSize);
        Bitmap bmp = applyMask(blurBmp, masker);
        return bmp;
    }

    /**
     * Unions all fix paths, takes their bounds, grows them by padding on each side and clamps them
     * to the origin bitmap. Padding is paintWidth + 20 but at least 40, so paint width 10 gives 40
     * and 30 gives 50. On a 1000x800 bitmap with padding 40 and bounds 20,100,980,700, the rect
     * becomes 0,60,1000,740. Float-to-int casts truncate.
     */
    final Rect computeCropRect(ImageFixComposition composition) {
        Path resultPath = new Path();
        int padding = Math.max(composition.getPaintWidth() + 20, 40);
        for (Path p : composition.getLineFixPaths()) {
            resultPath.op(p, Path.Op.UNION);
        }
        Bitmap sourceBitmap = composition.getOriginBitmap();
        RectF rectF = new RectF();
        resultPath.computeBounds(rectF, true);
        rectF.left = Math.max(0, rectF.left - padding);
        rectF.top = Math.max(0, rectF.top - padding);
        rectF.right = Math.min(sourceBitmap.getWidth(), rectF.right + padding);
        rectF.bottom = Math.min(sourceBitmap.getHeight(), rectF.bottom + padding);
        Rect rect = new Rect((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
        return rect;
    }

    /**
     * Local variant of CropEnhanceTask with the same empty check and the same crop of source and
     * mask. Instead of uploading, it blurs and masks the crop here, saves it, and reports the file
     * with the crop rect on the main thread.
     */
    private void cropAndNotify(ImageFixComposition composition, ResultCallback onResult, JFTBaseActivity activity) {
        if (composition.getLineFixPaths().isEmpty()) {
            MainThreadHelper.getInstance().runOnMain(() -> {
                if (null != onResult) {
                    onResult.onFailure();
                }
            });
            return;
        }
        Bitmap sourceBitmap = composition.getOriginBitmap();
        Rect rect = computeCropRect(composition);
        Bitmap croppedBitmap = Bitmap.createBitmap(sourceBitmap,
                rect.left,
                rect.top,
                Math.min(rect.width(), sourceBitmap.getWidth() - rect.left),
                Math.min(rect.height(), sourceBitmap.getHeight() - rect.top));
        //蒙版图需要剪切
        Bitmap croppedMaskerBmp = Bitmap.createBitmap(composition.getMaskBitmap(),
                rect.left,
                rect.top,
                Math.min(rect.width(), composition.getMaskBitmap().getWidth() - rect.left),
                Math.min(rect.height(), composition.getMaskBitmap().getHeight() - rect.top));
        //蒙板图需要设置黑白
        croppedMaskerBmp = toGrayscale(croppedMaskerBmp);
        // Only the marked pixels of the blurred crop remain; the rest become transparent.
        Bitmap maskedBitmap = blurAndMask(activity, croppedBitmap, croppedMaskerBmp, composition.getBlurSize());
        String maskedFilePath = FileUtils.saveImage(maskedBitmap);
        MainThreadHelper.getInstance().runOnMain(() -> {
            if (null != onResult) {
                onResult.onResult(maskedFilePath, rect);
            }
        });
    }

    /**
     * Draws source onto a transparent ARGB_8888 canvas the size of masker, then draws masker with
     * DST_IN, which scales each source pixel by masker's alpha at that spot: 255 keeps it, 0
     * clears it, 128 halves its alpha. Source pixels beyond masker's size are cut off.
     */
    private static Bitmap applyMask(Bitmap sourceBitmap, Bitmap maskerBitmap) {
        Bitmap outBitmap = Bitmap.createBitmap(maskerBitmap.getWidth(), maskerBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outBitmap);
        canvas.drawBitmap(sourceBitmap, 0, 0, null);
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(maskerBitmap, 0, 0, paint);
        paint.reset();
        return outBitmap;
    }

    /**
     * Masks a downloaded result so only the marked area carries over. Returns null if the path
     * cannot be decoded.
     */
    final String maskFile(String path, Bitmap masker) {
        Bitmap source = BitmapFactory.decodeFile(path);
        if (source == null) {
            return null;
        }
        return FileUtils.saveImage(applyMask(source, masker));
    }

    /**
     * Despite the name, the result keeps only the input's alpha and makes every pixel white:
     * saturation 0 turns RGB to gray, then the 255 offsets push each channel to the 255 cap. The
     * mask's shape is thus carried purely in alpha, which is what DST_IN in applyMask reads.
     */
    static Bitmap toGrayscale(Bitmap bmpOriginal) {
        int width = bmpOriginal.getWidth();
        int height = bmpOriginal.getHeight();
        Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas cas = new Canvas(newBitmap);
        // 画笔
        Paint mpaint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);// 0黑白 ,1彩色
        // For example, ARGB (128, 10, 20, 30) becomes (128, 255, 255, 255).
        cm.postConcat(new ColorMatrix(new float[]{
                1, 0, 0, 0, 255,
                0, 1, 0, 0, 255,
                0, 0, 1, 0, 255,
                0, 0, 0, 1, 0}));
        ColorMatrixColorFilter cmcf = new ColorMatrixColorFilter(cm);// 颜色过滤
        mpaint.setColorFilter(cmcf);// 设置过滤
        cas.drawBitmap(bmpOriginal, 0, 0, mpaint); // 调用api进行处理

        return newBitmap;
    }

    /**
     * Server-side region fix: CropEnhanceTask runs on a background thread and reports through the
     * callback later.
     */
    public void fixRegion(JFTBaseActivity activity, ImageFixComposition composition, ResultCallback callback) {
        MainThreadHelper.getInstance().runOnBackground(new CropEnhanceTask(this, composition, callback, activity));
    }

    /**
     * Everything here, including reading the view's bitmap, runs on the main thread, and a null
     * view fails at once. The reported rect spans the origin bitmap, not the doodle bitmap.
     */
    public void fixDoodleView(NewImageFixActivity activity, ImageFixDoodleDrawView doodleDrawView ,  ImageFixComposition composition, ResultCallback callback) {
        MainThreadHelper.getInstance().runOnMain(() -> {
            if (doodleDrawView == null) {
                if (null != callback) {
                    callback.onFailure();
                }
                return;
            }

            Bitmap bm = composition.getOriginBitmap();

            String filePath = FileUtils.saveCacheBitmap(doodleDrawView.getBitMap());
            if (null != callback) {
                callback.onResult(filePath, new Rect(0, 0, bm.getWidth(), bm.getHeight()));
            }
        });
    }

    public void enhanceWhole(JFTBaseActivity activity, ImageFixComposition composition, ResultCallback callback) {
        MainThreadHelper.getInstance().runOnBackground(new EnhanceTask(this, composition, activity, callback));
    }

    /**
     * Same crop as fixRegion, but blurred locally with no network step.
     */
    public void fixRegionAsync(JFTBaseActivity activity, ImageFixComposition composition, ResultCallback callback) {
        MainThreadHelper.getInstance().runOnBackground(() -> {
            cropAndNotify(composition, callback, activity);
        });
    }
}
