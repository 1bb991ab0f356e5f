/*
 * Runs a "make the same" template editor with two modes. In image mode it loads a PAG file, fills
 * its image slots from the gallery and plays it with looping background music from a MediaPlayer.
 * In the other mode it reads template.json, and once the user picks a video it drives an
 * LSOEditPlayer through many editor controllers, keeping the PAG overlay in step with the video.
 * Export replays from the start while one background thread queues PAGView snapshots and a second
 * thread drains them into frameCache. When playback stops, mergeAndExport builds the output from
 * those frames. The flags isPaused, isConcatMode, isExporting and threadsStopped are shared
 * between the main thread and these workers.
 */
package com.aldatro.video.ui.same;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basemodule.cache.DataCache;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.lansosdk.box.LSOAsset;
import com.lansosdk.box.LSOLayer;
import com.lansosdk.box.LSOScaleType;
import com.lansosdk.box.OnAddAssetProgressListener;
import com.lansosdk.videoeditor.LSOEditPlayer;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.model.BaseEvent;
import com.aldatro.video.model.MaterialLimitBean;
import com.aldatro.video.model.PAGBuildBean;
import com.aldatro.video.model.PauseEvent;
import com.aldatro.video.model.RefreshEditorRVEvent;
import com.aldatro.video.model.StartEvent;
import com.aldatro.video.model.TemplateBean;
import com.aldatro.video.model.VevEditBean;
import com.aldatro.video.model.VevEditorBean;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.editor.clip.ClipEditor;
import com.aldatro.video.ui.editor.helper.EditorHelper;
import com.aldatro.video.ui.editor.factory.AnimationEditor;
import com.aldatro.video.ui.editor.factory.AudioController;
import com.aldatro.video.ui.editor.factory.AudioMarkController;
import com.aldatro.video.ui.editor.factory.BackgroundController;
import com.aldatro.video.ui.editor.factory.ClipController;
import com.aldatro.video.ui.editor.factory.CropController;
import com.aldatro.video.ui.editor.factory.CropEditor;
import com.aldatro.video.ui.editor.factory.EditorCallback;
import com.aldatro.video.ui.editor.factory.EditorFactory;
import com.aldatro.video.ui.editor.factory.EffectController;
import com.aldatro.video.ui.editor.factory.EffectEditor;
import com.aldatro.video.ui.editor.factory.EmptyController;
import com.aldatro.video.ui.editor.factory.FilterEditor;
import com.aldatro.video.ui.editor.factory.LayerManager;
import com.aldatro.video.ui.editor.factory.LayerSpeedEditor;
import com.aldatro.video.ui.editor.factory.ReplaceController;
import com.aldatro.video.ui.editor.factory.StickerController;
import com.aldatro.video.ui.editor.factory.TextEditor;
import com.aldatro.video.ui.editor.factory.TimelineController;
import com.aldatro.video.ui.editor.factory.TransitionController;
import com.aldatro.video.ui.edit.imagefix.AspectRatio;
import com.aldatro.video.utils.MediaUtils2;
import com.aldatro.video.utils.MediaFileUtils;
import com.aldatro.video.utils.StatusBarUtils;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.TimeFormatUtils;
import com.aldatro.video.utils.UserSession;
import com.aldatro.video.widget.ConfirmDialog;
import com.aldatro.video.widget.InputDialogBuilder;
import com.aldatro.video.widget.popwindow.DualChoicePopWindow;
import com.aldatro.video.widget.sign.MoveLayout;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import org.libpag.PAGFile;
import org.libpag.PAGImage;
import org.libpag.PAGView;

@Route(path = "/ui/same/SameEditorActivity")
public class SameEditorActivity extends JFTBaseActivity {
    static long defaultDurationUs = 2000000L;
    /**
     * When non-empty, both export paths in mergeAndExport use this file as the soundtrack instead
     * of audioPath.
     */
    public String customAudioPath;
    /**
     * Created empty in loadTemplateJson and created again by EffectsLoader. In non-image mode a
     * single-slot pick writes the new image into its startPAGFile and imgPagFiles.
     */
    PAGBuildBean pagBuild;
    PAGView pagView;
    /**
     * Parsed from template.json on a background thread. It supplies the slot limit, sets
     * hasVideoMaterial, and gives mergeAndExport the volume it uses when the value is above zero.
     */
    TemplateBean template;
    /**
     * Background music player, created in init with looping on. Either loadPagFile or
     * loadTemplateJson sets its data source and prepares it, togglePlay starts and pauses it, and
     * restartBgm reloads it from the beginning.
     */
    MediaPlayer mediaPlayer;
    AVLoadingIndicatorView avLoading;
    /**
     * Starts true because nothing plays at first. togglePlay acts on the current value, so callers
     * force a state by setting the opposite first: "isPaused = false; togglePlay()" always pauses,
     * and "isPaused = true; togglePlay()" always plays.
     */
    boolean isPaused = true;
    ImageView ivClose;
    ImageView ivAdd;
    ImageView ivSuggestion;
    View viewCenterPosition;
    TextView tvCurrentTime;
    TextView tvTotal;
    TextView tvCurrentTotal;
    ImageView ivVideoPlay;
    Button btnOutput;
    RecyclerView rvImgs;
    RecyclerView rvTexts;
    RecyclerView rlBottomAction;
    RecyclerView rlBottomActionSame;
    FrameLayout bannerContainer;
    AdView bottomAdView;
    ImageView ivAdClose;
    ImageView ivClip;
    RelativeLayout rlEditParent;
    RelativeLayout rlMainVideo;
    RelativeLayout backgroundView;
    /**
     * Video player used once the user picks a video (concat mode). Most callers check it for null
     * first, because onDestroy destroys and clears it while posted tasks can still run.
     */
    LSOEditPlayer concatCompView;
    LinearLayout llEditContainer;
    LinearLayout llBottom;
    RelativeLayout clipLayout;
    RelativeLayout mPreviewView;
    TextView tvSelectedAll;
    TextView tvSplit;
    RelativeLayout rlFuncVideo;
    RelativeLayout rlFuncPics;
    RelativeLayout rlVideo;
    TextView tvTips;
    MoveLayout svgMoveLayout;
    //最大选择数量
    private int maxMaterialCount = 0;
    //缓存bitmap
    private LinkedHashMap<Long, Bitmap> frameCache;
    /**
     * The capture thread in startPlaybackThreads adds one snapshot task per tick, and the
     * processing thread polls and runs them. Every write to frameCache therefore happens on that
     * one processing thread. frameCache is a LinkedHashMap, so mergeAndExport reads frames back in
     * capture order.
     */
    private LinkedBlockingQueue<Runnable> taskQueue;
    /**
     * syncProgress clears this queue before adding flushTask, so it never holds more than that one
     * task.
     */
    private LinkedBlockingQueue<Runnable> pendingQueue;
    /**
     * Holds one MaterialItem per template slot. A slot counts as filled when its localPath is
     * non-empty, which is how updateSelectedCount gets its number.
     */
    private RecyclerAdapter<MaterialItem> materialAdapter;
    /**
     * Shared EditorHelper instance. The non-concat export in mergeAndExport hands it the captured
     * frames.
     */
    private EditorHelper exportManager;
    /**
     * Built fresh on each startExport. The progress poller and mergeAndExport update it, and
     * onStop dismisses it.
     */
    private com.maning.mndialoglibrary.MProgressBarDialog loadingDialog;
    private ConfirmDialog tipDialog;
    private ClipEditor clipEditor;
    /**
     * Timeline controller for concat mode. Other editors and handleEditorItem ask it for the
     * selected layer, falling back to the current layer, and addLayersToPreview asks it for the
     * timeline view.
     */
    TimelineController layerManager;
    private ClipController splitEditor;
    private AudioMarkController mainVideoEditor;
    private LayerManager layerEditor;
    private EmptyController stickerEditor;
    private ReplaceController textEditor;
    private AudioController volumeEditor;
    private EffectController timelineEditor;
    private LayerSpeedEditor speedEditor;
    private CropEditor cropEditor;
    private TransitionController transitionEditor;
    private EffectEditor effectEditor;
    private AnimationEditor animationEditor;
    private FilterEditor overlayEditor;
    EditorFactory svgEditor;
    private StickerController maskEditor;
    private BackgroundController borderEditor;
    private CropController pipEditor;
    private TextEditor stickerPanel;
    /**
     * Adapter for the bottom editor action row. A RefreshEditorRVEvent reloads its data from
     * VevEditBean.
     */
    private RecyclerAdapter<VevEditorBean> editorAdapter;
    /**
     * addLayersToPreview keeps the outgoing timeline view here until the replacement is shown.
     * onDestroy clears both references.
     */
    private View oldPreviewView;
    private View newPreviewView;
    /**
     * Built in init. It forwards single taps on the timeline view to layerManager.onSingleTap, and
     * its return value becomes the result of the view's touch handler.
     */
    private GestureDetector gestureDetector;
    /**
     * True whenever no export is running. The capture loop runs only while this is false. The
     * processing loop runs while it is false or frames are still queued, then calls
     * mergeAndExport.
     */
    private boolean threadsStopped = true;
    //是否正在导出
    boolean isExporting = false;
    //多片段视频模版
    boolean isConcatMode = false;
    //是否含有视频
    private boolean hasVideoMaterial = false;

