/*
 * Runs the automatic caption panel of the video editor: the user picks a recognition style and the
 * audio sources to listen to, then starts recognition. Starting saves and zeroes the volume of
 * every source left out, rebuilds the timeline, and lets the first seek callback launch the
 * compile in AutoSubtitlePresenter. Results come back through the presenter's view callback, which
 * restores the saved volumes, builds text entities on a background thread and hands them to the
 * edit target on the main thread. savedVolumes, seekPending and noMuteApplied are shared between
 * start, reset, result and finish, and showEditMenu must run first because it binds the views and
 * creates the popups the click handlers use.
 */
package com.aldatro.video.ui.edit.handler;

import android.annotation.SuppressLint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Size;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.base.basetoolutilsmodule.text.StringUtils2;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.maning.mndialoglibrary.view.MNHudCircularProgressBar;
import com.aldatro.video.R;
import com.aldatro.video.model.AutoRegBean;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.ui.edit.imagefix.TextEntityHelper;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.template.model.LayerAssetComposition;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.MediaAssetsComposition;
import com.aldatro.video.ui.template.model.Point;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.ui.template.model.VideoTextEntity;
import com.aldatro.video.ui.template.timeline.AutoSubtitlePresenter;
import com.aldatro.video.ui.template.timeline.TemplateTimelineController;
import com.aldatro.video.utils.ClickGuard;
import com.aldatro.video.utils.HashUtils;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.widget.popwindow.MediaSourcePopup;
import com.aldatro.video.widget.popwindow.LanguagePopWindow;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;

import com.aldatro.video.utils.FileNameUtils;
import base.media.app.download.DownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Generic over the view type so the timeline handler and edit target share one AutoCaptionView
 * contract, which adds setting and clearing caption entities on top of TimelineHost.
 */
public class AutoCaptionHandler<T extends AutoCaptionHandler.AutoCaptionView> extends BaseEditHandler<T> {

    private MNHudCircularProgressBar progressBar;
    private TextView audioLabel;
    /**
     * Starts at 1, which matches the ic_sound_enable icon; toggleMuteIcon flips it between 0 and
     * 1, and startAutoCaption clears existing entities only while it is 1.
     */
    private int muteState = 1;


    private TextView styleLabel;
    private LanguagePopWindow stylePopup;
    private MediaSourcePopup audioPopup;
    private View loadingLayout;
    private View idleLayout;
    private TextView statusText;
    private View resetView;
    private final AutoSubtitlePresenter<AutoSubtitlePresenter.AutoSubtitleView> autoCaptionTask;
    /**
     * Code of the recognition style, passed to startCompile; it starts as the zh_PY language and
     * changes only through onStyleSelected.
     */
    private String selectedStyle = LanguagePopWindow.Language.zh_PY.getCode();
    private final String fontPackUrl = "http://cdn.example/original/1640402124090_797ccd27.zip";
    /**
     * Name under which the downloaded font is stored in the editor's fonts directory, and the font
     * name given to captions once that file exists.
     */
    private final String fontFileName = "xxximaiti.ttf";

