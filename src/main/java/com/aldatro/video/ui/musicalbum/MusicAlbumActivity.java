package com.aldatro.video.ui.musicalbum;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Range;
import android.util.Size;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.base.basetoolutilsmodule.density.DensityUtils;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.model.BaseEvent;
import com.aldatro.video.model.DynamicTemplateBean;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.edit.handler.BaseEditHandler;
import com.aldatro.video.ui.edit.imagefix.CompositionHistoryManager;
import com.aldatro.video.ui.edit.imagefix.TextRenderer;
import com.aldatro.video.ui.edit.imagefix.TimelineUtils;
import com.aldatro.video.ui.edit.imagefix.TranscodeManager;
import com.aldatro.video.ui.edit.view.VipTipView;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.MediaAssetsComposition;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.ui.template.timeline.TemplatePlayer;
import com.aldatro.video.ui.template.timeline.TemplateTimelineLayout;
import com.aldatro.video.utils.HashUtils;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.StatusBarUtils;
import com.aldatro.video.utils.TimeFormatUtils;
import com.aldatro.video.utils.UserSession;
import com.aldatro.video.widget.CardMessageDialog;
import com.aldatro.video.widget.InputDialog;
import com.meicam.sdk.NvsLiveWindowExt;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * MusicAlbumActivity is an Activity for editing music albums.
 * It integrates asset management, music selection, text editing
 * and template selection, and uses the Meicam SDK live window for preview.
 */
@SuppressLint("NonConstantResourceId")
@Route(path = "/ui/musicalbum/MusicAlbumActivity")
public class MusicAlbumActivity extends JFTBaseActivity implements TemplatePlayer.PlaybackStateListener {

    /**
     * Static, so the list is shared by every instance and read in loadComposition.
     */
    public static ArrayList<String> pendingAssetPaths;

    private TemplateTimelineLayout editorController;
    @Autowired
    public String templateFolder;
    private TemplateMediaAssetsComposition composition;
    // Dynamic template, if any
    private DynamicTemplateBean.DynamicTemplate dynamicTemplate;
    // Currently displayed View
    private View currentView;
    // View for selecting templates
    private MusicAlbumTemplateView templateView;
    // View for managing assets
    private MusicAlbumAssetsView assetsView;
    // View for managing music
    private MusicAlbumMusicView musicView;
    // View for editing text
    private MusicAlbumTextView textView;
    // Currently selected template
    private AlbumTemplateItem session;
    // Current canvas size
    private Size canvasSize;
    // List of assets
    private List<MediaAsset> assets = new ArrayList<>();
    @BindView(2131296471)
    FrameLayout bannerContainer;
    @BindView(2131296607)
    TextView btnOutput;
    protected CardMessageDialog albumLoadingDialog;
    @BindView(2131297457)
    LinearLayout displayView;
    @BindView(2131297150)
    ImageView ivClose;
    @BindView(2131297313)
    ImageView ivVideoPlay;
    @BindView(2131297369)
    NvsLiveWindowExt liveWindow;
    @BindView(2131298015)
    RelativeLayout rlMainVideo;
    @BindView(2131298049)
    RelativeLayout rlVideo;
    @BindView(2131298190)
    SeekBar seekBar;
    @BindView(2131297927)
    RadioGroup toolView;
    @BindView(2131298484)
    TextView tvCurrentTime;
    @BindView(2131298675)
    TextView tvTotalTime;
    @BindView(2131298774)
    VipTipView vipTipsView;
    /**
     * True only while the user drags the seek bar.
     */
    private boolean seeking = false;
    // Music settings
    private MusicSelection musicSettings = new MusicSelection();
    // Flag to indicate if the theme has not been applied
    private boolean themeNotApplied = true;

    private InputDialog.InputCallback exitConfirmListener = new InputDialog.InputCallback() {
        @Override
        public void sure(String content) {
            // Close the activity
            MusicAlbumActivity.this.finish();
        }

        @Override
        public void cancel() {
        }
    };

