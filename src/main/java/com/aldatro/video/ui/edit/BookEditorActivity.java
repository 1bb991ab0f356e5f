/*
 * Runs the book-template editor screen. bindListeners starts loadTemplateInBackground, which reads
 * the template directory on an executor thread. It uses composition.json if present, otherwise an
 * editor.json normalised in memory, and posts initEditorSession back through handler. Transcoding
 * then leads to initTimelineListeners and initEditor, which waits for rlVideo's first non-empty
 * layout to size the canvas and create editHandler. After that, taps, clicks, bus events and
 * activity results act on editHandler and mediaAssetsComposition, switching between the drag
 * overlay and crop view and updating the clock labels; many paths check editHandler for null
 * because it exists only after that layout pass.
 */
package com.aldatro.video.ui.edit;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Size;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.stream.JsonReader;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.base.basetoolutilsmodule.density.DensityUtils;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.model.BaseEvent;
import com.aldatro.video.model.CropVideoClipEvent;
import com.aldatro.video.model.DeleteMediaAsset;
import com.aldatro.video.model.KeyBoardEvent;
import com.aldatro.video.model.PauseEvent;
import com.aldatro.video.model.RefreshRectPositionEvent;
import com.aldatro.video.model.RefreshTimeEvent;
import com.aldatro.video.model.ResetCompositionEvent;
import com.aldatro.video.model.ResetViewRefreshEvent;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.model.StartEvent;
import com.aldatro.video.ui.edit.data.GBData;
import com.aldatro.video.ui.edit.handler.adjust.MainEditHandler;
import com.aldatro.video.ui.edit.imagefix.CompositionHistoryManager;
import com.aldatro.video.ui.edit.imagefix.KeyframeEditor;
import com.aldatro.video.ui.edit.imagefix.TextRenderer;
import com.aldatro.video.ui.edit.imagefix.TranscodeManager;
import com.aldatro.video.ui.edit.menu.MenuManager;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.edit.view.DragLayout;
import com.aldatro.video.ui.edit.view.TimelineEditorLayout;
import com.aldatro.video.ui.edit.view.TransformView;
import com.aldatro.video.ui.edit.view.VideoThumbnailLoader;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.template.effect.DraftManager;
import com.aldatro.video.ui.template.model.LayerAssetComposition;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.ModelUtils;
import com.aldatro.video.ui.template.model.Point;
import com.aldatro.video.ui.template.model.Rect;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.ui.template.model.VideoTextEntity;
import com.aldatro.video.utils.MediaFileUtils;
import com.aldatro.video.utils.PathConfig;
import com.aldatro.video.utils.StatusBarUtils;
import com.aldatro.video.utils.TimeFormatUtils;
import com.aldatro.video.utils.UserSession;
import com.aldatro.video.widget.dragview.CropView;
import com.aldatro.video.widget.popwindow.DualChoicePopWindow;
import com.meicam.sdk.NvsLiveWindowExt;
import com.meicam.sdk.NvsStreamingContext;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("NonConstantResourceId")
@Route(path = "/ui/edit/BookEditorActivity")
public class BookEditorActivity extends BaseEditorActivity<MainEditHandler> {

    /**
     * Filled from the "type_radio" extra by the generated injector, and keeps its prior value when
     * the extra is missing.
     */
    @Autowired(name = "type_radio")
    public String radioType;

    @BindView(R.id.banner_container)
    FrameLayout bannerContainer;
    @BindView(R.id.book_page_recycler_view)
    RecyclerView mBookPageRecyclerView;
    @BindView(R.id.tv_current_time)
    TextView tvCurrentTime;
    @BindView(R.id.tv_current_total)
    TextView tvCurrentTotal;
    @BindView(R.id.iv_video_play)
    ImageView ivVideoPlay;
    /**
     * Shown instead of the drag overlay while a CropVideoClipEvent is active; its rectangle is
     * applied only after the next layout pass.
     */
    @BindView(R.id.cropView)
    CropView cropView;
    @BindView(R.id.drawLayout)
    DragLayout dragLayout;
    @BindView(R.id.ll_back_func)
    View llBackFunc;
    @BindView(R.id.rl_edit_parent)
    RelativeLayout rlEditParent;
    @BindView(R.id.live_window)
    NvsLiveWindowExt liveWindow;
    @BindView(R.id.rl_video)
    RelativeLayout rlVideo;
    @BindView(R.id.timeLineEditor)
    TimelineEditorLayout mTimeLineEditorLayout;
    /**
     * Overlay with the drag handles; visible only while an asset or text is selected and, for an
     * asset, while the playhead lies inside its time range.
     */
    @BindView(R.id.rl_drag_parent)
    TransformView rlDragParent;
    @BindView(R.id.rl_main_video)
    RelativeLayout rlMainVideo;
    @BindView(R.id.rl_edit_parent2)
    RelativeLayout rlEditParent2;
    /**
     * Centre guides, together with view_center_y below, switched by setCenterLinesVisibility and
     * hidden when a gesture on rlDragParent ends.
     */
    @BindView(R.id.view_center_x)
    View rlXCenter;
    @BindView(R.id.view_center_y)
    View rlYCenter;
    @BindView(R.id.rl_bottom_action)
    RecyclerView rlBottomAction;

