/*
 * Hosts the video editor. It loads a template composition on a background executor, appends any
 * media picked before launch, converts the assets, and only after the canvas has been laid out
 * builds the EditorPresenter that drives preview, timeline, keyframes and tools. Editor events
 * arrive through handEvent and the editor event bus, and results from child screens change the
 * composition in place before the presenter reloads it. composition, presenter and the static
 * pendingMediaList are shared across these steps, and the presenter stays null until
 * initCanvasLayout runs, so most handlers check it first. Leaving the editor saves a draft through
 * seekThenRun before finishing, except in cover mode.
 */
package com.aldatro.video.ui.edit.neweditor;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Size;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.core.widget.NestedScrollView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.luck.picture.lib.entity.LocalMedia;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.databinding.ActivityNewEditorBinding;
import com.aldatro.video.model.AddMusicEvent;
import com.aldatro.video.model.BaseEvent;
import com.aldatro.video.model.CropVideoClipEvent;
import com.aldatro.video.model.EmphasizeTextChangedEvent;
import com.aldatro.video.model.EnumCenterItemType;
import com.aldatro.video.model.ExportVipCheckEvent;
import com.aldatro.video.model.FuncItemType;
import com.aldatro.video.model.ItemViewLayoutChangeEvent;
import com.aldatro.video.model.KeyBoardEvent;
import com.aldatro.video.model.ParamsSettingBean;
import com.aldatro.video.model.PauseEvent;
import com.aldatro.video.model.PickColorEvent;
import com.aldatro.video.model.RebuildAllItemView;
import com.aldatro.video.model.RecallEvent;
import com.aldatro.video.model.RefreshEditorRVEvent;
import com.aldatro.video.model.RefreshMainViewEvent;
import com.aldatro.video.model.RefreshRectPositionEvent;
import com.aldatro.video.model.RefreshTimeEvent;
import com.aldatro.video.model.ResetCompositionEvent;
import com.aldatro.video.model.ResetViewRefreshEvent;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.model.StartEvent;
import com.aldatro.video.model.VevEditBean;
import com.aldatro.video.ui.edit.data.GBData;
import com.aldatro.video.ui.edit.handler.BaseEditHandler;
import com.aldatro.video.ui.edit.menu.EditMenuManager;
import com.aldatro.video.ui.edit.timeline.TimelineItemView;
import com.aldatro.video.ui.edit.timeline.TouchScaleView;
import com.aldatro.video.ui.edit.view.EditorEventBus;
import com.aldatro.video.ui.edit.view.KeyFrameView;
import com.aldatro.video.ui.edit.view.NewResolutionView;
import com.aldatro.video.ui.edit.view.ObservableScrollView;
import com.aldatro.video.ui.edit.view.TimelineEditorLayout;
import com.aldatro.video.ui.other.DevelopActivity;
import com.aldatro.video.ui.picselect.CustomTranslationActivity;
import com.aldatro.video.ui.quickshear.QuickShearActivity;
import com.aldatro.video.ui.template.model.Keyframe;
import com.aldatro.video.ui.template.model.LayerAssetComposition;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.MosaicLayer;
import com.aldatro.video.ui.template.model.Rect;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.ui.template.model.VideoEffects;
import com.aldatro.video.ui.template.model.VideoTextEntity;
import com.aldatro.video.utils.MediaFileUtils;
import com.aldatro.video.widget.dragview.CropView;
import com.pribelio.sdk.composition.AVCompositionTrackSegment;
import com.pribelio.sdk.preview.VideoPreviewController;

import com.aldatro.video.utils.ClickGuard;

import com.base.basetoolutilsmodule.density.DensityUtils;
import com.aldatro.video.utils.DimensionUtils;

import presenter.EditorPresenter;
import storage.MediaPathUtils;

import y7.CompositionLoader;
import timeline.TimelineManager;

import com.aldatro.video.ui.editor.file.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import keyframe.KeyframeController;

import player.PlayerController;
import player.PlayerModule;

import export.ExportTaskManager;

import org.greenrobot.eventbus.ThreadMode;

import timeline.TimelineCallback;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;

import cache.EditorCache;

import tools.ToolListener;

import core.CompositionHolder;
import com.aldatro.video.ui.edit.imagefix.TimelineUtils;
import com.aldatro.video.ui.edit.imagefix.TranscodeManager;
import com.aldatro.video.ui.edit.imagefix.KeyframeEditor;
import com.aldatro.video.ui.edit.imagefix.TextRenderer;

import com.aldatro.video.utils.MainThreadHelper;
import util.ViewCapture;
import util.ImagePickHandler;
import com.aldatro.video.utils.ImageSaver;
import com.aldatro.video.utils.HashUtils;
import com.aldatro.video.utils.StatusBarUtils;
import com.aldatro.video.utils.TimeFormatUtils;
import com.aldatro.video.utils.PathConfig;
import com.aldatro.video.utils.UserSession;

import com.alibaba.android.arouter.launcher.ARouter;

/**
 * Reached by ARouter path; its extras are injected into the public fields below before the base
 * lifecycle uses them.
 */
@Route(path = "/ui/edit/ActivityNewEditor")
public class NewEditorActivity extends BaseNewEditorActivity<EditorPresenter, ActivityNewEditorBinding> {
    /**
     * Media picked before the editor opens, held statically across instances; loadComposition
     * appends it once and then replaces it with an empty list, and it is set to null when a load
     * fails or when a saved template folder is restored, so only the first load of a fresh launch
     * adds it.
     */
    public static ArrayList<LocalMedia.DeliveryModel> pendingMediaList;
    public String radioType;
    /**
     * Cover mode hides the resolution picker, relabels export as save cover, exports a frame image
     * instead of a video, and skips draft saving when leaving.
     */
    public boolean isCover;
    /**
     * Empty until injected or restored; loadComposition replaces it with the path returned by
     * getOrCreateOutputPath, and that path is what onSaveInstanceState stores.
     */
    public String templateFolder = "";
    /**
     * Both stay -1 unless supplied, and initCanvasLayout acts on them only when they are above
     * zero.
     */
    public int initSelectedTool = -1;
    public int initSecondSelectedTool = -1;
    /**
     * The keyframe picked on the timeline, or null; onKeyframeClick removes it when set and adds a
     * new one otherwise, and the keyframe icon mirrors that choice.
     */
    private Keyframe selectedKeyframe;
    /**
     * Created together with the presenter in initCanvasLayout, so it is null before the first
     * usable layout pass.
     */
    private KeyframeController keyframeController;
    /**
     * Timeline scroll position the tools panel waits for: half the screen width minus 35 dp, e.g.
     * a 1080 px screen at 3x density gives 540 - 105 = 435 px.
     */
    private int toolsScrollOffset;
    /**
     * Flips only when the presenter accepts a rotation in onPanelToggleClick; it also sets the
     * rotate icon to 0 or 90 degrees and is reused by apply-all.
     */
    private boolean isPanelExpanded = true;
    /**
     * Set while the crop view is open; it stops the selection frame from returning on canvas touch
     * and stops keyframe indicator updates until a new selection clears it.
     */
    private boolean isCropping = false;
    private TimelineItemView timelineItemView;
    /**
     * Bridges the timeline's keyframe view to this activity: a selection updates the stored
     * keyframe, the controller and the add/remove icon, and a change seeks the preview to the
     * keyframe's time.
     */
    private final KeyFrameView.KeyFrameCallback keyFrameCallback = new KeyFrameView.KeyFrameCallback() {
        @Override
        public void onKeyframeSelected(Keyframe keyframe) {
            selectedKeyframe = keyframe;
            if (keyframeController != null) {
                keyframeController.setSelectedKeyframe(keyframe);
            }
            // The binding may be gone after destroy; the stored keyframe and controller are still
            // updated before this return.
            if (binding == null || binding.ivKeyframe == null)
                return;
            binding.ivKeyframe.setImageResource(selectedKeyframe == null
                    ? R.drawable.ic_add_keyframe
                    : R.drawable.ic_remove_keyframe);
        }

        @Override
        public void onKeyframeChanged(long time, Keyframe keyframe) {
            selectedKeyframe = keyframe;
            if (presenter != null) {
                presenter.seekTo(time, 0, true);
            }
        }
    };
    /**
     * Follows the last KeyBoardEvent; while false, isTouchOutsideEditText always reports false.
     */
    private boolean touchEnabled = true;


    /**
     * Used by the presenter callbacks when preview stops or ends; setPlayIcon is its counterpart
     * for play start.
     */
    public void resetPlayIcon() {
        if (binding == null)
            return;
        binding.ivPlay.setImageResource(R.drawable.icon_video_play);
    }

    public void setPlayIcon() {
        if (binding == null)
            return;
        binding.ivPlay.setImageResource(R.drawable.icon_video_pause);
    }


    @Override
    public void initWebView() {
        super.initWebView();

    }