    /**
     * Handles click events for the close button.
     *
     * @param v The view that was clicked.
     */
    private void onCloseClicked(View v) {
        showCustomExitDialog(exitConfirmListener);
    }

    /**
     * Displays a loading dialog with a specified message.
     *
     * @param loadingType The type of loading message to display.
     */
    private void showLoading(BaseEditHandler.LoadingType loadingType) {
        // Created lazily and reused. The message is set only while the activity isn't finishing.
        if (albumLoadingDialog == null) {
            albumLoadingDialog = new CardMessageDialog(this);
        }
        if (!isFinishing()) {
            albumLoadingDialog.setMessage(loadingType.message);
        }
    }

    /**
     * Applies a list of assets to the current composition.
     *
     * @param assets The list of assets to apply.
     */
    private void applyAssets(List<MediaAsset> assets) {
        // Nothing is applied until a template is chosen and the composition is loaded.
        // onTemplateSelected sets session before calling here.
        if (session == null || composition == null) {
            return;
        }

        // The composition gets its own list, separate from the caller's.
        ArrayList<MediaAsset> assetList = new ArrayList<>(assets);

        // Update loading state
        setProgressState(BaseEditHandler.LoadingType.NONE);

        TemplateResourceManager resourceManager = session.getResourceManager();
        resourceManager.copyAllResources(composition.editorDirectory);

        // Set the assets in the composition
        composition.setAssets(assetList);

        // Get the canvas size for the preview
        Size canvas = getPreviewCanvasSize();

        // Load composition from resource manager
        AlbumAssetBundle bundle = resourceManager.loadComposition(composition.editorDirectory);
        if (bundle != null) {
            // Reset music in the composition
            composition.setAttachedMusic(new ArrayList<>());
            resourceManager.copyResourcesTo(composition.editorDirectory);

            // Set the theme composition
            composition.setThemeComposition(bundle, true, themeNotApplied);
            // The theme flag is true only on the first apply after a template is chosen. Later
            // reapplies from music or asset changes pass false until resetEditState.
            themeNotApplied = false;
            CompositionHistoryManager.Companion.setCompositionType(3);
            composition.setVersion(1);

            // The preview canvas width is passed in dp, not pixels.
            composition.migrate(DensityUtils.pxToDp(JFTBaseApplication.instance, canvas.getWidth()));

            if (!composition.getAttachedMusic().isEmpty()) {
                // Apply the selected trim range to the template's music
                MediaAssetsComposition.AttachedMusic mu = composition.getAttachedMusic().get(0);
                musicSettings.compositionUri = mu.getCompositionUri(composition.editorDirectory);
                // trimRange holds fractions of the music length. The second argument is a length,
                // not an end. Example: duration 200 and range 0.25..0.75 give start 50 and length
                // 100.
                mu.musicTrimRange = new TimeRange(
                        (mu.music.duration) * musicSettings.trimRange.getLower(),
                        (mu.music.duration) * (musicSettings.trimRange.getUpper() - musicSettings.trimRange.getLower()));
            }

            // An empty path means no user pick, so the template's own music stays.
            if (!musicSettings.relativePath.isEmpty()) {
                String musicPath = resourceManager.getBaseDir() + "/" + musicSettings.relativePath;
                // If the picked file is gone, the template music set above is kept.
                if (FileUtils.fileExists(musicPath)) {
                    // The selected music file exists, replace the attached music with it
                    MediaAssetsComposition.Music music = new MediaAssetsComposition.Music();
                    music.name = musicSettings.title;
                    // getAudioDuration returns milliseconds, so this stores whole seconds,
                    // truncated, and 0 when the file can't be read.
                    music.duration = (int) (getAudioDuration(musicPath) / 1000L);
                    music.setUrl(musicPath, composition.editorDirectory);
                    MediaAssetsComposition.AttachedMusic musicInfo = new MediaAssetsComposition.AttachedMusic();
                    musicInfo.music = music;
                    musicInfo.musicTrimRange = new TimeRange(
                            (music.duration) * musicSettings.trimRange.getLower(),
                            (music.duration) * (musicSettings.trimRange.getUpper() - musicSettings.trimRange.getLower()));
                    List<MediaAssetsComposition.AttachedMusic> musics = new ArrayList<>();
                    musics.add(musicInfo);
                    musicSettings.compositionUri = musicInfo.getCompositionUri(composition.editorDirectory);

                    // Add the music
                    composition.setAttachedMusic(musics);
                }
            }

            // Set attached music to loop
            for (MediaAssetsComposition.AttachedMusic music : composition.getAttachedMusic()) {
                music.loop = true;
            }
        }

        composition.refreshAllBindAsset();
        // Conversion is posted instead of run inline. This call can come from onActivityResult or
        // from tool view callbacks.
        handler.post(() -> {
            onCompositionReady();
        });
    }