    @BindView(R.id.previewView)
    View mPreviewView;
    @BindView(R.id.iv_close)
    ImageView ivClose;
    /**
     * History step buttons, with ivRecallNext below; their enabled state and alpha come from
     * ResetViewRefreshEvent through updateRecallButtons.
     */
    @BindView(R.id.iv_recall_pre)
    ImageView ivRecallPre;
    @BindView(R.id.iv_recall_next)
    ImageView ivRecallNext;
    @BindView(R.id.btn_output)
    Button btnOutput;
    @BindView(R.id.tv_oom_tip)
    TextView tvOOMTips;
    @BindView(R.id.rl_tip_layout)
    View rlTipLayout;

    /**
     * Template directory: composition.json or editor.json is read from it, and asset real paths
     * are built under it. It stays empty when the extra is absent.
     */
    @Autowired(name = "type_template_file")
    public String templateFilePath = "";

    /**
     * True from a CropVideoClipEvent until the next SelectedAsset event; while set,
     * updateDragLayerVisibility and onMainVideoTouch leave the drag overlay alone.
     */
    private boolean cropping = false;
    /**
     * Set in loadComposition; decides whether confirmExit saves the draft directly or first offers
     * a choice.
     */
    private boolean hasCompositionFile = false;
    /**
     * Mirrors the last KeyBoardEvent; when false, isTouchOutsideEditText returns false without
     * asking the base class.
     */
    private boolean keyboardNeedHide = true;

    /**
     * Installs tap-to-select on the video area and on the drag overlay; both feed selectItemAt,
     * differing only in the coordinate offset they subtract.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initTouchListeners() {
        // 视频区域手势监听
        rlVideo.setOnTouchListener(new View.OnTouchListener() {
            private GestureDetector gestureDetector;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector is built lazily on the first touch and then reused for the whole
                // gesture stream.
                if (gestureDetector == null) {
                    gestureDetector = new GestureDetector(BookEditorActivity.this, new GestureDetector.SimpleOnGestureListener() {
                        public boolean onSingleTapUp(MotionEvent e) {
                            // Coordinates on rlVideo already line up with the live window, so no
                            // offset is subtracted.
                            selectItemAt(e, 0, 0);
                            return super.onSingleTapUp(e);
                        }
                    });
                }
                gestureDetector.onTouchEvent(event);
                // Consuming every event keeps the detector receiving the full down/up sequence it
                // needs to recognise a tap.
                return true;
            }
        });

        // 拖拽布局手势监听（坐标需要补偿）
        rlDragParent.setOnTouchListener(new View.OnTouchListener() {
            private GestureDetector gestureDetector;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (gestureDetector == null) {
                    gestureDetector = new GestureDetector(BookEditorActivity.this, new GestureDetector.SimpleOnGestureListener() {
                        public boolean onSingleTapUp(MotionEvent e) {
                            // The overlay is taller than the live window, and half the difference
                            // is taken as the top margin. Example: overlay 1200 and window 1000
                            // give videoY 200, so 100 is subtracted from y; x is shifted by
                            // rlVideo's left edge.
                            int videoY = rlDragParent.getHeight() - liveWindow.getHeight();
                            int videoX = rlVideo.getLeft();
                            selectItemAt(e, videoX, videoY / 2);
                            return super.onSingleTapUp(e);
                        }
                    });
                }
                gestureDetector.onTouchEvent(event);

                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // 手指松开时隐藏中心参考线
                        setCenterLinesVisibility(-1);
                        break;
                }
                // Returning false lets the overlay's own touch handling run after the detector and
                // guide reset have seen the event.
                return false;
            }
        });
    }

    /**
     * The composition's needVip flag combined with a session that is not ready opens the VIP page
     * and stops. Otherwise ad text 1 goes to checkExportAndRun with startExport as the callback
     * that receives an advertise id.
     */
    private void exportBook() {
        // 付费检查
        if (mediaAssetsComposition != null &&
                mediaAssetsComposition.needVip() &&
                !UserSession.getInstance().isReady()) {
            showVipPage("BookEditorActivity");
            return;
        }

        checkExportAndRun(UserSession.getInstance().getAdText(1), (advertiseId) -> startExport(advertiseId));
    }

