/*
 * Lets the user pick a cover for a video composition, either a frame captured from the preview or
 * an image chosen from the album. initData wires the listeners and loads the composition on a
 * background executor. The load posts back to initEditor, and CompositionLoader then calls
 * setupPreview, which waits for the preview container's first real layout before creating the
 * CoverEditorPresenter. Until then editorPresenter is null, which is why most handlers check it.
 * Saving runs recaptureCover, onCoverGenerated, exportCover, saveCoverBitmap on a background
 * thread, then onCoverSaved on the main thread and finishWithCover. finishWithCover updates the
 * shared composition, saves the draft and returns the cover path as the activity result.
 */
package com.aldatro.video.ui.edit.neweditor.handler.cover;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Size;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.core.widget.NestedScrollView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.databinding.ActivityCoverBinding;
import com.aldatro.video.model.BaseEvent;
import com.aldatro.video.model.RefreshRectPositionEvent;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.edit.neweditor.BaseNewEditorActivity;
import com.aldatro.video.ui.edit.view.CoverTimelineLayout;
import com.aldatro.video.ui.edit.view.ObservableScrollView;
import com.aldatro.video.ui.edit.view.EditorEventBus;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.ui.template.model.VideoTextEntity;
import com.aldatro.video.utils.MediaFileUtils;
import com.aldatro.video.widget.dragview.CropView;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.basetoolutilsmodule.density.DensityUtils;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;

import storage.MediaPathUtils;

import java.io.File;
import java.util.List;
import java.util.UUID;

import keyframe.KeyframeController;

import presenter.EditorPresenter;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import y7.CompositionLoader;
import com.aldatro.video.ui.template.effect.DraftManager;

import com.aldatro.video.utils.MainThreadHelper;
import util.ViewCapture;
import com.aldatro.video.utils.StatusBarUtils;
import com.aldatro.video.utils.TimeFormatUtils;
import com.aldatro.video.utils.PathConfig;
import com.aldatro.video.utils.UserSession;

@SuppressLint({"NonConstantResourceId"})
@Route(path = "/ui/edit/ActivityNewCoverEditor")
public class NewCoverActivity extends BaseNewEditorActivity<CoverEditorPresenter, ActivityCoverBinding> {

    // Filled from the "type_radio" intent extra during ARouter injection; it keeps its value when
    // that extra is absent.
    public String radioType;

    // Filled from the "type_template_file" extra. loadComposition passes it to
    // getOrCreateOutputPath to locate the composition, so an empty value is passed through as is.
    public String templateFilePath = "";
    // Created inside setupPreview's layout callback and also stored in the inherited presenter
    // field. Any handler that can fire before that callback has to null-check it.
    private CoverEditorPresenter editorPresenter;
    // While true, updateMaskVisibility and onCanvasTouch leave the selection frame alone.
    // handEvent sets it back to false on every SelectedAsset event.
    private boolean skipMaskUpdate = false;