    /**
     * Export the album
     */
    private void exportAlbum() {
        if (session != null) {
            // Export of a non-free template stops here for a user who isn't ready.
            if (!session.getFree() && !UserSession.getInstance().isReady()) {
                showToast("此模板需要购买VIP才能导出");
                showVipPage("音乐相册导出");
                return;
            }
        }
        checkExportAndRun(UserSession.getInstance().getAdText(1), key -> startExport(key));
    }

    /**
     * Refreshes the currently displayed view based on its type.
     */
    private void refreshCurrentView() {
        View view = currentView;
        if (view == null) {
            return;
        }
        if (view instanceof MusicAlbumAssetsView) {
            // Refresh the assets view
            ((MusicAlbumAssetsView) view).setEditorListener(editorController);
            ((MusicAlbumAssetsView) view).refresh();
        } else if (view instanceof MusicAlbumTextView) {
            // Refresh the text view
            ((MusicAlbumTextView) view).setEditorCallback(editorController);
            ((MusicAlbumTextView) view).refreshList();
        } else if (view instanceof MusicAlbumMusicView) {
            // Refresh the music view
            ((MusicAlbumMusicView) view).setEditorListener(editorController);
            ((MusicAlbumMusicView) view).refresh();
        }
    }

    /**
     * Binds click listeners to the output, close, and video play buttons.
     */
    private void bindClickListeners() {
        ivClose.setOnClickListener(this::onCloseClicked);
        // Listener for video play control
        ivVideoPlay.setOnClickListener(this::onPlayClicked);
        btnOutput.setOnClickListener(this::onOutputClicked);
    }

    /**
     * Updates the progress of the SeekBar based on the current position and duration of the video.
     *
     * @param duration The total duration of the video.
     * @param position The current playback position.
     */
    private void updateProgress(long duration, long position) {
        // Skipped while the user drags, so playback updates don't fight the thumb.
        if (seeking) {
            return;
        }
        // Example: duration 60000 and position 15000 give 0.25, shown as 25 of 100. Math.ceil
        // rounds any partial step up. A zero duration shows 0.
        float scale = duration / 1000f;
        float progress = 0;
        if (scale != 0) {
            progress = position / 1000f / scale;
        }
        seekBar.setProgress(duration == 0 ? 0 : (int) Math.ceil(progress * 100));
    }

