/*
 * Erases painted regions of an image. The user paints a white mask over the picture, and the
 * current image is uploaded unless its remote URL is already known. The URL and the mask, scaled
 * to the image size and sent as base64 JPEG, go to fixImage, and the returned image is loaded with
 * Glide. Each result is pushed onto paired undo lists of bitmaps and URLs. Undo and redo move
 * entries between the undo and redo lists, and every new fix clears the redo side. Saving either
 * returns a temporary PNG path to the caller or hands the file to the media saver, and a trial
 * counter kept in DataCache limits fixes for users whose UserSession is not ready.
 */
package com.aldatro.video.ui.edit.func;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.android.volley.VolleyError;
import com.base.basemodule.cache.DataCache;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.basetoolutilsmodule.oss.OssUploader;
import com.base.networkmodule.f.RequestOptions;
import com.base.networkmodule.g.ResponseCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.aldatro.video.R;
import com.aldatro.video.adapter.SeekBarAdapter;
import com.aldatro.video.base.CacheableResponseListener;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.model.ImageFixBean;
import com.aldatro.video.ui.edit.handler.BaseEditHandler;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaFileUtils;
import com.aldatro.video.utils.MediaSaveHelper;
import com.aldatro.video.utils.StatusBarUtils;
import com.aldatro.video.utils.UserSession;
import com.aldatro.video.widget.sign.LinePathView;
import com.aldatro.video.widget.sign.MoveLayout;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.SeekParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@SuppressLint("NonConstantResourceId")
public class ImageFixActivity extends JFTBaseActivity {

    @BindView(R.id.slider)
    IndicatorSeekBar slider;
    @BindView(R.id.image_view)
    ImageView imageView;
    @BindView(R.id.fix_button)
    Button fixButton;
    @BindView(R.id.save_button)
    TextView saveButton;
    @BindView(R.id.clear_button)
    ImageView clearButton;
    @BindView(R.id.redo_button)
    ImageView redoButton;
    @BindView(R.id.undo_button)
    ImageView undoButton;
    @BindView(R.id.line_path)
    LinePathView linePath;
    @BindView(R.id.move_layout)
    MoveLayout moveLayout;
    @BindView(R.id.iv_close)
    ImageView ivClose;

    /**
     * Local file decoded in initViews as the starting image; filled from the "imageUrl" extra.
     */
    @Autowired
    public String imagePath;

    /**
     * When true, save returns the file path to the calling screen instead of saving it to the
     * media library.
     */
    @Autowired
    public boolean fromEdit = false;

    /**
     * Image currently shown; the mask is scaled to its size before each fix.
     */
    private Bitmap currentBitmap;

    private int paintWidth = 40;

    /**
     * Remote URL of currentBitmap. An empty value means it has not been uploaded yet, so
     * ensureUploaded will upload it.
     */
    private String currentPath = "";

    /**
     * Top entry is the image on screen. undoBitmaps starts with the decoded original, while
     * undoPaths gets its first entry only on the first successful upload.
     */
    private final List<Bitmap> undoBitmaps = new ArrayList<>();
    private final List<String> undoPaths = new ArrayList<>();

    /**
     * Entries removed by undo, newest last; cleared whenever a new fix result arrives.
     */
    private final List<Bitmap> redoBitmaps = new ArrayList<>();
    private final List<String> redoPaths = new ArrayList<>();

    /**
     * Persisted count of sessions in which a user without a ready UserSession got a fix; any value
     * above zero blocks further fixes for that user.
     */
    private int tryCount = 0;
    private boolean hasFixed = false;

    private String encodeBitmap(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 10 keeps the base64 payload small, and NO_WRAP keeps the string free of line
        // breaks so it can be sent as one value.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 10, baos);
        byte[] mByte = baos.toByteArray();
        return Base64.encodeToString(mByte, Base64.NO_WRAP);
    }

    /**
     * The fix button is disabled as well, because there is no mask left to send.
     */
    private void clearPaint() {
        linePath.clear();
        clearButton.setVisibility(View.INVISIBLE);
        setFixEnabled(false);
    }