    /**
     * Each button is skipped when null; a disabled button is dimmed to half alpha, an enabled one
     * restored to full.
     */
    private void updateRecallButtons(boolean hasPre, boolean hasNext) {
        if (ivRecallPre != null) {
            ivRecallPre.setEnabled(hasPre);
            ivRecallPre.setAlpha(hasPre ? 1.0f : 0.5f);
        }
        if (ivRecallNext != null) {
            ivRecallNext.setEnabled(hasNext);
            ivRecallNext.setAlpha(hasNext ? 1.0f : 0.5f);
        }
    }

    // 仅当播放位置落在选中素材的时间范围内时显示拖拽层
    private void updateDragLayerVisibility() {
        try {
            // Visibility is left unchanged while cropping, before the timeline exists, or with
            // nothing selected.
            if (cropping) {
                return;
            }
            if (editHandler == null || editHandler.getTimeline() == null) {
                return;
            }
            if (editHandler.getSelectedMediaAsset() == null) {
                return;
            }
            TimeRange range = editHandler.getEditor().getAssetTimeRange(editHandler.getSelectedMediaAsset());
            long startTime = range.getStartTimeL();
            long endTime = range.getEndTimeL();
            long position = editHandler.getCurrentTime();
            // Both ends are inclusive. Example: range 2,000,000 to 5,000,000 with position
            // 5,000,000 gives VISIBLE, and 5,000,001 gives INVISIBLE.
            if (position >= startTime && position <= endTime) {
                rlDragParent.setVisibility(View.VISIBLE);
            } else {
                rlDragParent.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            // A failing lookup is only logged, so the overlay keeps its previous visibility.
            LogUtils.exception(logTag, e);
        }
    }

    private void loadTemplateInBackground() {
        // Parsing runs off the calling thread. loadComposition hands the session start back
        // through handler.
        JFTBaseApplication.instance.getExecutor().execute(() -> loadComposition());
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initTimelineListeners() {
        // 时间轴拖动监听
        mTimeLineEditorLayout.addPositionChangeListener((offset, index) -> onTimelineSeek(offset, index));

        // 时间轴空白点击监听
        mTimeLineEditorLayout.addTouchListener(new View.OnTouchListener() {
            private GestureDetector gestureDetector;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (editHandler != null) {
                    // Any touch on the timeline re-enables playback on the handler before the tap
                    // is examined.
                    editHandler.setPlaybackEnabled(true);
                }
                if (gestureDetector == null) {
                    gestureDetector = new GestureDetector(BookEditorActivity.this, new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onSingleTapUp(MotionEvent e) {
                            // A single tap on the timeline posts an empty selection, clearing
                            // whatever asset or text was selected.
                            getEventBus().post(new SelectedAsset((MediaAsset) null));
                            return super.onSingleTapUp(e);
                        }
                    });
                }
                gestureDetector.onTouchEvent(event);
                // Returning false leaves scrolling and other handling to the timeline itself.
                return false;
            }
        });

        // 视频区域触摸监听
        rlMainVideo.setOnTouchListener(this::onMainVideoTouch);

        // 编辑器初始化
        initEditor();
    }

    /**
     * The composition's assets pass through TranscodeManager first, and listener and editor setup
     * run only from its completion callback, so editing never starts on unconverted assets.
     */
    private void initEditorSession() {
        TranscodeManager.getInstance().convertAssets(this, mediaAssetsComposition,
                mediaAssetsComposition.getAssets(),
                () -> {
                    initTimelineListeners();
                });
    }