    /**
     * Adds the currently selected View to the display container.
     */
    private void addCurrentViewToDisplay() {
        // Does nothing when no tool view is selected.
        if (currentView == null) {
            return;
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        displayView.addView(currentView, layoutParams);
    }

    /**
     * Sets up the preview layout by adjusting the size of the video rendering area and
     * updating the composition and controller accordingly.
     */
    private void setupPreviewLayout() {
        rlVideo.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (rlVideo.getHeight() > 0 && rlVideo.getWidth() > 0) {
                    // Removed as soon as a non-zero size is seen, so each setupPreviewLayout call
                    // builds the controller once.
                    rlVideo.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // Only the first measured size is kept. Later passes run after rlVideo has
                    // been resized to the edit canvas and must not replace it.
                    if (canvasSize == null) {
                        canvasSize = new Size(rlVideo.getWidth(), rlVideo.getHeight());
                    }

                    long assetsDuration = 0;
                    for (MediaAsset asset : composition.getAssets()) {
                        assetsDuration += TimelineUtils.getDefaultTimeRange(asset.getRealPath()).getDurationL();
                    }

                    if (!composition.getAttachedMusic().isEmpty()) {
                        MediaAssetsComposition.AttachedMusic music = composition.getAttachedMusic().get(0);
                        // Repeats the music only when its trimmed length is positive and shorter
                        // than the assets. The positive check keeps the division and modulo below
                        // away from zero.
                        if (music.musicTrimRange.getDurationL() < assetsDuration && music.musicTrimRange.getDurationL() > 0) {
                            // The music is shorter than the composition, needs to be looped to extend the duration
                            composition.getAttachedMusic().clear();

                            // Ceiling division, so the copies cover the assets' total length.
                            // Example: assets 10000 and trim 3000 give 3 + 1 = 4 copies, starting
                            // at 0, 3000, 6000 and 9000.
                            int loops = (int) (assetsDuration / music.musicTrimRange.getDurationL()) +
                                    (assetsDuration % music.musicTrimRange.getDurationL() > 0 ? 1 : 0);

                            for (int i = 0; i < loops; i++) {
                                MediaAssetsComposition.AttachedMusic loopedMusic = new MediaAssetsComposition.AttachedMusic();
                                music.copyProperty(loopedMusic);
                                // Each copy starts where the previous trimmed span ends.
                                loopedMusic.startTime = i * music.musicTrimRange.getDuration();

                                composition.getAttachedMusic().add(loopedMusic);
                            }
                        }
                    }

                    // Width comes from the screen and height from the first measured rlVideo
                    // height. The composition then fits its own canvas inside that box.
                    Size size = composition.getEditCanvasSize(DensityUtils.getScreenWidth(getApplicationContext()), canvasSize.getHeight());
                    ViewGroup.LayoutParams lp = rlVideo.getLayoutParams();
                    lp.width = size.getWidth();
                    lp.height = size.getHeight();
                    rlVideo.setLayoutParams(lp);

                    // A new controller is built on every layout setup. refreshCurrentView below
                    // hands it to the visible tool view.
                    if (editorController != null) {
                        editorController.release();
                    }
                    editorController = new TemplateTimelineLayout(MusicAlbumActivity.this, composition, liveWindow, rlVideo, size);
                    editorController.setStateListener(MusicAlbumActivity.this);
                    editorController.setLooping(false);

                    composition.adjustFontSize(editorController.getSize());

                    editorController.buildTimeline();

                    onLoginSuccess();
                    refreshCurrentView();
                }
            }
        });
        // Forces a layout pass, so the listener fires even when rlVideo is already laid out.
        rlVideo.requestLayout();
    }

    /**
     * Resets the editing state by clearing current views and resetting music settings.
     */
    private void resetEditState() {
        assetsView = null;
        musicView = null;
        textView = null;
        // Reset music settings
        musicSettings.reset();
        themeNotApplied = true;
    }

    /**
     * Calculates the size of the preview canvas based on the device's display metrics.
     *
     * @return A Size object representing the dimensions of the preview canvas.
     */
    private Size getPreviewCanvasSize() {
        // Before the first measurement, the full screen size is used. Afterwards the screen width
        // and measured height go through the composition's canvas sizing.
        if (canvasSize == null) {
            return new Size(DensityUtils.getScreenWidth(getApplicationContext()), DensityUtils.getScreenHeight(getApplicationContext()));
        } else {
            Size size = new Size(DensityUtils.getScreenWidth(getApplicationContext()), canvasSize.getHeight());
            return composition.getEditCanvasSize(size.getWidth(), size.getHeight());
        }
    }

    /**
     * Retrieves the duration of the specified audio file in milliseconds.
     *
     * @param mp3Path The file path to the audio file.
     * @return The duration of the audio file in milliseconds, or 0 if an error occurs.
     */
    public static long getAudioDuration(String mp3Path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (mp3Path != null) {
                retriever.setDataSource(mp3Path);
            }
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return Long.parseLong(duration);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Displays the assets view and sets up its callback interface.
     */
    private void showAssetsView() {
        if (assetsView == null) {
            assetsView = new MusicAlbumAssetsView(this, assets, composition, editorController);
        } else {
            assetsView.setEditorListener(editorController); // Update listener
        }
        currentView = assetsView;

        assetsView.setCallback(new MusicAlbumAssetsView.AssetsCallback() {
            @Override
            public void onAssetSelected(MediaAsset asset) {
                composition.refreshAllBindAsset();
                handler.post(() -> {
                    TranscodeManager.getInstance().convertAssets(MusicAlbumActivity.this, composition, composition.getAssets(), () -> {
                        // After conversion, the preview layout is rebuilt and the visible tool
                        // view gets the new controller.
                        setupPreviewLayout();
                        onLoginSuccess();
                        refreshCurrentView();
                    });
                });
            }

            @Override
            public void onAssetsChanged(List<MediaAsset> assets) {
                // Keeps the latest list, so reapplyAssets and later template switches use it.
                MusicAlbumActivity.this.assets = assets;
                applyAssets(assets);
            }
        });
    }

    /**
     * Loads the composition asynchronously.
     */
    private void loadTemplateAsync() {
        // The composition is built off the calling thread, so it stays null until loadComposition
        // posts it back. onLoginSuccess checks for that.
        JFTBaseApplication.instance.getExecutor().execute(() -> {
            loadComposition();
        });
    }

    /**
     * Displays the template selection view as the default view.
     */
    private void showDefaultView() {
        showTemplateView();
        addCurrentViewToDisplay();
    }

    /**
     * Displays the music view and initializes it with the current music settings and composition.
     */
    private void showMusicView() {
        if (musicView == null) {
            musicView = new MusicAlbumMusicView(this, musicSettings, composition, editorController);
            // Changing music reapplies all assets, which rebuilds the theme composition.
            musicView.setOnReloadCallback(() -> {
                reapplyAssets();
            });
        } else {
            musicView.setEditorListener(editorController);
        }
        currentView = musicView;
    }

    /**
     * Binds the tool view listener to handle changes in the checked state of the tool view.
     */
    private void bindToolListener() {
        toolView.setOnCheckedChangeListener(this::onToolChecked);
    }

    /**
     * Sets up the SeekBar to allow users to seek through the video.
     * Displays the current time of the video while seeking.
     */
    private void setupSeekBar() {
        // Initialize the seek bar
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (seeking) {
                    // Seek to the selected position and show it in the UI
                    long seek = (long) (editorController.timeline.getDuration() * (progress / 100f));
                    editorController.seekTo(seek);
                    tvCurrentTime.setText(TimeFormatUtils.formatClock(seek / 1000L));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seeking = false;
            }
        });
    }

    /**
     * Specifies the configuration for music in an album.
     */
    public static class MusicSelection {
        /**
         * Relative path to the audio file.
         */
        public String relativePath = "";

        /**
         * Title of the music.
         */
        public String title = "默认音乐";

        /**
         * Selected trim range as fractions of the duration.
         */
        public Range<Float> trimRange;

        /**
         * Duration of the music.
         */
        public long durationMs = 0;

        /**
         * URI of the composition.
         */
        public String compositionUri = "";

        /**
         * The default range covers the whole track.
         */
        public MusicSelection() {
            trimRange = new Range<>(0f, 1f);
        }

        /**
         * Example: durationMs 180000 and range 0.1..0.5 give start 18000 and end 90000, truncated
         * to whole values.
         */
        public long getTrimEndTime() {
            return (long) (durationMs * trimRange.getUpper());
        }

        public long getTrimStartTime() {
            return (long) (durationMs * trimRange.getLower());
        }

        /**
         * Resets the music settings to their default values.
         */
        public void reset() {
            // Restores the same defaults as a new instance.
            title = "默认音乐";
            trimRange = new Range<>(0f, 1f);

            relativePath = "";
            compositionUri = "";
            durationMs = 0;
        }
    }

    /**
     * Displays the text editing view, allowing the user to edit text.
     */
    private void showTextView() {
        if (textView == null) {
            textView = new MusicAlbumTextView(this, composition.videoTextEntities, composition, editorController);
            textView.setRefreshCallback(() -> {
                // Play from the beginning
                seekPreviewToStart();
            });
        } else {
            textView.setEditorCallback(editorController);
        }
        currentView = textView;
    }

    /**
     * Displays the template selection view.
     */
    private void showTemplateView() {
        if (templateView == null) {
            templateView = new MusicAlbumTemplateView(this, dynamicTemplate == null, assets);
        }
        currentView = templateView;

        // The lambda's session parameter hides the field of the same name.
        templateView.setCallback((session, assets) -> {
            onTemplateSelected(session, assets);
        });
    }

    /**
     * Dismisses the currently displayed loading dialog if it exists.
     */
    private void dismissLoading() {
        if (albumLoadingDialog != null) {
            albumLoadingDialog.dismiss();
            // Cleared so the next showLoading builds a new dialog.
            albumLoadingDialog = null;
        }
    }

    /**
     * Converts the composition's assets and then sets up the preview layout.
     */
    private void showPreview() {
        TranscodeManager.getInstance().convertAssets(this, composition, composition.getAssets(), () -> {
            setupPreviewLayout();
        });
    }

    /**
     * Creates the composition for the template folder and adds the pending assets to it.
     */
    private void loadComposition() {
        // With no folder passed in, a fresh output path is used.
        if (TextUtils.isEmpty(templateFolder)) {
            templateFolder = MediaFileHelper.getOrCreateOutputPath("");
        }
        TemplateMediaAssetsComposition loaded = new TemplateMediaAssetsComposition(templateFolder);
        List<MediaAsset> loadedAssets = new ArrayList<>();

        // Paths are read from the static field set before launch. Each one becomes an asset with
        // its default time range.
        if (pendingAssetPaths != null && !pendingAssetPaths.isEmpty()) {
            for (String path : pendingAssetPaths) {
                MediaAsset asset = new MediaAsset(path, TimelineUtils.getDefaultTimeRange(path), loaded.editorDirectory);
                loadedAssets.add(asset);
            }
        }

        // The preview is started through handler rather than from the background task.
        handler.post(() -> {
            composition = loaded;
            assets.addAll(loadedAssets);
            showPreview();
        });
    }

    /**
     * Reapplies the assets to the composition.
     */
    private void reapplyAssets() {
        applyAssets(assets);
    }

    /**
     * Handles the checked state change of the tool view.
     *
     * @param group     The RadioGroup that contains the tool view.
     * @param checkedId The ID of the currently checked tool.
     */
    private void onToolChecked(RadioGroup group, int checkedId) {
        // displayView holds at most one tool view. The old one is removed before the new one is
        // added below.
        if (currentView != null) {
            displayView.removeView(currentView);
        }

        switch (checkedId) {
            case R.id.rb_assets: {
                // Asset management
                showAssetsView();
                break;
            }
            case R.id.rb_text_clip: {
                showTextView();
                break;
            }
            case R.id.rb_menu: {
                // Template switching
                showTemplateView();
                break;
            }
            case R.id.rb_music: {
                showMusicView();
            }
            // This break still ends the rb_music case, although it sits after the brace.
            break;
        }

        addCurrentViewToDisplay();
    }

    /**
     * Handles the selection of a template and applies the assets to it.
     *
     * @param session The selected album template.
     */
    private void onTemplateSelected(AlbumTemplateItem session, List assets) {
        // Must be set before applyAssets, which does nothing while session is null.
        this.session = session;

        // Drops the cached tool views, music choice and theme flag, so the new template starts
        // fresh. The views are rebuilt on the next tool switch.
        resetEditState();
        applyAssets(assets);
    }

    /**
     * Plays the composition from the beginning.
     */
    private void seekPreviewToStart() {
        editorController.playRange(0, editorController.timeline.getDuration());
    }

    /**
     * Sets up the preview layout for the composition.
     */
    private void onTemplateReady() {
        setupPreviewLayout();
    }

    /**
     * Converts assets and prepares the template for preview.
     */
    private void onCompositionReady() {
        TranscodeManager.getInstance().convertAssets(this, composition, composition.getAssets(), () -> {
            onTemplateReady();
        });
    }

    /**
     * Initiates the export process of the composition.
     */
    private void startExport(String path) {
        showToast("开始导出");
        // Without a controller, export does nothing beyond the toast.
        if (editorController != null) {
            editorController.applyTemplateByPath(path);
        }
    }

    /**
     * Handles click events for the VIP tip view, showing the VIP purchase page.
     */
    private void onVipTipClicked() {
        showVipPage("VipTopTips");
    }

    /**
     * Handles the click event for the play button.
     *
     * @param view The view that was clicked.
     */
    private void onPlayClicked(View view) {
        if (editorController != null)
            editorController.togglePlayback();
    }

    /**
     * Handles the click event for the output button.
     * Initiates the export process for the composition.
     *
     * @param view The view that was clicked.
     */
    private void onOutputClicked(View view) {
        exportAlbum();
    }

    // region lifecycle events
    /**
     * Sets up the banner ad.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void bindListeners() {
        super.bindListeners();
        loadBannerAd(bannerContainer, UserSession.getInstance().getAdText(3), 300, 45);
        hideAd(bannerContainer);
    }

    /**
     * Initializes the view components and sets up the UI.
     */
    @Override
    public void initViews(View... views) {
        super.initViews(views);
        setTitleVisible(false);
        StatusBarUtils.setLightStatusBar(false, this);
        // Load the composition
        loadTemplateAsync();
        // Select a tool page
        bindToolListener();
        // Event listeners
        bindClickListeners();
        // Display the default view
        showDefaultView();
        // Set up the seek bar
        setupSeekBar();
    }

    /**
     * Updates the progress state of the loading dialog.
     *
     * @param state The loading type to be displayed.
     */
    public void setProgressState(BaseEditHandler.LoadingType state) {
        MainThreadHelper.getInstance().runOnMain(() -> showLoading(state));
    }

    /**
     * Hides the loading dialog if it is currently visible.
     */
    public void hideLoading() {
        // A quick check before posting. dismissLoading checks again on the main thread.
        if (albumLoadingDialog == null) {
            return;
        }
        MainThreadHelper.getInstance().runOnMain(() -> {
            dismissLoading();
        });
    }

    /**
     * Updates the icon of the video play button.
     */
    @Override
    public void onPlaybackPaused() {
        ivVideoPlay.setImageResource(2131231704);
    }

    /**
     * Updates the icon of the video play button.
     */
    @Override
    public void onPlaybackStarted() {
        ivVideoPlay.setImageResource(2131231703);
    }

    /**
     * Updates the current playback time and total duration of the video.
     * Also hides the loading indicator.
     *
     * @param currentTime The current playback time.
     * @param total       The total duration of the video.
     */
    @Override
    public void onPositionChanged(long currentTime, long total) {
        hideLoading();
        tvCurrentTime.setText(TimeFormatUtils.formatClock(currentTime / 1000));
        tvTotalTime.setText(TimeFormatUtils.formatClock(total / 1000));
        updateProgress(total, currentTime);
    }

    /**
     * Handles received events.
     *
     * @param baseEvent BaseEvent object containing the event data
     */
    @Override
    public void handEvent(BaseEvent baseEvent) {
        super.handEvent(baseEvent);
        // Handle a changed asset selection
        if (baseEvent instanceof SelectedAsset) {
            // After the visible view refreshes, preview jumps back to the start.
            refreshCurrentView();
            editorController.seekTo(0);
        }
    }

    /**
     * Called when the playback has ended and resets the play button icon.
     */
    @Override
    public void onPlaybackEnded() {
        ivVideoPlay.setImageResource(2131231704);
    }

    /**
     * Called when the payment is successful, hiding the advertisement components.
     */
    @Override
    protected void onPaySuccess() {
        super.onPaySuccess();
        if (bannerContainer != null) {
            bannerContainer.setVisibility(View.GONE);
        }
        View ivEditBack = findViewById(R.id.ivEditBack);
        if (ivEditBack != null) {
            ivEditBack.setVisibility(View.GONE);
        }
    }

    // endregion

    // region activity result handlers
    /**
     * Called when an activity you launched exits, giving you the requestCode
     * you started it with, the resultCode it returned, and any additional data from it.
     *
     * @param requestCode The request code that was passed to startActivityForResult().
     * @param resultCode  The result code returned from the child activity.
     * @param data        An Intent, which can return data to the calling activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == 10021 && resultCode == RESULT_OK) {
                if (currentView == null) {
                    return;
                }
                // Only the assets view takes crop results. Temporary crop images are deleted
                // afterwards, unless currentView is null.
                if (currentView instanceof MusicAlbumAssetsView) {
                    // Handle the cropping result
                    ((MusicAlbumAssetsView) currentView).onCropResult(data);
                }
                FileUtils.deleteImagesWithPrefix("crop_img");
            } else if (requestCode == 10081 && resultCode == 1008 && data != null) {
                MediaFileHelper.FileInfo info = (MediaFileHelper.FileInfo) data.getSerializableExtra("audioInfo");
                // A null info throws here and is logged by the catch below.
                if (!FileUtils.fileExists(info.path)) {
                    return;
                }
                if (session == null) {
                    return;
                }

                String folder = session.getFolderPath() + "/custom";
                String ext = "mp3";
                String[] file = info.path.split("/");
                if (file.length > 0) {
                    // Takes the text after the last dot of the file name. Example:
                    // /sdcard/a/song.m4a gives m4a.
                    String[] fs = file[file.length - 1].split("\\.");
                    if (fs.length > 0) {
                        ext = fs[fs.length - 1];
                    }
                }

                // The name is a 16-character MD5 of the source path, so picking the same file
                // again maps to the same output path.
                String outputFileName = HashUtils.md5Lower16(info.path) + "." + ext;
                String output = folder + "/" + outputFileName;

                FileUtils.copyFile(info.path, output);

                // Reset first, so a new track starts with the full 0..1 trim range and no leftover
                // URI.
                musicSettings.reset();

                // Update music information
                musicSettings.relativePath = "custom/" + outputFileName;
                // Holds the relative path until applyAssets replaces it with the composition URI.
                musicSettings.compositionUri = musicSettings.relativePath;
                musicSettings.title = info.name;
                // The picked file's duration is taken as seconds and stored as milliseconds.
                musicSettings.durationMs = info.duration * 1000L;

                if (musicView != null) {
                    musicView.refresh();
                }

                applyAssets(assets);
            }
        } catch (Exception e) {
            LogUtils.exception(logTag, e);
        }
    }

    // endregion
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492929);
        ButterKnife.bind(this);
        loadRewardVideoIfEnabled(UserSession.getInstance().getAdText(1));
        onDataReady();
    }

    /**
     * Called when the activity will be destroyed.
     * Releases resources and cleans up.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (editorController != null) {
            editorController.release();
        }

        TextRenderer.getInstance().releaseBitmaps();
    }

    /**
     * Updates the VIP tip and ad visibility for the current user state.
     */
    @Override
    public void onLoginSuccess() {
        super.onLoginSuccess();
        // The VIP tip shows only for a user who isn't ready, once a composition exists. Otherwise
        // the tip, banner and back view are hidden.
        if (!UserSession.getInstance().isReady() && composition != null) {
            vipTipsView.setVisibility(View.VISIBLE);
        } else {
            vipTipsView.setVisibility(View.GONE);
            if (bannerContainer != null) {
                bannerContainer.setVisibility(View.GONE);
            }
            View ivEditBack = findViewById(R.id.ivEditBack);
            if (ivEditBack != null) {
                ivEditBack.setVisibility(View.GONE);
            }
        }
        vipTipsView.setCallback(this::onVipTipClicked);
    }
}
