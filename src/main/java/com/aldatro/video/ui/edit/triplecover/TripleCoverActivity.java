/*
 * Drives a screen that turns one picture into three side-by-side cover images, with optional text
 * on top, and saves them to the device's image collection. The picture path comes from a static
 * field or, failing that, from DataCache; the bitmap is decoded on a background thread and handed
 * to the crop view on the main thread. Text entities live in one composition that is shared by the
 * overlay layer, the cover renderer and a TextEditor that edits one entity at a time. On save, the
 * current crop is cut from the decoded bitmap on a background thread, the text entities are drawn
 * onto it, and it is split into three equal-width vertical strips, each written as a JPEG; the
 * result is reported back on the main thread.
 */
package com.aldatro.video.ui.edit.triplecover;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.databinding.ActivityTripleCoverBinding;
import com.aldatro.video.model.RefreshLocalFontEvent;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.model.VEditorStyleSetHeaderModel;
import com.aldatro.video.ui.edit.handler.BaseEditHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.imagefix.EditModels;
import com.aldatro.video.ui.edit.imagefix.KeyframeEditor;
import com.aldatro.video.ui.edit.imagefix.TextRenderer;
import com.aldatro.video.ui.edit.view.TimelineEditorLayout;
import com.aldatro.video.ui.template.model.Point;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.ui.template.model.VideoTextEntity;
import com.aldatro.video.utils.MediaFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import textedit.TextEditor;

import com.base.basemodule.cache.DataCache;
import com.aldatro.video.utils.HashUtils;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.StatusBarUtils;

import com.base.basetoolutilsmodule.file.FileUtils;
import com.aldatro.video.utils.FileNameUtils;
import com.aldatro.video.ui.editor.bitmap.BitmapUtil;
import keyframe.KeyframeController;
import com.base.basetoolutilsmodule.log.LogUtils;

/**
 * 三联封面页：裁剪图片、叠加文字，并切分为三张图保存到相册。
 */
@Route(path = "/ui/edit/TripleCoverActivity")
public class TripleCoverActivity extends JFTBaseActivity<ActivityTripleCoverBinding> {

    /** 持久化键名：三联封面页使用的图片路径。 */
    private static final String PREF_KEY_IMG_PATH = "triple_cover_img_path";
    /** 三联封面页要加载的图片路径，onDestroy 时清空。 */
    public static String savedImagePath = null;

    /**
     * Written on the main thread once decoding finishes and read on the background export thread;
     * it stays null until loading succeeds, and saveCover returns early while it is null.
     */
    private Bitmap coverBitmap;
    /**
     * Set to true on the main thread before export starts and cleared in onSaveResult, so taps on
     * save while an export is running are ignored; it is volatile because the export runs on
     * another thread.
     */
    private volatile boolean exporting = false;

    // ---- 文本叠加场景 ----
    private CoverRenderer coverRenderer;
    /**
     * At most one editor is alive at a time: openTextEditor releases the previous one first, and
     * onDestroy releases the last one.
     */
    private TextEditor textEditor;
    /**
     * Holds the list of text entities that the overlay layer shows, that TextEditor changes and
     * that renderTextOnBitmap draws on export, so all three must refer to this same instance.
     */
    private TemplateMediaAssetsComposition composition;
    /**
     * Directory under FileUtils.getRootDir() that is passed to the composition and to TextRenderer
     * when text bitmaps are rendered.
     */
    private String textCacheDir;

    @Override
    public ActivityTripleCoverBinding createBinding() {
        return ActivityTripleCoverBinding.inflate(getLayoutInflater());
    }

    @Override
    public boolean isStatusBarImmersive() {
        return true;
    }