    // Runs before the presenter exists. It links the timeline, track and label scroll views so
    // they follow each other, binds the buttons, and then starts loading the composition off the
    // main thread.
    @Override
    public void initData() {
        super.initData();

        loadBannerAd(binding.adContainer, UserSession.getInstance().getAdText(3), 300, 45);
        hideAd(binding.adContainer);
        DraftManager.Companion.setEditScene(0);
        binding.closeButton.setOnClickListener(this::onConfirmClicked);
        // The link runs both ways (see the track scroll view setup below), so scrolling either
        // view moves the other.
        binding.coverTimeline.setSecondScrollView(binding.trackLayout.trackScrollView);
        binding.coverTimeline
                .addPositionChangeListener(this::onTimelineSeek);
        binding.coverTimeline
                .setOnInternalScrollChangeListener(this::onTimelineScrollY);
        // Any touch on the timeline pauses playback. The listener returns false, so the timeline
        // still receives the event and can scroll.
        binding.coverTimeline.addTouchListener(
                new View.OnTouchListener() {
                    private GestureDetector gestureDetector;

                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {

                        if (editorPresenter != null)
                            editorPresenter.setPaused(true);

                        // The detector is built on the first touch and reused for every later
                        // event.
                        if (gestureDetector == null) {
                            gestureDetector = new GestureDetector(NewCoverActivity.this, new GestureDetector.SimpleOnGestureListener() {
                                @Override
                                public boolean onSingleTapUp(MotionEvent e) {
                                    // While the mask rectangle view is on screen a tap must not
                                    // clear the selection, so the tap is consumed here.
                                    if (findViewById(R.id.id_mask_rect) != null)
                                        return true;
                                    // A SelectedAsset with no asset deselects. handEvent then
                                    // hides the selection frame and removes the border.
                                    getEventBus().post(new SelectedAsset((MediaAsset) null));
                                    return super.onSingleTapUp(e);
                                }
                            });
                        }
                        gestureDetector.onTouchEvent(motionEvent);

                        return false;
                    }
                }
        );

        if (binding != null)
            binding.trackLayout.trackTouchArea.setOnTouchListener(
                    new View.OnTouchListener() {
                        // Tap-versus-drag detection uses raw screen X. For example, a down at 100
                        // and a move to 108 is still a tap, so the up posts an empty selection; a
                        // move to 115 crosses the 10 px threshold and no deselect is posted.
                        private float downRawX = 0;
                        boolean moved = false;

                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            float currentX;
                            switch (motionEvent.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    moved = false;
                                    downRawX = motionEvent.getRawX();
                                    break;
                                case MotionEvent.ACTION_MOVE:
                                    currentX = motionEvent.getRawX();

                                    if (Math.abs(currentX - downRawX) > 10) {
                                        moved = true;
                                    }

                                    break;
                                case MotionEvent.ACTION_UP:
                                    // Scrolling is turned back on at every finger-up, whether the
                                    // gesture was a tap or a drag.
                                    setScrollEnabled(true);

                                    if (!moved) {
                                        getEventBus().post(SelectedAsset.createEmpty());
                                    }
                                    break;
                            }

                            // Returning false passes the event on to the views underneath, so the
                            // track stays scrollable.
                            return false;
                        }
                    }
            );

        if (binding != null) {
            binding.trackLayout.trackScrollView.setSecondScrollView(binding.coverTimeline);
            binding.trackLayout.trackScrollView.setCanScroll(true);
            binding.trackLayout.trackScrollView.setScrollViewListener(this::onTimelineScrolled);
        }

