/*
 * Collects still frames from the timeline's first video clip into an insertion-ordered cache keyed
 * by timestamp, and exports them as image files. addCurrentFrame and removeFrame change the cache
 * on the calling thread and hand the live map to the listener's onFramesChanged after each change.
 * saveFrames copies the entries, extracts and writes each frame again on a background thread, and
 * posts progress, cache updates and the final callback to the main thread. The progress dialog is
 * built lazily on the first update and dropped when hidden.
 */
package com.aldatro.video.ui.edit.handler;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Size;
import android.widget.RelativeLayout;

import com.maning.mndialoglibrary.MProgressBarDialog;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.ui.edit.imagefix.IconLoader;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.edit.view.TimelineEditorLayout;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.utils.HashUtils;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaFileUtils;
import com.aldatro.video.utils.MediaSaveHelper;
import com.aldatro.video.utils.MediaUtils2;
import com.meicam.sdk.NvsClip;
import com.meicam.sdk.NvsLiveWindowExt;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 截帧处理逻辑
 *
 * @param <T> 回调接口类型
 */
public class FrameCaptureHandler<T extends FrameCaptureHandler.FrameCaptureListener> extends TemplateHandler<T> {
    /**
     * Declared as HashMap but built as LinkedHashMap, so iteration, the export copy and
     * getCachedFrames follow the order frames were added; keys are timeline times, and
     * addCurrentFrame refuses a time already present.
     */
    private HashMap<Long, Bitmap> frameCache = new LinkedHashMap<>();
    /**
     * Null whenever no dialog is showing; updateProgressDialog builds one on demand and
     * hideProgressDialog clears it.
     */
    private MProgressBarDialog progressDialog;

    public FrameCaptureHandler(JFTBaseActivity context,
                               NvsLiveWindowExt liveWindow,
                               RelativeLayout contentView,
                               TimelineEditorLayout timelineEditor,
                               TemplateMediaAssetsComposition mediaAssetsComposition,
                               Size projectResolution,
                               Size captureResolution,
                               T editTarget) {
        // A fresh EditState is built from the activity here rather than passed in.
        super(new EditState(context), liveWindow, contentView, timelineEditor,
                mediaAssetsComposition, projectResolution, captureResolution, editTarget);
    }