    /**
     * Runs on the executor. The composition is built straight from the directory when
     * composition.json exists; otherwise editor.json is parsed and patched in memory first. Asset
     * paths are then fixed up and initEditorSession is posted. Any exception posts a failure toast
     * instead, and the session is never started.
     */
    private void loadComposition() {
        try {
            // 检查合成文件是否存在
            hasCompositionFile = FileUtils.fileExists(
                    FileUtils.joinPaths(templateFilePath, "composition.json"));

            if (!hasCompositionFile) {
                String editorPath = FileUtils.joinPaths(templateFilePath, "editor.json");
                JsonArray jsonArray = new JsonArray();

                JsonObject root;
                // try-with-resources closes the reader even when parsing fails; a missing file or
                // a root that is not an object throws into the outer catch.
                try (JsonReader reader = new JsonReader(new FileReader(editorPath))) {
                    root = new JsonParser().parse(reader).getAsJsonObject();
                }

                // 处理自定义尺寸
                if (root.has("customRatio")) {
                    // A custom ratio becomes a size array of ratio times 1080 by 1080, replacing
                    // any existing size; for example 0.75 gives [810.0, 1080].
                    jsonArray.add(root.get("customRatio").getAsDouble() * 1080f);
                    jsonArray.add(1080);
                    root.add("size", jsonArray);
                }

                // 处理图层资源URI
                if (root.has("layers")) {
                    JsonArray layers = root.get("layers").getAsJsonArray();
                    for (int i = 0; i < layers.size(); ++i) {
                        JsonObject layerObj = layers.get(i).getAsJsonObject();
                        if (layerObj.has("asset")) {
                            JsonObject assetObj = layerObj.get("asset").getAsJsonObject();
                            String assetId = ModelUtils.getString(assetObj.get("id"), "");
                            String compositionUri = ModelUtils.getString(assetObj.get("compositionUri"), "");

                            // Only assets with an id but no compositionUri are filled in, and the
                            // slash test avoids a doubled separator: id "/p1" and id "p1" both
                            // give "assets/p1.jpg".
                            if (TextUtils.isEmpty(compositionUri) && !TextUtils.isEmpty(assetId)) {
                                if (assetId.startsWith("/")) {
                                    assetObj.addProperty("compositionUri", "assets" + assetId + ".jpg");
                                    // An existing realPath is kept; otherwise the same relative
                                    // path is placed under templateFilePath.
                                    if (!assetObj.has("realPath"))
                                        assetObj.addProperty("realPath", templateFilePath + "/assets" + assetId + ".jpg");
                                } else {
                                    assetObj.addProperty("compositionUri", "assets/" + assetId + ".jpg");
                                    if (!assetObj.has("realPath"))
                                        assetObj.addProperty("realPath", templateFilePath + "/assets/" + assetId + ".jpg");
                                }
                            }
                        }
                    }
                }

                // 处理资源URI
                if (root.has("assets")) {
                    // Top-level assets get the same compositionUri rule but no realPath here; real
                    // paths for them are set after construction.
                    JsonArray assets = root.get("assets").getAsJsonArray();
                    for (int i = 0; i < assets.size(); ++i) {
                        JsonObject assetObj = assets.get(i).getAsJsonObject();
                        String assetId = ModelUtils.getString(assetObj.get("id"), "");
                        String compositionUri = ModelUtils.getString(assetObj.get("compositionUri"), "");

                        if (TextUtils.isEmpty(compositionUri) && !TextUtils.isEmpty(assetId)) {
                            if (assetId.startsWith("/")) {
                                assetObj.addProperty("compositionUri", "assets" + assetId + ".jpg");
                            } else {
                                assetObj.addProperty("compositionUri", "assets/" + assetId + ".jpg");
                            }
                        }
                    }
                }

                // 换算文本实体的字间距和行距
                if (root.has("videoTextEntities")) {
                    JsonArray entities = root.get("videoTextEntities").getAsJsonArray();
                    for (int i = 0; i < entities.size(); ++i) {
                        JsonObject entityObj = entities.get(i).getAsJsonObject();
                        // Missing fields default to 0 and 1. Letter spacing is divided by 20 and
                        // line spacing becomes 1 plus a twentieth, e.g. textSpace 10 gives 0.5 and
                        // lineSpace 10 gives 1.5; a missing lineSpace ends as 1.05.
                        float textSpace = ModelUtils.getFloat(entityObj.get("textSpace"), 0);
                        float lineSpace = ModelUtils.getFloat(entityObj.get("lineSpace"), 1);
                        entityObj.addProperty("textSpace", textSpace / 20f);
                        entityObj.addProperty("lineSpace", 1 + lineSpace / 20f);
                    }
                }

                // The patched JSON tree, not the file on disk, feeds the composition.
                mediaAssetsComposition = new TemplateMediaAssetsComposition(templateFilePath, root);
            } else {
                mediaAssetsComposition = new TemplateMediaAssetsComposition(templateFilePath);
            }

            mediaAssetsComposition.editorDirectory = templateFilePath;
            // Zero or negative factors fall back to 1; 0 or -2 give 1, while 0.5 is kept.
            PathConfig.scale = mediaAssetsComposition.pixelPerMicrosecondFactor <= 0 ?
                    1 : mediaAssetsComposition.pixelPerMicrosecondFactor;

            // 设置资源真实路径
            for (MediaAsset asset : mediaAssetsComposition.getAssets()) {
                // Each asset's path joins editorDirectory and compositionUri with the platform
                // separator.
                asset.setRealPath(mediaAssetsComposition.editorDirectory + File.separator +
                        asset.getCompositionUri());
            }

            // Layer assets take their path from getUrl instead; null layers and layers without an
            // asset are skipped.
            for (LayerAssetComposition layer : mediaAssetsComposition.getLayers()) {
                if (layer != null && layer.asset != null) {
                    layer.asset.setRealPath(mediaAssetsComposition.getUrl(layer.asset));
                }
            }

            // The follow-up attaches view listeners, so it is handed back to the main thread
            // through handler.
            handler.post(() -> initEditorSession());
        } catch (Exception e) {
            LogUtils.exception(logTag, e);
            handler.post(() -> showToast("模板加载失败"));
        }
    }