        // A vertical scroll of the label column becomes the timeline's scroll position, keeping
        // the rows aligned.
        binding.trackLabelLayout.labelScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) this::onNestedScrolled);

        binding.touchLayer.setOnTouchListener(this::onCanvasTouch);

        bindClickListeners();
        loadCompositionAsync();
    }

    // Maps the guide mode to the two centre guide lines: 1 shows both, 2 shows only the horizontal
    // one, 3 shows only the vertical one, and any other value hides both.
    @Override
    public void setCenterGuideMode(int guideMode) {
        try {
            switch (guideMode) {
                case 1:
                    binding.guideLayout.verticalGuideLine.setVisibility(View.VISIBLE);
                    binding.guideLayout.horizontalGuideLine.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    binding.guideLayout.verticalGuideLine.setVisibility(View.GONE);
                    binding.guideLayout.horizontalGuideLine.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    binding.guideLayout.verticalGuideLine.setVisibility(View.VISIBLE);
                    binding.guideLayout.horizontalGuideLine.setVisibility(View.GONE);
                    break;
                default:
                    binding.guideLayout.verticalGuideLine.setVisibility(View.GONE);
                    binding.guideLayout.horizontalGuideLine.setVisibility(View.GONE);
                    break;
            }
        } catch (Exception e) {
            LogUtils.error(logTag, e);
        }
    }

    // Fixes the screen's behaviour before any data arrives: swipe-back is off, the drag layout
    // cannot be moved, the crop view crops freely, and mode changes go to onModeChecked.
    @Override
    public void initViews(View... views) {
        super.initViews(views);

        setSwipeBackEnable(false);
        StatusBarUtils.setLightStatusBar(false, this);

        binding.maskArea.setOnClickListener(this::onMaskAreaClicked);

        binding.dragLayout.setCanMove(false);

        JFTBaseApplication.instance.getTemplateManager().prepareDirectories(this, null);

        binding.cropView.setCropMode(CropView.CropMode.FREE);

        setupTouchListeners(binding.previewContainer);

        binding.contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                binding.contentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        binding.modeRadioGroup.setOnCheckedChangeListener(this::onModeChecked);
    }

    public void showPlayIcon() {
        binding.playButton.setImageResource(R.drawable.icon_video_play);
    }

    public void showPauseIcon() {
        binding.playButton.setImageResource(R.drawable.icon_video_pause);
    }

    // Called with true on every finger-up in the track touch area; it does nothing once the
    // binding is gone.
    public void setScrollEnabled(boolean enabled) {
        if (binding != null)
            binding.trackLayout.trackScrollView.setCanScroll(enabled);
    }

    protected boolean isRegisterEventBus() {
        return true;
    }

    // The empty selection is posted before the presenter is released, so listeners clear their
    // selection state while the presenter still exists.
    @Override
    public void finish() {
        getEventBus().post(SelectedAsset.createEmpty());

        if (editorPresenter != null) {
            editorPresenter.release();
        }

        super.finish();
    }

    // A SelectedAsset event hides the crop view and shows the frame and border only when a text
    // entity is selected, then lays that text out. A RefreshRectPositionEvent re-lays out
    // whichever text the presenter holds as selected. That cast relies on setupPreview having set
    // presenter; any exception is caught and logged.
    @Override
    public void handEvent(BaseEvent eventCenter) {
        super.handEvent(eventCenter);

        try {

            if (eventCenter instanceof SelectedAsset) {
                skipMaskUpdate = false;
                VideoTextEntity videoTextEntity = ((SelectedAsset) eventCenter).entity;

                binding.cropView.setVisibility(View.INVISIBLE);
                binding.selectionFrame.setVisibility(View.VISIBLE);

                if (videoTextEntity != null) {
                    binding.dragLayout.setBorder(true);
                    binding.selectionFrame.setVisibility(View.VISIBLE);
                } else {
                    binding.dragLayout.setBorder(false);
                    binding.selectionFrame.setVisibility(View.INVISIBLE);
                }


                if (videoTextEntity != null) {
                    updateTextLayout(videoTextEntity);
                }
            } else if (eventCenter instanceof RefreshRectPositionEvent) {
                VideoTextEntity videoTextEntity = ((CoverEditorPresenter) presenter).getSelectedTextEntity();
                if (videoTextEntity != null) {
                    updateTextLayout(videoTextEntity);
                }
            }
        } catch (Exception e) {
            LogUtils.error(logTag, e);
        }
    }

    // Pauses playback and closes panels so the snapshot of previewView shows only the frame. The
    // bitmap reaches onCoverGenerated through the capture callback. Nothing happens before the
    // presenter exists.
    public void recaptureCover() {
        if (editorPresenter == null) return;

        editorPresenter.pause();
        editorPresenter.showPanel(EditorPresenter.PanelType.NONE);
        ViewCapture.capture(previewView, handler, bitmap -> {
            onCoverGenerated(bitmap);
        });
    }

    // Called by CompositionLoader once loading finishes. Sizes cannot be read until the container
    // has laid out, so the presenter setup is deferred to a layout listener.
    public void setupPreview() {
        composition.isCover = true;

        binding.previewContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Layout passes can report a zero size. The listener stays registered
                        // until both dimensions are positive, then removes itself so the setup
                        // below runs only once.
                        if (binding.previewContainer.getHeight() > 0 && binding.previewContainer.getWidth() > 0) {
                            binding.previewContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            int width = DensityUtils.getScreenWidth(getApplicationContext());

                            // screenSize is the whole screen width by the container height. The
                            // container is then resized to the canvas size the composition
                            // computes for that area, so the preview and the editing canvas match.
                            Size screenSize = new Size(width, binding.previewContainer.getHeight());

                            //强制设定预览区域大小和画布大小
                            Size realPreviewSize = composition.getEditCanvasSize(DensityUtils.getScreenWidth(getApplicationContext()), binding.previewContainer.getHeight());
                            ViewGroup.LayoutParams layoutParams = binding.previewContainer.getLayoutParams();
                            layoutParams.width = realPreviewSize.getWidth();
                            layoutParams.height = realPreviewSize.getHeight();
                            binding.previewContainer.setLayoutParams(layoutParams);

                            // The callback sends the presenter's cover image, progress and play
                            // state into this screen's views, and gives it the text container.
                            NewCoverActivity.this.editorPresenter =
                                    new CoverEditorPresenter(
                                            new KeyframeController(NewCoverActivity.this),
                                            previewView,
                                            binding.previewContainer,
                                            binding.coverTimeline,
                                            composition,
                                            screenSize,
                                            realPreviewSize,
                                            new CoverEditorPresenter.Callback() {
                                                @Override
                                                public void onCoverImageLoaded(String file) {
                                                    // Memory and disk caching are turned off so that an
                                                    // image rewritten under the same path is read again
                                                    // instead of served stale.
                                                    if (binding != null)
                                                        Glide.with(getBaseContext())
                                                                .load(file)
                                                                .skipMemoryCache(true)
                                                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                                                .into(binding.coverImageView);
                                                }

                                                @Override
                                                public void onProgressChanged(long currentTime, long duration) {
                                                    // Times are divided by 1000 before formatting, as in
                                                    // onTimelineSeek. For example, 2,500,000 becomes
                                                    // 2500.
                                                    binding.currentTimeText.setText(TimeFormatUtils.formatClock(Long.valueOf(currentTime / 1000)));
                                                    binding.durationText.setText(TimeFormatUtils.formatClock(Long.valueOf(duration / 1000)));
                                                }

                                                @Override
                                                public void onPlayCompleted() {
                                                    showPlayIcon();
                                                }

                                                @Override
                                                public void onPlayPaused() {
                                                    showPlayIcon();

                                                }

                                                @Override
                                                public RelativeLayout getTextContainer() {
                                                    return binding.textContainer;
                                                }

                                                @Override
                                                public void onPlayStarted() {
                                                    showPauseIcon();
                                                }
                                            }
                                    );

                            // Sharing the one instance with the inherited field lets the base
                            // class and handEvent act on the same presenter.
                            presenter = editorPresenter;
                            editorPresenter.setOverlayContainer(binding.overlayContainer);
                            bindTouchCallbacks(editorPresenter);

                            binding.contentLayout.setLayoutTransition(MediaFileUtils.createLayoutTransition(NewCoverActivity.this, DensityUtils.dp2px(NewCoverActivity.this, 62f)));
                            // The overlay container and touch callbacks are attached before init
                            // so they exist when the presenter starts.
                            editorPresenter.init();

                            // An album cover is shown in the image view and handed to the
                            // presenter before the image mode is checked.
                            if (composition.coverImageFromAlbum) {
                                if (composition.coverAsset != null) {
                                    Glide.with(getBaseContext()).load(composition.getUrl(composition.coverAsset))
                                            .skipMemoryCache(true)
                                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                                            .into(binding.coverImageView);
                                    editorPresenter.setCoverImage(composition.getUrl(composition.coverAsset));
                                }

                                // Checking a radio button triggers onModeChecked, which now passes
                                // its null check.
                                binding.modeRadioGroup.check(R.id.rb_image);
                            } else {
                                binding.modeRadioGroup.check(R.id.rb_main);
                            }

                            // The mode is applied directly as well, because checking an id that is
                            // already checked raises no change event.
                            switchCoverMode(composition.coverImageFromAlbum ? R.id.rb_image : R.id.rb_main);
                        }
                    }
                }
        );

        // Forces a layout pass so the listener above gets a chance to fire.
        binding.previewContainer.requestLayout();
    }

    // While the user drags the track, playback pauses and the play icon returns. The offset is
    // copied to the cover timeline only when that timeline is neither scrolling nor jumping, which
    // stops the two linked views from feeding each other's scroll.
    private void onTimelineScrolled(ObservableScrollView scrollView, int offsetX, int offsetY, int prevOffsetX, int prevOffsetY) {
        if (binding != null) {
            if (scrollView.isTouching()) {
                if (!editorPresenter.isPaused()) {
                    editorPresenter.setPaused(true);
                    if (binding.playButton != null) {
                        binding.playButton.setImageResource(R.drawable.icon_video_play);
                    }
                }
            }
        }

        if (binding != null)
            if (!binding.coverTimeline.isScrolling())
                if (!binding.coverTimeline.isJumping()) {
                    CoverTimelineLayout coverTimelineLayout = binding.coverTimeline;
                    coverTimelineLayout.smoothScrollTo(offsetX, 0);
                }
    }

    private void onNestedScrolled(NestedScrollView view, int offsetX, int offsetY, int prevOffsetX, int prevOffsetY) {
        binding.coverTimeline.scrollToPosition(offsetY);
    }

    // On finger-up or cancel, when an item is selected and no mask rectangle exists, the selection
    // frame is shown and the crop view is removed. The event is consumed in every case.
    private boolean onCanvasTouch(View v, MotionEvent event) {
        try {
            int actionMasked = event.getAction();
            if (actionMasked == MotionEvent.ACTION_UP || actionMasked == MotionEvent.ACTION_CANCEL) {
                if (editorPresenter != null)
                    if (!skipMaskUpdate)
                        if (editorPresenter.getSelectedItem() != null) {
                            View maskRect = findViewById(R.id.id_mask_rect);
                            if (maskRect == null) {
                                binding.selectionFrame.setVisibility(View.VISIBLE);
                                binding.cropView.setVisibility(View.GONE);
                            }
                        }
            }

            return true;
        } catch (Exception e) {
            LogUtils.error(logTag, e);
        }

        return true;
    }

    private void onMaskAreaClicked(View v) {
        View maskRect = findViewById(R.id.id_mask_rect);
        if (maskRect != null)
            return;

        getEventBus().post(new SelectedAsset((MediaAsset) null));
    }

    // Checks made before the presenter exists are ignored; setupPreview applies the mode itself
    // afterwards.
    private void onModeChecked(RadioGroup radioGroup, int checkedId) {
        if (editorPresenter == null)
            return;

        switchCoverMode(checkedId);
    }

    // Runs on the main thread after the save. Success builds the saved file's path and finishes
    // with it. Failure dismisses the loading indicator, shows a toast and keeps the screen open so
    // the user can try again.
    private void onCoverSaved(boolean success, String directory, String displayName) {
        if (success) {
            String filePath = MediaPathUtils.joinPath(directory, displayName);
            finishWithCover(filePath);
        } else {
            dismissLoadingLater();
            this.showToast("封面保存失败,请重试");
        }
    }

    // Runs on a background thread. After a successful save, the previous cover file is deleted
    // only if it sits directly in the same directory, so files elsewhere, such as album images,
    // are never removed. The bitmap is recycled in every case, so callers must not use it
    // afterwards.
    private void saveCoverBitmap(Bitmap bitmap, String directory, String displayName, String existingFilePath) {
        boolean success = false;
        try {
            success = MediaFileUtils.saveBitmap(NewCoverActivity.this, bitmap, directory, displayName, false);

            if (success && !TextUtils.isEmpty(existingFilePath)) {
                File existingFile = new File(existingFilePath);
                if (directory.equals(existingFile.getParent())) {
                    existingFile.delete();
                }
            }
        } catch (Exception e) {
            LogUtils.error(logTag, e);
        } finally {
            bitmap.recycle();
        }

        // An effectively final copy is needed to capture the result in the lambda.
        final boolean saved = success;
        MainThreadHelper.getInstance().runOnMain(() -> onCoverSaved(saved, directory, displayName));
    }

    private void onImageSourceClicked(View v) {
        if (editorPresenter != null) {
            editorPresenter.selectImage(1);
        }
    }

    private void onRecaptureClicked(View v) {
        recaptureCover();
    }

    // An empty path tells finishWithCover to drop the cover and its text entities.
    private void onClearCoverClicked(View v) {
        getEventBus().post(SelectedAsset.createEmpty());
        finishWithCover("");
    }

    private void onPlayToggleClicked(View v) {
        if (editorPresenter != null) {
            editorPresenter.togglePlay();
        }
    }

    // Shows the selection frame only while the playhead is inside the selected item's time range,
    // ends included. For example, with a range of 1,000,000 to 3,000,000, a position of 3,000,000
    // shows the frame and 3,000,001 hides it. Nothing changes while a mask rectangle exists.
    private void updateMaskVisibility() {
        try {
            if (skipMaskUpdate)
                return;

            if (editorPresenter == null || editorPresenter.getSelectedItem() == null)
                return;

            if (editorPresenter.getSelectedItem() == null)
                return;

            TimeRange timeRange = editorPresenter.getEditor().getTimeRange(editorPresenter.getSelectedItem());
            long startTime = timeRange.getStartTimeL();
            long endTime = timeRange.getEndTimeL();
            long progress = editorPresenter.getCurrentPosition();

            View v = findViewById(R.id.id_mask_rect);
            if (v != null)
                return;

            if (progress < startTime || progress > endTime) {
                binding.selectionFrame.setVisibility(View.INVISIBLE);
            } else {
                binding.selectionFrame.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            LogUtils.error(logTag, e);
        }
    }

    // The cover editor works on the composition's cover text list, not its video text list.
    @Override
    protected List getVideoTextEntities() {
        return composition.coverVideoTextEntities;
    }

    // The base class deletes first. If a text entity is selected it is then deselected, removed
    // from the editor and the preview is refreshed.
    @Override
    protected void deleteSelectedAsset(EditorPresenter videoEditorPresenter) {
        super.deleteSelectedAsset(videoEditorPresenter);
        VideoTextEntity videoTextEntity = videoEditorPresenter.getSelectedTextEntity();
        if (videoTextEntity == null)
            return;

        getEventBus().post(SelectedAsset.createEmpty());
        editorPresenter.getEditor().removeTextEntity(videoTextEntity);
        editorPresenter.getEditor().refresh();
    }

    // rb_main sets cover mode 0 and shows the timeline and time labels. rb_image pauses playback,
    // sets mode 1 and shows the image view instead. Both hide the play button, and any other id
    // changes nothing. editorPresenter must already exist.
    private void switchCoverMode(int checkedId) {
        if (checkedId == R.id.rb_main) {
            binding.playButton.setVisibility(View.GONE);
            binding.timeLayout.setVisibility(View.VISIBLE);
            editorPresenter.setCoverMode(0);
            binding.coverTimeline.setVisibility(View.VISIBLE);
            binding.coverImageView.setVisibility(View.GONE);
        } else if (checkedId == R.id.rb_image) {
            editorPresenter.pause();
            binding.playButton.setVisibility(View.GONE);
            binding.timeLayout.setVisibility(View.GONE);
            editorPresenter.setCoverMode(1);
            binding.coverTimeline.setVisibility(View.GONE);
            binding.coverImageView.setVisibility(View.VISIBLE);
        }
    }

    // The editor directory is created if it is missing. A random UUID file name keeps the new
    // cover from overwriting the old one, whose path is passed along so it can be deleted after
    // the save succeeds.
    private void exportCover(Bitmap bitmap) {
        if (TextUtils.isEmpty(composition.editorDirectory)) {
            composition.editorDirectory = MediaFileHelper.getOrCreateOutputPath("");
        }

        final String directory = composition.editorDirectory;
        String filePath = composition.getUrl(composition.coverAsset);
        String displayName = UUID.randomUUID().toString() + ".png";

        MainThreadHelper.getInstance().runOnBackground(() -> saveCoverBitmap(bitmap, directory, displayName, filePath));
    }

    private void bindClickListeners() {
        binding.coverImageView.setOnClickListener(this::onImageSourceClicked);
        binding.saveButton.setOnClickListener(this::onRecaptureClicked);
        binding.clearButton.setOnClickListener(this::onClearCoverClicked);
        binding.playButton.setOnClickListener(this::onPlayToggleClicked);
    }

    // The close button's path: it returns the existing cover without capturing a new one. Cover
    // extras are added only when a cover asset exists. The event bus is reset before setting
    // result code 10132 and finishing.
    private void confirmCoverResult() {
        Intent data = new Intent();
        if (composition != null && composition.coverAsset != null) {
            String filePath = composition.getUrl(composition.coverAsset);
            data.putExtra("cover_file_path", filePath);
            data.putExtra("cover_file_path_is_from_photo", composition.coverImageFromAlbum);
            data.putExtra("cover_file_as_wechat", binding.wechatCoverCheckBox.isChecked());
        }
        EditorEventBus.INSTANCE.reset();
        setResult(10132, data);
        finish();
    }

    // A non-empty path becomes the new cover asset, spanning 0 to 0.5. An empty path removes the
    // cover.
    private void finishWithCover(String filePath) {
        dismissLoadingLater();
        if (editorPresenter != null)
            editorPresenter.stopPlayback();
        if (!TextUtils.isEmpty(filePath)) {
            binding.wechatCoverCheckBox.isChecked();
            composition.coverAsset = new MediaAsset(
                    filePath,
                    new TimeRange(0, 0.5),
                    composition.editorDirectory
            );
        } else {
            composition.coverAsset = null;
        }

        // The album flag is true only when a cover path exists and the image mode is checked.
        // Removing the cover also clears its text entities.
        composition.coverImageFromAlbum = false;
        if (!TextUtils.isEmpty(filePath)) {
            composition.coverImageFromAlbum = binding.modeRadioGroup.getCheckedRadioButtonId() == R.id.rb_image;
        } else {
            composition.coverVideoTextEntities.clear();
        }

        // The draft is saved before the presenter is released and the result is returned, so the
        // draft already holds the new cover.
        DraftManager.Companion.getInstance().saveDraft(composition, null, false);
        if (editorPresenter != null)
            editorPresenter.release();

        Intent data = new Intent();
        data.putExtra("cover_file_path", filePath);
        data.putExtra("cover_file_path_is_from_photo", composition.coverImageFromAlbum);
        data.putExtra("cover_file_as_wechat", binding.wechatCoverCheckBox.isChecked());
        setResult(10132, data);
        finish();
    }

    // Loading runs on the application executor. loadComposition hands control back through the
    // handler when it is done.
    private void loadCompositionAsync() {
        JFTBaseApplication.instance.getExecutor().execute(() -> {
            loadComposition();
        });
    }

    // A failed capture dismisses the loading indicator and shows a toast; a captured bitmap moves
    // on to saving.
    private void onCoverGenerated(Bitmap bitmap) {
        if (bitmap == null) {
            dismissLoadingLater();
            this.showToast("封面生成失败,请重试");
        } else {
            exportCover(bitmap);
        }
    }

    // Runs on the background executor. It builds the composition from templateFilePath's output
    // directory, sets the global timeline scale and the origin ratio, and then posts initEditor.
    private void loadComposition() {
        composition = new TemplateMediaAssetsComposition(MediaFileHelper.getOrCreateOutputPath(templateFilePath));
        composition.isCover = true;

        // A factor of zero or below falls back to 1f, for example 0 becomes 1f, while 0.5 is used
        // unchanged.
        PathConfig.scale = composition.pixelPerMicrosecondFactor <= 0 ? 1f : composition.pixelPerMicrosecondFactor;

        if (composition.getAssets().isEmpty() && !composition.getAssets().isEmpty()) {
            composition.customRatio = composition.quality.applyRatio(composition.getAssets().get(0).getDimension());
        }

        composition.setOriginCustomRatio(composition.customRatio);
        // If an original-quality copy of the cover exists in the editor directory's assets folder,
        // the cover is rebuilt from it with the same duration.
        if (composition.coverAsset != null) {
            String originalFilePath = MediaPathUtils.joinPath(composition.editorDirectory, "assets/coverImg_origin.jpg");
            File file = new File(originalFilePath);
            if (file.exists()) {
                composition.coverAsset = new MediaAsset(originalFilePath, new TimeRange(0, composition.coverAsset.range.duration), composition.editorDirectory);
            }
        }

        handler.post(this::initEditor);
    }

    // CompositionLoader calls setupPreview when it has loaded the composition's assets.
    private void initEditor() {
        CompositionLoader.getInstance().load(this, composition, composition.getAssets(), this::setupPreview);
    }

    private void onConfirmClicked(View v) {
        confirmCoverResult();
    }

    // The label column is hidden on every seek, even before the presenter exists. After that the
    // mask, the track scroll position and the time labels are updated, and the presenter seeks to
    // the position.
    private void onTimelineSeek(long positionUs, int offsetX) {
        binding.trackLabelLayout.labelScrollView.setVisibility(View.GONE);

        if (editorPresenter != null) {
            updateMaskVisibility();

            if (binding != null)
                if (!binding.trackLayout.trackScrollView.isScrolling()) {
                    binding.trackLayout.trackScrollView.smoothScrollTo(offsetX, 0);
                }

            binding.currentTimeText.setText(TimeFormatUtils.formatClock(Long.valueOf(positionUs / 1000)));
            binding.durationText.setText(TimeFormatUtils.formatClock(Long.valueOf(editorPresenter.getDuration() / 1000)));
            editorPresenter.seekTo(positionUs, 0);
        }
    }

    private void onTimelineScrollY(int scrollY) {
        binding.trackLabelLayout.labelScrollView.scrollTo(0, scrollY);
    }

    @Override
    public ActivityCoverBinding createBinding() {
        return ActivityCoverBinding.inflate(getLayoutInflater());
    }

    // Consuming the back key's key-up skips the default back handling at this point, so the screen
    // is left through its own buttons.
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (editorPresenter != null)
            editorPresenter.resume();
    }

    // Playback pauses whenever the screen is no longer visible, and onResume resumes it.
    @Override
    protected void onStop() {
        super.onStop();
        if (editorPresenter != null)
            editorPresenter.pause();
    }

    @Override
    protected boolean allowsTapSelect() {
        return true;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Attaches the preview view to previewContainer; setupPreview later hands previewView to
        // the presenter.
        addPreviewView(binding.previewContainer);
    }

    // The presenter is released again here, after finish and finishWithCover may already have
    // released it.
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (editorPresenter != null)
            editorPresenter.release();
    }
}