    @Override
    public void initViews(View... views) {
        super.initViews(views);
        StatusBarUtils.setLightStatusBar(false, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The close button is wired before the path check, and finish() below returns before
        // initCoverEditor runs, so onDestroy must cope with coverRenderer and textEditor still
        // being null.
        findViewById(R.id.iv_close).setOnClickListener(this::onCloseClick);

        // 静态路径为空时尝试从缓存恢复
        if (TextUtils.isEmpty(savedImagePath)) {
            try {
                ImagePathHolder holder = DataCache.getInstance().get(PREF_KEY_IMG_PATH, ImagePathHolder.class);
                if (holder != null) {
                    savedImagePath = holder.path;
                }
            } catch (Exception e) {
                LogUtils.logError(logTag, e);
            }
        }
        // Finishes at once when no path survives both the static field and the cache, or when the
        // file is gone, so nothing after this line runs without an existing image file.
        if (TextUtils.isEmpty(savedImagePath) || !FileUtils.exists(savedImagePath)) {
            finish();
            return;
        }

        // 异步解码图片
        loadImageAsync(savedImagePath);

        KeyframeEditor.setPressFeedback(binding.btnNext);
        binding.btnNext.setOnClickListener(this::onSaveClick);

        // When setup fails inside initCoverEditor, only the error is logged; coverRenderer then
        // stays null, and addTextEntity and openTextEditor return without doing anything.
        initCoverEditor();
    }

    /** 图片路径持有者，用于序列化到缓存 */
    public static class ImagePathHolder {
        /**
         * Public so DataCache can serialize it as a plain holder for the single path string.
         */
        public String path;
    }

    /**
     * 持久化图片路径，供 onCreate 中静态路径为空时读取。
     */
    public static void persistImagePath(String path) {
        // Sets the static field for an activity started in this process and also stores the path
        // in DataCache, so onCreate can still find it after onDestroy has cleared the static
        // field. Call this before opening the screen.
        savedImagePath = path;
        try {
            ImagePathHolder holder = new ImagePathHolder();
            holder.path = path;
            DataCache.getInstance().put(PREF_KEY_IMG_PATH, holder);
        } catch (Exception e) {
            LogUtils.logError("TripleCoverActivity", e);
        }
    }

    /** 异步加载图片，用后台线程解码并回主线程设置。 */
    private void loadImageAsync(String imgPath) {
        // The loading indicator shown here is dismissed in onBitmapLoaded, which always runs on
        // the main thread whether decoding succeeded or not.
        showLoadingDelayed(BaseEditHandler.LoadingType.NONE);
        MainThreadHelper.getInstance().runOnBackground(() -> loadCoverImage(imgPath));
    }

    private void loadCoverImage(String imgPath) {
        Bitmap decoded = null;
        try {
            android.graphics.BitmapFactory.Options opts = new android.graphics.BitmapFactory.Options();
            // The first decode only reads the image dimensions into opts, so the sample size can
            // be chosen before any pixel memory is used.
            opts.inJustDecodeBounds = true;
            android.graphics.BitmapFactory.decodeFile(imgPath, opts);
            // Doubles the sample size until the sampled width times height is at most 24,000,000
            // pixels. For example, 8000 x 6000 is 48,000,000 pixels, so the factor goes to 2,
            // giving 4000 x 3000 = 12,000,000 pixels. When the bounds read fails, totalPixels and
            // pixelCount are not positive and the factor stays 1.
            int sampleSize = 1;
            long totalPixels = opts.outWidth, pixelCount = opts.outHeight;
            if (totalPixels > 0 && pixelCount > 0) {
                long maxPixels = 24000000;
                while (totalPixels / sampleSize * (pixelCount / sampleSize) > maxPixels) sampleSize *= 2;
            }
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = sampleSize;
            // Throwable is caught so that an out-of-memory error during decode or rotation leaves
            // decoded null or at its last good value, and the main-thread callback still runs.
            decoded = android.graphics.BitmapFactory.decodeFile(imgPath, opts);
            if (decoded != null) {
                // The EXIF orientation is applied to the pixels here, so the crop view and the
                // export both work on an image that is already upright.
                int rotation = BitmapUtil.readExifRotation(imgPath);
                if (rotation != 0) decoded = BitmapUtil.rotateBitmap(decoded, rotation);
            }
        } catch (Throwable e) {
            LogUtils.logError(logTag, e);
        }
        // The result is copied into a final local so the main-thread lambda can capture it; a null
        // result is passed through and handled there.
        final Bitmap loaded = decoded;
        MainThreadHelper.getInstance().runOnMain(() -> onBitmapLoaded(loaded));
    }

    private void onBitmapLoaded(Bitmap bitmap) {
        dismissLoadingLater();
        // The activity may have been closed while decoding ran, in which case the bitmap is
        // dropped and not attached to the views.
        if (isFinishing() || isDestroyed()) return;
        // A failed decode shows the save-failed message and closes the screen, because nothing can
        // be cropped without a bitmap.
        if (bitmap == null) {
            showToast(getString(R.string.triple_cover_save_failed));
            finish();
            return;
        }
        coverBitmap = bitmap;
        binding.tripleCoverCropView.setBitmap(bitmap);
    }

    private void onCloseClick(View v) {
        finish();
    }

    private void onSaveClick(View v) {
        saveCover();
    }

    /**
     * 保存三联封面图到相册。
     * <p>流程：裁剪底图 → 后台线程渲染文本 → 切 3 张子图存相册。
     */
    private void saveCover() {
        if (coverBitmap == null || exporting) {
            return;
        }

        // 获取归一化裁剪区域
        final RectF rect = binding.tripleCoverCropView.getNormalizedCropRect();
        // getNormalizedCropRect returns fractions of the image size, which exportCover multiplies
        // by the bitmap's width and height.
        if (rect == null) {
            return;
        }
        // The flag is raised on the main thread before the background work is posted, so a second
        // tap arriving before the export starts is already rejected.
        exporting = true;
        showLoadingDelayed(BaseEditHandler.LoadingType.EXPORT_IMG);

        MainThreadHelper.getInstance().runOnBackground(() -> exportCover(rect));
    }

    /** 后台执行裁剪、文本渲染、保存 */
    private void exportCover(RectF rect) {
        boolean success = false;
        try {
            // Converts the normalized rect to pixels, clamped to the bitmap. For example, with bw
            // = 3000, left 0.1 and width 0.5 you get left = 300 and width = min(2700, 1500) =
            // 1500.
            int bw = coverBitmap.getWidth();
            int bh = coverBitmap.getHeight();
            int left = Math.max(0, Math.round(rect.left * bw));
            int top = Math.max(0, Math.round(rect.top * bh));
            int width = Math.min(bw - left, Math.round(rect.width() * bw));
            int height = Math.min(bh - top, Math.round(rect.height() * bh));

            // At least 3 pixels of width are needed so that each of the three strips is at least 1
            // pixel wide; a smaller crop saves nothing and is reported as a failure.
            if (width >= 3 && height >= 1) {
                // When the crop covers the whole bitmap, Bitmap.createBitmap can return
                // coverBitmap itself, which is why renderTextOnBitmap avoids recycling that
                // instance.
                Bitmap cropped = Bitmap.createBitmap(coverBitmap, left, top, width, height);

                // 渲染文本到裁剪图上
                cropped = renderTextOnBitmap(cropped);

                // All three files share one name prefix, made from the MD5 of the current time, so
                // they can be recognised as a set; the strip index tells them apart.
                String baseName = HashUtils.md5Hex(System.currentTimeMillis() + "");
                boolean allOk = true;
                // Strips are saved from right (i = 2) to left (i = 0), so the leftmost strip is
                // written last and gets the newest date.
                for (int i = 2; i >= 0; i--) {
                    // Rounded boundaries make the strips tile the crop exactly with no gap or
                    // overlap. For width 1000 the bounds are 0, 333, 667 and 1000, giving strips
                    // 333, 334 and 333 pixels wide.
                    int x0 = Math.round(width * (float) i / 3);
                    int x1 = Math.round(width * (float) (i + 1) / 3);
                    Bitmap segment = Bitmap.createBitmap(cropped, x0, 0, x1 - x0, height);

                    String fileName = baseName + "_cover" + i + ".jpg";
                    // Pausing one second before every save after the first makes DATE_TAKEN differ
                    // by at least 1000 ms, and DATE_ADDED, which is stored in seconds, differ too,
                    // so the three images get distinct, ordered dates.
                    if (i != 2) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException ignored) {
                        }
                    }
                    // Every strip is attempted even after a failure; success is true only when all
                    // three saves return true.
                    boolean ok = saveBitmapToAlbum(segment, fileName, System.currentTimeMillis());
                    allOk = allOk && ok;
                }
                success = allOk;
            }
        } catch (Throwable e) {
            LogUtils.logError(logTag, e);
        }
        // Any exception or too-small crop leaves success false, and the result is always delivered
        // on the main thread, where the exporting flag is cleared.
        final boolean result = success;
        MainThreadHelper.getInstance().runOnMain(() -> onSaveResult(result));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears only the static copy. The DataCache entry written by persistImagePath remains, so
        // a later onCreate can restore the path from the cache.
        savedImagePath = null;
        releaseTextEditor();
        // binding can be null when the activity is torn down before its views are set up.
        if (binding != null) binding.tripleCoverTextLayer.clearCache();
        if (coverRenderer != null) {
            try {
                coverRenderer.release();
            } catch (Exception e) {
                LogUtils.logError(logTag, e);
            }
            coverRenderer = null;
        }
    }

    private void onSaveResult(boolean success) {
        // Cleared first, so a failed export still allows the user to try again.
        exporting = false;
        dismissLoadingLater();
        showToast(getString(success ? R.string.triple_cover_saved_to_album : R.string.triple_cover_save_failed));
    }

    private boolean saveBitmapToAlbum(Bitmap bitmap, String fileName, long dateTaken) {
        try {
            android.content.ContentValues values = new android.content.ContentValues();
            values.put(android.provider.MediaStore.Images.Media.DISPLAY_NAME, fileName);
            values.put(android.provider.MediaStore.Images.Media.TITLE, fileName);
            values.put(android.provider.MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(android.provider.MediaStore.Images.Media.DATE_TAKEN, dateTaken);
            // DATE_TAKEN is stored in milliseconds and DATE_ADDED in seconds, which is why the
            // same timestamp is divided by 1000 here.
            values.put(android.provider.MediaStore.Images.Media.DATE_ADDED, dateTaken / 1000);

            // The insert creates an entry in MediaStore's external images collection; a null Uri
            // means no entry was created, and the method returns false before any bytes are
            // written.
            android.net.Uri uri = getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) return false;

            java.io.OutputStream os = null;
            try {
                os = getContentResolver().openOutputStream(uri);
                if (os == null) return false;
                // Writes the image as JPEG at quality 95; the stream is closed in the finally
                // block on every path, including the early return for a null stream.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, os);
                return true;
            } finally {
                if (os != null) os.close();
            }
        } catch (Exception e) {
            LogUtils.logError(logTag, e);
            return false;
        }
    }

    // ================================================================
    //  文本叠加：CoverRenderer + TextEditor
    // ================================================================

    private void initCoverEditor() {
        try {
            // Text bitmaps are cached in this directory, which is created if it does not exist;
            // mkdirs does nothing when the directory is already there.
            textCacheDir = FileUtils.getRootDir() + "triple_cover_text/";
            new File(textCacheDir).mkdirs();

            composition = new com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition(textCacheDir);
            composition.isCover = true;

            // The renderer reports entity changes back through showTextEntity, which redraws the
            // matching view in the overlay layer.
            coverRenderer = new CoverRenderer(this, composition, new android.util.Size(1242, 600));
            coverRenderer.setOnEntityChangedListener(ent -> showTextEntity(ent));

            // Starting to edit an entity in the overlay takes it out of both the composition and
            // the layer, while a plain click opens the text editor on it.
            binding.tripleCoverTextLayer.bind(composition, new TripleCoverTextLayer.TextLayerListener() {
                @Override
                public void onEntityEditStart(VideoTextEntity entity) {
                    removeTextEntity(entity);
                }

                @Override
                public void onEntityClick(VideoTextEntity entity) {
                    openTextEditor(entity);
                }
            });

            // 裁剪框拖拽 → 调整文本层位置/大小 + 更新 preview size
            binding.tripleCoverCropView.setOnCropRectChangeListener(this::applyCropRect);

            KeyframeEditor.setPressFeedback(binding.btnAddText);
            binding.btnAddText.setOnClickListener(this::onAddTextClick);
        } catch (Exception e) {
            LogUtils.logError(logTag, e);
        }
    }

    /** 裁剪框变化时，调整文字层的尺寸/位置，保持与裁剪区域一致。 */
    private void applyCropRect(RectF rect) {
        // Unlike the export rect, this rect is used as pixel coordinates for the overlay. An empty
        // width is ignored, and so is a layer whose parent does not use FrameLayout params.
        if (binding == null || rect == null || rect.width() <= 0) return;
        TripleCoverTextLayer layer = binding.tripleCoverTextLayer;
        android.view.ViewGroup.LayoutParams raw = layer.getLayoutParams();
        if (!(raw instanceof android.widget.FrameLayout.LayoutParams)) return;
        android.widget.FrameLayout.LayoutParams lp = (android.widget.FrameLayout.LayoutParams) raw;

        // For example, a crop of left 20.4, top 100.6, width 1000.2 and height 483.9 gives a layer
        // at margins 20 and 101 with size 1000 x 484.
        int w = Math.round(rect.width());
        int h = Math.round(rect.height());
        int l = Math.round(rect.left);
        int t = Math.round(rect.top);
        // Layout params are written only when a value changes, because setLayoutParams requests a
        // new layout on every call during a drag.
        if (lp.width != w || lp.height != h || lp.leftMargin != l || lp.topMargin != t) {
            lp.width = w;
            lp.height = h;
            lp.leftMargin = l;
            lp.topMargin = t;
            layer.setLayoutParams(lp);
        }
        // The layer becomes visible on the first crop update. The composition's preview size is
        // then set to the same w x h, so normalized text positions map onto the layer's pixels.
        if (layer.getVisibility() != View.VISIBLE) layer.setVisibility(View.VISIBLE);

        // 同步 preview size 到 composition
        composition.setVideoPreviewSize(new android.util.Size(w, h));
    }

    private void onAddTextClick(View v) {
        addTextEntity();
    }

    // ================================================================
    //  文本渲染到 Bitmap (导出时叠加)
    // ================================================================

    /**
     * 将 composition 中的所有文本实体逐个渲染为 Bitmap 并叠加到目标图上。
     * <p>手动绘制文本位图到目标 canvas。
     */
    private Bitmap renderTextOnBitmap(Bitmap target) {
        try {
            // A missing composition, an empty list or a list holding only blank entities returns
            // the input unchanged, without making a copy.
            List<VideoTextEntity> entities = composition == null ? null : composition.videoTextEntities;
            if (entities == null || entities.isEmpty()) return target;

            boolean hasText = false;
            for (VideoTextEntity e : entities) {
                if (e != null && !TextUtils.isEmpty(e.getText())) { hasText = true; break; }
            }
            if (!hasText) return target;

            // The crop may be immutable, so the text is drawn on a mutable ARGB_8888 copy; when
            // the copy fails, the original is returned without text.
            Bitmap result = target.copy(Bitmap.Config.ARGB_8888, true);
            if (result == null) return target;

            Canvas canvas = new Canvas(result);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
            // Each entity is rendered at the full size of the output image, so TextRenderer sizes
            // the text for the exported pixels and not for the on-screen overlay.
            Size renderSize = new Size(result.getWidth(), result.getHeight());

            for (VideoTextEntity entity : entities) {
                if (entity == null || TextUtils.isEmpty(entity.getText())) continue;
                Bitmap bmp = null;
                try {
                    // A failure on one entity is logged and skipped, and the remaining entities
                    // are still drawn.
                    EditModels.CallbackBundle renderResult = TextRenderer.getInstance().renderText(
                            entity, textCacheDir, renderSize, 0, 0);
                    bmp = renderResult == null ? null : renderResult.overlayBitmap;
                    if (bmp == null || bmp.isRecycled()) continue;

                    // Position is a normalized center point. For example, (0.5, 0.5) on a 1500 x
                    // 1000 crop gives cx = 750 and cy = 500, and the text bitmap is centered
                    // there.
                    float cx = (float) (entity.getPosition().x * result.getWidth());
                    float cy = (float) (entity.getPosition().y * result.getHeight());
                    // The entity angle is in radians and Canvas.rotate takes degrees, so π/2
                    // becomes 90. The save/restore pair keeps each rotation from affecting the
                    // next entity.
                    float angleDeg = (float) (entity.getAngle() * 180.0 / Math.PI);
                    canvas.save();
                    canvas.rotate(angleDeg, cx, cy);
                    canvas.drawBitmap(bmp, cx - bmp.getWidth() / 2f, cy - bmp.getHeight() / 2f, paint);
                    canvas.restore();
                } catch (Throwable e) {
                    LogUtils.logError(logTag, e);
                } finally {
                    // Each rendered text bitmap is recycled once it has been drawn or skipped, so
                    // only one of them is held at a time.
                    if (bmp != null && !bmp.isRecycled()) bmp.recycle();
                }
            }
            // After a successful copy the input bitmap is recycled unless it is the cover bitmap
            // itself, so callers must use only the returned bitmap.
            if (target != result && target != coverBitmap && !target.isRecycled()) target.recycle();
            return result;
        } catch (Throwable e) {
            LogUtils.logError(logTag, e);
            return target;
        }
    }

    // ================================================================
    //  文本实体 CRUD
    // ================================================================

    private void addTextEntity() {
        if (composition == null || coverRenderer == null) return;

        // A new entity starts with empty white text at the center (0.5, 0.5), and the editor opens
        // at once; if the text is still blank when editing ends, onTextEditDone removes the entity
        // again.
        VideoTextEntity entity = new VideoTextEntity();
        entity.setText("");
        entity.setColor("#FFFFFF");
        entity.setPosition(new Point(0.5, 0.5));
        entity.setTimeRange(new TimeRange(0, 3600.0));
        composition.videoTextEntities.add(entity);
        binding.tripleCoverTextLayer.setSelectedEntity(entity);
        openTextEditor(entity);
    }

    private void removeTextEntity(VideoTextEntity entity) {
        if (entity == null || composition == null) return;
        // The entity is removed from both the shared composition and the overlay, so it is neither
        // shown nor drawn on export.
        composition.videoTextEntities.remove(entity);
        binding.tripleCoverTextLayer.removeEntity(entity);
    }

    private void showTextEntity(VideoTextEntity entity) {
        if (binding == null) return;
        binding.tripleCoverTextLayer.invalidateEntity(entity);
    }

    // ================================================================
    //  文本编辑：TextEditor
    // ================================================================

    public TimelineHandler<TextEditor.Listener> createEditorCallback(TextEditor.Listener host) {
        // The editor is given no timeline layout and no container, and refresh and seek do
        // nothing, because this screen edits a single still image. Only the host listener is
        // passed through.
        return new TimelineHandler<TextEditor.Listener>() {
            @Override
            public TextEditor.Listener getHost() {
                return host;
            }

            @Override
            public TimelineEditorLayout getTimelineLayout() {
                return null;
            }

            @Override
            public ViewGroup getContainer() {
                return null;
            }

            @Override
            public void refresh() {
            }

            @Override
            public void seekTo(long frameTime, boolean accurate) {
            }
        };
    }

    private void openTextEditor(VideoTextEntity entity) {
        if (entity == null || coverRenderer == null) return;

        // Any open editor is released before a new one is built, so two editors never share the
        // header area.
        releaseTextEditor();

        KeyframeController kfCtrl = new KeyframeController(this);
        SelectedAsset selectedAsset = new SelectedAsset(entity);
        kfCtrl.setSelectedAsset(selectedAsset);
        // The asset start time comes from coverRenderer, which is why this method returns early
        // when the renderer was never created.
        kfCtrl.setAssetStart(coverRenderer::getAssetStartUs);

        textEditor = new TextEditor(kfCtrl, binding.rlTopHead, createEditorCallback(new TextEditor.Listener() {
            @Override
            public void onEntityUpdated(VideoTextEntity updated) {
                binding.tripleCoverTextLayer.invalidateEntity(updated);
            }

            @Override
            public void onEntityRemoved(VideoTextEntity removed) {
            }

            @Override
            public void onEntityChanged(VideoTextEntity changed) {
                showTextEntity(changed);
            }
        }));
        // The done callback captures this particular entity, so a blank result deletes exactly the
        // entity that was being edited.
        textEditor.onDone = () -> onTextEditDone(entity);
        textEditor.setStyleMode(1);
        textEditor.setTextStyle(VEditorStyleSetHeaderModel.TextStyleType.Define);
        textEditor.bindAsset(selectedAsset);
        textEditor.setStyleList(buildTextStyleList());
    }

    /**
     * 文本编辑完成：空文本删除实体，非空则刷新文字层。
     */
    private void onTextEditDone(VideoTextEntity entity) {
        // 检查文本是否为空 → 空则删除
        if (TextUtils.isEmpty(entity.getText()) || TextUtils.isEmpty(entity.getText().trim())) {
            // Text that is empty or only whitespace, such as "  ", removes the entity, so no blank
            // text bitmap is rendered on export.
            removeTextEntity(entity);
            return;
        }

        // 刷新文字层
        binding.tripleCoverTextLayer.invalidateEntity(entity);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 10003 that succeeded and carry a Uri are handled; every
        // other result is ignored.
        if (requestCode != 10003 || resultCode != RESULT_OK || data == null || data.getData() == null) return;
        Uri uri = data.getData();
        try {
            String filePath = MediaFileUtils.getPathFromUri(this, uri);
            String ext = FileNameUtils.getExtension(filePath).toLowerCase();
            if (!"ttf".equals(ext) && !"otf".equals(ext)) {
                showToast(getString(R.string.please_select_ttf_otf_font));
                return;
            }
            // A picked .ttf or .otf file is copied under the app's files directory in fonts/,
            // keeping its file name, and RefreshLocalFontEvent is then posted so font lists can
            // reload.
            String destPath = getFilesDir() + "/fonts/" + new java.io.File(filePath).getName();
            FileUtils.copyFile(filePath, destPath);
            getEventBus().post(new RefreshLocalFontEvent());
        } catch (Exception e) {
            LogUtils.logError(logTag, e);
            // 兜底：改用另一种方式从 uri 获取路径
            try {
                // If the first attempt throws, the path is read again and checked by its lowercase
                // suffix before the same copy-and-notify steps are repeated; a second failure is
                // only logged.
                String filePath = MediaFileUtils.getPathFromUri(this, uri);
                String lower = filePath.toLowerCase();
                if (!lower.endsWith(".ttf") && !lower.endsWith(".otf")) {
                    showToast(getString(R.string.please_select_ttf_otf_font));
                    return;
                }
                String destPath = getFilesDir() + "/fonts/" + new java.io.File(filePath).getName();
                FileUtils.copyFile(filePath, destPath);
                getEventBus().post(new RefreshLocalFontEvent());
            } catch (Exception ex) {
                LogUtils.logError(logTag, ex);
            }
        }
    }

    /**
     * The list order is the order in which the style tabs are handed to TextEditor, and Define
     * comes first to match the style set in openTextEditor.
     */
    private List buildTextStyleList() {
        List list = new ArrayList();
        list.add(VEditorStyleSetHeaderModel.TextStyleType.Define);
        list.add(VEditorStyleSetHeaderModel.TextStyleType.Font);
        list.add(VEditorStyleSetHeaderModel.TextStyleType.FontSize);
        list.add(VEditorStyleSetHeaderModel.TextStyleType.FontColor);
        list.add(VEditorStyleSetHeaderModel.TextStyleType.BorderColor);
        list.add(VEditorStyleSetHeaderModel.TextStyleType.BackgroundColor);
        list.add(VEditorStyleSetHeaderModel.TextStyleType.Sort);
        list.add(VEditorStyleSetHeaderModel.TextStyleType.FontSpace);
        list.add(VEditorStyleSetHeaderModel.TextStyleType.Alpha);
        list.add(VEditorStyleSetHeaderModel.TextStyleType.ShadowColor);
        return list;
    }

    /**
     * The editor is always nulled after release, even if release throws, so a later openTextEditor
     * or onDestroy will not release it twice.
     */
    private void releaseTextEditor() {
        if (textEditor != null) {
            try {
                textEditor.release();
            } catch (Exception e) {
                LogUtils.logError(logTag, e);
            }
            textEditor = null;
        }
    }
}