    /**
     * Called on every timeline drag; does nothing until editHandler exists.
     */
    private void onTimelineSeek(long time, int offset) {
        if (editHandler == null) {
            return;
        }

        // The drag layer is updated on every move. The clock and seek follow only while paused.
        updateDragLayerVisibility();

        if (editHandler.isPlaying()) {
            return;
        }

        // Both values are divided by 1000 before formatting, and the total comes from
        // getDuration2.
        tvCurrentTime.setText(TimeFormatUtils.formatClock(Long.valueOf(time / 1000)));
        tvCurrentTotal.setText(TimeFormatUtils.formatClock(Long.valueOf(editHandler.getDuration2() / 1000)));
        // Playback returned above, so this seek moves only a paused preview.
        editHandler.seekTo(time, 0);
    }

    /**
     * When a gesture ends with an asset selected and no crop active, the drag overlay returns and
     * the crop view is removed. Always returns true, so the container consumes every touch.
     */
    private boolean onMainVideoTouch(View view, MotionEvent motionEvent) {
        try {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP ||
                    motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                if (editHandler != null && !cropping && editHandler.getSelectedMediaAsset() != null) {
                    rlDragParent.setVisibility(View.VISIBLE);
                    cropView.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            LogUtils.exception(logTag, e);
        }
        return true;
    }

    /**
     * Receives the advertise id from checkExportAndRun and passes it to addTextToTimeline after
     * the toast.
     */
    private void startExport(String advertiseId) {
        showToast("开始导出");
        if (editHandler != null) {
            editHandler.addTextToTimeline(advertiseId);
        }
    }

    /**
     * Dispatches clicks by raw view id; ids not listed do nothing.
     */
    @Override
    @OnClick
    public void onViewClick(View v) {
        switch (v.getId()) {
            // Posts an empty selection, the same as a tap on the preview.
            case 2131297388:
                getEventBus().post(new SelectedAsset((MediaAsset) null));
                break;
            // Stops playback, collects the origin paths of the current layer assets, and opens the
            // picker preselected with them.
            case 2131297123:
                if (editHandler != null) {
                    editHandler.stopIfPlaying();
                }

                // Layers without an asset are skipped, and nothing opens before the template has loaded.
                if (mediaAssetsComposition == null) {
                    break;
                }
                List<LayerAssetComposition> layers = mediaAssetsComposition.getLayers();
                List<String> path = new ArrayList<>();
                for (LayerAssetComposition asset : layers) {
                    if (asset != null && asset.asset != null) {
                        path.add(asset.asset.getOriginPath());
                    }
                }

                // Passes 9 and the preselected paths to the picker; picked media go to
                // addLocalMedia with failures logged, and cancelling does nothing.
                MediaFileUtils.openMediaPickerWithSelection(this, 9, path, new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        try {
                            if (editHandler != null) {
                                editHandler.addLocalMedia(result);
                            }
                        } catch (Exception e) {
                            LogUtils.exception(logTag, e);
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                break;
            // Toggles playback; the icon follows through the EditorHost callbacks.
            case 2131297313:
                if (editHandler != null) {
                    editHandler.togglePlayback();
                }
                break;
            // Goes through the VIP and ad checks in exportBook before any export starts.
            case 2131296607:
                exportBook();
                break;
        }
    }

    /**
     * Tapping empty preview space posts a null asset, which makes handEvent hide the drag overlay.
     */
    private void onPreviewClick(View view) {
        getEventBus().post(new SelectedAsset((MediaAsset) null));
    }

    /**
     * With composition.json present the draft is saved without asking. Otherwise a two-choice
     * popup either finishes the activity without saving or saves the draft, logging any failure.
     */
    private void confirmExit() {
        if (hasCompositionFile) {
            prepareDraftSave();
        } else {
            new DualChoicePopWindow(this, new DualChoicePopWindow.DualChoiceListener() {

                @Override
                public void onFirstChosen() {
                    finish();
                }

                @Override
                public void onSecondChosen() {
                    try {
                        prepareDraftSave();
                    } catch (Exception e) {
                        LogUtils.exception(logTag, e);
                    }
                }
            }).showAtBottom(2131492898);
        }
    }

    /**
     * Hit-tests the tap against media assets and text entities, using the live window's current
     * size. A text hit wins and is posted with its flag set to true; otherwise the asset result is
     * posted, and when that is null it clears the selection.
     */
    void selectItemAt(MotionEvent e, int xOffset, int yOffset) {
        // The offsets convert from the touched view's coordinates to the live window's.
        Point point = new Point(e.getX() - xOffset, e.getY() - yOffset);

        final MediaAsset selected = KeyframeEditor.findAssetAt(mediaAssetsComposition, point,
                new Size(liveWindow.getWidth(), liveWindow.getHeight()), timelineFilter);
        VideoTextEntity entity = KeyframeEditor.findTextEntityAt(mediaAssetsComposition.videoTextEntities, point,
                new Size(liveWindow.getWidth(), liveWindow.getHeight()), mediaAssetsComposition.editorDirectory,
                timelineFilter);
        if (entity != null) {
            getEventBus().post(new SelectedAsset(entity, true));
            return;
        }
        getEventBus().post(new SelectedAsset(selected));
    }

    /**
     * Used by the pause and end callbacks from the handler.
     */
    public void showPlayIcon() {
        ivVideoPlay.setImageResource(2131231703);
    }

    /**
     * Used by the start and resume callbacks from the handler.
     */
    public void showPauseIcon() {
        ivVideoPlay.setImageResource(2131231704);
    }

    /**
     * Loads the banner and then hides it, passes 1 to the history manager, and starts with both
     * history buttons disabled. The close icon goes to the same exit flow as the back key, and
     * template loading starts last.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void bindListeners() {
        super.bindListeners();
        loadBannerAd(bannerContainer, UserSession.getInstance().getAdText(3), 300, 45);
        hideAd(bannerContainer);

        // Set before loading starts, ahead of any editing.
        CompositionHistoryManager.Companion.setCompositionType(1);
        updateRecallButtons(false, false);

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmExit();
            }
        });

        loadTemplateInBackground();
    }

    /**
     * Configures views that do not depend on the template: title and status bar, the preview
     * click, a fixed drag layout, free crop mode and the tap listeners.
     */
    @Override
    public void initViews(View... views) {
        super.initViews(views);

        setTitleVisible(false);
        StatusBarUtils.setLightStatusBar(false, this);
        mPreviewView.setOnClickListener(this::onPreviewClick);

        dragLayout.setCanMove(false);

        JFTBaseApplication.instance.getTemplateManager().prepareDirectories(this, null);
        cropView.setCropMode(CropView.CropMode.FREE);

        initTouchListeners();
    }

    /**
     * While the keyboard should stay up, the base class check is bypassed and false is returned.
     */
    @Override
    public boolean isTouchOutsideEditText(View v, MotionEvent event) {
        if (keyboardNeedHide) {
            return super.isTouchOutsideEditText(v, event);
        }
        return false;
    }

    /**
     * Mode 1 shows both guides, 2 only the x guide and 3 only the y guide; any other value, such
     * as the -1 sent when a drag ends, hides both.
     */
    @Override
    public void setCenterLinesVisibility(int mode) {
        try {
            switch (mode) {
                case 1:
                    rlXCenter.setVisibility(View.VISIBLE);
                    rlYCenter.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    rlXCenter.setVisibility(View.VISIBLE);
                    rlYCenter.setVisibility(View.GONE);
                    break;
                case 3:
                    rlXCenter.setVisibility(View.GONE);
                    rlYCenter.setVisibility(View.VISIBLE);
                    break;
                default:
                    rlXCenter.setVisibility(View.GONE);
                    rlYCenter.setVisibility(View.GONE);
                    break;
            }
        } catch (Exception e) {
            LogUtils.exception(logTag, e);
        }
    }

    /**
     * Runs after the base class handling. All branches share one try, so an exception in any
     * branch is logged and the rest of that event is dropped.
     */
    @Override
    public void handEvent(BaseEvent model) {
        super.handEvent(model);
        try {
            // A selection ends any crop, hides the crop view, and frames the selected text or
            // asset with the drag overlay; with neither selected the overlay is hidden.
            if (model instanceof SelectedAsset) {
                cropping = false;
                MediaAsset selectedAsset = ((SelectedAsset) model).selectedMediaAsset;
                if (selectedAsset == null) {
                    llBackFunc.setVisibility(View.GONE);
                }

                // The back function row is shown only for assets in the composition's list; a
                // non-null asset outside it leaves the row as it was.
                if (mediaAssetsComposition.getAssets().contains(selectedAsset)) {
                    llBackFunc.setVisibility(selectedAsset == null ? View.GONE : View.VISIBLE);
                }

                cropView.setVisibility(View.INVISIBLE);
                VideoTextEntity textAsset = ((SelectedAsset) model).entity;
                if (selectedAsset == null && textAsset == null) {
                    rlDragParent.setVisibility(View.INVISIBLE);
                } else {
                    rlDragParent.setVisibility(View.VISIBLE);
                    // Text takes precedence when both are present.
                    if (textAsset != null) {
                        refreshDragLayoutForItem(textAsset);
                    } else {
                        refreshDragLayoutForItem(selectedAsset);
                    }
                    dragLayout.showTextEditMode();
                }
            } else if (model instanceof RefreshTimeEvent) {
                RefreshTimeEvent event = (RefreshTimeEvent) model;
                tvCurrentTime.setText(TimeFormatUtils.formatClock(Long.valueOf(event.currentTime / 1000)));
                tvCurrentTotal.setText(TimeFormatUtils.formatClock(Long.valueOf(event.duration / 1000)));
            } else if (model instanceof StartEvent) {
                if (editHandler != null) {
                    editHandler.resumePlayback();
                }
            } else if (model instanceof PauseEvent) {
                if (editHandler != null) {
                    editHandler.stopIfPlaying();
                }
            } else if (model instanceof CropVideoClipEvent) {
                // Crop mode hides the overlay. The rectangle is applied on the next layout, once
                // the crop view has been measured, and the listener removes itself first so it
                // runs only once.
                cropping = true;
                Rect event = ((CropVideoClipEvent) model).rect;
                rlDragParent.setVisibility(View.INVISIBLE);
                cropView.setVisibility(View.VISIBLE);
                cropView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        try {
                            cropView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            cropView.setCropRect(event.x, event.y, event.width, event.height);
                        } catch (Exception e) {
                            LogUtils.exception(logTag, e);
                        }
                    }
                });

            } else if (model instanceof ResetViewRefreshEvent) {
                updateRecallButtons(((ResetViewRefreshEvent) model).isHasPre(), ((ResetViewRefreshEvent) model).isHasNext());
            } else if (model instanceof ResetCompositionEvent) {
                ResetCompositionEvent event = (ResetCompositionEvent) model;
                // A null composition in the event keeps the current one.
                if (event.getComposition() != null) {
                    mediaAssetsComposition = event.getComposition();
                }
            } else if (model instanceof RefreshRectPositionEvent) {
                // The overlay follows the selected asset, or else the selected text entity if
                // there is one.
                if (editHandler.getSelectedMediaAsset() != null) {
                    refreshDragLayout();
                } else {
                    VideoTextEntity entity = editHandler.getSelectedTextEntity();
                    if (entity != null) {
                        updateDragLayoutForText(entity);
                    }
                }
            } else if (model instanceof DeleteMediaAsset) {
                if (editHandler != null) {
                    VideoTextEntity mEntity = ((DeleteMediaAsset) model).entity;
                    if (mEntity != null) {
                        // The text entity leaves the composition before the preview is rebuilt.
                        mediaAssetsComposition.videoTextEntities.remove(mEntity);
                    }
                    // The preview is rebuilt even when the event carries no text entity.
                    editHandler.refreshPreview();
                }
            }
        } catch (Exception e) {
            LogUtils.exception(logTag, e);
        }
    }