    @Override
    public void initData() {
        super.initData();
        CompositionHolder.instance.setPlayMode(0);
        // Undo and redo start disabled at half opacity until a ResetViewRefreshEvent reports
        // history.
        updateRecallButtons(false, false);
        binding.ivBack.setOnClickListener(this::onBackClick);
        toolsScrollOffset = DensityUtils.getScreenWidth(NewEditorActivity.this) / 2 - DensityUtils.dp2px(NewEditorActivity.this, 35);
        initTimelineListeners();

        // A tap on the timeline scroll area that moved no more than 10 px clears the selection and
        // resets the menu, but only when the menu allows toggling and is not mid-edit.
        View scrollView = timelineItemView.getScrollView();
        if (scrollView != null) {
            scrollView.setOnTouchListener(new View.OnTouchListener() {
                private float downX = 0;
                boolean moved = false;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            moved = false;
                            downX = event.getRawX();
                            break;
                        case MotionEvent.ACTION_UP:
                            // Scrolling is re-enabled on every lift, undoing any
                            // setScrollEnabled(false) made during a drag.
                            setScrollEnabled(true);
                            //切换
                            if (!moved && EditMenuManager.getInstance().canToggle() && !EditMenuManager.getInstance().isEditing()){
                                getEventBus().post(SelectedAsset.createEmpty());
                                EditMenuManager.getInstance().resetMenu();
                            }

                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Example: down at raw x 200 and a move to 215 gives 15 > 10, so the
                            // gesture counts as a drag and the lift leaves the selection alone.
                            if (Math.abs(event.getRawX() - downX) > 10)
                                moved = true;
                            break;
                    }

                    // Returning false leaves the scroll view's own scrolling intact.
                    return false;
                }
            });
        }


        // The item scroll view and the timeline editor are linked both ways; onObservableScroll
        // and onTimelineScroll keep each following the other.
        ObservableScrollView observableScrollView = timelineItemView.getObservableScrollView();
        if (observableScrollView != null) {
            observableScrollView.setSecondScrollView(binding.timelineEditor);
            observableScrollView.setCanScroll(true);
            observableScrollView.setScrollViewListener((scrollView1, x, y, oldX, oldY) -> {
                onObservableScroll(scrollView1, x, y, oldX, oldY);
            });
        }

        // Vertical scroll of the tools panel is passed to the timeline editor's row position, and
        // scrollToolPanel sends the editor's internal scroll back.
        binding.toolsPanel.scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (NestedScrollView scrollView1, int x, int y, int oldX, int oldY) -> {
            onNestedScroll(scrollView1, x, y, oldX, oldY);
        });
        binding.rlCanvas.setOnTouchListener((v, event) -> {
            return onCanvasTouch(v, event);
        });
        // Each LinearLayout child is tagged with its child index, which onToolItemClick maps to a
        // tool type; children of other types still count toward the index.
        LinearLayout ll = binding.toolsPanel.scrollView.findViewById(R.id.ll_content);
        for (int l = 0; l < ll.getChildCount(); l++) {
            View view = ll.getChildAt(l);
            if (view instanceof LinearLayout) {
                LinearLayout item = (LinearLayout) view;
                item.setTag(l);
                item.setOnClickListener(this::onToolItemClick);
            }
        }

        initGBDragView();
        // The composition does not exist until this background load finishes, so everything
        // needing it waits for the callbacks that follow it.
        loadTemplateAsync();

        bindClickListeners();


    }


    @Override
    public void initViews(View... views) {
        super.initViews(views);
        setSwipeBackEnable(false);
        StatusBarUtils.setLightStatusBar(false,this);
        KeyframeEditor.setPressFeedback(binding.llRotate);
        EditMenuManager.getInstance().setCoverMode(isCover);
        // Cached here and read throughout, so every method using timelineItemView depends on
        // initViews having run.
        timelineItemView = binding.timelineEditor.getTimelineItemView();
        binding.ivKeyframe.setColorFilter(getResources().getColor(R.color.white));
        KeyframeEditor.setPressFeedback(binding.ivKeyframe);

        // The LUT filter view appears only when that developer switch is on.
        if (DevelopActivity.isSwitchOn("id_lut_filter")) {
            binding.lutFilterView.setVisibility(View.VISIBLE);
        }

        //初始化菜单
        initFunctionMenu();

        initTouchScale();

        //unSelectAll

        binding.rlUnselect.setOnClickListener(this::onClearSelectionClick);


        // The drag rectangle starts fixed in place.
        binding.dragRectView.setCanMove(false);

        JFTBaseApplication.instance.getTemplateManager().prepareDirectories(this,null);

        binding.cropView.setCropMode(CropView.CropMode.FREE);

        setupTouchListeners(binding.videoLayout);


        binding.llBottom.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                binding.llBottom.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        //默认选择
        ParamsSettingBean bean;
        // Stays 1080P when there is no bean or compileVideoRes matches none of the cases; e.g.
        // 1280 shows 720P, while 3840 keeps 1080P.
        String resolutionName = "1080P"; // 默认分辨率文本
        bean = binding.resolutionView.getParamsSettingBean();
        if (bean != null) {
            // 基于compileVideoRes确定分辨率名称
            switch (bean.compileVideoRes) {
                case 4096:
                    resolutionName = "2k/4k";
                    break;
                case 1920:
                    resolutionName = "1080P";
                    break;
                case 1280:
                    resolutionName = "720P";
                    break;
                case 960:
                    resolutionName = "480P";
                    break;
            }
        }
        if (binding.tvResolution != null) {
            binding.tvResolution.setText(resolutionName);
        }

        //添加分辨率回调事件进行监听
        binding.resolutionView.setISelectedCallback(new NewResolutionView.SelectedCallback() {
            @Override
            public void onResolutionSelected(String resolutionName) {
                // 分辨率改变时更新UI
                if (binding != null) {
                    binding.tvResolution.setText(resolutionName);
                }
            }

            @Override
            public void onFpsSelected(int fps) {
                // Frame rate picks made before the composition or presenter exist are skipped by
                // these null checks.
                if (composition != null) {
                    composition.setCompileFPS(fps);
                }

                if (presenter != null) {
                    presenter.refreshFileSize();
                }
            }

            @Override
            public void hide() {
                if (binding != null) {

                    binding.ivResolutionArrow.setImageResource(com.luck.picture.lib.R.drawable.picture_icon_arrow_down);
                }
            }

            @Override
            public void show() {
                if (binding != null) {

                    binding.ivResolutionArrow.setImageResource(com.luck.picture.lib.R.drawable.picture_icon_arrow_up);
                }
            }
        });
        // Cover mode saves a still, so the resolution picker is hidden and the export button
        // relabelled.
        if (isCover) {
            binding.llResolution.setVisibility(View.GONE);
            binding.tvExport.setText(R.string.save_cover);
        }


    }

    @Override
    public ActivityNewEditorBinding createBinding() {
        return ActivityNewEditorBinding.inflate(getLayoutInflater());
    }


    /**
     * Affects only the item scroll view; the touch listener in initData turns scrolling back on at
     * every ACTION_UP.
     */
    public void setScrollEnabled(boolean enable) {
        if (timelineItemView.getObservableScrollView() != null)
            timelineItemView.getObservableScrollView().setCanScroll(enable);
    }

    /**
     * Final step of the load chain loadComposition, onCompositionReady, asset conversion, then
     * this; CompositionLoader.load calls back into initCanvasLayout, which creates the presenter.
     */
    public void checkMigration() {
        CompositionLoader.load(composition, () -> {
            // 初始化画布布局
            initCanvasLayout();
        });
    }

    @Override
    public boolean isStatusBarImmersive() {
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean isTouchOutsideEditText(View view, MotionEvent ev) {
        return touchEnabled ? super.isTouchOutsideEditText(view, ev) : false;
    }

    @Override
    public void handEvent(BaseEvent event) {
        super.handEvent(event);
        try {
            if (event instanceof SelectedAsset) {
                onAssetSelected((SelectedAsset) event);
                return;
            }

            if (event instanceof EmphasizeTextChangedEvent) {
                EmphasizeTextChangedEvent emphasize = (EmphasizeTextChangedEvent) event;
                // Emphasis changes reuse the selection path with the selection the event carries.
                onAssetSelected(emphasize.selectedAsset);
                return;
            }

            if (event instanceof RefreshTimeEvent) {
                RefreshTimeEvent timeEvent = (RefreshTimeEvent) event;
                // Both times are divided by 1000 before formatting, the same scaling the
                // presenter's time callbacks use.
                binding.tvCurrentTime.setText(TimeFormatUtils.formatClock(timeEvent.currentTime / 1000));
                binding.tvDuration.setText(TimeFormatUtils.formatClock(timeEvent.duration / 1000));
                return;
            } else if (event instanceof StartEvent) {
                if (presenter != null) {
                    presenter.play();
                }
            } else if (event instanceof PauseEvent) {
                if (presenter != null)
                    presenter.pause();
            } else if (event instanceof CropVideoClipEvent) {
                // Crop mode hides the selection frame and shows the crop view; the crop rectangle
                // can only be set once the crop view has been laid out, hence the one-shot layout
                // listener.
                isCropping = true;
                final Rect rect = ((CropVideoClipEvent) event).rect;
                binding.selectionFrame.setVisibility(View.INVISIBLE);
                binding.cropView.setVisibility(View.VISIBLE);
                binding.cropView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        try {
                            binding.cropView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            binding.cropView.setCropRect(rect.x, rect.y, rect.width, rect.height);
                        } catch (Exception e) {
                            LogUtils.logException(logTag, e);
                        }
                    }
                });

                return;
            } else if (event instanceof ResetViewRefreshEvent) {
                ResetViewRefreshEvent refreshEvent = (ResetViewRefreshEvent) event;
                updateRecallButtons(refreshEvent.isHasPre(), refreshEvent.isHasNext());
                return;
            } else if (event instanceof ResetCompositionEvent) {
                ResetCompositionEvent compositionEvent = (ResetCompositionEvent) event;
                if (compositionEvent.getComposition() != null) {
                    // A null composition in the event leaves the current one in place.
                    this.composition = compositionEvent.getComposition();
                }
                return;
            } else if (event instanceof ItemViewLayoutChangeEvent) {
                updateTimelineWidth();
                return;
            } else if (event instanceof ExportVipCheckEvent) {
                // VIP label when the composition needs VIP and the user is not VIP, otherwise save
                // cover or output depending on cover mode; updateVipState then syncs the tips
                // view.
                boolean exportVip = composition != null ? composition.needVip() : false;
                if (exportVip && !userManager.isVip()) {
                    ((ActivityNewEditorBinding) binding).tvExport.setText(R.string.vip_export_with_space);
                } else {
                    ((ActivityNewEditorBinding) binding).tvExport.setText(this.isCover ? R.string.save_cover : R.string.me_output);
                }
                updateVipState();
                return;
            } else if (event instanceof PickColorEvent) {
                PickColorEvent colorEvent = (PickColorEvent) event;
                binding.pickColorView.setVisibility(colorEvent.showPick ? View.VISIBLE : View.GONE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) binding.pickColorView.getLayoutParams();
                // The colour picker overlay is sized to 110% of the video layout, e.g. 1000 by 560
                // px becomes 1100 by 616, and centred in its parent.
                layoutParams.width = (int) (binding.videoLayout.getWidth() * 1.1f);
                layoutParams.height = (int) (binding.videoLayout.getHeight() * 1.1f);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                binding.pickColorView.setLayoutParams(layoutParams);
                if (colorEvent.showPick) {
                    // When shown, the preview view is captured and the bitmap stored through
                    // GBData.setBitmap.
                    ViewCapture.capture(previewView, handler, GBData::setBitmap);
                }
                return;
            } else if (event instanceof RefreshMainViewEvent) {
                switchCenterView(EditMenuManager.getInstance().getCurrentType());
                binding.timelineEditor.hideSlideViewAndKeyFrames();
                return;
            } else if (event instanceof RefreshRectPositionEvent) {

                // A selected media asset refreshes its frame; otherwise the selected text entity,
                // if any, gets its layout updated.
                if (presenter.getSelectedAsset() != null) {
                    refreshSelection();
                } else {
                    VideoTextEntity textEntity = presenter.getSelectedTextEntity();
                    if (textEntity == null) {
                        return;
                    }
                    updateTextLayout(textEntity);
                }
                return;
            } else if (event instanceof RecallEvent) {
                RecallEvent recallevent = (RecallEvent) event;
                // When the event's hideRecall is true both buttons become invisible, otherwise
                // both are shown.
                boolean canRecall = recallevent.hideRecall;
                binding.ivUndo.setVisibility(canRecall ? View.INVISIBLE : View.VISIBLE);
                binding.ivRedo.setVisibility(canRecall ? View.INVISIBLE : View.VISIBLE);
                return;
            } else if (event instanceof AddMusicEvent) {
                AddMusicEvent musicEvent = (AddMusicEvent) event;
                // Music from the event is added with its lyrics, then the timeline's slide view
                // and keyframes are hidden.
                presenter.addMusic(musicEvent.getInfo(), musicEvent.getLyrics());
                binding.timelineEditor.hideSlideViewAndKeyFrames();
                return;
            } else if (event instanceof RefreshEditorRVEvent) {
                // Rebuilds the top-level menu with no selection, routing its tool picks to
                // switchTool.
                EditMenuManager.getInstance().setupMenu(FuncItemType.NONE, null, this::switchTool);

                return;
            }

        } catch (Exception e) {
            LogUtils.logException(logTag, e);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handKeyBoardHideEvent(KeyBoardEvent keyboardHide) {
        this.touchEnabled = keyboardHide.keyBoardNeedHide;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Request 10081 with result 1008 carries an audio file info that is added as music
            // with empty lyrics.
            if (requestCode == 10081 && resultCode == 1008) {
                if (data != null) {
                    MediaFileHelper.FileInfo audioInfo = (MediaFileHelper.FileInfo) data.getSerializableExtra("audioInfo");
                    if (presenter != null) {
                        presenter.addMusic(audioInfo, "");
                    }
                }
            } else if (requestCode == 10021 && resultCode == RESULT_OK) {
                if (data != null) {
                    float x = data.getFloatExtra("crop_x", 0);
                    float y = data.getFloatExtra("crop_y", 0);
                    float width = data.getFloatExtra("crop_width", 0);
                    float height = data.getFloatExtra("crop_height", 0);
                    float rotation = data.getFloatExtra("crop_rotation", 0);
                    boolean flipX = data.getBooleanExtra("crop_flip_X", false);
                    boolean flipY = data.getBooleanExtra("crop_flip_Y", false);
                    MediaAsset asset = presenter.getSelectedAsset();
                    if (asset != null) {
                        presenter.recordAction("裁窗");
                        asset.metadata.croppedRect = new Rect(x, y, width, height);
                        asset.metadata.flipY = flipY;
                        asset.metadata.flipX = flipX;
                        // The result gives degrees and metadata stores radians, e.g. 90 becomes 90
                        // / 180 × π ≈ 1.571.
                        asset.metadata.rotation = (float) (rotation / 180.0 * Math.PI);
                        presenter.getTimelineManager().updateAssetMetadata(asset);
                        refreshSelection();
                    }
                }
                // Temporary crop images are deleted whether or not data came back.
                FileUtils.deleteImagesWithPrefix("crop_img");
            } else if (requestCode == 10003 && resultCode == RESULT_OK) {
                ImagePickHandler.handleResult(this, data);
            } else if (requestCode == 10082 && resultCode == 10132) {
                //封面选择
                if (data != null) {
                    String coverFilePath = data.getStringExtra("cover_file_path");
                    boolean coverFileIsFromPhoto = data.getBooleanExtra("cover_file_path_is_from_photo", false);
                    data.getBooleanExtra("cover_file_as_wechat", false);
                    // An empty cover path also clears the cover text entities; a non-empty one
                    // becomes a TimeRange(0.0, 0.5) image asset shown on the timeline.
                    composition.coverImageFromAlbum = coverFileIsFromPhoto;
                    if (TextUtils.isEmpty(coverFilePath)) {
                        composition.coverVideoTextEntities.clear();
                    }

                    composition.isCover = false;
                    //转化为图片资产
                    if (!TextUtils.isEmpty(coverFilePath)) {
                        composition.coverAsset = new MediaAsset(coverFilePath, new TimeRange(0.0, 0.5), composition.editorDirectory);
                        binding.timelineEditor.setCoverImage(coverFilePath);
                    } else {
                        //删除cover
                        composition.coverAsset = null;
                        binding.timelineEditor.setCoverImage("");
                    }

                    // Cover text entities are reread from disk on the executor and swapped in on
                    // the main thread by loadCoverEntities.
                    JFTBaseApplication.instance.getExecutor().execute(() -> loadCoverEntities());
                    refreshEditorState();

                }
            } else if (requestCode == 10084 && resultCode == 1014) {
                if (data != null) {
                    String path = data.getStringExtra("flag_tail_template_path");
                    // Tail insertion waits 100 ms on the handler before running.
                    handler.postDelayed(() -> {
                        addTailTemplate(path);
                    }, 100);
                }
            } else if (requestCode == 10084 && resultCode == 1015) {
                handler.postDelayed(() -> {
                    refreshEditorState();
                }, 100);
            } else if (requestCode == 10085 && resultCode == 10085) {
                handler.postDelayed(() -> {
                    refreshEditorState();
                }, 100);
            } else if (requestCode == QuickShearActivity.requestCode && resultCode == QuickShearActivity.resultCode) {
                // Quick-shear result: the selected asset is replaced by the assets it returns, and
                // its text entities are added shifted to that asset's start time.
                if (data == null) {
                    return;
                }
                String assetId = data.getStringExtra("selectedAssetId");
                String assetsJson = data.getStringExtra("assets");
                // A null or malformed JSON string throws here and lands in the catch, before the
                // composition has been touched.
                JsonArray assetsArray = new JsonParser().parse(assetsJson).getAsJsonArray();
                List<MediaAsset> newAssets = new ArrayList<>();
                for (int i = 0; i < assetsArray.size(); i++) {
                    MediaAsset asset = new MediaAsset(assetsArray.get(i).getAsJsonObject(), composition.editorDirectory);
                    newAssets.add(asset);
                }

                String entitiesJson = data.getStringExtra("entities");
                JsonArray entityArray = new JsonParser().parse(entitiesJson).getAsJsonArray();
                List<VideoTextEntity> newEntities = new ArrayList<>();
                for (int i = 0; i < entityArray.size(); i++) {
                    VideoTextEntity entity = new VideoTextEntity(entityArray.get(i).getAsJsonObject(), false);
                    newEntities.add(entity);

                }
                int selectedIndex = 0;
                MediaAsset selectedAsset = null;
                // Finds the selected asset by id; if it is gone, or the presenter or timeline
                // manager is missing, the result is dropped.
                for (int i = 0; i < composition.getAssets().size(); i++) {
                    MediaAsset asset = composition.getAssets().get(i);
                    if (asset.getId().equals(assetId)) {
                        selectedIndex = i;
                        selectedAsset = asset;
                        break;
                    }
                }
                if (selectedAsset == null) {
                    return;
                }
                if (presenter == null) {
                    return;
                }
                TimelineManager timelineManager = presenter.getTimelineManager();
                if (timelineManager == null)
                    return;
                presenter.recordAction("文字快剪");
                TimeRange selectedAssetRange = timelineManager.getAssetTimeRange(selectedAsset);
                for (VideoTextEntity entity : newEntities) {
                    // Entity times are relative to the cut clip; e.g. a clip starting at 5.0 and
                    // an entity at 1.0 lasting 2.0 becomes an entity at 6.0 lasting 2.0.
                    entity.setTimeRange(new TimeRange(selectedAssetRange.startTime + entity.getTimeRange().startTime, entity.getTimeRange().getDuration()));
                }
                // The returned assets take the removed asset's index, or are simply appended when
                // the list is now empty.
                composition.getAssets().remove(selectedIndex);
                if (composition.getAssets().isEmpty()) {
                    composition.getAssets().addAll(newAssets);

                } else {
                    composition.getAssets().addAll(selectedIndex, newAssets);
                }

                composition.videoTextEntities.addAll(newEntities);
                // Relative asset times are recomputed before the presenter reloads, then item
                // views, selection and composition listeners are refreshed by events in that
                // order.
                composition.refreshAllRelativeAssetTime();
                binding.timelineEditor.hideSlideViewAndKeyFrames();
                presenter.reloadComposition();
                getEventBus().post(new RebuildAllItemView());
                getEventBus().post(SelectedAsset.createEmpty());
                getEventBus().post(new ResetCompositionEvent(composition));
            }

            // Results handled above reach the presenter here too.
            if (presenter != null) {
                presenter.dispatchActivityResult(requestCode, resultCode, data);
            }

        } catch (Exception e) {
            LogUtils.logException(logTag, e);
        }
    }

    @Override
    public void onBackPressed() {
        if (isTextEditingActive()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            String savedFolder = savedInstanceState.getString("state_template_folder", "");
            if (!TextUtils.isEmpty(savedFolder)) {
                this.templateFolder = savedFolder;
                pendingMediaList = null;
            }
            isCover = savedInstanceState.getBoolean("state_is_cover", this.isCover);
        }
        // Keeps the screen on for the whole editing session.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        loadRewardVideoIfEnabled(UserSession.getInstance().getAdText(1));
        // The preview view attached here is later handed to the presenter in initCanvasLayout.
        addPreviewView(binding.videoLayout);
        initObservers();
        // Registers the @Subscribe methods such as handKeyBoardHideEvent; onDestroy resets this
        // bus.
        EditorEventBus.INSTANCE.getBus().register(this);
    }

    @Override
    public void onDestroy() {
        isTextEditingActive();
        super.onDestroy();
        if (presenter != null) {
            presenter.release();
        }


        EditMenuManager.getInstance().release();


        TranscodeManager.getInstance().cancel();

        EditorEventBus.INSTANCE.reset();
        ExportTaskManager.getInstance().release();
        EditorCache.getInstance().clear();
        TextRenderer.getInstance().releaseBitmaps();
        GBData.release();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (isTextEditingActive()) {
                return true;
            }
            if (EditMenuManager.getInstance().getCurrentType() == EnumCenterItemType.MainView){
                saveDraftAndExit();

            }else {
                if (binding.funcMenu != null)
                EditMenuManager.getInstance().goBack();
            }

            return true;
        }
        return super.onKeyUp(keyCode, event);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The presenter is null until initCanvasLayout, so resume does nothing before the canvas
        // is ready.
        super.onResume();
        if (presenter != null) {
            presenter.resume();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        isTextEditingActive();
        super.onSaveInstanceState(outState);
        if (!TextUtils.isEmpty(templateFolder)) {
            outState.putString("state_template_folder", templateFolder);
        }
        outState.putBoolean("state_is_cover", this.isCover);
    }

    @Override
    protected void onStop() {
        try {
            super.onStop();
            if (presenter != null) {
                presenter.pause();
            }
            if (!isCover && !isFinishing()) {
                seekThenRun(null);
            }
        } catch (Exception e) {
            LogUtils.logException(logTag, e);
        }
    }


    /**
     * Posted to the main thread by loadComposition; converts the composition's assets and
     * continues with checkMigration when done.
     */
    private void onCompositionReady() {
        TranscodeManager.getInstance().convertAssets(NewEditorActivity.this, composition, composition.getAssets(),
                this::checkMigration);
    }

    /**
     * Shows a failure toast and finishes on the next handler turn, unless the activity is already
     * finishing or destroyed.
     */
    private void onLoadFailed() {
        dismissLoadingLater();
        if (isFinishing() || isDestroyed()) {
            return;
        }
        showToast(getString(R.string.get_video_info_fail));
        handler.post(this::finish);
    }


    /**
     * Runs on the application executor: opens or creates the template composition, appends pending
     * media with default ranges and transition settings, sets the initial aspect ratio, then posts
     * onCompositionReady; any exception posts onLoadFailed instead.
     */
    private void loadComposition() {
        try {
            templateFolder = MediaFileHelper.getOrCreateOutputPath(templateFolder);
            composition = new TemplateMediaAssetsComposition(templateFolder);
            composition.ensureFolder();
            // PathConfig.scale takes the stored zoom factor, or 1 when it is zero or negative.
            PathConfig.scale = (composition.pixelPerMicrosecondFactor > 0) ? composition.pixelPerMicrosecondFactor : 1;
            // Taken before pending media are added, so only a composition that started empty gets
            // its ratio from the first asset.
            boolean isEmpty = composition.getAssets().isEmpty();
            if (pendingMediaList != null && !pendingMediaList.isEmpty()) {
                List<MediaAsset> newAssets = new ArrayList<>();
                List<MediaAsset> assets = composition.getAssets();
                CustomTranslationActivity.TransitionSettings config = CustomTranslationActivity.loadSettings();
                for (LocalMedia.DeliveryModel model : pendingMediaList) {
                    TimeRange timeRange = TimelineUtils.getDefaultTimeRange(model.localPath);
                    MediaAsset ma = new MediaAsset(model.localPath, timeRange, composition.editorDirectory);
                    ma.setOriginPath(model.originPath);
                    assets.add(ma);
                    newAssets.add(ma);
                    // Image durations come from the transition settings only when they exist and
                    // the value is positive.
                    if (config != null && ma.getMediaType() == MediaAsset.MediaType.IMAGE && config.durationValue > 0) {
                        ma.getRange().setDuration(config.durationValue);
                    }

                }
                if (config != null) {
                    // Transitions are applied only to the assets added in this load.
                    CustomTranslationActivity.applyTransitions(newAssets);
                }
            }

            //加载后置空
            pendingMediaList = new ArrayList<>();
            if (isEmpty) {
                if (!composition.getAssets().isEmpty()) {
                    MediaAsset firstAsset = composition.getAssets().get(0);
                    Size size = firstAsset.getDimension();
                    if (size != null && size.getWidth() > 0 && size.getHeight() > 0) {
                        // Example: a 1920 by 1080 first asset gives 1.777…, a 1080 by 1920 one
                        // gives 0.5625; a missing or zero size keeps the stored ratio.
                        composition.customRatio = (float) size.getWidth() / (float) size.getHeight();
                    }
                }
            }
            // The ratio at this point is kept as the original, whether or not it was just
            // recomputed.
            composition.setOriginCustomRatio(composition.customRatio);
            handler.post(this::onCompositionReady);
        } catch (Exception e) {
            LogUtils.logException(logTag, e);
            pendingMediaList = null;
            handler.post(this::onLoadFailed);
        }
    }

    private void onBackClick(View v) {
        saveDraftAndExit();

    }

    /**
     * While the user drags the item scroll view and no seek is running, playback stops and the
     * play icon resets; the timeline editor then follows to x unless it is scrolling or jumping
     * itself, in which case only the selection is refreshed.
     */
    private void onObservableScroll(ObservableScrollView scrollView, int x, int y, int oldX, int oldY) {
        if (binding != null && presenter != null && scrollView.isTouching()) {
            if (!presenter.isSeeking()) {
                presenter.setTouching(true);
                if (presenter.getPlayerController() != null && presenter.getPlayerController().isPlaying()) {
                    presenter.getPlayerController().stopPreview();
                }
                if (binding != null) {
                    binding.ivPlay.setImageResource(R.drawable.icon_video_play);
                }
            }
        }
        if (binding != null && !binding.timelineEditor.isScrolling() && !binding.timelineEditor.isJumping()) {
            binding.timelineEditor.scrollTo(x, 0);
        } else {
            refreshSelection();
        }
    }

    private void onNestedScroll(NestedScrollView scrollView, int x, int y, int oldX, int oldY) {
        binding.timelineEditor.scrollToPosition(y);
    }

    /**
     * On lift or cancel, brings the selection frame back over the crop view for a selected asset
     * when not cropping, then tells the presenter the touch ended; a mask rect on screen returns
     * before onTouchEnd. The event is always consumed.
     */
    private boolean onCanvasTouch(View v, MotionEvent event) {
        try {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (presenter != null && !isCropping && presenter.getSelectedAsset() != null) {
                        if (findViewById(R.id.id_mask_rect) != null) {
                            return true;
                        }
                        binding.selectionFrame.setVisibility(View.VISIBLE);
                        binding.cropView.setVisibility(View.GONE);
                    }
                    if (presenter != null) {
                        presenter.onTouchEnd();
                    }
                    break;
            }
            return true;
        } catch (Exception e) {
            LogUtils.logException(logTag, e);
        }
        return true;
    }

    /**
     * Maps the tools row index to a tool type: 0→4, 1→3, 2→8, 3→12, anything else -1; unlike
     * switchToolPage this leaves the centre view unchanged.
     */
    private void onToolItemClick(View v) {
        if (ClickGuard.isFastClick()) {
            return;
        }

        int selectedIndex = (int) v.getTag();
        int finalIndex = -1;
        switch (selectedIndex) {
            case 0:
                finalIndex = 4;
                break;
            case 1:
                finalIndex = 3;
                break;
            case 2:
                finalIndex = 8;
                break;
            case 3:
                finalIndex = 12;
                break;
        }
        if (presenter != null) {
            presenter.setToolIndex(finalIndex);
        }
    }

    /**
     * A mask rect on screen blocks clearing; otherwise a selection with a null media asset is
     * posted.
     */
    private void onClearSelectionClick(View v) {
        if (findViewById(R.id.id_mask_rect) != null) {
            return;
        }

        getEventBus().post(new SelectedAsset((MediaAsset) null));
    }

    private void scrollToolPanel(int y) {
        binding.toolsPanel.scrollView.scrollTo(0, y);
    }

    /**
     * Clears the selection, shows the tool rows without music, then opens the tool page for the
     * index.
     */
    private void onEditToolClick(int selectedIndex) {
        getEventBus().post(SelectedAsset.createEmpty());
        binding.timelineEditor.showToolRowsWithoutMusic();
        switchToolPage(selectedIndex);
    }

    /**
     * 片尾
     */
    private void onTailClick(View view) {
        // The result returns to onActivityResult on request 10084, with 1014 carrying a tail
        // template path.
        ARouter.getInstance().build("/ui/edit/TailTemplateActivity").navigation(this, 10084);
    }

    /**
     * Runs on each timeline position change with time x and scroll offset y: updates tools,
     * selection and keyframes, syncs the item scroll view unless it is scrolling itself, and seeks
     * the player unless a seek is in flight, when only the labels and timeline marker move.
     */
    private void onTimelineScroll(ObservableScrollView observableScrollView, long x, int y) {
        updateEditToolsVisibility();
        refreshSelection();
        if (presenter == null) {
            return;
        }
        updateKeyframeIndicator();
        presenter.refreshEditLayout();
        if (observableScrollView != null && !observableScrollView.isScrolling()) {
            observableScrollView.scrollTo(y, 0);
        }
        if (!presenter.isSeeking()) {
            presenter.seekToTimeline(x);
        } else {
            binding.tvCurrentTime.setText(TimeFormatUtils.formatClock(x / 1000));
            binding.tvDuration.setText(TimeFormatUtils.formatClock(presenter.getDuration() / 1000));
            presenter.setTimeLine(x, 0);
        }

    }

    /**
     * Runs off the main thread: builds a composition from the folder on disk only to read its
     * cover text entities, then assigns them on the main thread.
     */
    private void loadCoverEntities() {
        String templateFolder = MediaFileHelper.getOrCreateOutputPath(this.templateFolder);
        TemplateMediaAssetsComposition tempComp = new TemplateMediaAssetsComposition(templateFolder);
        handler.post(() -> this.composition.coverVideoTextEntities = tempComp.coverVideoTextEntities);
    }

    /**
     * Ignores empty or missing paths; inserts the tail video at index size - 1, e.g. 4 with five
     * assets, reloads, and notifies listeners.
     */
    private void addTailTemplate(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return;
        }
        LocalMedia.DeliveryModel videoModel = new LocalMedia.DeliveryModel(path, "");
        presenter.insertMediaAssets(composition.getAssets().size() - 1, Collections.singletonList(videoModel), false);
        presenter.reloadComposition();
        getEventBus().post(new ResetCompositionEvent(composition));
        refreshEditorState();
        // The new segment may not exist right after reload, so seekToLastAsset retries.
        seekToLastAsset(10);

    }

    private void refreshEditorState() {
    }


    private void saveExtractedImage(String folderPath, String fileName) {
        ImageSaver.saveToAlbum(MediaPathUtils.joinPath(folderPath, fileName), this, "png", true);
    }

    /**
     * Names the file from an MD5 of the current time so repeated saves do not collide, then hands
     * the path under the cache img folder to ImageSaver on a background thread.
     */
    private void extractImageFrame() {
        String downLoadPath = MediaFileHelper.getCacheDirPath(this) + "/img";
        String fileName = "extract_img_" + HashUtils.md5Hex(System.currentTimeMillis() + "") + ".png";
        MainThreadHelper.getInstance().runOnBackground(() -> saveExtractedImage(downLoadPath, fileName));
    }

    /**
     * Tips show only for a non-VIP user whose composition needs VIP and whose tips are enabled;
     * with tips disabled in that case the visibility is left as it was. The callback is rebound on
     * every call.
     */
    private void updateVipState() {
        if (!UserSession.getInstance().isVip()) {
            if (composition != null) {
                if (!composition.needVip()) {
                    ((ActivityNewEditorBinding) binding).vipTipsView.setVisibility(View.GONE);
                } else {
                    if (userManager.isEnableVipTips()){
                        ((ActivityNewEditorBinding) binding).vipTipsView.setVisibility(View.VISIBLE);
                    }

                }
            } else {
                ((ActivityNewEditorBinding) binding).vipTipsView.setVisibility(View.GONE);
            }
        } else {
            ((ActivityNewEditorBinding) binding).vipTipsView.setVisibility(View.GONE);

        }
        ((ActivityNewEditorBinding) binding).vipTipsView.setCallback(this::showVipTips);
    }


    /**
     * Receives the output path from checkExportAndRun and exports with the resolution view's
     * current settings.
     */
    private void startExportWithPath(String path) {
        showToast(getString(R.string.tv_export_start));
        if (presenter != null) {
            presenter.startExport(path, binding.resolutionView.getParamsSettingBean());
        }
    }

    /**
     * Order: text-editing check, login gate, cover shortcut to an image save, hide the resolution
     * view, VIP gate with upsell, then export checks that hand a path to startExportWithPath.
     */
    private void startExport() {
        isTextEditingActive();
        if (needLogin(getString(R.string.video_edit_export_dialog_name))) {
            return;
        }
        if (isCover) {
            JFTBaseApplication.instance.getExecutor().execute(this::extractImageFrame);
            return;
        }
        if (((ActivityNewEditorBinding) binding).resolutionView.getVisibility() == View.VISIBLE) {
            ((ActivityNewEditorBinding) binding).resolutionView.setVisibility(View.GONE);
        }
        if (composition != null && composition.needVip() && !UserSession.getInstance().isVip()) {
            showToast(getString(R.string.vip_need_for_export));
            showVipPage(getString(R.string.video_edit_export_dialog_name));
            return;
        }
        checkExportAndRun(UserSession.getInstance().getAdText(1), this::startExportWithPath);
    }

    /**
     * Each retry lowers delay by one, so seekToLastAsset(10) tries at most 11 times, 100 ms apart.
     */
    private void seekLater(int delay) {
        seekToLastAsset(delay - 1);
    }

    /**
     * Seeks to the start of the last asset's segment; an empty composition, no presenter or a
     * finishing activity does nothing.
     */
    private void seekToLastAsset(int delay) {
        if (presenter == null || isFinishing()) {
            return;
        }
        if (composition.getAssets().isEmpty()) {
            return;
        }

        MediaAsset asset = composition.getAssets().get(composition.getAssets().size() - 1);
        AVCompositionTrackSegment segment = presenter.getTimelineManager().findSegment(asset);
        if (segment == null) {
            if (delay > 0) {
                handler.postDelayed(() -> {
                    seekLater(delay);
                }, 100);
            }
            return;
        }
        presenter.seekTo(segment.getTargetStartTimeUs(), 0, true);

    }


    private void showVipTips() {
        showVipPage("VipTopTips");
    }


    /**
     * Disabled buttons are drawn at half opacity.
     */
    private void updateRecallButtons(boolean canBack, boolean canForward) {
        if (binding.ivUndo != null) {
            binding.ivUndo.setEnabled(canBack);
            binding.ivUndo.setAlpha(canBack ? 1.0f : 0.5f);
        }
        if (binding.ivRedo != null) {
            binding.ivRedo.setEnabled(canForward);
            binding.ivRedo.setAlpha(canForward ? 1.0f : 0.5f);
        }

    }

    /**
     * Adds a keyframe when none is selected, otherwise removes the selected one, then refreshes
     * the selection.
     */
    private void onKeyframeClick(View v) {
        if (ClickGuard.isFastClick()) {
            return;
        }
        if (presenter == null) {
            return;
        }
        if (selectedKeyframe == null) {
            presenter.addKeyframe();
        } else {
            presenter.removeKeyframe(selectedKeyframe);
        }
        refreshSelection();
    }

    /**
     * Opens the resolution picker with the current duration; it needs the player controller to
     * exist.
     */
    private void onResolutionClick(View v) {
        if (ClickGuard.isFastClick()) {
            return;
        }
        if (binding.resolutionView == null || presenter == null || presenter.getPlayerController() == null) {
            return;
        }
        binding.resolutionView.showAt(presenter.getDuration());
    }

    private void onUndoClick(View v) {
        if (ClickGuard.isFastClick()) {
            return;
        }
        if (presenter != null) {
            presenter.undo(binding.ivUndo, binding.ivRedo);
        }
    }

    private void onRedoClick(View v) {
        if (ClickGuard.isFastClick()) {
            return;
        }
        if (presenter != null) {
            presenter.redo(binding.ivUndo, binding.ivRedo);
        }
    }

    /**
     * Pauses playback and opens the media picker with the origin paths of the current assets;
     * picks come back through MediaSelectCallback into addSelectedMedia.
     */
    private void onShareClick(View v) {
        if (ClickGuard.isFastClick()) {
            return;
        }

        if (composition == null) {
            return;
        }
        if (presenter != null)
        presenter.pause();
        List<MediaAsset> assets = composition.getAssets();
        List<String> shareAssets = new ArrayList<>();
        for (MediaAsset asset : assets) {
            shareAssets.add(asset.getOriginPath());
        }
        MediaFileUtils.pickEditMedia(this, shareAssets, new MediaSelectCallback(this));
    }

    private void onExportButtonClick(View v) {
        if (ClickGuard.isFastClick()) {
            return;
        }
        startExport();
    }

    /**
     * Chooses the insert index from the playhead: at or past the middle of the segment under it
     * gives that segment's index, before the middle the one before, no segment the last asset, and
     * an empty composition -1. Example: segment 2 spanning 10 s to 14 s, playhead 12 s gives 2,
     * playhead 11 s gives 1.
     */
    final void addSelectedMedia(List<LocalMedia.DeliveryModel> newMedia) {
        try {
            if (presenter == null) {
                return;
            }

            long seekTime = presenter.getCurrentTime();
            int targetIndex = 0;
            AVCompositionTrackSegment segment = presenter.getCompositionTrack().getSegmentByTime(seekTime);
            if (segment != null) {
                int selectIndex = presenter.getCompositionTrack().getSegments().indexOf(segment);
                long halfDuration = segment.getTargetTimeRange().getDuration() / 2;
                if (seekTime - segment.getTargetStartTimeUs() >= halfDuration) {
                    targetIndex = selectIndex;
                } else {
                    targetIndex = selectIndex - 1;
                }
            } else {
                if (!composition.getAssets().isEmpty()) {
                    targetIndex = composition.getAssets().size() - 1;
                }
            }
            int index = composition.getAssets().isEmpty() ? -1 : targetIndex;
            presenter.insertMediaAssets(index, newMedia, true);
            getEventBus().post(new ResetCompositionEvent(composition));
        } catch (Exception e) {
            LogUtils.logException(logTag, e);
        }
    }

    /**
     * The selection is null while the presenter does not exist yet; menu tool picks go to
     * switchTool and menu changes to onMenuItemChanged.
     */
    private void initFunctionMenu() {
        EditMenuManager.getInstance().bindMenuView(binding.funcMenu);
        EditMenuManager menuManager = EditMenuManager.getInstance();
        SelectedAsset selection = presenter == null ? null : presenter.getSelection();
        menuManager.setupMenu(FuncItemType.NONE, selection, this::switchTool);
        binding.funcMenu.setFuncClickCallback(this::onFuncClick);
        EditMenuManager.getInstance().setOnMenuChangeListener(this::onMenuItemChanged);
    }

    /**
     * Resets the menu, then posts the current page's selection or an empty one so listeners
     * resync.
     */
    private void onFuncClick() {
        EditMenuManager.getInstance().resetMenu();
        EditMenuManager.MenuPage page = EditMenuManager.getInstance().getCurrentPage();
        if (page != null && page.getSelectedAsset() != null) {
            getEventBus().post(page.getSelectedAsset());
        } else {
            getEventBus().post(SelectedAsset.createEmpty());
        }
    }

    /**
     * Main menu shows all edit tools, the crop menu the rows without music, any other menu hides
     * them; the centre view then follows the menu type.
     */
    private void onMenuItemChanged(EditMenuManager.MenuPage item) {

        if (EditMenuManager.getInstance().isMainMenu()) {
            binding.timelineEditor.showEditTools();
        } else if (EditMenuManager.getInstance().isCropMenu()) {
            binding.timelineEditor.showToolRowsWithoutMusic();
        } else {
            binding.timelineEditor.hideEditTools();
        }
        switchCenterView(EditMenuManager.getInstance().getCurrentType());
    }


    /**
     * Returning to the main or crop view stops preview playback and empties the keyframe layout;
     * other types hide the edit tools. The timeline item view then shows the layout for the type.
     */
    private void switchCenterView(EnumCenterItemType type) {

        if (type == EnumCenterItemType.MainView || type == EnumCenterItemType.CropView) {
            if (type == EnumCenterItemType.MainView)
                binding.timelineEditor.showEditTools();
            else
                binding.timelineEditor.showToolRowsWithoutMusic();
            if (binding.rlPanel != null) {
                isTextEditingActive();
                stopPreviewPlayer();
                binding.rlPanel.removeAllViews();
            }
        } else {
            binding.timelineEditor.hideEditTools();
        }
        timelineItemView.showLayoutForType(type);
        updateEditToolsVisibility();
    }

    /**
     * Dragging moves the view so its centre follows the finger and stores the new top-left through
     * GBData.setPoint.
     */
    private void initGBDragView() {
        if (binding == null) {
            return;
        }

        binding.gbDragView.setOnTouchListener(new View.OnTouchListener() {

            int downX;
            int downY;
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int x = (int) motionEvent.getX();
                int y = (int) motionEvent.getY();

                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = x;
                        downY = y;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Example: touch x 30 on a 60 px wide view at left 100 with no translation
                        // gives 30 + 100 + 0 - 30 = 100.
                        int l = (int) (x + binding.gbDragView.getLeft() + binding.gbDragView.getTranslationX() - binding.gbDragView.getWidth() / 2f);
                        int t = (int) (y + binding.gbDragView.getTop() + binding.gbDragView.getTranslationY() - binding.gbDragView.getHeight() / 2f);
                        binding.gbDragView.setX(l);
                        binding.gbDragView.setY(t);
                        GBData.setPoint(l, t);
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                }


                return true;
            }
        });

    }

    /**
     * A pinch changes the timeline zoom factor while holding the time captured at pinch start,
     * then rebuilds widths, timeline binding and thumbnails.
     */
    private void initTouchScale() {
        binding.touchScaleView.setTouchScaleListener(new TouchScaleView.ScaleListener() {
            private long startTime = -1;

            @Override
            public void onPinchStart() {
                if (presenter == null) {
                    startTime = -1;
                    return;
                }
                startTime = presenter.getCurrentTime();
            }

            @Override
            public void onScale(float scale) {
                // A pinch that began without a presenter keeps startTime -1 and is ignored until
                // the next pinch.
                if (presenter == null || composition == null || startTime < 0) {
                    return;
                }
                float factor = composition.pixelPerMicrosecondFactor;
                float scaledFactor = factor * scale;
                // already at the zoom limit in the direction of the gesture
                if (scaledFactor <= 0.05 && 100.0f * factor == 5.0f || scaledFactor >= 20.0f && factor == 20.0f) {
                    return;
                }
                // Example: factor 10 and scale 3 give 30, clamped to 20; factor 20 and scale 1.2
                // return early above.
                composition.pixelPerMicrosecondFactor = scaledFactor;
                if (scaledFactor > 20.0f) {
                    composition.pixelPerMicrosecondFactor = 20.0f;
                } else if (scaledFactor < 0.05f) {
                    composition.pixelPerMicrosecondFactor = 0.05f;
                }
                // The factor is copied into PathConfig, with any value of zero or below
                // replaced by 1.
                PathConfig.scale = composition.pixelPerMicrosecondFactor <= 0 ? 1 : composition.pixelPerMicrosecondFactor;
                updateTimelineWidth();
                presenter.bindTimeline();
                // Restoring the pinch-start time keeps the playhead in place as the scale changes.
                presenter.restoreTime(startTime);
                binding.timelineEditor.refreshThumbnailRanges();
                MediaAsset asset = presenter.getSelectedAsset();
                if (asset != null) {
                    binding.timelineEditor.updateSlideView(asset);
                }
            }
        });
    }


    /**
     * The loading indicator shown here is dismissed by initCanvasLayout or onLoadFailed.
     */
    private void loadTemplateAsync() {
        showLoadingDelayed(BaseEditHandler.LoadingType.Common_Waiting);

        JFTBaseApplication.instance.getExecutor().execute(this::loadComposition);
    }

    /**
     * Cover mode closes at once; otherwise the saving dialog shows and the activity finishes only
     * after seekThenRun completes.
     */
    private void saveDraftAndExit() {

        if (isCover) {
            finish();
            return;
        }
        showSaving(getString(R.string.saving_drafts));
        seekThenRun(this::finishEditor);
    }

    private void finishEditor() {
        dismissLoadingLater();
        finish();
    }

    /**
     * Wires the timeline editor to this activity: two-way scroll sync, position changes, keyframe
     * callback, tool shortcuts, taps that clear the selection, the volume toggle, and tool and
     * tail clicks.
     */
    private void initTimelineListeners() {
        ObservableScrollView scrollView = timelineItemView.getObservableScrollView();
        binding.timelineEditor.setSecondScrollView(scrollView);
        binding.timelineEditor.addPositionChangeListener((time, scrollX) -> onTimelineScroll(scrollView, time, scrollX));
        binding.timelineEditor.setOnInternalScrollChangeListener(this::scrollToolPanel);
        binding.timelineEditor.setKeyFrameCallback(keyFrameCallback);


        binding.timelineEditor.setOnEditToolItemChangeListener(new TimelineEditorLayout.EditToolChangeListener() {
            @Override
            public void onEffectChanged(boolean isVisible) {
                // A visible track row hides its shortcut in the tools panel, and a hidden one
                // shows it.
                binding.toolsPanel.scrollView.findViewById(R.id.tv_effects).setVisibility(isVisible ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onMusicChanged(boolean isVisible) {
                binding.toolsPanel.scrollView.findViewById(R.id.tv_music).setVisibility(isVisible ? View.GONE : View.VISIBLE);

            }

            @Override
            public void onTextChanged(boolean isVisible) {
                binding.toolsPanel.scrollView.findViewById(R.id.tv_txt).setVisibility(isVisible ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onLayerChanged(boolean isVisible) {
                binding.toolsPanel.scrollView.findViewById(R.id.tv_ticker).setVisibility(isVisible ? View.GONE : View.VISIBLE);
            }
        });

        binding.timelineEditor.addTouchListener(new View.OnTouchListener() {

            private GestureDetector detector;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each touch marks the presenter as touching before gesture detection.
                if (presenter != null)
                    presenter.setTouching(true);
                // The detector is created on the first touch and reused.
                if (detector == null) {
                    detector = new GestureDetector(NewEditorActivity.this, new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onSingleTapUp(MotionEvent e) {
                            if (findViewById(R.id.id_mask_rect) != null) {
                                return true;
                            }
                            // A single tap clears an active selection unless a mask rect is on
                            // screen.
                            if (EditMenuManager.getInstance().isSelectionActive()) {
                                getEventBus().post(SelectedAsset.createEmpty());
                                EditMenuManager.getInstance().clearSelection();
                            }

                            return super.onSingleTapUp(e);
                        }
                    });
                }

                detector.onTouchEvent(event);

                // Returning false lets the timeline editor still handle the touch.
                return false;
            }
        });

        binding.timelineEditor.setOnVolumeClick(new TimelineEditorLayout.VolumeListener() {
            @Override
            public boolean isVolumeOn() {
                return composition != null ? composition.isAllMainAssetSilence() : false;
            }


            @Override
            public void onVolumeToggled() {
                try {
                    if (composition == null) {
                        return;
                    }
                    // All main assets silent turns sound on; anything else mutes them all.
                    boolean isAllMute = composition.isAllMainAssetSilence();
                    presenter.getTimelineManager().setMuted(!isAllMute);
                } catch (Exception e) {
                    LogUtils.logException(logTag, e);
                }
            }
        });


        binding.timelineEditor.setOnEditToolClick(this::onEditToolClick);
        binding.timelineEditor.setOnTailViewClick(this::onTailClick);

        //删除编辑选区
        binding.timelineEditor.getEditToolsView().setOnTouchListener(new View.OnTouchListener() {

            private GestureDetector detector;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (detector == null) {
                    detector = new GestureDetector(NewEditorActivity.this, new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onSingleTapUp(MotionEvent e) {
                            if (EditMenuManager.getInstance().isSelectionActive()) {
                                getEventBus().post(SelectedAsset.createEmpty());
                                EditMenuManager.getInstance().clearSelection();
                            }

                            return super.onSingleTapUp(e);
                        }
                    });
                }

                detector.onTouchEvent(event);

                return false;
            }
        });

    }

    /**
     * 更新关键帧按钮的显示状态（媒体资产）
     */
    private void updateKeyframeButtonForAsset(MediaAsset asset) {
        if (asset == null) {
            binding.ivKeyframe.setVisibility(View.GONE);
            binding.ivPreview.setVisibility(View.VISIBLE);
            return;
        }
        boolean isAudio = composition.getAssets().contains(asset);
        //马赛克
        if (!isAudio) {
            for (MosaicLayer layer : composition.getMosaics()) {
                if (layer.asset == asset) {
                    isAudio = true;
                    break;
                }
            }
        }
        //贴纸和图片
        if (!isAudio) {
            for (LayerAssetComposition layerAssetComposition : composition.getLayers()) {
                if (layerAssetComposition.sticker != null && layerAssetComposition.sticker.isEmoji)
                    continue;
                if (layerAssetComposition.asset == asset) {
                    isAudio = true;
                    break;
                }
            }
        }
        if (isAudio) {
            binding.ivKeyframe.setVisibility(View.VISIBLE);
            binding.ivPreview.setVisibility(View.GONE);
        } else {
            binding.ivKeyframe.setVisibility(View.GONE);
            binding.ivPreview.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 更新关键帧按钮的显示状态（特效）
     */
    private void updateKeyframeButtonForEffects(VideoEffects effects) {
        if (null == effects) {
            binding.ivKeyframe.setVisibility(View.GONE);
            binding.ivPreview.setVisibility(View.VISIBLE);
            return;
        }
        //特效
        boolean isAudio = composition.getEffects().contains(effects) && effects.supportKeyFrame();
        if (isAudio) {
            binding.ivKeyframe.setVisibility(View.VISIBLE);
            binding.ivPreview.setVisibility(View.GONE);
        } else {
            binding.ivKeyframe.setVisibility(View.GONE);
            binding.ivPreview.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 更新关键帧按钮的显示状态（文本）
     */
    private void updateKeyframeButtonForText(VideoTextEntity entity) {
        if (entity == null) {
            binding.ivKeyframe.setVisibility(View.GONE);
            binding.ivPreview.setVisibility(View.VISIBLE);
            return;
        }
        // Only entities in the composition's videoTextEntities get the keyframe button.
        boolean isContain = composition.videoTextEntities.contains(entity);
        if (isContain) {
            binding.ivKeyframe.setVisibility(View.VISIBLE);
            binding.ivPreview.setVisibility(View.GONE);
        } else {
            binding.ivKeyframe.setVisibility(View.GONE);
            binding.ivPreview.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each handler bound here first drops rapid repeat taps through ClickGuard.
     */
    private void bindClickListeners() {
        binding.ivPlay.setOnClickListener(this::onPlayClick);
        binding.tvExport.setOnClickListener(this::onExportButtonClick);
        binding.ivAddMedia.setOnClickListener(this::onShareClick);
        binding.ivUndo.setOnClickListener(this::onUndoClick);
        binding.ivRedo.setOnClickListener(this::onRedoClick);
        binding.llResolution.setOnClickListener(this::onResolutionClick);
        binding.ivKeyframe.setOnClickListener(this::onKeyframeClick);
        binding.llRotate.setOnClickListener(this::onPanelToggleClick);
        binding.tvApplyAll.setOnClickListener(this::onApplyAllClick);

        binding.ivPreview.setOnClickListener(this::onPreviewClick);
    }

    /**
     * Tools panel shows only in the main menu once the timeline has scrolled at least
     * toolsScrollOffset; e.g. offset 435 and scrollX 400 hide it.
     */
    private void updateEditToolsVisibility() {
        if (binding.timelineEditor == null) {
            return;
        }

        if (binding.timelineEditor.getScrollX() >= toolsScrollOffset && EditMenuManager.getInstance().isMainMenu()) {
            binding.toolsPanel.scrollView.setVisibility(View.VISIBLE);
        } else {
            binding.toolsPanel.scrollView.setVisibility(View.GONE);
        }


    }

    /**
     * Width is the track duration in pixels plus one screen width, e.g. 2000 px of content on a
     * 1080 px screen gives 3080.
     */
    private void updateTimelineWidth() {
        if (presenter == null || presenter.getCompositionTrack() == null) {
            return;
        }
        int width = DimensionUtils.timeToPixels(presenter.getCompositionTrack().getDuration(), NewEditorActivity.this) + DensityUtils.getScreenWidth(NewEditorActivity.this);
        timelineItemView.setAllWidths(width);
    }

    private void switchTool(int type) {
        switchToolPage(type);
    }

    /**
     * Types 3, 8, 4 and 12 also switch the centre view to text/emoji, bitmap, music or effect;
     * every type is then passed to the presenter. Nothing happens without a presenter.
     */
    private void switchToolPage(int type) {
        if (presenter == null)
            return;
        switch (type) {
            case 3:
                switchCenterView(EnumCenterItemType.TextEmojiView);
                break;
            case 8:
                switchCenterView(EnumCenterItemType.BitmapView);
                break;
            case 4:
                switchCenterView(EnumCenterItemType.MusicView);
                break;
            case 12:
                switchCenterView(EnumCenterItemType.EffectView);
                break;
        }
        presenter.setToolIndex(type);
    }

    /**
     * Waits for a layout pass where the video layout has height and the canvas has width, sizes
     * the video layout to the composition's edit canvas, migrates the composition, then builds the
     * keyframe controller and presenter and applies startup state.
     */
    private void initCanvasLayout() {
        dismissLoadingLater();
        binding.videoLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int canvasWidth = binding.rlCanvas.getWidth() - binding.rlCanvas.getPaddingLeft() - binding.rlCanvas.getPaddingRight();
                // Zero-size passes are skipped and the listener stays registered for the next one.
                if (binding.videoLayout.getHeight() <= 0 || canvasWidth <= 0) {
                    return;
                }
                binding.videoLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int canvasHeight = binding.videoLayout.getHeight();
                final Size screenSize = new Size(canvasWidth, canvasHeight);
                final Size canvasSize = composition.getEditCanvasSize(screenSize.getWidth(), screenSize.getHeight());
                final ViewGroup.LayoutParams layoutParams = binding.videoLayout.getLayoutParams();
                layoutParams.width = canvasSize.getWidth();
                layoutParams.height = canvasSize.getHeight();
                binding.videoLayout.setLayoutParams(layoutParams);


                // Migration runs before the presenter is built, using the canvas width converted
                // to dp.
                composition.migrate(DensityUtils.px2dp(JFTBaseApplication.instance, canvasSize.getWidth()));

                keyframeController = new KeyframeController(NewEditorActivity.this);
                // The callback ties presenter events to this activity's views: time labels, play
                // icon, tool pages, keyframe indicator, and the containers the presenter draws
                // into.
                presenter = new EditorPresenter(keyframeController, previewView, binding.videoLayout, binding.timelineEditor, composition, screenSize, canvasSize, new TimelineCallback() {
                    @Override
                    public RelativeLayout getPreviewLayout() {
                        return binding.rlPreview;
                    }

                    @Override
                    public void onTimeChanged(long start, long end) {
                        binding.tvCurrentTime.setText(TimeFormatUtils.formatClock(start / 1000));
                        binding.tvDuration.setText(TimeFormatUtils.formatClock(end / 1000));
                        refreshSelection();
                    }

                    @Override
                    public RelativeLayout getTimelineLayout() {
                        return binding.rlCanvas;
                    }

                    @Override
                    public void onPreviewStop() {
                        resetPlayIcon();
                    }

                    @Override
                    public void onToolSelected(int type) {
                        switchToolPage(type);
                    }

                    @Override
                    public void onTimeDragging(long duration, long currentTime) {
                        binding.tvCurrentTime.setText(TimeFormatUtils.formatClock(currentTime / 1000));

                        binding.tvDuration.setText(TimeFormatUtils.formatClock(duration / 1000));
                    }

                    @Override
                    public void onPreviewEnd() {
                        resetPlayIcon();
                    }

                    @Override
                    public void onKeyframeChanged() {
                        updateKeyframeIndicator();
                    }

                    @Override
                    public RelativeLayout getKeyframeLayout() {
                        return binding.rlPanel;
                    }

                    @Override
                    public ViewGroup getCenterView(EnumCenterItemType itemType) {

                        return timelineItemView.getLayoutForType(itemType);
                    }

                    @Override
                    public void onPlayStart() {
                        setPlayIcon();
                    }

                    @Override
                    public ScrollView getScrollView() {
                        return timelineItemView.getScrollView();
                    }
                });
                EditMenuManager.getInstance().setKeyframeController(keyframeController);
                presenter.setInteractive(false);
                binding.timelineEditor.setCoverImage(composition.getUrl(composition.coverAsset));

                binding.timelineEditor.getCoverView().setOnClickListener(view -> onCoverClick(view));


                bindTouchCallbacks(presenter);

                binding.llBottom.setLayoutTransition(MediaFileUtils.createLayoutTransition(NewEditorActivity.this, DensityUtils.dp2px(NewEditorActivity.this, 62f)));
                updateTimelineWidth();

                // Sets the export label and VIP tips now that the composition is in use.
                getEventBus().post(new ExportVipCheckEvent());
                CompositionHolder.instance.getSession().setComposition(composition);
                // A non-cover folder without composition.json gets seekThenRun(null) right away.
                if (!isCover) {
                    String compositionFilePath = MediaPathUtils.joinPath(composition.editorDirectory, "composition.json");
                    File compositionFile = new File(compositionFilePath);
                    if (!compositionFile.exists()) {
                        seekThenRun(null);
                    }
                }
                // The menu page's position is set before the initial tool page opens.
                if (initSelectedTool > 0) {
                    int selectedToolPosition = VevEditBean.getInstance().getInitSelectedToolsPosition(getApplicationContext(), initSelectedTool);
                    EditMenuManager.getInstance().getCurrentPage().setSelectedPosition(selectedToolPosition);
                    switchToolPage(initSelectedTool);
                }
                // The second-level tool goes to every tool listener the presenter has.
                if (initSecondSelectedTool > 0 && presenter != null) {
                    List<ToolListener> toolListeners = presenter.getToolListeners();
                    for (ToolListener toolListener : toolListeners) {
                        toolListener.setSecondTool(initSecondSelectedTool);
                    }
                }
            }

            // The cover thumbnail sends tool index 65 to the presenter.
            private void onCoverClick(View view) {
                presenter.setToolIndex(65);
            }
        });
        // Requests a layout pass so the listener above gets to run.
        binding.videoLayout.requestLayout();
    }

    private void onPlayClick(View v) {
        if (ClickGuard.isFastClick()) {
            return;
        }
        if (presenter != null) {
            presenter.togglePlayback();
        }
    }

    /**
     * For a draggable asset or text selection, shows the selection frame only while the playhead
     * is inside its range; effects leave the frame alone. Example: range 2,000,000 to 5,000,000
     * and playhead 3,000,000 is inside, so the frame shows.
     */
    private void updateKeyframeIndicator() {
        try {
            if (isCropping) {
                return;
            }
            if (presenter.getSelection() == null || !presenter.getSelection().isDraggableSelected()) {
                return;
            }
            TimeRange range = new TimeRange();
            int selectedType = 0;
            if (presenter.getSelectedAsset() != null) {
                selectedType = 0;
                range = presenter.getTimelineManager().getAssetTimeRange(presenter.getSelectedAsset());
            } else if (presenter.getSelectedTextEntity() != null) {
                range = presenter.getTimelineManager().getTextTimeRange(presenter.getSelectedTextEntity());
            } else if (presenter.getSelectedEffects() != null) {
                range = presenter.getSelectedEffects().getRange();
                selectedType = 1;
            }
            long start = range.getStartTimeL();
            long end = range.getEndTimeL();
            long seconds = presenter.getCurrentTime();

            if (findViewById(R.id.id_mask_rect) != null) {
                return;
            }
            // The range is rebuilt from start and length in microseconds before the containment
            // check.
            boolean isContain = TimeRange.fromMicrosecond(start, end - start).contains(seconds);
            if (selectedType == 0) {
                if (isContain) {
                    binding.selectionFrame.setVisibility(View.VISIBLE);
                } else {
                    binding.selectionFrame.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception e) {
            LogUtils.logException(logTag, e);
        }
    }

    /**
     * Stops the PlayerModule's player when the presenter has one; each missing link returns
     * quietly.
     */
    private void stopPreviewPlayer() {
        if (presenter == null) return;

        PlayerModule playerModule = (PlayerModule) presenter.getHandler(PlayerModule.class);
        if (playerModule == null) return;

        PlayerController controller = playerModule.getPlayer();
        if (controller != null) {
            controller.stopPlayer();
        }
    }


    /**
     * Leaves crop mode, refreshes the menu, hides the crop view, and updates the keyframe button
     * for text, effects or asset in that priority.
     */
    private void onAssetSelected(SelectedAsset selectedEvent) {
        isCropping = false;
        EditMenuManager.getInstance().refreshMenu();
        MediaAsset asset = selectedEvent.selectedMediaAsset;

        VideoTextEntity textEntity = selectedEvent.entity;
        VideoEffects effects = selectedEvent.selectedVideoEffects;
        binding.cropView.setVisibility(View.INVISIBLE);
        if (selectedEvent != null && selectedEvent.entity != null) {  //文本更新
            updateKeyframeButtonForText(textEntity);
        } else if (effects != null) { //特效更新
            updateKeyframeButtonForEffects(effects);
        } else {
            updateKeyframeButtonForAsset(asset);
        }
        // The rotate control is shown only for a main-track or layer asset.
        binding.llRotate.setVisibility((composition.getAssets().contains(asset) || composition.hasLayer(asset)) ? View.VISIBLE : View.GONE);

        // With no asset and no text the frame and slide view hide, and an open edit-tools view
        // returns to the main view.
        if (asset == null && textEntity == null) {
            binding.selectionFrame.setVisibility(View.INVISIBLE);
            binding.timelineEditor.hideSlideViewAndKeyFrames();
            if (binding.timelineEditor.getEditToolsViewVisibility() == View.VISIBLE) {
                switchCenterView(EnumCenterItemType.MainView);
            }
        } else {
            // The frame stays hidden while the presenter reports a move in progress.
            if (presenter.isMoving()) {
                binding.selectionFrame.setVisibility(View.INVISIBLE);
            } else {
                binding.selectionFrame.setVisibility(View.VISIBLE);
            }
            binding.timelineEditor.showToolRowsWithoutMusic();
            if (textEntity != null) {
                updateTextLayout(textEntity);
            } else {
                updateAssetLayout(asset);
            }
            if (textEntity != null) {
                binding.dragRectView.showTextEditMode();
            } else {
                binding.dragRectView.showMediaEditMode();
            }
        }
        updateEditToolsVisibility();
    }

    /**
     * Asks the presenter to rotate the selection; only on success does the panel state flip. For a
     * main-track asset the apply-all hint then shows for 3000 ms.
     */
    private void onPanelToggleClick(View v) {
        if (ClickGuard.isFastClick()) {
            return;
        }
        if (presenter != null) {
            if (presenter.applyRotation(false, !isPanelExpanded)) {
                isPanelExpanded = !isPanelExpanded;
                binding.ivRotate.setRotation(isPanelExpanded ? 0f : 90f);
            }
            refreshSelection();
            if (presenter.getSelectedAsset() != null) {
                if (composition.getAssets().contains(presenter.getSelectedAsset())) {
                    binding.tvApplyAll.setVisibility(View.VISIBLE);
                    MainThreadHelper.getInstance().runOnMainDelayed(
                            this::hideHintView,
                            3000);
                }
            }
        }
    }

    private void hideHintView() {
        binding.tvApplyAll.setVisibility(View.GONE);
    }

    /**
     * 应用到全部点击
     */
    private void onApplyAllClick(View v) {
        if (ClickGuard.isFastClick()) {
            return;
        }
        binding.tvApplyAll.setVisibility(View.GONE);
        if (presenter == null)
            return;
        // Applies the current isPanelExpanded state, the value set by the last successful toggle,
        // to all assets.
        presenter.applyRotation(true, isPanelExpanded);
        refreshSelection();
        showToast(getString(R.string.applied_to_all));
    }

    /**
     * 预览按钮点击
     */
    private void onPreviewClick(View v) {
        if (ClickGuard.isFastClick()) {
            return;
        }
        if (presenter == null)
            return;

        VideoPreviewController controller = presenter.getPlayerController();
        final boolean isPlaying = controller != null && presenter.getPlayerController().isPlaying();
        if (isCover) {
            return;
        }
        isTextEditingActive();
        ARouter.getInstance().build("/ui/home/PreviewActivity").withString("type_template_file", templateFolder).withBoolean("type_orientation_landscape", composition.customRatio > 1 ? true : false).withBoolean("type_is_playing", isPlaying).withLong("type_is_current_time", presenter.getCurrentTime()).navigation(this, 10085);

    }
}