    /**
     * 关闭进度条弹窗。
     */
    private void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the field makes the next progress update build a new dialog rather than
            // reuse the dismissed one.
            progressDialog = null;
        }
    }

    /**
     * 根据保存成功的数量提示本次保存结果。
     *
     * @param files 处理完成的文件列表
     */
    private void showExtractResultToast(List files) {
        // Success is judged by count only: the number of written paths must equal the cache size
        // when the toast runs, e.g. 3 files for 3 cached frames shows the finish text, 2 for 3
        // shows the failed text.
        if (files.size() == frameCache.size()) {
            getActivity2().showToast(getActivity2().getResources().getString(R.string.clip_frame_finish));
        } else {
            getActivity2().showToast(getActivity2().getResources().getString(R.string.clip_frame_failed));
        }
    }

    /**
     * 在主线程中提示本次保存结果。
     *
     * @param files 处理完成的文件列表
     */
    private void postExtractResult(List files) {
        MainThreadHelper.getInstance().runOnMain(() -> showExtractResultToast(files));
    }

    /**
     * 更新进度弹窗里的进度信息，弹窗不存在时先创建。
     *
     * @param width   当前已处理进度
     * @param height  进度总量
     * @param message 进度文案
     */
    private void updateProgressDialog(int width, int height, String message) {
        // width carries the done amount and height the total, as passed on by showProgress.
        if (progressDialog == null) {
            progressDialog = MediaUtils2.buildLoadingDialog(getActivity2());
        }
        progressDialog.showProgress(width, height, message);
    }

    /**
     * 记录刚拿到的图片，并通知页面重新渲染整个截帧列表。
     *
     * @param time   图片对应的时间戳
     * @param bitmap 该时间点生成的图片
     */
    private void cacheFrame(long time, Bitmap bitmap) {
        frameCache.put(time, bitmap);
        if (editTarget != null) {
            // The listener gets the cache itself, not a copy, so later changes show through the
            // same reference.
            editTarget.onFramesChanged(frameCache);
        }
    }

    /**
     * 在主线程关闭进度弹窗。
     */
    public void hideProgressDialogAsync() {
        MainThreadHelper.getInstance().runOnMain(this::hideProgressDialog);
    }

    /**
     * 删除某一帧，并同步通知当前页面。
     *
     * @param frameEntry 要删除的截帧项
     */
    public void removeFrame(Map.Entry<Long, Bitmap> frameEntry) {
        if (frameEntry == null) {
            return;
        }
        // Removal is by key, so the entry with the same timestamp goes; an absent key leaves the
        // cache unchanged.
        frameCache.remove(frameEntry.getKey());
        if (editTarget != null) {
            editTarget.onFramesChanged(frameCache);
        }
    }

    /**
     * 导出所有缓存的截帧，并提示保存结果。
     */
    public void exportFrames() {
        // Export always takes the jpg step as well and reports the outcome through a main-thread
        // toast.
        saveFrames(true, this::postExtractResult);
    }

    /**
     * 把缓存里的每一帧重新截取并保存成本地文件。
     *
     * @param saveJpg  是否再以 jpg 方式保存一次
     * @param callback 保存完成后的回调
     */
    public void saveFrames(boolean saveJpg, ExtractCallback callback) {
        // An empty cache returns at once, so neither the progress dialog nor the callback appears.
        if (frameCache.isEmpty()) {
            return;
        }
        // The starting progress is one frame's share: with 4 cached frames it is 1/4*100 = 25,
        // shown as "25/100".
        float v = 1.0f / frameCache.size() * 100;
        showProgress(getActivity2(), (int) v, 100, ((int) v) + "/" + 100);
        // The loop works on a copy of the entries, so main-thread changes to frameCache during
        // export do not alter the list being iterated.
        final List<Map.Entry<Long, Bitmap>> frameEntries = new ArrayList<>(frameCache.entrySet());
        MainThreadHelper.getInstance().runOnBackground(new Runnable() {
            // index begins at 1 and is raised at the top of each pass, so while the first entry is
            // handled it is already 2.
            private int index = 1;
            private boolean result = true;

            private void updateProgress() {
                // Runs on the main thread and reads the live cache size: with 4 frames and index 3
                // it shows 75.
                float v = 1.0f * index / frameCache.size() * 100;
                showProgress(getActivity2(), (int) v, 100, ((int) v) + "/" + 100);
            }

            private void finish(ExtractCallback callback, List files) {
                hideProgressDialogAsync();
                callback.onResult(files);
            }

            @Override
            public void run() {
                String dir = FileUtils.getTmpDownloadDir();
                List files = new ArrayList();
                for (Map.Entry<Long, Bitmap> entry : frameEntries) {
                    index++;
                    // The name comes from a hash of the timestamp, so the same frame time maps to
                    // the same file name on every export.
                    String imgName = "extract_img_" + HashUtils.md5Lower16(entry.getKey() + "") + ".png";
                    NvsClip clip = getVideoTrack().getClipByIndex(0);
                    if (null == clip) {
                        return;
                    }
                    // The frame is extracted again from the first clip's file at the cached time
                    // rather than taken from the cached bitmap.
                    Bitmap frameBitmap = MediaFileHelper.getFrameBitmap(clip.getFilePath(), entry.getKey());
                    // The replacement is posted to the main thread and only applies to a key
                    // still in the cache. A null result is stored too and replaces
                    // the earlier bitmap.
                    MainThreadHelper.getInstance().runOnMain(() -> {
                        if (frameCache.containsKey(entry.getKey())) {
                            frameCache.put(entry.getKey(), frameBitmap);
                        }
                    });
                    if (null == frameBitmap) {
                        // A failed extraction skips the file and progress update for this entry,
                        // which lowers the count compared in the result toast.
                        continue;
                    }
                    String file = FileUtils.joinPaths(dir, imgName);
                    // Deleting first means a file left by an earlier export at the same timestamp
                    // cannot stand in for this save.
                    new File(file).delete();
                    // The return value decides whether this path is added; false moves on to the
                    // next entry.
                    result = MediaFileUtils.saveBitmap(getActivity2(), frameBitmap, dir, imgName, false);
                    if (!result) {
                        continue;
                    }
                    if (saveJpg) {
                        result = result & MediaSaveHelper.saveMedia(file, getActivity2(), "jpg", false);
                        if (!result) {
                            continue;
                        }
                    }
                    // Progress is posted only while index is below the entry count, so the last
                    // entries post no update before finish hides the dialog.
                    if (index < frameEntries.size()) {
                        MainThreadHelper.getInstance().runOnMain(this::updateProgress);
                    }
                    files.add(file);
                }
                // finish is posted to the main thread, where it hides the dialog and then hands
                // the collected paths to the callback.
                MainThreadHelper.getInstance().runOnMain(() -> finish(callback, files));
            }
        });
    }

    /**
     * 返回当前页面里已经生成好的图片列表。
     *
     * @return 当前已缓存的截帧图片
     */
    public List<Bitmap> getCachedFrames() {
        // Returns a new list in cache order, so callers can change it without touching the cache.
        return new ArrayList<>(frameCache.values());
    }

    /**
     * 在主线程展示当前处理进度。
     *
     * @param context 当前页面上下文
     * @param i       当前已处理进度
     * @param total   进度总量
     * @param text    进度文案
     */
    public void showProgress(Context context, int i, int total, String text) {
        MainThreadHelper.getInstance().runOnMain(() -> updateProgressDialog(i, total, text));
    }

    /**
     * 截取当前时间点的画面并加入截帧缓存。
     * 这一帧已经存在时只做提示。
     */
    public void addCurrentFrame() {
        long currentTime = getCurrentTime();
        // Time equality is exact, so a frame at the same playhead time is only reported by toast,
        // not captured again.
        if (frameCache.containsKey(currentTime)) {
            getActivity2().showToast(getActivity2().getResources().getString(R.string.clip_current_frame_has_added));
            return;
        }
        // At least one clip is needed because capture reads clip 0's file path.
        if (getVideoTrack() == null || getVideoTrack().getClipCount() <= 0) {
            return;
        }
        IconLoader.getInstance().loadIcon(getVideoTrack().getClipByIndex(0).getFilePath(), currentTime, t -> {
            // The cache key is the time read at the start, the same time passed
            // to the loader.
            cacheFrame(currentTime, t);
        });
    }

    /**
     * 回调监听
     */
    public interface FrameCaptureListener extends TemplateHandler.TemplateCallback {
        /**
         * 截帧列表发生变化时回调。
         *
         * @param frames 当前缓存的截帧集合
         */
        void onFramesChanged(HashMap<Long, Bitmap> frames);
    }

    /**
     * 批量保存截帧文件后的统一回调。
     */
    public interface ExtractCallback {
        /**
         * 批量保存完成后回传已经生成的文件地址列表。
         *
         * @param kpgPaths 本次成功保存出的文件路径
         */
        void onResult(List<String> kpgPaths);
    }

}