    /**
     * Delivered on the main thread; only stores the flag read by isTouchOutsideEditText.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handKeyBoardHideEvent(KeyBoardEvent event) {
        keyboardNeedHide = event.keyBoardNeedHide;
    }

    /**
     * Defers editor construction until rlVideo has a real size. The available area is the screen
     * width by rlVideo's height; the composition maps it to a canvas size, rlVideo is resized to
     * that, and the handler is built with both sizes. Font sizes, tool list, drag layout and page
     * list are then set up from the new handler.
     */
    public void initEditor() {
        rlVideo.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                // A layout with zero width or height is skipped without removing the listener, so
                // setup waits for a real size.
                if (rlVideo.getHeight() <= 0 || rlVideo.getWidth() <= 0) {
                    return;
                }

                // Removed before the resize below, which triggers another layout, so a second
                // handler is never built.
                rlVideo.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                Size screenSize = new Size(
                        DensityUtils.getScreenWidth(getApplicationContext()),
                        rlVideo.getHeight()
                );
                // Example: screen width 1080 and rlVideo height 1400 give a 1080 by 1400 area, and
                // the composition picks the canvas inside it.
                Size canvasSize = mediaAssetsComposition.getEditCanvasSize(screenSize.getWidth(), screenSize.getHeight());

                ViewGroup.LayoutParams layoutParams = rlVideo.getLayoutParams();
                layoutParams.width = canvasSize.getWidth();
                layoutParams.height = canvasSize.getHeight();
                rlVideo.setLayoutParams(layoutParams);

                // The EditorHost maps playback state to the play or pause icon and progress to the
                // clock labels, and runs the drag overlay range check before each progress update.
                editHandler = new MainEditHandler<>(
                        new EditState(BookEditorActivity.this),
                        liveWindow,
                        rlVideo,
                        mTimeLineEditorLayout,
                        mediaAssetsComposition,
                        screenSize,
                        canvasSize,
                        new MainEditHandler.EditorHost() {
                            @Override
                            public void onPlaybackStarted() {
                                showPauseIcon();
                            }

                            @Override
                            public void onPlaybackPaused() {
                                showPlayIcon();
                            }

                            @Override
                            public void onPlaybackEnded() {
                                showPlayIcon();
                            }

                            @Override
                            public void updateProgress(long duration, long currentTime) {
                                tvCurrentTime.setText(TimeFormatUtils.formatClock(Long.valueOf(currentTime / 1000)));
                                tvCurrentTotal.setText(TimeFormatUtils.formatClock(Long.valueOf(duration / 1000)));
                            }

                            @Override
                            public void onPositionChanged(long vipId, long userVipId) {
                                tvCurrentTime.setText(TimeFormatUtils.formatClock(Long.valueOf(vipId / 1000)));
                                tvCurrentTotal.setText(TimeFormatUtils.formatClock(Long.valueOf(userVipId / 1000)));
                            }

                            @Override
                            public void beforeProgressUpdate() {
                                updateDragLayerVisibility();
                            }

                            @Override
                            public RelativeLayout getContainerLayout() {
                                return rlEditParent;
                            }

                            // Resuming shows the pause icon, the same as starting.
                            public void onPlayResumed() {
                                showPauseIcon();
                            }
                        }
                );

                // Font sizes are fitted to the editor's size before the tool and page lists are
                // set up.
                mediaAssetsComposition.adjustFontSize(editHandler.getEditor().getSize());
                editHandler.setupToolList(rlBottomAction);
                setupDragLayout(editHandler);
                editHandler.setupPageList(mBookPageRecyclerView);
            }
        });
        // Forces a layout pass so the listener fires even when rlVideo has already been laid out.
        rlVideo.requestLayout();
    }

    /**
     * Handles three request codes; each branch returns after its work, and any exception is
     * logged.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // The serialized file info from the "audioInfo" extra is added as local audio when the
            // handler exists.
            if (requestCode == 10081 && resultCode == 1008) {
                if (data == null) {
                    return;
                }
                final MediaFileHelper.FileInfo musicInfo = (MediaFileHelper.FileInfo) data.getSerializableExtra("audioInfo");
                if (editHandler != null) {
                    editHandler.addLocalAudio(musicInfo);
                }
                return;
            } else if (requestCode == 10021 && resultCode == RESULT_OK) {
                // The four crop extras default to 0. The edit is recorded before the crop
                // rectangle is stored on the selected asset, which is then refreshed in the editor
                // and re-laid out in the drag layout.
                if (data != null) {
                    float cropX = data.getFloatExtra("crop_x", 0);
                    float cropY = data.getFloatExtra("crop_y", 0);
                    float cropWidth = data.getFloatExtra("crop_width", 0);
                    float cropHeight = data.getFloatExtra("crop_height", 0);

                    MediaAsset selected = editHandler.getSelectedMediaAsset();
                    if (selected != null) {
                        editHandler.recordEdit("裁窗");
                        selected.metadata.croppedRect = new Rect(cropX, cropY, cropWidth, cropHeight);
                        editHandler.getEditor().refreshMediaAsset(selected, false);

                        KeyframeEditor.applyAssetLayout(selected, dragLayout, new Size(liveWindow.getWidth(),
                                liveWindow.getHeight()), mediaAssetsComposition.getDefaultSize(selected));
                    }
                }
                // Temporary images with the crop_img prefix are deleted whether or not data
                // arrived.
                FileUtils.deleteImagesWithPrefix("crop_img");
                return;
            } else if (requestCode == 1013) {
                if (data == null) {
                    return;
                }

                // A missing UCrop output ends here. Otherwise the cropped file's path becomes the
                // selected asset's real path, the editor refreshes the asset, and the selection is
                // reposted so the overlay redraws around it.
                Uri resultUri = UCrop.getOutput(data);
                if (resultUri == null) {
                    return;
                }

                if (editHandler != null && editHandler.getSelectedMediaAsset() != null) {
                    final String originalPath = resultUri.getPath();
                    editHandler.getSelectedMediaAsset().setRealPath(originalPath, mediaAssetsComposition.editorDirectory,
                            MediaAsset.AssetType.Asset);

                    editHandler.getEditor().refreshMediaAsset(editHandler.getSelectedMediaAsset(), false);

                    getEventBus().post(new SelectedAsset(editHandler.getSelectedMediaAsset()));
                }

                return;
            }
        } catch (Exception e) {
            LogUtils.exception(logTag, e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492898);
        ButterKnife.bind(this);

        loadRewardVideoIfEnabled(UserSession.getInstance().getAdText(1));
        onDataReady();
    }

    /**
     * Unregisters the handler's events if it was ever built, then resets or releases the shared
     * singletons used while editing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (editHandler != null) {
            editHandler.unregisterEvents();
        }

        MenuManager.getInstance().reset();
        TranscodeManager.getInstance().cancel();
        VideoThumbnailLoader.instance.reset();
        DraftManager.getInstance().release();
        NvsStreamingContext.getInstance().clearCachedResources(false);
        TextRenderer.getInstance().releaseBitmaps();
        GBData.release();
    }

    /**
     * A back key release goes to the same exit confirmation as the close icon and is consumed.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            confirmExit();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Each resume calls finishEdit once the handler exists.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (editHandler != null) {
            editHandler.finishEdit();
        }
    }

    /**
     * Posts a PauseEvent, whose branch in handEvent stops playback when the handler exists.
     */
    @Override
    protected void onStop() {
        super.onStop();
        getEventBus().post(new PauseEvent());
    }
}