    /**
     * In image mode templateDir is passed straight to PAGFile.Load. Otherwise it is treated as a
     * folder containing template.json. audioPath is the music that plays during preview and,
     * unless customAudioPath is set, goes into the export.
     */
    @Autowired
    public String templateDir, materialDir, audioPath;
    /**
     * Chooses between loadPagFile and loadTemplateJson at startup. It also decides whether picked
     * images go straight into pagView.replaceImage or through loadMaterials and pagBuild.
     */
    @Autowired
    public boolean isImageMode;
    /**
     * Kept as one shared instance so syncProgress can cancel a pending delayed flush by reference
     * before posting a new one. Each run redraws pagView at its current progress.
     */
    private Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            pagView.flush();
        }
    };

    /**
     * 重新开始音乐
     */
    final void restartBgm() {
        // Stop, then reset returns the player to its idle state, which it must be in before
        // setDataSource takes a new source. prepare is synchronous, so start runs only once the
        // file is ready. An IOException is only printed and the music stays off. The PAG repeat
        // listener and startExport both call this, so the music restarts whenever the animation
        // starts over.
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.setDataSource(audioPath);
                mediaPlayer.setLooping(true);
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 更新可选素材的数量
     */
    private void updateSelectedCount() {
        // Counts filled slots against the slot limit. For example, 15 slots with 3 paths set
        // produce "可选：3/15". A null adapter counts as zero.
        int selectedCount = 0;
        if (materialAdapter != null) {
            for (MaterialItem item : materialAdapter.getData()) {
                if (!TextUtils.isEmpty(item.localPath)) {
                    selectedCount++;
                }
            }
        }
        tvTotal.setText("可选：" + selectedCount + "/" + maxMaterialCount);
    }

    /**
     * 锁定片段视角
     */
    private void lockConcatLayers() {
        // Only concat video layers are collected. Each one has looping and touch dragging turned
        // off, then the timeline view is rebuilt from that list. Edit callbacks call this after
        // every layer change so the preview matches the new layer state.
        List<LSOLayer> concatLayers = new ArrayList<>();
        if (concatCompView == null || concatCompView.getAllConcatLayers() == null)
            return;
        // getAllConcatLayers is called again on each pass, so the loop always reads the player's
        // current list.
        for (int i = 0; i < concatCompView.getAllConcatLayers().size(); i++) {
            LSOLayer layer = concatCompView.getAllConcatLayers().get(i);
            if (layer.isConcatVideoLayer()) {
                layer.setLooping(false);//片段不循环
                layer.setTouchEnable(false);//禁止拖动
                concatLayers.add(layer);
            }
        }
        // Replaces the timeline strip with one built only from the concat video layers just
        // collected.
        addLayersToPreview(concatLayers);
    }

    /**
     * 跳回预览第一帧
     */
    private void resetPreview() {
        // Without a concat player this does nothing, so before any video is picked the PAG view
        // keeps its position.
        if (concatCompView == null) return;
        // Moves the PAG overlay back to its first frame and redraws at once, so the overlay
        // matches the video after it is replaced.
        pagView.setProgress(0);
        pagView.flush();
        // In image mode the PAG file's duration is set to the concatenated video's duration in
        // microseconds, then its time-stretch mode is set. This lets the overlay span the whole
        // clip.
        if (isImageMode) {
            PAGFile file = pagView.getFile();
            file.setDuration(concatCompView.getDurationUs());
            file.setTimeStretchMode(2);
        }
    }

    /**
     * 将当前图层交给图层编辑器
     */
    private void applyCurrentLayer() {
        // Returns early while initEditors has not run yet. Like the other editor entry points, it
        // prefers the selected layer and falls back to the current layer.
        if (layerEditor == null) return;
        if (layerManager.getSelectedLayer() != null) {
            layerEditor.show(layerManager.getSelectedLayer());
        } else {
            layerEditor.show(layerManager.getCurrentLayer());
        }
    }

    /**
     * 非视频素材选择
     */
    private void pickMaterials() {
        // Does nothing until a slot limit is known; loadTemplateJson and initImageSlots set it.
        // The picker is capped at that limit.
        if (maxMaterialCount > 0) {
            MediaFileUtils.pickImage(this, maxMaterialCount, new OnResultCallbackListener() {
                @Override
                public void onResult(List results) {
                    try {
                        // Choosing images leaves concat mode. Overlay layers on the video player
                        // are removed asynchronously and the video panel is hidden.
                        isConcatMode = false;//更新模版类型
                        if (concatCompView != null) {
                            concatCompView.removeAllOverlayLayersAsync();
                            rlVideo.setVisibility(View.GONE);
                        }
                        rlFuncPics.setVisibility(View.VISIBLE);
                        rlFuncVideo.setVisibility(View.GONE);
                        if (results != null && results.size() > 0) {
                            if (pagView == null) return;
                            // Image mode fills existing slots in pick order. Result i goes into
                            // slot i and PAG image i, so slots after results.size() keep their
                            // earlier content.
                            if (isImageMode) {
                                ArrayList<MaterialItem> items = materialAdapter.getData();
                                for (int i = 0; i < results.size(); i++) {
                                    items.get(i).localPath = ((LocalMedia) results.get(i)).getLocalPath();
                                    pagView.replaceImage(i, createPagImage(items.get(i).localPath));
                                }
                                materialAdapter.notifyDataSetChanged();
                            } else {
                                List<MaterialItem> items = new ArrayList<>();
                                for (int i = 0; i < results.size(); i++) {
                                    MaterialItem item = new MaterialItem();
                                    item.localPath = ((LocalMedia) results.get(i)).getLocalPath();
                                    items.add(item);
                                }
                                loadMaterials(items, true);
                                materialAdapter.setData(items);
                            }
                            updateSelectedCount();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    /**
     * 选择单个视频素材
     */
    private void resetMaterials() {
        // First blanks the current content with a gray drawable, then opens a picker for exactly
        // one video.
        try {
            if (pagView == null) return;
            if (isImageMode) {
                // In image mode every PAG image node gets the same gray bitmap. The scale mode
                // passed to each image is set on it as-is.
                int numImages = pagView.getFile().numImages();//获取总的编辑节点数量
                if (numImages > 0) {
                    for (int j = 0; j < numImages; j++) {
                        PAGImage image = PAGImage.FromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.shape_light_gray_10));
                        image.setScaleMode(3);
                        pagView.replaceImage(j, image);
                    }
                }
            } else {
                // In the other mode maxMaterialCount placeholder items, each marked isPlaceholder,
                // are passed to loadMaterials with isApply false. The adapter's slots are left as
                // they were.
                List<MaterialItem> items = new ArrayList<>();
                for (int j = 0; j < maxMaterialCount; j++) {
                    MaterialItem item = new MaterialItem();
                    item.previewBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.shape_light_gray_10);
                    item.isPlaceholder = true;
                    items.add(item);
                }
                loadMaterials(items, false);
            }
            MediaFileUtils.pickVideo(this, 1, new OnResultCallbackListener() {
                @Override
                public void onResult(List results) {
                    try {
                        //滤镜视频节点全部删除
                        concatCompView.removeAllOverlayLayersAsync();
                        //切换模式素材也要跟着改变
                        isConcatMode = true;
                        rlVideo.setVisibility(View.VISIBLE);
                        // The first video creates the ClipEditor in 9:16 ratio. Any later pick
                        // goes to the else branch, which replaces the first concat layer in the
                        // existing player.
                        if (clipEditor == null) {
                            clipEditor = new ClipEditor(concatCompView, SameEditorActivity.this, Collections.singletonList(((LocalMedia) results.get(0)).getLocalPath()), AspectRatio.RADIO_9_16, new ClipEditor.ConcatListener() {
                                @Override
                                public void onLayersReady(List<LSOLayer> concatLayers) {
                                    // Clip audio is muted so only the background music or added
                                    // audio can be heard. The volume toggle in volumeEditor can
                                    // turn it back on later.
                                    for (LSOLayer layer : concatLayers) {
                                        layer.setAudioVolume(0);
                                    }
                                    addLayersToPreview(concatLayers);
                                    rlFuncPics.setVisibility(View.GONE);
                                    rlFuncVideo.setVisibility(View.VISIBLE);
                                    resetPreview();
                                }

                                @Override
                                public void onProgress(long currentUs, long durationUs) {
                                    try {
                                        // Player positions are in microseconds. Dividing by 1000
                                        // gives the milliseconds that formatClock takes.
                                        tvCurrentTime.setText(TimeFormatUtils.formatClock(Long.valueOf(currentUs / 1000)));
                                        tvCurrentTotal.setText(TimeFormatUtils.formatClock(Long.valueOf(durationUs / 1000)));
                                        layerManager.updateProgress(currentUs, durationUs);
                                        volumeEditor.updateProgress(currentUs, durationUs);
                                        timelineEditor.updateProgress(currentUs, durationUs);
                                        overlayEditor.updateProgress(currentUs, durationUs);
                                        // These four editors only follow progress while the player
                                        // is actually playing. The four above them are updated on
                                        // every callback.
                                        if (concatCompView != null && concatCompView.isPlaying()) {
                                            splitEditor.updateProgress(currentUs, durationUs);
                                            stickerPanel.updateProgress(currentUs, durationUs);
                                            svgEditor.updateProgress(currentUs, durationUs);
                                            pipEditor.updateProgress(currentUs, durationUs);
                                        }
                                        // Fires in the last 50 ms of the clip. For example, a
                                        // 10,000,000 µs clip at 9,960,000 µs leaves 40,000, which
                                        // is under 50,000. The restart hops to a background thread
                                        // and then back to the main thread before it runs.
                                        if (durationUs - currentUs < 50000) {
                                            MainThreadHelper.getInstance().runOnBackground(new Runnable() {
                                                @Override
                                                public void run() {
                                                    MainThreadHelper.getInstance().runOnMain(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // During a concat export, stopPlayback first toggles
                                                            // to paused and clears the export flags, which ends
                                                            // frame capture. Then "isPaused = false" plus
                                                            // togglePlay forces paused again, and the PAG
                                                            // overlay is rewound to frame 0.
                                                            if (isExporting && isConcatMode) {
                                                                stopPlayback();
                                                                isPaused = false;
                                                                togglePlay();
                                                                pagView.setProgress(0);//修改进度这样默认是0帧的时候播放
                                                                flushTask.run();
                                                            } else {
                                                                // Outside export this loops the preview. It forces a
                                                                // pause, rewinds the PAG overlay to 0 and redraws,
                                                                // then the second togglePlay starts playback again
                                                                // from the paused state.
                                                                isPaused = false;
                                                                togglePlay();
                                                                pagView.setProgress(0);//修改进度这样默认是0帧的时候播放
                                                                flushTask.run();
                                                                togglePlay();
                                                            }
                                                        }
                                                    });
                                                }
                                            });
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            rlFuncPics.setVisibility(View.GONE);
                            rlFuncVideo.setVisibility(View.VISIBLE);
                            //先更新数据源
                            List<LSOLayer> concatLayers = concatCompView.getAllConcatLayers();
                            if (concatLayers.size() > 0) {
                                // Replaces only the first concat layer. Progress reports are
                                // ignored. On completion the new layers are muted and the timeline
                                // is rebuilt, then the player seeks to 0 and the time labels are
                                // reset. The total label shows the player's new duration in
                                // milliseconds.
                                concatCompView.replaceConcatLayerAsync(new LSOAsset(((LocalMedia) results.get(0)).getLocalPath()), concatLayers.get(0), new OnAddAssetProgressListener() {
                                    @Override
                                    public void onAddAssetProgress(int index, int count, int progress) {

                                    }

                                    @Override
                                    public void onAddAssetCompleted(List<LSOLayer> layers, boolean success) {
                                        for (LSOLayer layer : layers) {
                                            layer.setAudioVolume(0);
                                        }
                                        addLayersToPreview(layers);
                                        rlFuncPics.setVisibility(View.GONE);
                                        rlFuncVideo.setVisibility(View.VISIBLE);
                                        concatCompView.seekToTimeUs(0);//回到播放初始位置
                                        tvCurrentTime.setText(TimeFormatUtils.formatClock(0L));
                                        tvCurrentTotal.setText(TimeFormatUtils.formatClock(concatCompView.getDurationUs() / 1000));
                                        resetPreview();
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancel() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 退出提示框
     */
    private void showExitDialog() {
        // Neither the back key nor an outside tap can close this dialog. Only Cancel (just
        // dismiss) or Sure (dismiss and finish) close it.
        InputDialogBuilder dialog = new InputDialogBuilder(this);
        dialog.create();
        dialog.setCancelable(false);
        dialog.setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(getResources().getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.setTitle(getResources().getString(R.string.exit_tip));
        dialog.setMessage(getResources().getString(R.string.exit_tip_des));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    /**
     * 选择替换视频或图片
     */
    private void showMaterialSourceDialog() {
        // Offered only when the template has video material. The first choice runs the video flow
        // in resetMaterials, and the second runs image picking.
        new DualChoicePopWindow(this, new DualChoicePopWindow.DualChoiceListener() {
            @Override
            public void onFirstChosen() {
                resetMaterials();
            }

            @Override
            public void onSecondChosen() {
                pickMaterials();
            }
        }).showAtBottom(R.layout.activity_same_editor);
    }

    /**
     * 开始读取图片
     */
    private void startPlaybackThreads() {
        // 图像捕获线程
        MainThreadHelper.getInstance().runOnBackground(new Runnable() {
            @Override
            public void run() {
                // Capture thread. Each 66 ms tick (about 15 fps) it queues a snapshot task instead
                // of reading the view itself, so all frameCache writes stay on the processing
                // thread.
                while (!threadsStopped) {
                    try {
                        Thread.sleep(66); // 约15fps
                        taskQueue.add(new Runnable() {
                            @Override
                            public void run() {
                                if (pagView == null) return;
                                if (isConcatMode) {
                                    // In concat mode the key is the video position in
                                    // microseconds, which mergeAndExport later uses to time each
                                    // bitmap layer. Otherwise the key is wall-clock milliseconds,
                                    // and only its ordering matters to that export path.
                                    frameCache.put(concatCompView.getCurrentPositionUs(), pagView.getBitmap());
                                } else {
                                    frameCache.put(System.currentTimeMillis(), pagView.getBitmap());//方便计算时间戳
                                }
                            }
                        });

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // 处理线程 (单线程)
        MainThreadHelper.getInstance().runOnBackground(new Runnable() {
            @Override
            public void run() {
                // Keeps draining after threadsStopped turns true until the queue is empty, so
                // frames captured before the stop are still stored. poll returns null at once when
                // the queue is empty, and a null task is skipped.
                while (!threadsStopped || taskQueue.size() > 0) {
                    // 从任务队列获取任务
                    Runnable task = taskQueue.poll();
                    if (task != null) {
                        task.run();
                    }
                }
                // mergeAndExport runs once, on this thread, after the last queued frame is stored.
                // It is skipped if the activity has been destroyed.
                if (!isDestroyed()) {
                    mergeAndExport();
                }
            }
        });
    }

    /**
     * 播放时刷新当前时间
     */
    final void startTimeUpdater() {
        // Runs until the activity is destroyed and does nothing while paused. Otherwise, every 10
        // ms it posts a label update. onAnimationStart starts this loop.
        MainThreadHelper.getInstance().runOnBackground(new Runnable() {
            @Override
            public void run() {
                while (!isDestroyed()) {
                    try {
                        if (isPaused) {
                            continue;
                        }
                        Thread.sleep(10);
                        MainThreadHelper.getInstance().runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                // In concat mode the player callbacks set the label instead, so
                                // this update is skipped.
                                if (pagView == null || isConcatMode) return;
                                // Progress is a fraction from 0 to 1 and duration is in
                                // microseconds. For example, 0.25 × 8,000,000 = 2,000,000 µs,
                                // which becomes 2,000 ms for formatClock.
                                tvCurrentTime.setText(TimeFormatUtils.formatClock(Long.valueOf((long) (pagView.getProgress() * pagView.duration()) / 1000)));
                            }
                        });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 将特效进度同步到视频当前位置
     */
    private void syncProgress() {
        // Maps the video position onto the PAG overlay as a fraction. For example, 3,000,000 µs of
        // 12,000,000 gives 0.25.
        if (concatCompView == null) return;
        double progress = (double) concatCompView.getCurrentPositionUs() / (double) concatCompView.getDurationUs();
        pagView.setProgress(progress);
        pendingQueue.clear();
        pendingQueue.add(flushTask);
        try {
            // MediaPlayer.seekTo takes milliseconds, so the microsecond position is divided by
            // 1000. Failures are only printed.
            mediaPlayer.seekTo((int) (concatCompView.getCurrentPositionUs() / 1000));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // At the start the overlay redraws at once. Otherwise any pending flush is cancelled and a
        // new one is posted 50 ms later, so rapid scrubbing leads to a single redraw.
        if (progress <= 0) {
            flushTask.run();
        } else {
            MainThreadHelper.getInstance().cancel(flushTask);
            MainThreadHelper.getInstance().runOnMainDelayed(flushTask, 50);
        }
    }

    @Override
    public void backPressed(View v) {
        super.backPressed(v);
    }

    @Override
    public void finish() {
        // Uses no enter animation and the picture library's slide-down animation for the exit.
        super.finish();
        overridePendingTransition(0, com.luck.picture.lib.R.anim.picture_anim_down_out);
    }

    @Override
    public void handEvent(BaseEvent event) {
        super.handEvent(event);
        // Pause and start events go straight to clipEditor with no null check, so they rely on a
        // video having been picked. The play icon is updated to match.
        if (event instanceof PauseEvent) {
            clipEditor.pause();
            ivVideoPlay.setImageResource(R.drawable.icon_play);
        } else if (event instanceof StartEvent) {
            clipEditor.play();
            ivVideoPlay.setImageResource(R.drawable.icon_pause);
        } else if (event instanceof RefreshEditorRVEvent) {
            // Reloads the bottom action list, which VevEditBean builds from the user's selected
            // editor cells.
            if (editorAdapter != null) {
                editorAdapter.setData(VevEditBean.getInstance().getSelectedEditorCell(this));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this exact request and result code pair is handled. Its "audioInfo" extra is passed
        // to volumeEditor, and any failure is silently dropped.
        if (requestCode == 10081 && resultCode == 1008 && data != null) {
            try {
                MediaFileHelper.FileInfo voiceInfo = (MediaFileHelper.FileInfo) data.getSerializableExtra("audioInfo");
                volumeEditor.setAudio(voiceInfo);
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onBackPressed() {
        // Once a video is loaded, ClipEditor decides what Back does. Otherwise Back finishes
        // straight away, without the exit dialog that the close icon shows.
        if (clipEditor != null) {
            clipEditor.handleBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen awake so the display does not sleep during preview or the timed frame
        // capture.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_same_editor);
        // Called after setContentView because binding needs the inflated layout.
        ButterKnife.bind(this);
        // Preloads a reward video and a banner. The banner container is hidden right after its
        // load is requested.
        loadRewardVideoIfEnabled(getResources().getString(R.string.exporting));
        loadBannerAd(bannerContainer, getResources().getString(R.string.banner_same_editor), 300, 45);
        hideAd(bannerContainer);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Replaces the queue instead of clearing it. The processing thread reads the field on each
        // pass, so it sees an empty queue, and with threadsStopped true it exits. The isDestroyed
        // check then skips mergeAndExport.
        taskQueue = new LinkedBlockingQueue<>();//清除任务
        isExporting = false;
        threadsStopped = true;
        // Clearing pagView makes the null checks in posted tasks and workers return early.
        if (pagView != null) {
            pagView = null;
        }
        if (concatCompView != null) {
            concatCompView.onDestroy();
            concatCompView = null;
        }
        // Each non-null editor is released through EditorCallback; null ones are skipped.
        releaseAll(pipEditor, borderEditor, svgEditor, layerManager, splitEditor, mainVideoEditor, layerEditor, stickerEditor, textEditor, volumeEditor, timelineEditor, speedEditor, cropEditor, transitionEditor, effectEditor, animationEditor, overlayEditor);
        oldPreviewView = null;
        newPreviewView = null;
        if (mediaPlayer != null) {
            // Release runs after the stop attempt whatever stop did, then the field is cleared so
            // later null checks skip the player.
            try {
                // stop can throw when the player was never prepared. Release still runs in that
                // case.
                mediaPlayer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        //离开页面时如果正在播放则暂停
        if (!isPaused) {
            togglePlay();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the export progress dialog when the activity goes to the background.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ivClose://返回
                finish();
                break;
            case R.id.tvReplace:
                // Templates with video material get the image-or-video chooser. Others go straight
                // to picking images.
                if (hasVideoMaterial) {
                    showMaterialSourceDialog();
                } else {
                    pickMaterials();
                }
                break;
            case R.id.ivVideoPlay://播放
                // Image mode can always toggle. The other mode needs a composition on pagView
                // first, otherwise it shows a toast and returns.
                if (isImageMode) {
                    togglePlay();
                } else {
                    if (pagView == null || pagView.getComposition() == null) {
                        showToast("请先选择素材");
                        return;
                    }
                    togglePlay();
                }
                break;
            case R.id.tvOutput://导出
                // The dialog's buttons decide whether an ad comes before startExport.
                showExportDialog(getResources().getString(R.string.exporting));
                break;
            case R.id.tvTips:
                // Shows the fixed usage tips in the shared ConfirmDialog created in init.
                tipDialog.setContent("1.列表内图片只能单张选择，单张替换;\n2.批量选择，在裁剪的时候可直接选择最后一张裁剪然后确认退出;\n3.模版分：固定数量素材替换和不定数量素材替换\n\t不定数量替换，约束为最多10张 \n\t固定数量尽量都填充；\n4.建议替换素材后，自己先预览一遍；\n5.后续将提供支持替换视频素材，文字素材等。");
                tipDialog.show();
                break;
        }
    }

    /**
     * 加载PAG模版文件
     */
    private void loadPagFile() {
        //图片预览
        if (pagView == null) return;
        // templateDir is a PAG file path here. bindPagFile sizes the slot list from the file
        // before pagView takes it.
        PAGFile dynamicPagFile = PAGFile.Load(templateDir);
        bindPagFile(dynamicPagFile);
        // The repeat count is passed to PAGView as-is. The repeat listener below relies on the
        // animation reaching onAnimationRepeat.
        pagView.setRepeatCount(-1);
        pagView.setFile(dynamicPagFile);
        pagView.setVideoEnabled(true);
        // pagView.duration() is in microseconds; dividing by 1000 gives the milliseconds that
        // formatClock takes.
        tvCurrentTotal.setText(TimeFormatUtils.formatClock(Long.valueOf(pagView.duration() / 1000)));
        pagView.addListener(new PAGView.PAGViewListener() {
            @Override
            public void onAnimationEnd(PAGView pagView) {

            }

            @Override
            public void onAnimationCancel(PAGView pagView) {

            }

            @Override
            public void onAnimationRepeat(PAGView pagView) {
                // 从头播放的时候重置音乐
                restartBgm();
                // During an image-mode export the first repeat means one full pass has been
                // captured. stopPlayback then ends capture, which triggers mergeAndExport.
                if (isExporting) {
                    stopPlayback();
                }
            }

            @Override
            public void onAnimationStart(PAGView pagView) {
                // Each animation start launches startTimeUpdater's label loop.
                startTimeUpdater();
            }
        });
        try {
            // The player is prepared here but not started. togglePlay starts it.
            mediaPlayer.setDataSource(audioPath);
            mediaPlayer.prepare();
            System.out.println("fffff = " + dynamicPagFile.numVideos());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化特效
     */
    private void initPagView() {
        //收集bitmap
        frameCache = new LinkedHashMap<>();
        // The cache and both queues are created here before any export can run. onDestroy later
        // swaps taskQueue for an empty one.
        taskQueue = new LinkedBlockingQueue<>();
        pendingQueue = new LinkedBlockingQueue<>();
        RelativeLayout largeContainer = findViewById(R.id.rlPagContent);
        pagView = new PAGView(this);
        // The PAGView is created in code and fills rlPagContent.
        pagView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        largeContainer.addView(pagView);
        // Image mode loads the PAG file directly. Otherwise template.json is read in the
        // background.
        if (isImageMode) {
            loadPagFile();
        } else {
            loadTemplateJson();
        }
    }

    /**
     * 加载JSON数据
     */
    private void loadTemplateJson() {
        // Reads the file on a background thread and joins the lines without newlines, which Gson
        // accepts for JSON. Any failure, including a missing file, shows a "template format error"
        // toast on the main thread.
        MainThreadHelper.getInstance().runOnBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    StringBuilder json = new StringBuilder();
                    String filePath = templateDir + File.separator + "template.json";
                    File file = new File(filePath);
                    InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(file));
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        json.append(line);
                    }
                    bufferedReader.close();
                    inputStreamReader.close();
                    Gson gson = new Gson();
                    template = gson.fromJson(json.toString(), TemplateBean.class);
                    MaterialLimitBean materialLimit = template.getMaterial_limit();
                    pagBuild = new PAGBuildBean();
                    // Makes sure both layer maps exist.
                    if (pagBuild.pagLayerLinkedHashMap == null) {
                        pagBuild.pagLayerLinkedHashMap = new LinkedHashMap<>();
                    }
                    if (pagBuild.overLayPAGLayerLinkedHashMap == null) {
                        pagBuild.overLayPAGLayerLinkedHashMap = new LinkedHashMap<>();
                    }
                    // A missing or non-positive max_counts falls back to 15 slots.
                    if (materialLimit != null && materialLimit.max_counts > 0) {
                        maxMaterialCount = materialLimit.max_counts;
                    } else {
                        maxMaterialCount = 15;
                    }
                    // Creates empty slots, one per allowed material, shown as "add photo" tiles.
                    List<MaterialItem> items = new ArrayList<>();
                    for (int j = 0; j < maxMaterialCount; j++) {
                        items.add(new MaterialItem());
                    }
                    // Adapter changes and media player setup are posted to the main thread. The
                    // player gets audioPath here and is prepared synchronously.
                    MainThreadHelper.getInstance().runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            materialAdapter.setData(items);
                            updateSelectedCount();
                            try {
                                mediaPlayer.setDataSource(audioPath);
                                mediaPlayer.prepare();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    //替换视频
                    hasVideoMaterial = template.getHasVideo() == 1;
                } catch (Exception e) {
                    e.printStackTrace();
                    MainThreadHelper.getInstance().runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            showToast("模版格式出错");
                        }
                    });
                }
            }
        });
    }

    /**
     * 清空缓存
     */
    private void clearCache() {
        // Clears leftover frames and tasks from an earlier export. Either may still be null if
        // initPagView has not run.
        if (frameCache != null) frameCache.clear();
        if (taskQueue != null) taskQueue.clear();
    }

    private void openMainVideoEditor() {
        // Needs at least two concat layers. With zero or one it shows the only-one-clip toast.
        if (concatCompView == null || concatCompView.getAllConcatLayers() == null || concatCompView.getAllConcatLayers().size() <= 1) {
            showToast(getResources().getString(R.string.only_one_clip));
            return;
        }
        // Uses the selected layer when there is one, otherwise the current layer, and targets the
        // main video.
        if (layerManager.getSelectedLayer() != null) {
            mainVideoEditor.show(layerManager.getSelectedLayer(), AudioMarkController.TargetType.MainVideo);
        } else {
            mainVideoEditor.show(layerManager.getCurrentLayer(), AudioMarkController.TargetType.MainVideo);
        }
    }

    /**
     * 开始导出：从头播放、开启采集与处理线程并显示进度
     */
    private void startExport() {
        // A running preview is paused first, so the togglePlay below always starts from paused.
        if (!isPaused) {
            togglePlay();
        }
        // Rewinds the video in concat mode and the PAG overlay in every mode, so capture begins at
        // frame 0.
        if (isConcatMode) concatCompView.seekToTimeUs(0);
        if (pagView == null) return;
        pagView.setProgress(0);//修改进度这样默认是0帧的时候播放
        tvCurrentTime.setText(TimeFormatUtils.formatClock(0L));
        togglePlay();
        // The music is restarted after play begins, so both start over together.
        restartBgm();
        // Must be false before the threads start, or the capture loop would exit at once.
        // isExporting also keeps the progress poller below running.
        threadsStopped = false;
        isExporting = true;
        // 启动采集线程和处理线程
        startPlaybackThreads();
        //清除缓存
        clearCache();
        // The progress dialog is rebuilt for each export. The later call of
        // setCircleProgressBarBackgroundWidth is the value that stays.
        com.maning.mndialoglibrary.MProgressBarDialog.Builder builder = new com.maning.mndialoglibrary.MProgressBarDialog.Builder(this);
        builder.isWindowFullscreen(true);
        builder.setStyle(com.maning.mndialoglibrary.MProgressBarDialog.MProgressBarDialog_Style_Circle);
        builder.setBackgroundWindowColor(getResources().getColor(R.color.loading_hide));
        builder.setBackgroundViewColor(getResources().getColor(R.color.loading_anim));
        builder.setTextColor(getResources().getColor(R.color.transparent_3));
        builder.setStrokeColor(getResources().getColor(R.color.loading_hide));
        builder.setProgressbarBackgroundColor(getResources().getColor(R.color.transparent_3));
        builder.setProgressColor(getResources().getColor(R.color.black));
        builder.setStrokeWidth(2.0F);
        builder.setCircleProgressBarBackgroundWidth(200);
        builder.setCornerRadius(6.0F);
        builder.setCircleProgressBarWidth(3);
        builder.setCircleProgressBarBackgroundWidth(3);
        builder.setAnimationID(R.style.loading_dialog_anim);
        loadingDialog = builder.build();
        MainThreadHelper.getInstance().runOnBackground(new Runnable() {
            @Override
            public void run() {
                // Posts a progress update every 100 ms until isExporting turns false. In concat
                // mode progress is position over duration: 4,500,000 of 9,000,000 µs gives 50.
                // Otherwise it is PAG progress × 100.
                while (isExporting) {
                    try {
                        MainThreadHelper.getInstance().runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                if (pagView != null) {
                                    if (isConcatMode) {
                                        float progress = (float) concatCompView.getCurrentTimeUs() / (float) concatCompView.getDurationUs();
                                        loadingDialog.showProgress((int) (progress * 100), 100, "准备中...");
                                    } else {
                                        loadingDialog.showProgress((int) (pagView.getProgress() * 100), 100, "准备中...");
                                    }
                                }
                            }
                        });
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 停止播放
     */
    final void stopPlayback() {
        // Called while playing, so the toggle pauses. The music is paused again 500 ms later.
        togglePlay();
        MainThreadHelper.getInstance().runOnMainDelayed(new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                }
            }
        }, 500);
        // Clearing these flags stops the progress poller and the capture loop. The processing loop
        // then drains what is left and calls mergeAndExport.
        isExporting = false;
        threadsStopped = true;
    }

    private void mergeAndExport() {
        // Runs on the processing thread and copies the frames in capture order.
        List<Bitmap> frames = new ArrayList<>(); // 从帧缓存收集帧
        for (Map.Entry<Long, Bitmap> entry : frameCache.entrySet()) {
            frames.add(entry.getValue());
        }
        // Defaults to 1 and is replaced only by a positive template volume.
        int volume = 1;
        //这是统一设置的音量
        if (template != null) {
            if (template.getVolume() > 0) {
                volume = template.getVolume();
            }
        }
        // Concat export draws every captured frame as a timed bitmap layer over the video, then
        // exports through ClipEditor.
        if (isConcatMode) {//多片段
            MainThreadHelper.getInstance().runOnMain(new Runnable() {
                @Override
                public void run() {
                    loadingDialog.showProgress(100, 100, "模版合并中请稍等...");
                }
            });
            MainThreadHelper.getInstance().runOnBackground(new Runnable() {
                @Override
                public void run() {
                    // Each frame becomes a layer starting at its captured microsecond. The
                    // previous layer's duration is set to the gap up to this frame. For example,
                    // keys 0, 66,000 and 133,000 give durations of 66,000 and 67,000 µs, and the
                    // last layer keeps its default.
                    LSOLayer lastLayer = null;
                    Long lastLastTimeUs = 0L;
                    for (Map.Entry<Long, Bitmap> entry : frameCache.entrySet()) {
                        if (lastLayer != null) {
                            lastLayer.setDisplayDurationUs(entry.getKey() - lastLastTimeUs);
                        }
                        LSOLayer layer = concatCompView.addBitmapLayer(entry.getValue(), entry.getKey());
                        layer.setScaleType(LSOScaleType.CROP_FILL_COMPOSITION);
                        lastLastTimeUs = entry.getKey();
                        lastLayer = layer;
                    }
                    // The music is added as an audio layer starting at 0 with volume 1.
                    // customAudioPath is used when set, otherwise audioPath.
                    LSOLayer layer = concatCompView.addAudioLayer(TextUtils.isEmpty(customAudioPath) ? audioPath : customAudioPath, 0);
                    layer.setAudioVolume(1);
                    // After 100 ms on the main thread the dialog closes and ClipEditor exports
                    // with a null argument.
                    MainThreadHelper.getInstance().runOnMainDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            clipEditor.export(null);
                        }
                    }, 100);
                }
            });
        } else {//普通模式
            loadingDialog.dismiss();
            // Frames are written at 15 fps to match the 66 ms capture tick, so 150 frames give
            // about 10 seconds. The callback recycles every bitmap and empties the cache.
            exportManager.exportVideo(this, frames, TextUtils.isEmpty(customAudioPath) ? audioPath : customAudioPath, volume, 15, new Runnable() {
                @Override
                public void run() {
                    for (Map.Entry<Long, Bitmap> frame : frameCache.entrySet()) {
                        if (frame.getValue() != null)
                            frame.getValue().recycle();
                    }
                    frameCache.clear();
                }
            });
        }
    }

    /**
     * 播放/暂停切换
     */
    final void togglePlay() {
        try {
            // With no PAGView nothing changes, including isPaused.
            if (pagView == null) return;
            if (isPaused) {
                // 开始播放
                isPaused = false;
                ivVideoPlay.setImageResource(R.drawable.icon_pause);
                pagView.play();
                if (mediaPlayer != null) {
                    mediaPlayer.start();
                }
                // In concat mode the video player and the editors' playing state change together
                // with the overlay.
                if (isConcatMode) {
                    resumeEditors();
                }
            } else {
                // 暂停播放
                isPaused = true;
                ivVideoPlay.setImageResource(R.drawable.icon_play);
                // stop is called only while the view is playing. The music is paused either way.
                if (pagView.isPlaying()) {
                    pagView.stop();
                }
                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                }
                if (isConcatMode) {
                    pauseEditors();
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void initEditors() {
        // Every controller shares concatCompView. These callbacks link them: scrubbing the
        // timeline updates the labels, the effect timeline, the PAG overlay and music (via
        // syncProgress), and the player position.
        layerManager = new TimelineController(this, concatCompView, new TimelineController.TimelineListener() {
            @Override
            public void onProgress(long currentPositionUs, long durationUs) {
                tvCurrentTime.setText(TimeFormatUtils.formatClock(Long.valueOf(currentPositionUs / 1000)));
                tvCurrentTotal.setText(TimeFormatUtils.formatClock(Long.valueOf(durationUs / 1000)));
                timelineEditor.updateProgress(currentPositionUs, durationUs);
                syncProgress();
                seekTo(currentPositionUs);
            }

            @Override
            public void seekTo(long currentPositionUs) {
                if (concatCompView != null) {
                    concatCompView.seekToTimeUs(currentPositionUs);
                }
            }

            @Override
            public void onStopped(String errorMsg) {
                // Forces a pause whatever state the player was in.
                isPaused = false;
                togglePlay();
            }

            @Override
            public void onLayerSelected(LSOLayer layer) {
                // Only concat video layers open the transition panel.
                if (layer.isConcatVideoLayer()) {
                    transitionEditor.show(llEditContainer, layer);
                }
            }

            @Override
            public void onCutChanged(LSOLayer layer, long startTimeUs, long trimDurationUs) {
                // Applies the new trim to the layer, then rebuilds the timeline so it reflects the
                // cut.
                layer.setCutDurationUs(startTimeUs, trimDurationUs);
                lockConcatLayers();
            }
        });
        splitEditor = new ClipController(this, concatCompView, new ClipController.ClipListener() {
            @Override
            public void onEditApplied(LSOLayer layer, long startTimeUs, long trimInUs, ClipController.EditMode part) {
                // Clip and duration edits are handled the same way. Other modes are ignored.
                switch (part) {
                    case CLIP:
                        applyLayerTiming(layer, startTimeUs, trimInUs);
                        break;
                    case DURATION://缩放
                        applyLayerTiming(layer, startTimeUs, trimInUs);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onEditChanged(LSOLayer layer, long startTimeUs, long trimInUs, ClipController.EditMode part) {
                // Any ongoing edit pauses playback first. NONE only shows the two times; other
                // modes open ClipEditor's edit panel.
                isPaused = false;
                togglePlay();
                if (part == ClipController.EditMode.NONE) {
                    tvCurrentTime.setText(TimeFormatUtils.formatClock(Long.valueOf(startTimeUs / 1000)));
                    tvCurrentTotal.setText(TimeFormatUtils.formatClock(Long.valueOf(trimInUs / 1000)));
                } else {
                    clipEditor.showEditPanel(layer, startTimeUs, trimInUs, part);
                }
            }

            @Override
            public void onLayerChanged(LSOLayer layer) {
                layerManager.refreshLayer(layer);
            }

            @Override
            public void onEditFinished(LSOLayer layer) {
                layerManager.finishLayerEdit(layer);
                // Ends the editing state that applyLayerTiming turned on.
                clipEditor.setEditing(false);
            }
        });
        mainVideoEditor = new AudioMarkController(this, concatCompView, new AudioMarkController.MarkListener() {
            @Override
            public void onDragFinished(LSOLayer layer) {
                lockConcatLayers();
            }
        });
        layerEditor = new LayerManager(this, concatCompView, new LayerManager.LayerListener() {
            @Override
            public void onLayerChanged(LSOLayer layer) {
                lockConcatLayers();
            }
        });
        stickerEditor = new EmptyController(this, concatCompView, new EmptyController.EmptyListener() {
        });
        textEditor = new ReplaceController(this, concatCompView, new ReplaceController.ReplaceListener() {
            @Override
            public void onReplaced(LSOLayer replacedLayer) {
                lockConcatLayers();
            }
        });
        volumeEditor = new AudioController(this, concatCompView, new AudioController.AudioListener() {
            @Override
            public void onVolumeSwitch(boolean enabled) {
                if (concatCompView == null) return;
                List<LSOLayer> layers = concatCompView.getAllConcatLayers();
                if (layers == null) return;
                for (LSOLayer layer : layers) {
                    if (layer.isConcatVideoLayer()) {
                        layer.setAudioVolume(enabled ? 1f : 0f);
                    }
                }
            }

            @Override
            public void onShowEffect() {
                timelineEditor.show(rlEditParent, layerManager.getCurrentLayer());
            }

            @Override
            public void seekTo(long currentPositionUs) {
                if (concatCompView != null) {
                    concatCompView.seekToTimeUs(currentPositionUs);
                }
            }

            @Override
            public void onProgress(long currentPositionUs, long durationUs) {
                tvCurrentTime.setText(TimeFormatUtils.formatClock(Long.valueOf(currentPositionUs / 1000)));
                tvCurrentTotal.setText(TimeFormatUtils.formatClock(Long.valueOf(durationUs / 1000)));
                seekTo(currentPositionUs);
            }

            @Override
            public void onStopped(String errorMsg) {
                isPaused = false;
                togglePlay();
            }
        });
        timelineEditor = new EffectController(this, concatCompView, new EffectController.EffectListener() {
            @Override
            public void onProgress(long currentPositionUs, long durationUs) {
                tvCurrentTime.setText(TimeFormatUtils.formatClock(Long.valueOf(currentPositionUs / 1000)));
                tvCurrentTotal.setText(TimeFormatUtils.formatClock(Long.valueOf(durationUs / 1000)));
                seekTo(currentPositionUs);
            }

            @Override
            public void onPlay() {
                // Forces playback to start, even if it was already playing.
                isPaused = true;
                togglePlay();
            }

            @Override
            public void seekTo(long currentPositionUs) {
                if (concatCompView != null) {
                    concatCompView.seekToTimeUs(currentPositionUs);
                    // Keeps the audio editor's playhead in line with each seek.
                    volumeEditor.updateProgress(currentPositionUs, concatCompView.getDurationUs());
                }
            }

            @Override
            public void onStopped(String errorMsg) {
                isPaused = false;
                togglePlay();
            }

            @Override
            public void onAudioAdded(MediaFileHelper.FileInfo audioInfo, long timeUs) {
                volumeEditor.addAudio(audioInfo, timeUs);
            }
        });
        speedEditor = new LayerSpeedEditor(this, concatCompView, new LayerSpeedEditor.SpeedListener() {
            @Override
            public void onSpeedChanged(float value, boolean applyAll) {
                // Without applyAll the speed goes to the selected layer, or the current one if
                // none is selected. With applyAll it goes to every concat video layer.
                if (!applyAll) {
                    if (layerManager.getSelectedLayer() != null) {
                        layerManager.getSelectedLayer().setVideoSpeed(value);
                    } else if (layerManager.getCurrentLayer() != null) {
                        layerManager.getCurrentLayer().setVideoSpeed(value);
                    }
                } else {
                    if (concatCompView == null) return;
                    List<LSOLayer> layers = concatCompView.getAllConcatLayers();
                    if (layers == null) return;
                    for (LSOLayer layer : layers) {
                        if (layer.isConcatVideoLayer()) {
                            layer.setVideoSpeed(value);
                        }
                    }
                }
            }
        });
        transitionEditor = new TransitionController(
                this,
                concatCompView,
                new TransitionController.TransitionListener() {
                    @Override
                    public void onTransitionSelected(String transitionPath, LSOLayer affectedLayer) {
                        try {
                            // 设置视频转场参数
                            affectedLayer.setTransitionDurationUs(1000000L); // 转场时长1秒
                            affectedLayer.setTransitionMaskPath(transitionPath); // 转场遮罩文件
                            // Seeks to one second before the layer ends so the transition can be
                            // previewed. For example, a layer starting at 5,000,000 µs that shows
                            // for 4,000,000 ends at 9,000,000, so the player seeks to 8,000,000. A
                            // layer ending within the first second seeks to 0.
                            long endCompTimeUs = affectedLayer.getDisplayDurationUs() + affectedLayer.getStartTimeOfComp();
                            if (concatCompView != null) {
                                if (endCompTimeUs > 1000000L) {
                                    concatCompView.seekToTimeUs(endCompTimeUs - 1000000L);
                                } else {
                                    concatCompView.seekToTimeUs(0);
                                }
                            }
                            // Forces playback, then pauses after 1000 ms if the player is still
                            // running, which covers the one-second transition.
                            isPaused = true;
                            togglePlay();
                            MainThreadHelper.getInstance().runOnMainDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (concatCompView != null && concatCompView.isPlaying()) {
                                        clipEditor.pause();
                                    }
                                }
                            }, 1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast(getResources().getString(R.string.transition_fail));
                        }
                    }
                });
        cropEditor = new CropEditor(this, concatCompView, new CropEditor.CropListener() {
        });
        effectEditor = new EffectEditor(this, concatCompView, new EffectEditor.EffectPickListener() {

        }, false);
        animationEditor = new AnimationEditor(this, concatCompView, new AnimationEditor.AnimationListener() {
            @Override
            public void onAnimationApplied(LSOLayer layer, int clipIndex, long animationDurationUs) {
                try {
                    // Forces a pause before seeking to the preview point.
                    isPaused = false;
                    togglePlay();
                    // The seek point is the layer start plus the part of the layer before the
                    // animation. For example, 2,000,000 + (5,000,000 − 1,000,000) = 6,000,000 µs.
                    // When clipIndex is 1, the layer start is used instead.
                    long seekTimeUs = layerManager.getStartTimeOnComp() + (layer.getDisplayDurationUs() - animationDurationUs);
                    if (concatCompView != null) {
                        if (clipIndex == 1) {
                            concatCompView.seekToTimeUs(layerManager.getStartTimeOnComp());
                        } else {
                            concatCompView.seekToTimeUs(seekTimeUs);
                        }
                    }
                    // Forces playback, then pauses after the animation's length in milliseconds if
                    // the player is still running.
                    isPaused = true;
                    togglePlay();
                    MainThreadHelper.getInstance().runOnMainDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (concatCompView != null && concatCompView.isPlaying()) {
                                clipEditor.pause();
                            }
                        }
                    }, animationDurationUs / 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        overlayEditor = new FilterEditor(this, concatCompView, new FilterEditor.ImageClipListener() {
            @Override
            public void onProgress(long currentPositionUs, long durationUs) {
                tvCurrentTime.setText(TimeFormatUtils.formatClock(Long.valueOf(currentPositionUs / 1000)));
                tvCurrentTotal.setText(TimeFormatUtils.formatClock(Long.valueOf(durationUs / 1000)));
                seekTo(currentPositionUs);
            }

            @Override
            public void seekTo(long currentPositionUs) {
                if (concatCompView != null) {
                    concatCompView.seekToTimeUs(currentPositionUs);
                    // Moves the timeline playhead along with each seek from this editor.
                    layerManager.updateProgress(currentPositionUs, concatCompView.getDurationUs());
                }
            }

            @Override
            public void onStopped(String errorMsg) {
                isPaused = false;
                togglePlay();
            }

            @Override
            public void onLayerSelected(LSOLayer affectedLayer) {

            }
        });
        maskEditor = new StickerController(this, concatCompView, new StickerController.StickerCallback() {
            @Override
            public void onSeek(long startProgressUs, long endProgressUs) {
                if (concatCompView != null) {
                    concatCompView.seekToTimeUs(startProgressUs);
                }
                tvCurrentTime.setText(TimeFormatUtils.formatClock(Long.valueOf(startProgressUs / 1000)));
                overlayEditor.updateStickerTime(startProgressUs, endProgressUs);
            }

            @Override
            public void onDeleteLayer() {
                overlayEditor.deleteSelectedLayer();
            }

            @Override
            public void onFinish() {
            }

            @Override
            public LSOLayer createLayer(Bitmap maskBitmap, String maskText) {
                // Layers made from this controller are created by overlayEditor, which also
                // deletes the selected one.
                return overlayEditor.addBitmapLayer(maskBitmap, maskText);
            }
        });
        stickerPanel = new TextEditor(this, concatCompView, new TextEditor.TextListener() {
            @Override
            public void onProgress(long currentPositionUs, long durationUs) {
                tvCurrentTime.setText(TimeFormatUtils.formatClock(Long.valueOf(currentPositionUs / 1000)));
                tvCurrentTotal.setText(TimeFormatUtils.formatClock(Long.valueOf(durationUs / 1000)));
                seekTo(currentPositionUs);
            }

            @Override
            public void seekTo(long currentPositionUs) {
                if (concatCompView != null) {
                    concatCompView.seekToTimeUs(currentPositionUs);
                }
            }

            @Override
            public void onStopped(String errorMsg) {
                isPaused = false;
                togglePlay();
            }

            @Override
            public void onLayerSelected(LSOLayer textLayer) {

            }
        });
        borderEditor = new BackgroundController(this, concatCompView, new BackgroundController.BackgroundListener() {
        });
        svgEditor = new EditorFactory(this, concatCompView, new ClipPlaybackController(this));
        pipEditor = new CropController(this, concatCompView, new CropController.CropListener() {
            @Override
            public void onProgress(long currentPositionUs, long durationUs) {
                tvCurrentTime.setText(TimeFormatUtils.formatClock(Long.valueOf(currentPositionUs / 1000)));
                tvCurrentTotal.setText(TimeFormatUtils.formatClock(Long.valueOf(durationUs / 1000)));
                seekTo(currentPositionUs);
            }

            @Override
            public void seekTo(long currentPositionUs) {
                if (concatCompView != null) {
                    concatCompView.seekToTimeUs(currentPositionUs);
                }
            }

            @Override
            public void onStopped(String errorMsg) {
                isPaused = false;
                togglePlay();
            }
        });
    }

    private void initImageList() {
        // A horizontal strip with one tile per slot. Filled slots show their image; empty ones
        // show the add icon.
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvImgs.setLayoutManager(manager);
        materialAdapter = new RecyclerAdapter<MaterialItem>(this, R.layout.item_edit_image_select) {
            @Override
            protected void convert(RecyclerViewHelper holder, MaterialItem item) {
                if (!TextUtils.isEmpty(item.localPath)) {
                    SameEditorActivity.this.loadDefaultImage((ImageView) holder.getView(R.id.ivImage), item.localPath);
                } else {
                    holder.setImageResource(R.id.ivImage, R.drawable.icon_add_photo);
                }
                // The adapter position is stored in the tag so the picker callback can read back
                // which slot was tapped.
                holder.getItemView().setTag(holder.getPosition());
                holder.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //默认只是支持单个
                        MediaFileUtils.pickImage(SameEditorActivity.this, 1, new OnResultCallbackListener() {
                            @Override
                            public void onResult(List images) {
                                try {
                                    //拿到不同的edit索引
                                    int currentIndex = 0;
                                    if (v.getTag() != null) currentIndex = (int) v.getTag();
                                    if (pagView == null) return;
                                    if (images != null && images.size() > 0) {
                                        item.localPath = ((LocalMedia) images.get(0)).getLocalPath();
                                        notifyDataSetChanged();//直接替换掉
                                        // In the other mode, with no composition yet, every filled
                                        // slot is loaded at once. With a composition, slot 0 goes
                                        // to image 0 of startPAGFile and image 0 of the first
                                        // imgPagFiles entry. Slot k > 0 goes to image 1 of
                                        // imgPagFiles[k−1]; for example, slot 3 goes to
                                        // imgPagFiles[2]. Indexes beyond the list are skipped.
                                        if (!isImageMode) {
                                            List<MaterialItem> items = new ArrayList<>();
                                            ArrayList<MaterialItem> cacheItems = materialAdapter.getData();
                                            for (MaterialItem temp : cacheItems) {
                                                if (!TextUtils.isEmpty(temp.localPath)) {
                                                    items.add(temp);
                                                }
                                            }
                                            if (pagView.getComposition() == null) {
                                                loadMaterials(items, true);
                                            } else {
                                                if (currentIndex > 0) {
                                                    if (pagBuild != null && pagBuild.imgPagFiles != null && currentIndex - 1 < pagBuild.imgPagFiles.size()) {
                                                        pagBuild.imgPagFiles.get(currentIndex - 1).replaceImage(1, PAGImage.FromPath(item.localPath));
                                                    }
                                                } else {
                                                    if (pagBuild != null && pagBuild.startPAGFile != null) {
                                                        pagBuild.startPAGFile.replaceImage(0, PAGImage.FromPath(item.localPath));
                                                        if (pagBuild.imgPagFiles != null && pagBuild.imgPagFiles.size() > 0) {
                                                            pagBuild.imgPagFiles.get(0).replaceImage(0, PAGImage.FromPath(item.localPath));
                                                        }
                                                    }
                                                }
                                            }
                                        } else {
                                            // In image mode the slot position is the PAG image
                                            // index. A file that cannot be decoded gives a null
                                            // image.
                                            pagView.replaceImage(holder.getPosition(), createPagImage(item.localPath));
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    }
                });
            }
        };
        rvImgs.setAdapter(materialAdapter);
    }

    private void initBottomActions() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rlBottomAction.setLayoutManager(manager);
        // Items come from VevEditBean. Each icon is looked up from the item type, and a click runs
        // the base click handling before handleEditorItem. Any exception from the editor is
        // printed, not thrown.
        rlBottomAction.setAdapter(editorAdapter = new RecyclerAdapter<VevEditorBean>(this, VevEditBean.getInstance().getSelectedEditorCell(this), R.layout.item_icon_horizon_h65) {
            @Override
            protected void convert(RecyclerViewHelper holder, VevEditorBean item) {
                holder.setText(R.id.tvText, item.getName());
                holder.setImageResource(R.id.ivIcon, VevEditBean.getInstance().getRealEditorResId(item.getType()));
                holder.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SameEditorActivity.super.onViewClick(v);
                        try {
                            handleEditorItem(item);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                holder.getItemView().setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                // Dims the tile while pressed. Returning false below leaves the
                                // click handling in place.
                                v.setAlpha(0.5f);
                                // For views without an id the alpha is restored
                                // after 500 ms as well. Returning false lets the click still fire.
                                if (v.getId() == View.NO_ID) {
                                    MainThreadHelper.getInstance().runOnMainDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            v.setAlpha(1f);
                                        }
                                    }, 500);
                                }
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                v.setAlpha(1f);
                                break;
                        }
                        return false;
                    }
                });
            }
        });
    }

    /**
     * 按PAG文件的图片数量初始化素材列表
     */
    private void initImageSlots(PAGFile dynamicPagFile) {
        // Image mode only. One empty slot is created per PAG image node, and the slot limit is set
        // to the same number.
        try {
            LinearLayoutManager manager = new LinearLayoutManager(this);
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            rvImgs.setLayoutManager(manager);
            int realCount = dynamicPagFile.numImages();
            List<MaterialItem> items = new ArrayList<>();
            for (int j = 0; j < realCount; j++) {
                items.add(new MaterialItem());
            }
            // numImages is read again here, so the limit always equals the number of slots just
            // created.
            maxMaterialCount = dynamicPagFile.numImages();
            materialAdapter.setData(items);
            updateSelectedCount();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initViews(View... v) {
        super.initViews(v);
        setTitleVisible(false);
        StatusBarUtils.setLightStatusBar(false, this);
        // Only the close icon asks for confirmation before leaving.
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });
        // Raised elevation keeps these two views drawn above the preview on API 21 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            viewCenterPosition.setZ(10);
            ivAdd.setZ(10);
        }
        // One-time layout pass: the listener removes itself at once. The clip overlay and its
        // image are sized to the preview and centered, with the first child's laid-out size
        // preferred over the composition's input size once it is non-zero.
        concatCompView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                concatCompView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                //视频预览
                int mPreviewWidth = concatCompView.getInputCompWidth();
                int mPreviewHeight = concatCompView.getInputCompHeight();
                if (concatCompView.getChildCount() > 0) {
                    View child = concatCompView.getChildAt(0);
                    int width = child.getWidth();
                    int height = child.getHeight();
                    if (width > 0) mPreviewWidth = width;
                    if (height > 0) mPreviewHeight = height;
                }
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mPreviewWidth, mPreviewHeight);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                clipLayout.setLayoutParams(layoutParams);
                RelativeLayout.LayoutParams ivLayoutParams = new RelativeLayout.LayoutParams(mPreviewWidth, mPreviewHeight);
                ivLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                ivClip.setLayoutParams(ivLayoutParams);
                ivClip.setScaleType(ImageView.ScaleType.FIT_XY);//使其适应裁剪框
                ivClip.postInvalidate();
                clipLayout.postInvalidate();
            }
        });

    }

    /**
     * 加载素材
     */
    private void loadMaterials(List<MaterialItem> items, boolean isApply) {
        // A null or empty list does nothing, so the spinner is never shown for it.
        if (items == null || items.size() == 0) return;
        //加载效果
        avLoading.show();
        // EffectsLoader hides the spinner when it finishes on the main thread.
        MainThreadHelper.getInstance().runOnBackground(new EffectsLoader(this, items, isApply));
    }

    private void bindPagFile(PAGFile dynamicPagFile) {
        try {
            // Builds a tab for images and/or texts and sets up the matching slot list for each
            // kind that is present.
            int realImageCount = dynamicPagFile.numImages();
            int realTextCount = dynamicPagFile.numTexts();
            List<VevEditorBean> vevBeans = new ArrayList<>();
            if (realImageCount > 0) {
                vevBeans.add(VevEditBean.getInstance().getPageImgVevBean(this));
                initImageSlots(dynamicPagFile);
            }
            if (realTextCount > 0) {
                vevBeans.add(VevEditBean.getInstance().getPageTextVevBean(this));
                initTextSlots(dynamicPagFile);
            }
            // With one kind of material or none, its list is shown directly. With no images, the
            // text list is the one shown.
            if (vevBeans.size() <= 1) {//只有一类素材时直接显示对应列表
                rlBottomActionSame.setVisibility(View.GONE);
                if (realImageCount > 0) {
                    rvImgs.setVisibility(View.VISIBLE);
                    rvTexts.setVisibility(View.GONE);
                } else {
                    rvTexts.setVisibility(View.VISIBLE);
                    rvImgs.setVisibility(View.GONE);
                }
            } else {
                // With both kinds, a tab row is built in which every tap only runs the base click
                // handling.
                rlBottomActionSame.setVisibility(View.VISIBLE);
                LinearLayoutManager manager = new LinearLayoutManager(this);
                manager.setOrientation(LinearLayoutManager.HORIZONTAL);
                rlBottomActionSame.setLayoutManager(manager);
                rlBottomActionSame.setAdapter(new RecyclerAdapter<VevEditorBean>(this, vevBeans, R.layout.item_editor_same) {
                    @Override
                    protected void convert(RecyclerViewHelper holder, final VevEditorBean item) {
                        holder.setText(R.id.tvText, item.getName());
                        holder.setImageResource(R.id.ivIcon, item.getResId());
                        holder.getItemView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SameEditorActivity.super.onViewClick(v);
                            }
                        });
                        holder.getItemView().setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(final View v, MotionEvent event) {
                                switch (event.getAction()) {
                                    case MotionEvent.ACTION_DOWN:
                                        v.setAlpha(0.5f);
                                        if (v.getId() == View.NO_ID) {
                                            MainThreadHelper.getInstance().runOnMainDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    v.setAlpha(1f);
                                                }
                                            }, 500);
                                        }
                                        break;
                                    case MotionEvent.ACTION_UP:
                                    case MotionEvent.ACTION_CANCEL:
                                        v.setAlpha(1f);
                                        break;
                                }
                                return false;
                            }
                        });
                    }
                });
            }
            rlBottomActionSame.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applyLayerTiming(LSOLayer layer, long startTimeUs, long trimInUs) {
        // The editing flag is set before the cut and cleared in onEditFinished. After the cut the
        // timeline is refreshed and rebuilt, and the labels show 0 and the new total.
        clipEditor.setEditing(true);
        clipEditor.cutLayer(layer, startTimeUs, trimInUs);
        layerManager.refreshLayer(layer);
        lockConcatLayers();
        tvCurrentTime.setText(TimeFormatUtils.formatClock(0L));
        if (concatCompView != null) {
            tvCurrentTotal.setText(TimeFormatUtils.formatClock(concatCompView.getDurationUs() / 1000));
        }
    }

    /**
     * Swaps timeline views in two steps. The new view is added hidden, the previous one stays
     * visible, and after 100 ms the old view is removed and the new one shown.
     */
    private void addLayersToPreview(List<LSOLayer> layers) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);//居中
        // The view tagged "old" is the timeline added by the previous call, since every new view
        // is given that tag below.
        for (int i = 0; i < mPreviewView.getChildCount(); i++) {
            View view = mPreviewView.getChildAt(i);
            Object tag = view.getTag(R.id.MD_Root);
            if (tag != null && "old".equals(tag.toString())) {
                oldPreviewView = view;
                break;
            }
        }
        newPreviewView = layerManager.createTimelineView(this, concatCompView, layers);
        newPreviewView.setTag(R.id.MD_Root, "old");
        newPreviewView.setVisibility(View.INVISIBLE);//隐藏
        // Inserted at index 0, below the views already there, and hidden until the delayed swap.
        mPreviewView.addView(newPreviewView, 0, layoutParams);
        final View staleView = oldPreviewView;
        final View freshView = newPreviewView;
        MainThreadHelper.getInstance().runOnMainDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    mPreviewView.removeView(staleView);
                    if (concatCompView != null) {
                        layerManager.updateProgress(concatCompView.getCurrentPositionUs(), concatCompView.getDurationUs());
                    }
                    freshView.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 100);
        //除了点击事件以外的,给出去
        View.OnTouchListener onTouchListener = getTouchListener(newPreviewView);
        // Every touch goes first to the base touch listener. The gesture detector's answer decides
        // whether the event is consumed, and single taps go to layerManager.
        newPreviewView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onTouchListener.onTouch(v, event);
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    /**
     * 底部编辑功能点击
     */
    private void handleEditorItem(VevEditorBean item) {
        // The type codes come from VevEditorBean. Several cases force a pause first. Cases 29 and
        // 30 use only the selected layer, with no fallback to the current one.
        switch (item.getType()) {
            case 1: //媒体
                MediaFileUtils.openGallery(this);
                break;
            case 2:
                isPaused = false;
                togglePlay();
                if (layerManager.getSelectedLayer() != null) {
                    splitEditor.show(this, llEditContainer, layerManager.getSelectedLayer());
                } else {
                    splitEditor.show(this, llEditContainer, layerManager.getCurrentLayer());
                }
                break;
            case 3:
                overlayEditor.showWithSticker(llEditContainer, true, new FilterEditor.StickerSupplier() {
                    @Override
                    public StickerController getStickerController() {
                        return maskEditor;
                    }
                });
                break;
            case 4:
                isPaused = false;
                togglePlay();
                volumeEditor.show(llEditContainer, layerManager.getCurrentLayer());
                break;
            case 5:
                textEditor.replace(layerManager.getCurrentLayer(), layerManager.getStartTimeOnComp(), layerManager.getEndTimeOnComp());
                break;
            case 6:
                openMainVideoEditor();
                break;
            case 7:
                if (layerManager.getSelectedLayer() != null) {
                    speedEditor.show(llEditContainer, layerManager.getSelectedLayer());
                } else {
                    speedEditor.show(llEditContainer, layerManager.getCurrentLayer());
                }
                break;
            case 8:
                overlayEditor.show(llEditContainer, false);
                break;
            case 11:
                effectEditor.show(llEditContainer);
                break;
            case 14:
                applyCurrentLayer();
                break;
            case 16:
                isPaused = false;
                togglePlay();
                cropEditor.show(layerManager.getCurrentLayer(), llEditContainer);
                break;
            case 17:
                showToast("暂不支持");
                break;
            case 20:
                animationEditor.show(layerManager.getCurrentLayer(), llEditContainer);
                break;
            case 21:
                // Opens the screen where the user picks which editors appear. A
                // RefreshEditorRVEvent later reloads this row.
                ARouter.getInstance().build("/ui/other/SelectEditorFuncActivity").navigation();
                break;
            case 28:
                stickerPanel.show(llEditContainer);
                break;
            case 29:
                borderEditor.showColorBackground(layerManager.getSelectedLayer());
                break;
            case 30:
                borderEditor.showPictureBackground(layerManager.getSelectedLayer());
                break;
            case 31:
                // Lets svgMoveLayout be dragged while svgEditor's panel is open.
                svgMoveLayout.setCanMove(true);
                svgEditor.show(llEditContainer);
                break;
            case 32:
                isPaused = false;
                togglePlay();
                pipEditor.show(llEditContainer);
                break;
            default:
                break;
        }
    }

    public void pauseEditors() {
        // The icon always changes. The player and editors change only once clipEditor exists, that
        // is, after a video has been picked.
        ivVideoPlay.setImageResource(R.drawable.icon_play);
        if (clipEditor != null) {
            clipEditor.pause();
            layerManager.setPlaying(false);
            volumeEditor.setPlaying(false);
            pipEditor.setPlaying(false);
            timelineEditor.setPlaying(false);
            overlayEditor.setPlaying(false);
            stickerPanel.setPlaying(false);
            svgEditor.setPlaying(false);
        }
    }

    public void resumeEditors() {
        // Mirror of pauseEditors: the icon is always set, and the same editors are switched to
        // playing only when clipEditor exists.
        ivVideoPlay.setImageResource(R.drawable.icon_pause);
        if (clipEditor != null) {
            clipEditor.play();
            layerManager.setPlaying(true);
            volumeEditor.setPlaying(true);
            pipEditor.setPlaying(true);
            timelineEditor.setPlaying(true);
            overlayEditor.setPlaying(true);
            stickerPanel.setPlaying(true);
            svgEditor.setPlaying(true);
        }
    }

    @Override
    public void init() {
        // Order matters. The media player must exist before initPagView, because loadPagFile sets
        // its source at once. materialAdapter must exist before initPagView, because bindPagFile
        // and the task loadTemplateJson posts both call setData on it. The gesture detector is
        // needed only once touches arrive.
        super.init();
        tipDialog = new ConfirmDialog(this);
        exportManager = EditorHelper.getInstance();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setLooping(true);
        initImageList();
        initPagView();
        initEditors();
        initBottomActions();
        //单击手势
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (layerManager != null) {
                    layerManager.onSingleTap();
                }
                return true;
            }
        });
    }

    /**
     * 释放所有编辑器
     */
    public void releaseAll(EditorCallback... editors) {
        // Skips a null array and any null entry, calling release on each remaining editor.
        if (editors == null) {
            return;
        }
        for (EditorCallback editor : editors) {
            if (editor != null) {
                editor.release();
            }
        }
    }

    /**
     * 初始化文字编辑器
     */
    private void initTextSlots(PAGFile dynamicPagFile) {

    }

    /**
     * 生成图片
     */
    private PAGImage createPagImage(String path) {
        // Decodes the file at full size. If the file cannot be decoded, null is returned and
        // callers pass it on to replaceImage as-is.
        Bitmap targetBitmap = null;
        try {
            targetBitmap = BitmapFactory.decodeFile(path);
            if (targetBitmap == null) return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return PAGImage.FromBitmap(targetBitmap);
    }

    private void showExportDialog(String defaultName) {
        InputDialogBuilder dialog = new InputDialogBuilder(this);
        dialog.create();
        dialog.setCancelable(false);
        dialog.setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // isNotFirstExport becomes true after the first export that skips the ad. The ad path is
        // offered only when that flag is set, the export throttle has run out and ads are on.
        boolean firstClick = DataCache.getInstance().getBoolean("isNotFirstExport");
        boolean isVideoCd = MediaUtils2.isThrottleExpired("isOutOfExportTime");
        boolean isShowExportAd = firstClick && isVideoCd && isAdEnabled();
        if (isShowExportAd) {
            // The extra button sends users who are not logged in to login, and logged-in non-VIP
            // users to the VIP page.
            dialog.setExtraButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isLoggedIn()) {
                        requestLogin(true);
                    } else if (!UserSession.getInstance().isVip()) {//用vip
                        SameEditorActivity.this.showVipPage("SameEditorActivity");
                    }
                }
            });
        }
        // The label depends on isShowExportAd, but the click below checks only the flag and the
        // throttle, without isAdEnabled.
        dialog.setPositiveButton(isShowExportAd ? getResources().getString(R.string.export_video) : getResources().getString(R.string.use_vip), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, the first export skips the ad, sets the flag and exports at once.
                // Later exports whose throttle has run out show a reward ad first.
                if (firstClick && isVideoCd) {
                    dialog.dismiss();
                    //看广告
                    showRewardAd(new RewardCallback() {
                        @Override
                        public void onRewardVerified(Object data) {
                            // The timestamp is written on reward and on close, so any
                            // ad attempt restarts the cooldown. Export starts only when the ad is
                            // closed.
                            DataCache.getInstance().putLong("isOutOfExportTime", System.currentTimeMillis());
                        }

                        @Override
                        public void onRewardClosed() {
                            startExport();
                            // Export starts only when the ad closes. The timestamp stored under
                            // "isOutOfExportTime" is written both on reward and on close.
                            DataCache.getInstance().putLong("isOutOfExportTime", System.currentTimeMillis());
                        }
                    }, TextUtils.isEmpty(defaultName) ? getResources().getString(R.string.exporting) : defaultName);
                } else {
                    dialog.dismiss();
                    DataCache.getInstance().putBoolean("isNotFirstExport", true);
                    startExport();
                }
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(getResources().getString(R.string.pay_later));
        dialog.show();
    }

    /**
     * 后台加载素材，完成后回到主线程刷新
     */
    private class EffectsLoader implements Runnable {
        /**
         * Holds the activity weakly so a queued loader does not keep a closed activity alive.
         * isApply is stored with the items.
         */
        List<MaterialItem> items;
        boolean isApply;
        WeakReference<SameEditorActivity> weakReference;

        public EffectsLoader(SameEditorActivity compileActivity, List<MaterialItem> items, boolean isApply) {
            weakReference = new WeakReference<>(compileActivity);
            this.items = items;
            this.isApply = isApply;
        }

        @Override
        public void run() {
            try {
                SameEditorActivity activity = weakReference.get();
                // Stops if the activity is gone or finishing, and checks again on the main thread
                // before touching any view.
                if (activity == null || activity.isFinishing()) return;
                MainThreadHelper.getInstance().runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (pagView == null || activity.isFinishing())
                            return;
                        avLoading.hide();
                        // In image mode item i is decoded into PAG image i in list order.
                        // Otherwise a fresh, empty PAGBuildBean with both layer maps replaces the
                        // old one.
                        if (isImageMode) {
                            int i = 0;
                            for (MaterialItem item : items) {
                                pagView.replaceImage(i, createPagImage(item.localPath));
                                i++;
                            }
                        } else {
                            pagBuild = new PAGBuildBean();
                            if (pagBuild.pagLayerLinkedHashMap == null) {
                                pagBuild.pagLayerLinkedHashMap = new LinkedHashMap<>();
                            }
                            if (pagBuild.overLayPAGLayerLinkedHashMap == null) {
                                pagBuild.overLayPAGLayerLinkedHashMap = new LinkedHashMap<>();
                            }
                        }
                    }
                });
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    public class MaterialItem {
        public boolean isPlaceholder = false;
        public String localPath = "";
        public Bitmap previewBitmap;
    }

}