    private void requestFix() {
        if (!isLoggedIn()) {
            requestLogin(true);
            return;
        }
        // Users whose UserSession is not ready get exactly one free session: tryCount is 0 until
        // onDestroy records a session that produced a fix.
        if (!UserSession.getInstance().isReady()) {
            if (tryCount > 0) {
                showToast("非VIP试用次数已用完");
                showVipPage("消除笔");
                return;
            }
        }

        // Disabled while the request runs so repeated taps do not send duplicate fixes; every
        // success and failure path turns it back on.
        setFixEnabled(false);

        // The painted mask is scaled to the image size before it is sent
        Bitmap bitmap = linePath.getCacheBitmap();
        // The mask has the size of the drawing view, so it is stretched to the image's pixel size.
        // For example, a 1080x810 mask over a 4000x3000 image is scaled by about 3.70 on both
        // axes.
        bitmap = scaleBitmap(bitmap, currentBitmap.getWidth(), currentBitmap.getHeight());

        String encoded = encodeBitmap(bitmap);

        showLoadingDelayed(BaseEditHandler.LoadingType.Image_Fix);
        this.ensureUploaded(new UploadCallback() {
            @Override
            public void onStart() {
                dismissLoadingLater();
                setFixEnabled(true);
            }

            @Override
            public void onSuccess(String url) {
                currentPath = url;
                // The first upload gives the original bitmap its URL, which keeps the two undo
                // lists paired at index 0.
                if (undoPaths.size() == 0) {
                    undoPaths.add(url);
                }

                CacheableResponseListener<ImageFixBean> listener = new CacheableResponseListener<ImageFixBean>() {
                    @Override
                    public void onResponse(ImageFixBean result, String emsg, ResponseCallback<ImageFixBean> callback) {
                        super.onResponse(result, emsg, callback);
                        String url = result.data.url;
                        try {
                            dismissLoadingLater();
                            hasFixed = true;
                            // Glide only delivers the result bitmap; the stacks are updated in
                            // onResourceReady, so a failed load leaves the history unchanged.
                            Glide.with(getBaseContext()).asBitmap().load(url).into(new CustomTarget<Bitmap>() {

                                private void display(Bitmap resource) {
                                    imageView.setImageBitmap(resource);
                                    clearPaint();
                                    setFixEnabled(true);
                                    // After the first fix the stacks hold the original and the
                                    // result, so the size is 2 and undo is enabled.
                                    setUndoEnabled(undoBitmaps.size() > 1);
                                    setRedoEnabled(false);
                                }

                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    currentBitmap = resource;
                                    currentPath = url;
                                    undoPaths.add(url);
                                    undoBitmaps.add(resource);
                                    // A new fix starts a new branch, so the undone results can no
                                    // longer be redone.
                                    redoPaths.clear();
                                    redoBitmaps.clear();
                                    MainThreadHelper.getInstance().runOnMain(() -> display(resource));
                                }

                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {

                                }

                                @Override
                                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                    MainThreadHelper.getInstance().runOnMain(() -> setFixEnabled(true));
                                }
                            });
                        } catch (Exception e) {
                            LogUtils.exception(logTag, e);
                            setFixEnabled(true);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        dismissLoadingLater();
                        setFixEnabled(true);
                    }
                };

                activityHelper.fixImage(url, encoded,
                        new RequestOptions(false, false, listener));
            }
        });
    }

    @Override
    public void initViews(View... views) {
        super.initViews(views);
        this.setTitleVisible(false);

        StatusBarUtils.setLightStatusBar(false, this);

        setUndoRedoEnabled(false);
        setFixEnabled(false);
        clearButton.setVisibility(View.INVISIBLE);

        // The decoded original becomes the base of the undo stack. It must be loaded before
        // setupLinePath, which reads its size.
        this.currentBitmap = BitmapFactory.decodeFile(imagePath);
        this.undoBitmaps.add(currentBitmap);
        imageView.setImageBitmap(currentBitmap);

        slider.setOnSeekChangeListener(new SeekBarAdapter() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                paintWidth = seekParams.progress;
                linePath.setPaintWidth(paintWidth);
            }
        });


        this.setupLinePath();
    }

    /**
     * Sizes the drawing view to the largest box with the image's aspect ratio that fits the
     * screen. On a 1080x2340 screen, a 4000x3000 image (ratio 1.33) gives 1080x810. A 1000x4000
     * image (ratio 0.25) needs 4320 in height, so its width is cut instead and the box is
     * 585x2340.
     */
    private void setupLinePath() {
        linePath.setPaintWidth(paintWidth);
        linePath.setPenColor(Color.WHITE);

        // The slider starts from the view's own pen width so the two agree before the first drag.
        slider.setProgress(linePath.getPaintWidth());

        linePath.setOnDrawCallback(this::onDrawChanged);

        // A zero-height image falls back to ratio 1 instead of dividing by zero.
        float ratio = currentBitmap.getHeight() > 0 ? (float) currentBitmap.getWidth() / (float) currentBitmap.getHeight() : 1;

        // Fit the drawing area to the screen while keeping the image's aspect ratio
        ViewGroup.LayoutParams params = linePath.getLayoutParams();
        float width = getResources().getDisplayMetrics().widthPixels;
        float height = getResources().getDisplayMetrics().heightPixels;

        float newHeight = width / ratio;
        float newWidth = height * ratio;
        if (newHeight <= height) {
            height = newHeight;
        } else if (newWidth <= width) {
            width = newWidth;
        }

        params.width = (int) width;
        params.height = (int) height;
        linePath.setLayoutParams(params);
    }

    /**
     * Called by the drawing view; the clear and fix buttons are usable only while something is
     * painted.
     */
    private void onDrawChanged(Boolean hasPaint) {
        clearButton.setVisibility(hasPaint ? View.VISIBLE : View.INVISIBLE);
        setFixEnabled(hasPaint);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_fix);
        ButterKnife.bind(this);
    }

    @OnClick
    @Override
    public void onViewClick(View v) {
        super.onViewClick(v);
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.undo_button:
                undo();
                break;
            case R.id.redo_button:
                redo();
                break;
            case R.id.clear_button:
                clearPaint();
                break;
            case R.id.fix_button:
                requestFix();
                break;
            case R.id.save_button:
                save();
                break;
            default:
                break;
        }
    }

    /**
     * The caller receives the full file path under "fix_img_path" along with result code 10011.
     */
    private void returnResult(String tempPath, String tempName) {
        Intent intent = new Intent();
        intent.putExtra("fix_img_path", tempPath + "/" + tempName);
        setResult(10011, intent);
        showToast("修复完成");
        finish();
    }

    private void deleteFile(String tempPath, String tempName) {
        try {
            MediaFileUtils.deleteFile(tempPath + "/" + tempName);
        } catch (Exception e) {
            LogUtils.exception(logTag, e);
        }
    }

    /**
     * Runs on a background thread through save. A random UUID name keeps repeated saves from
     * overwriting each other, and UI work is posted back to the main thread.
     */
    private void saveImage() {
        String tempName = UUID.randomUUID().toString() + ".png";
        String tempPath = FileUtils.getTmpDownloadDir();
        MediaFileUtils.saveBitmap(this, currentBitmap, tempPath, tempName);

        if (fromEdit) {
            MainThreadHelper.getInstance().runOnMain(() -> returnResult(tempPath, tempName));
        } else {
            // The temporary PNG is deleted after being passed to MediaSaveHelper; only in the
            // fromEdit case is it kept for the caller.
            MediaSaveHelper.saveMediaFile(FileUtils.joinPaths(tempPath, tempName), this, "png");
            MainThreadHelper.getInstance().runOnMain(() -> deleteFile(tempPath, tempName));
        }
    }

    /**
     * Moves the newest redo entry back onto the undo stack and shows it; does nothing when either
     * redo list is empty.
     */
    private void redo() {
        if (this.redoBitmaps.size() < 1) return;
        if (this.redoPaths.size() < 1) return;
        Bitmap bitmap = this.redoBitmaps.remove(this.redoBitmaps.size() - 1);
        String path = this.redoPaths.remove(this.redoPaths.size() - 1);

        this.undoBitmaps.add(bitmap);
        this.undoPaths.add(path);

        showBitmap(bitmap, path);
    }

    private Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight) {
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        matrix.postScale(scaleWidth, scaleHeight);
        // Filtering is turned off, so the scaled mask keeps hard edges instead of blending them.
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false);
        return newBM;
    }

    private void save() {
        showToast("保存中...");
        MainThreadHelper.getInstance().runOnBackground(() -> saveImage());
    }


    private void setUndoRedoEnabled(boolean enabled) {
        setUndoEnabled(enabled);
        setRedoEnabled(enabled);
    }

    private void setFixEnabled(boolean enabled) {
        fixButton.setEnabled(enabled);
        // A disabled button is drawn at half opacity.
        fixButton.setAlpha(enabled ? 1 : 0.5f);
    }

    private void setRedoEnabled(boolean enabled) {
        redoButton.setEnabled(enabled);
        redoButton.setAlpha(enabled ? 1 : 0.5f);
    }

    private void setUndoEnabled(boolean enabled) {
        undoButton.setEnabled(enabled);
        undoButton.setAlpha(enabled ? 1 : 0.5f);
    }

    /**
     * Keeps at least one entry, the base image, on the undo stack. For example, undo [orig, A, B]
     * with an empty redo stack becomes undo [orig, A] and redo [B], and A is shown.
     */
    private void undo() {
        if (this.undoBitmaps.size() <= 1) return;
        if (this.undoPaths.size() <= 1) return;
        Bitmap bitmap = this.undoBitmaps.remove(this.undoBitmaps.size() - 1);
        String path = this.undoPaths.remove(this.undoPaths.size() - 1);

        this.redoBitmaps.add(bitmap);
        this.redoPaths.add(path);

        bitmap = this.undoBitmaps.get(this.undoBitmaps.size() - 1);
        path = this.undoPaths.get(this.undoPaths.size() - 1);

        showBitmap(bitmap, path);
    }

    private void showBitmap(Bitmap bitmap, String path) {
        this.currentBitmap = bitmap;
        // Restoring the entry's URL lets the next fix reuse it without uploading again.
        this.currentPath = path;

        imageView.setImageBitmap(bitmap);
        // clearPaint disables the fix button; the last step turns it back on so the restored image
        // can be fixed at once.
        this.clearPaint();
        this.setUndoEnabled(this.undoBitmaps.size() > 1);
        this.setRedoEnabled(this.redoBitmaps.size() > 0);
        this.setFixEnabled(true);
    }

    /**
     * onStart is used as the failure signal: ensureUploaded calls it when the upload fails.
     */
    public interface UploadCallback {
        void onStart();

        void onSuccess(String url);
    }

    // Uploads the current bitmap only when no remote URL is known for it yet
    private void ensureUploaded(UploadCallback callback) {
        // When currentPath is non-empty, onSuccess is called at once on the caller's thread and no
        // upload happens.
        if (currentPath.length() > 0) {
            callback.onSuccess(currentPath);
            return;
        }

        String path = FileUtils.saveImage(currentBitmap);
        // Upload progress is ignored; only the final success or failure is passed on to the
        // callback.
        OssUploader.getInstance().uploadWithRandomName(this, OssUploader.StorageDir.once, path, new OssUploader.UploadCallback() {
            @Override
            public void onProgress(long current, long target) {

            }

            @Override
            public void onFailure2() {
                callback.onStart();
            }

            @Override
            public void onSuccess(String key, String url) {
                callback.onSuccess(url);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The count rises by one per session that produced at least one fix, not per fix, and only
        // for users whose UserSession is not ready.
        if (!UserSession.getInstance().isReady()) {
            if (hasFixed) {
                tryCount++;
                DataCache.getInstance().putInt("FUN_IMAGE_FIX_TRY_COUNT", tryCount);
            }
        }
    }

    @Override
    public void bindListeners() {
        super.bindListeners();

        // A stored value below zero is treated as 0.
        tryCount = DataCache.getInstance().getInt("FUN_IMAGE_FIX_TRY_COUNT");
        if (tryCount < 0) {
            tryCount = 0;
        }

        // The painting hint is shown once per install; the stored flag suppresses it afterwards.
        if (!DataCache.getInstance().contains("FUN_IMAGE_FIX_TIPS")) {
            showToast("涂抹需要修复的区域");
            DataCache.getInstance().putBoolean("FUN_IMAGE_FIX_TIPS", true);
        }
    }
}