    /**
     * Sources the recognition should hear; every source missing from this list is muted for the
     * run.
     */
    List<MediaSourcePopup.AudioSource> selectedSources = MediaSourcePopup.AudioSource.all();
    /**
     * Keyed by the asset, layer or music object itself, holding its volume from before muting so
     * restoreVolumes can put it back.
     */
    private Map<Object, Integer> savedVolumes = new ConcurrentHashMap<>();
    /**
     * Set by startAutoCaption so that only the first seek callback after a start launches the
     * compile.
     */
    private boolean seekPending = false;
    /**
     * Stays true until a start mutes anything, letting restoreVolumes skip work when nothing was
     * changed.
     */
    private boolean noMuteApplied = true;

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_auto_caption;
    }

    public interface AutoCaptionView extends TimelineHost {
        void setEntities(List<VideoTextEntity> entities);
        void clearEntities();
    }

    public AutoCaptionHandler(EditState host, RelativeLayout parentContainer, TimelineHandler<T> timelinePresenter) {
        super(host, parentContainer, timelinePresenter);
        // Set so the panel stops touches from reaching views behind it while it is open.
        blockTouches = true;
        autoCaptionTask = new AutoSubtitlePresenter<AutoSubtitlePresenter.AutoSubtitleView>(host, createEditCallback(new AutoSubtitlePresenter.AutoSubtitleView() {
            @Override
            public void showResult(AutoRegBean response) {
                // Volumes go back before the captions are built, so the composition's audio is
                // whole again whatever the result holds.
                restoreVolumes();
                handleAutoReg(response);
            }

            @Override
            public void hideProgress() {
                // Called when the presenter hides its progress, which returns the panel to its
                // idle layout.
                showIdle();
            }

            @Override
            public void showProgress(String status, float progress) {
                if (statusText != null) {
                    statusText.setText(status);
                }
                AutoCaptionHandler.this.showProgress(progress);
            }
        }));
    }

    /**
     * Runs on a background thread from handleAutoReg; records one undo step, then turns each
     * recognised line into a styled text entity.
     */
    private void buildCaptions(AutoRegBean response) {
        recordEdit("自动识别");
        List<VideoTextEntity> entities = new ArrayList<>();
        Size size = getEditor().getSize();
        // The font is checked once per run; if the download has not yet finished, every caption
        // gets an empty font name.
        String fontName = new File(getFontFile()).exists() ? fontFileName : "";
        for (AutoRegBean.TextBean textBean : response.data.text) {
            VideoTextEntity entity = new VideoTextEntity();
            entity.isAutoReg = true;
            entity.setText(textBean.text);
            entity.setFontSizeInPercent(VideoTextEntity.DEFAULT_FONT_SIZE_IN_PERCENT * 0.75F);
            double startTime = textBean.startTime;
            // TimeRange takes a start and a length, so a line from 1.5 to 4.0 becomes
            // TimeRange(1.5, 2.5).
            entity.setTimeRange(new TimeRange(startTime, textBean.endTime - startTime));
            entity.setStrokeWidth(0.1F);
            entity.setStrokeColor("#000000");
            entity.setPosition(new Point(0.5, 0.9));
            entity.setFontName(fontName);
            entities.add(entity);
            // Wraps the line to the video width from getSize, so long sentences break across lines
            // instead of running off screen.
            TextEntityHelper.wrapTextToWidth(textBean.text, entity, getActivity2(), size);
        }
        getEditor().addTextEntities(entities);
        // Entities go to the editor here, but the view update must happen on the main thread, so
        // it is posted there.
        MainThreadHelper.getInstance().runOnMain(() -> applyTextEntities(entities));
    }

    /**
     * Shows the captions on the edit target, then closes the loading dialog opened in
     * handleAutoReg and resets the panel.
     */
    private void applyTextEntities(List<VideoTextEntity> textEntities) {
        ((AutoCaptionView)editTarget).setEntities(textEntities);
        dismissLoadingDialogAsync();
        resetView();
    }

    private void toggleMuteIcon(ImageView ivMute, View view) {
        if (muteState == 0) {
            ivMute.setImageResource(R.drawable.ic_sound_enable);
            muteState = 1;
        } else {
            muteState = 0;
            ivMute.setImageResource(R.drawable.ic_sound_disable);
        }
    }

    private void onStartClick(View view) {
        // Clicks of the same view within 2000 ms are dropped so one tap cannot start two
        // recognitions.
        if (ClickGuard.isFastClick(view.getId(), 2000L)) {
            return;
        }
        if (editTarget == null) {
            return;
        }

        startAutoCaption();
        // Runs right after the start, while recognition proceeds asynchronously.
        postExportVipCheck();
    }

    /**
     * Stops a running recognition and puts muted sources back to their saved volumes.
     */
    private void onResetClick(View view) {
        showIdle();
        if (autoCaptionTask != null) {
            autoCaptionTask.cancelRecognition();
        }
        restoreVolumes();
    }

    private void onStyleClick(View view) {
        showStylePopup();
    }

    private void onAudioClick(View view) {
        audioPopup.showAtBottom(R.layout.activity_edit);
    }

    private void onStyleSelected(LanguagePopWindow.Language language) {
        selectedStyle = language.getCode();
        setStyleLabel(language.getName());
    }

    // 恢复识别前保存的音量
    private void restoreVolumes() {
        // Nothing was muted since the panel opened, so there is nothing to restore.
        if (noMuteApplied) {
            return;
        }
        for (MediaAsset asset : getComposition2().getAssets()) {
            if (savedVolumes.containsKey(asset)) {
                // Only objects saved by startAutoCaption are touched; if the lookup yields null
                // the volume falls back to 100.
                asset.volume = savedVolumes.get(asset) == null ? 100 : savedVolumes.get(asset);
            }
        }
        for (LayerAssetComposition asset : getComposition2().getLayers()) {
            if (savedVolumes.containsKey(asset)) {
                asset.asset.volume = savedVolumes.get(asset) == null ? 100 : savedVolumes.get(asset);
            }
        }
        for (MediaAssetsComposition.AttachedMusic music : getComposition2().getAttachedMusic()) {
            if (savedVolumes.containsKey(music)) {
                music.volume = savedVolumes.get(music) == null ? 100 : savedVolumes.get(music);
            }
        }
    }

    private void setAudioLabel(String text) {
        SpannableString content = new SpannableString(text);
        // The span covers the whole text, so the full label is underlined as a tappable link-style
        // label.
        content.setSpan(new UnderlineSpan(), 0, content.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        audioLabel.setText(content);
    }

    private void setStyleLabel(String text) {
        SpannableString content = new SpannableString(text);
        content.setSpan(new UnderlineSpan(), 0, content.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        styleLabel.setText(content);
    }

    private void showStylePopup() {
        stylePopup.showAtBottom(R.layout.activity_edit);
    }

    /**
     * Views are bound in showEditMenu; until then progress updates are ignored. The float is
     * truncated, so 42.9 shows as 42.
     */
    private void showProgress(float percent) {
        if (loadingLayout == null || idleLayout == null || progressBar == null) {
            return;
        }
        if (loadingLayout.getVisibility() != View.VISIBLE) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
        if (idleLayout.getVisibility() != View.GONE) {
            idleLayout.setVisibility(View.GONE);
        }
        progressBar.setProgress((int) percent);
    }

    private void handleAutoReg(AutoRegBean bean) {
        if (editTarget == null) {
            return;
        }
        // Empty or partial responses end here without a loading dialog, leaving the panel as the
        // presenter's callbacks left it.
        if (bean == null || bean.data == null || bean.data.text == null || bean.data.text.size() <= 0) {
            return;
        }
        // Reverses the response list in place, so entities are built and added in the opposite
        // order to the one received.
        Collections.reverse(bean.data.text);
        // 显示加载中
        showLoading(LoadingType.Style_Text);
        // Building entities measures and wraps text, so it runs off the main thread while the
        // loading dialog is shown.
        MainThreadHelper.getInstance().runOnBackground(() -> buildCaptions(bean));
    }

    @NonNull
    private String getFontFile() {
        // Resolves to editorDirectory/fonts/fontFileName; both the download target and the
        // existence checks use this path.
        return FileUtils.joinPaths(getComposition2().editorDirectory, "fonts", fontFileName);
    }

    private void startAutoCaption() {
        TimelineHost target = this.editTarget;
        if (target == null) {
            return;
        }
        // With muteState at 1 the captions already on the target are cleared before the new run.
        if (muteState == 1) {
            ((AutoCaptionView) target).clearEntities();
        }
        showProgress(0.0F);
        if (autoCaptionTask != null) {
            TemplateTimelineController controller = getEditor();
            if (controller == null) {
                return;
            }
            seekPending = true;
            // From here on restoreVolumes will act, until the panel is reopened and savedVolumes
            // cleared.
            noMuteApplied = false;
            // 未选中的音源先静音，识别完成后恢复
            if (!selectedSources.contains(MediaSourcePopup.AudioSource.video)) {
                for (MediaAsset asset : getComposition2().getAssets()) {
                    savedVolumes.put(asset, asset.volume);
                    asset.volume = 0;
                }
                for (LayerAssetComposition composition : getComposition2().getLayers()) {
                    savedVolumes.put(composition, composition.asset.volume);
                    composition.asset.volume = 0;
                }
            }
            if (!selectedSources.contains(MediaSourcePopup.AudioSource.record)) {
                for (MediaAssetsComposition.AttachedMusic music : getComposition2().getAttachedMusic()) {
                    // Attached music is split by source type: RECORD entries follow the record
                    // choice and all other entries follow the music choice.
                    if (music.sourceType == MediaAssetsComposition.SourceType.RECORD) {
                        savedVolumes.put(music, music.volume);
                        music.volume = 0;
                    }
                }
            }
            if (!selectedSources.contains(MediaSourcePopup.AudioSource.music)) {
                for (MediaAssetsComposition.AttachedMusic music : getComposition2().getAttachedMusic()) {
                    if (music.sourceType != MediaAssetsComposition.SourceType.RECORD) {
                        savedVolumes.put(music, music.volume);
                        music.volume = 0;
                    }
                }
            }
            // Rebuilds the timeline so the new volumes apply to the audio the recognition
            // compiles.
            getEditor().rebuildAll();
            controller.setSeekingCallback(new NvsStreamingContext.SeekingCallback() {
                @Override
                public void onSeekingTimelinePosition(NvsTimeline timeline, long position) {
                    // The seek callback can fire many times; clearing the flag first limits it to
                    // one compile per start.
                    if (seekPending) {
                        seekPending = false;
                        // Each run gets a fresh id from the lower 16-character MD5 of the current
                        // time in milliseconds.
                        autoCaptionTask.startCompile(HashUtils.md5Lower16("" + System.currentTimeMillis()), selectedStyle, controller.timeline,
                                NvsStreamingContext.getInstance());
                    }
                }
            });
        }
        String fontFile = getFontFile();
        // 没有字体时先下载字体
        if (!new File(fontFile).exists()) {
            DownloadManager.download(fontPackUrl,
                    FileUtils.getCacheDownloadDir(),
                    FileNameUtils.getName(FileUtils.getFileName(fontPackUrl)),
                    false, true, new DownloadManager.DownloadCallback() {
                @Override
                @SuppressLint("NotifyDataSetChanged")
                public void onSuccess(String path) {
                    // The download path is read as a directory, and a null listing (not a
                    // directory or unreadable) stops the copy.
                    File[] files = new File(path).listFiles();
                    if (files == null) {
                        return;
                    }
                    // 取目录中第一个字体文件
                    String fontPath = "";
                    for (File file : files) {
                        String extension = FileNameUtils.getExtension(file.getName()).toLowerCase();
                        // Only the first .otf or .ttf file found, compared in lower case, is
                        // copied; the listing order decides which one when there are several.
                        if (StringUtils2.isEqual(extension, "otf") || StringUtils2.isEqual(extension, "ttf")) {
                            fontPath = file.getAbsolutePath();
                            break;
                        }
                    }
                    if (TextUtils.isEmpty(fontPath)) {
                        return;
                    }
                    FileUtils.copyFile(fontPath, fontFile);
                }

                @Override
                public void onFailure() {}

                @Override
                public void onProgress(float progress) {}
            });
        }
    }

    /**
     * Opposite of showProgress: hides the loading layout, shows the idle one and resets the status
     * text.
     */
    private void showIdle() {
        if (loadingLayout == null || idleLayout == null || progressBar == null) {
            return;
        }
        if (loadingLayout.getVisibility() != View.GONE) {
            loadingLayout.setVisibility(View.GONE);
        }
        if (idleLayout.getVisibility() != View.VISIBLE) {
            idleLayout.setVisibility(View.VISIBLE);
        }
        if (statusText != null) {
            statusText.setText("自动识别字幕");
        }
    }

    @Override
    protected void finishAction(PanelCallback callback) {
        // Closing the panel restores any volumes muted for recognition before the base class
        // finishes.
        restoreVolumes();
        super.finishAction(callback);
    }

    @Override
    public void showEditMenu(SelectedAsset asset) {
        super.showEditMenu(asset);
        // Each opening starts with no saved volumes, so a later restore touches only what this
        // session muted.
        savedVolumes.clear();
        // A missing view stops the remaining bindings in the block; the error is logged and the
        // popups below are still created.
        try {
            ImageView ivMute = contentView.findViewById(R.id.ivMute);
            loadingLayout = contentView.findViewById(R.id.llLoading);
            idleLayout = contentView.findViewById(R.id.llIdle);
            statusText = contentView.findViewById(R.id.tvStatus);
            resetView = contentView.findViewById(R.id.ivReset);

            progressBar = contentView.findViewById(R.id.progressBar);
            styleLabel = contentView.findViewById(R.id.tvStyle);
            audioLabel = contentView.findViewById(R.id.tvAudio);

            contentView.findViewById(R.id.llMute).setOnClickListener(view -> toggleMuteIcon(ivMute, view));
            contentView.findViewById(R.id.tvStart).setOnClickListener(this::onStartClick);
            resetView.setOnClickListener(this::onResetClick);
            styleLabel.setOnClickListener(this::onStyleClick);
            audioLabel.setOnClickListener(this::onAudioClick);
        } catch (Exception e) {
            LogUtils.exception(logTag, e);
        }
        stylePopup = new LanguagePopWindow(getActivity2(), this::onStyleSelected);
        audioPopup = new MediaSourcePopup(getActivity2(), selectedSources, getEditor(), new MediaSourcePopup.AudioSourceListener() {
            @Override
            public void onSourcesSelected(List<MediaSourcePopup.AudioSource> sources) {
                // Sorts the chosen sources ascending by getValue; with values 3 and 1 the diff is
                // 2, so the comparator returns 1 and puts 1 first.
                Collections.sort(sources, (leftSource, rightSource) -> {
                    int diff = leftSource.getValue() - rightSource.getValue();
                    if (diff > 0) {
                        return 1;
                    } else if (diff < 0) {
                        return -1;
                    }
                    return 0;
                });
                selectedSources = sources;
                // A selection as large as the full list is labelled as all audio; otherwise the
                // labels are joined with "+", so two labels A and B give "A+B".
                if (sources.size() == MediaSourcePopup.AudioSource.all().size()) {
                    setAudioLabel("全部音频");
                } else {
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < sources.size(); i++) {
                        builder.append(sources.get(i).getLabel());
                        if (i < sources.size() - 1) {
                            builder.append("+");
                        }
                    }
                    setAudioLabel(builder.toString());
                }
            }
        });
        // Every opening resets the source selection to all sources and the labels to their
        // defaults.
        selectedSources = MediaSourcePopup.AudioSource.all();
        setStyleLabel("中英粤");
        setAudioLabel("全部音频");
    }
}
