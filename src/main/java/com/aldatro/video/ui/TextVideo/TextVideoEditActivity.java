/*
 * Drives the text-to-video editor. It turns a block of text, or a saved draft, into a timed
 * composition of caption groups, background assets and music, previews that through a timeline
 * player, and saves it as a draft or exports it. Start-up runs in order: initViews parses the
 * config, initProject builds the composition on an executor, assets are prepared, and the first
 * non-empty layout of the video area creates the player and lays out the text. Text is split into
 * sentences, wrapped into lines, packed into groups, timed per character or per synthesized clip,
 * then given tiled assets and looping music. Many callbacks share mutable fields such as assets,
 * textGroups, selectedEntity and progressCount.
 */
package com.aldatro.video.ui.TextVideo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Size;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import base.media.app.download.DownloadManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.base.basetoolutilsmodule.density.DensityUtils;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.networkmodule.f.RequestOptions;
import com.maning.mndialoglibrary.MProgressBarDialog;
import com.aldatro.video.R;
import com.aldatro.video.aitask.ApiRequests;
import com.aldatro.video.base.CacheableResponseListener;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.model.BaseEvent;
import com.aldatro.video.model.FuncItemType;
import com.aldatro.video.model.ParamsSettingBean;
import com.aldatro.video.model.RefreshDrafts;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.model.TTSListBean;
import com.aldatro.video.model.TTSRequestBean;
import com.aldatro.video.model.TextAutoMatchItem;
import com.aldatro.video.model.TextAutoMatchResponse;
import com.aldatro.video.ui.TextVideo.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.aldatro.video.ui.TextVideo.groupedadapter.holder.BaseViewHolder;
import com.aldatro.video.ui.edit.data.AnimType;
import com.aldatro.video.ui.edit.data.GBData;
import com.aldatro.video.ui.edit.imagefix.CompositionHistoryManager;
import com.aldatro.video.ui.edit.imagefix.KeyframeEditor;
import com.aldatro.video.ui.edit.imagefix.TextRenderer;
import com.aldatro.video.ui.edit.imagefix.TimelineUtils;
import com.aldatro.video.ui.edit.imagefix.TranscodeManager;
import com.aldatro.video.ui.edit.menu.MenuManager;
import com.aldatro.video.ui.edit.menu.MenuView;
import com.aldatro.video.ui.edit.view.DragLayout;
import com.aldatro.video.ui.edit.view.TransformView;
import com.aldatro.video.ui.edit.view.VideoThumbnailLoader;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.MediaAssetsComposition;
import com.aldatro.video.ui.template.model.Point;
import com.aldatro.video.ui.template.model.Rect;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.ui.template.model.VideoTextEntity;
import com.aldatro.video.ui.template.effect.DraftManager;
import com.aldatro.video.ui.template.timeline.TemplatePlayer;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaFileUtils;
import com.aldatro.video.utils.MediaUtils2;
import com.aldatro.video.utils.StatusBarUtils;
import com.aldatro.video.utils.TimeFormatUtils;
import com.aldatro.video.utils.UserSession;
import com.aldatro.video.utils.HashUtils;
import com.aldatro.video.widget.CardMessageDialog;
import com.aldatro.video.widget.InputDialog;
import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsLiveWindowExt;
import com.meicam.sdk.NvsRational;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimelineVideoFx;

import io.reactivex.rxjava3.core.ObservableEmitter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;
import java.util.UUID;

@Route(path = "/ui/textVideo/TextVideoEditActivity")
@SuppressLint("NonConstantResourceId")
public class TextVideoEditActivity extends JFTBaseActivity implements TemplatePlayer.PlaybackStateListener {
    private static final double charDuration = 0.15;
    /**
     * When true, captions get assets from the auto-match service, one tiled set per sentence. When
     * false, the first existing asset is tiled over the whole video. Drafts use the value stored
     * in the composition instead.
     */
    @Autowired
    public boolean autoResource = false;
    /**
     * Raw text to turn into captions; applyText returns at once while it is null.
     */
    @Autowired
    public String text = null;
    /**
     * Serialized launch config; parseConfig treats an empty value as reopening a draft.
     */
    @Autowired
    public String configString = null;
    /**
     * Project folder the composition is built on; initProject creates a fresh output path when it
     * is empty.
     */
    @Autowired
    public String templateFolder;
    @Autowired
    public boolean fromDraft = false;

    /**
     * Parsed launch config. It stays null for drafts, which is how initCanvas knows to reuse the
     * saved groups and assets instead of splitting the text again.
     */
    private TextVideoActivity.TextVideoConfig config;

    @BindView(R.id.parent_view)
    RelativeLayout parentView;
    @BindView(R.id.iv_close)
    ImageView ivClose;
    @BindView(R.id.list_view)
    RecyclerView listView;
    @BindView(R.id.btn_output)
    TextView btnOutput;

    /**
     * Sentence entities from splitSentences. Their UUID ids are the prefixes that line ids and
     * group ids are built from, and autoMatchAssets sends these entities to the matching service.
     */
    private List<VideoTextEntity> entities = new ArrayList<>();
    /**
     * Caption pages: each inner list holds the wrapped lines shown together. It feeds the preview
     * list and the timing pass, and a text editor result replaces it as a whole.
     */
    private List<List<VideoTextEntity>> textGroups = new ArrayList<>();
    /**
     * Style source copied into every new sentence, line and group entity. initFromEntity builds
     * it, so text processing has to run after that.
     */
    private VideoTextEntity styleTemplate;

    /**
     * Null until onLayoutReady has measured the video area and created it.
     */
    private TextVideoPreviewController player;
    @BindView(R.id.live_window)
    NvsLiveWindowExt liveWindow;
    @BindView(R.id.rl_main_video)
    RelativeLayout rlMainVideo;
    @BindView(R.id.iv_video_play)
    ImageView ivVideoPlay;
    @BindView(R.id.tv_current_time)
    TextView tvCurrentTime;
    @BindView(R.id.tv_total_time)
    TextView tvTotalTime;

    @BindView(R.id.drag_layout)
    DragLayout dragLayout;
    @BindView(R.id.btn_follow)
    TextView btnFollow;
    @BindView(R.id.rl_drag_parent)
    TransformView rlDragParent;
    @BindView(R.id.rl_video)
    RelativeLayout rlVideo;
    protected ViewGroup panelView;
    protected CardMessageDialog autoMatchDialog;
    /**
     * Measured on the first non-empty layout and then kept, so later layout passes reuse the
     * original height.
     */
    private Size canvasSize;
    /**
     * Text entity moved by drags, copied by the follow button and outlined by the drag overlay.
     * Canvas taps set it, and so does the id fallback in updateDragLayout.
     */
    private VideoTextEntity selectedEntity;
    @BindView(R.id.iv_vip_logo)
    ImageView ivVipLogo;
    @BindView(R.id.ll_vip_out)
    LinearLayout llVipOut;
    private TextVideoTextPreviewAdapter previewAdapter;
    /**
     * Volume for music that does not come from speech synthesis. initFromEntity seeds it from the
     * composition and the volume panel changes it.
     */
    private int volume = 100;
    /**
     * Volume for synthesized voice tracks, the ones whose source type is AI.
     */
    private int aiVolume = 100;
    private MProgressBarDialog voiceProgressDialog;
    /**
     * Counter shared by voice-conversion progress and asset-download progress. Each batch resets
     * it to 0, so the two batches must not run at the same time.
     */
    private int progressCount = 0;
    /**
     * Last RecyclerView scroll state seen. It is compared with the new state to detect the end of
     * a drag or of a fling.
     */
    private int scrollState = 0;
    /**
     * True while a fling that followed a finger drag is settling.
     */
    private boolean scrolling = false;
    /**
     * Running sum of vertical scroll deltas, which entityAtPosition maps to an entity. refreshAll
     * resets it to 0 together with the list scroll.
     */
    private int scrollOffset = 0;
    @BindView(R.id.menu_view)
    TextVideoMenuView menuView;
    /**
     * Project model holding entities, groups, assets and attached music; created on the executor
     * in initProject.
     */
    private TextVideoComposition composition;
    /**
     * Voice id for speech synthesis. While it is null, captions are timed at the default 0.15 s
     * per character.
     */
    private String audioId;
    private List<MediaAsset> assets = new ArrayList<>();
    /**
     * Text area in canvas pixels, derived from the normalized config rect. wrapText uses its width
     * and layoutEntities uses its height.
     */
    private Rect textArea;

    @Override
    public void initViews(View... views) {
        super.initViews(views);
        setTitleVisible(false);
        StatusBarUtils.setLightStatusBar(false, this);
        // Stays disabled until a timeline exists; onLayoutReady and refreshPlayback enable it.
        ivVideoPlay.setEnabled(false);
        // The VIP badge and the VIP export label appear only while the user session is not ready.
        ivVipLogo.setVisibility(UserSession.getInstance().isReady() ? View.GONE : View.VISIBLE);
        btnOutput.setText(UserSession.getInstance().isReady() ? "导出" : "VIP导出");
        KeyframeEditor.setPressFeedback(btnFollow);
        btnFollow.setOnClickListener(this::onFollowClick);
        setupTouch(rlVideo);
        parseConfig();
        initProjectAsync();
        initMenu();
        bindClicks();
    }

    private void initMenu() {
        // The menu view listens for menu changes before the text-video edit menu is pushed, and
        // taps on its items go to onMenuItem.
        MenuManager.getInstance().addListener(menuView);
        MenuManager.getInstance().push(FuncItemType.TextVideoEdit, null, this::onMenuItem);
    }

    private void initProjectAsync() {
        // Runs initProject on the application's executor, not on the UI thread.
        JFTBaseApplication.instance.getExecutor().execute(this::initProject);
    }

    private void initProject() {
        // Decides where the project lives before the composition is constructed from that folder.
        if (TextUtils.isEmpty(templateFolder)) {
            templateFolder = MediaFileHelper.getOrCreateOutputPath("");
        }
        composition = new TextVideoComposition(templateFolder);
        // For drafts, the composition's stored autoResource and ttsId take precedence over the
        // launch values. New projects write the launch values and the config text rect into the
        // composition, so a later reload of the draft finds them.
        if (fromDraft) {
            autoResource = composition.autoResource;
            if (composition.ttsId != null) {
                audioId = composition.ttsId;
            }
        } else {
            composition.autoResource = autoResource;
            composition.ttsId = config.ttsId;
            if (config.rect != null) {
                composition.textRect = config.rect;
            }
        }
        // Recycler setup has to touch views, so it goes to the main thread; asset preparation is
        // posted to the activity handler.
        MainThreadHelper.getInstance().runOnMain(this::initRecycler);
        handler.post(this::prepareAssets);
    }

    private void prepareAssets() {
        // Transcodes the composition's assets before the player is built; completion continues in
        // onAssetsPrepared.
        TranscodeManager.getInstance().convertAssets(this, composition, composition.getAssets(),
                this::onAssetsPrepared);
    }

    private void onAssetsPrepared() {
        // Always lays out text, because refreshProgress is true. Only drafts start playing from 0
        // once the layout is ready.
        onLayoutReady(fromDraft, true, 0L);
    }

    private void initRecycler() {
        // Bottom padding equals screen height minus 392 dp minus 20 dp. On a 2000 px screen at
        // density 3 that is 2000 − 1176 − 60 = 764 px.
        int bottomMenuHeight = MediaFileUtils.getScreenHeight(this) - DensityUtils.dp2px(this, 392.0F);
        int recyclerViewHeight = DensityUtils.dp2px(this, 20.0F);
        listView.setPadding(0, 0, 0, bottomMenuHeight - recyclerViewHeight);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(llm);
        listView.setItemAnimator(null);

        // The adapter starts with the current groups, which may be empty. Later passes give it new
        // data through setEntityGroups and setEntityGroupsAndAssets.
        previewAdapter = new TextVideoTextPreviewAdapter(this, this, templateFolder, textGroups, null, false,
                autoResource);
        previewAdapter.setOnChildClickListener(this::onPreviewItemClick);
        previewAdapter.setPlaybackListener(new TextVideoTextPreviewAdapter.PlaybackListener() {
            @Override
            public void onSelected(int position) {
                listView.smoothScrollToPosition(position);
                // Posting avoids notifying the adapter while RecyclerView computes a layout, which
                // RecyclerView rejects with an exception.
                if (listView.isComputingLayout()) {
                    listView.post(() -> previewAdapter.refreshSelection());
                } else {
                    previewAdapter.refreshSelection();
                }
            }

            @Override
            public void onPause() {
                // The adapter can report a pause before the player exists, hence the null check.
                if (player != null) {
                    player.stopIfRecording();
                }
            }
        });
        previewAdapter.setAssetsChangeListener(this::onAssetsChanged);
        previewAdapter.setItemClickListener(this::onPreviewItemClick);
        listView.setAdapter(previewAdapter);

        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The condition tests the previous state. Reaching idle after a finger drag, or
                // after a fling that followed a drag, pins the preview selection to the entity at
                // the accumulated offset.
                if (scrollState == RecyclerView.SCROLL_STATE_DRAGGING && newState == 0
                        || scrolling && newState == 0) {
                    scrollState = newState;
                    // 定位到当前时间，更新预览播放
                    final VideoTextEntity selected = previewAdapter.entityAtPosition(scrollOffset);
                    if (selected != null) {
                        MainThreadHelper.getInstance().runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                notifyPreview(selected.getTimeRange().getStartTimeL(), true);
                            }
                        });
                    }
                }
                // A drag that turns into a fling sets scrolling, so onScrolled keeps seeking while
                // the list settles.
                if (scrollState == RecyclerView.SCROLL_STATE_DRAGGING && newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    scrolling = true;
                }
                if (newState == 0) {
                    scrolling = false;
                }
                // The state is stored only after the checks above have compared it with the old
                // one.
                scrollState = newState;
                // 滚动起来就停止
                if (scrollState == 1) {
                    player.stopIfRecording();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                try {
                    // Accumulates even for programmatic scrolls: dy values of 40 and then 25 leave
                    // the offset at 65.
                    scrollOffset += dy;
                    // Only scrolling driven by the user seeks the player; other scrolls just move
                    // the offset.
                    if (scrollState == RecyclerView.SCROLL_STATE_DRAGGING || scrolling) {
                        final VideoTextEntity entity = previewAdapter.entityAtPosition(scrollOffset);
                        if (entity != null) {
                            MainThreadHelper.getInstance()
                                    .runOnMain(() -> seekAndUpdate(entity.getTimeRange().getStartTimeL()));
                        }
                    }
                } catch (Exception e) {
                    LogUtils.exception(logTag, e);
                }
            }
        });
    }

    private void bindClicks() {
        ivClose.setOnClickListener(this::onCloseClick);//关闭
        ivVideoPlay.setOnClickListener(this::onPlayClick);
        btnOutput.setOnClickListener(this::onOutputClick);
    }

    private void showAutoMatchLoading() {
        // The dialog is created by prepareAutoMatchDialog before this runs on the main thread.
        autoMatchDialog.setMessage("智能配图中...");
    }

    private void onCloseClick(View view) {
        // Passes draftCallback, so confirming saves the draft and cancelling deletes the project
        // folder.
        showCustomExitDialog(draftCallback);
    }

    private void onOutputClick(View view) {
        exportVideo();
    }

    private void onFollowClick(View view) {
        // Copies the selected entity's position to all other captions; a null selection is
        // ignored.
        alignPositions(selectedEntity);
    }

    private boolean hasTemplateInfo() {
        // True only for a launch config that carries a voice id; applyText then synthesizes speech
        // before timing the captions.
        if (config == null) {
            return false;
        }
        return config.ttsId != null;
    }

    private void initCanvas(Size size) {
        // Draft path: takes the saved groups and assets unchanged and does not split any text.
        if (config == null) {
            textGroups = composition.textGroups;
            assets = composition.getAssets();
            previewAdapter.setEntityGroupsAndAssets(textGroups, assets);
            return;
        }
        if (!autoResource) {
            assets = composition.getAssets();
        }
        float canvasWidth = size.getWidth();
        float canvasHeight = size.getHeight();
        Rect rect = config.rect;
        // Normalized rect times canvas size: x 0.1, width 0.8 on a 1080 px wide canvas gives x =
        // 108 and width = 864.
        textArea = new Rect(rect.x * canvasWidth, rect.y * canvasHeight, canvasWidth * rect.width,
                canvasHeight * rect.height);
        applyText();
        // In auto-resource mode the adapter is fed later, after assets have been matched, by
        // refreshPlayback.
        if (!autoResource) {
            previewAdapter.setEntityGroups(textGroups);
        }
    }

    private void updateVolumes(int volume1, int volume2) {
        // Skips the update when neither volume changed. Otherwise every attached track is pushed
        // to the player with its type's volume.
        if (volume1 == volume && volume2 == aiVolume) {
            return;
        }
        volume = volume1;
        aiVolume = volume2;
        for (MediaAssetsComposition.AttachedMusic item : composition.getAttachedMusic()) {
            if (item.sourceType == MediaAssetsComposition.SourceType.AI) {
                item.volume = aiVolume;
            } else {
                item.volume = volume;
            }
            player.updateMusicVolume(item);
        }
    }

    private void onMenuItem(int itemId) {
        // Every menu action first stops playback. The request codes 10082, 10081 and 10086 used
        // below are the ones onActivityResult dispatches on.
        player.stopIfRecording();
        switch (itemId) {
            case 20: {
                TextVideoAnimationView animationView = new TextVideoAnimationView(this, parentView, composition,
                        player, styleTemplate);
                animationView.setAnimationFinishCallback(new TextVideoAnimationView.AnimationFinishCallback() {
                    @Override
                    public void onFinished() {
                        // This runs only when a style template exists. Each entity that already
                        // has an animation takes the template's animation, then the timeline is
                        // refreshed once and playback is toggled on the main thread.
                        if (styleTemplate == null) {
                            return;
                        }
                        for (VideoTextEntity entity : composition.videoTextEntities) {
                            VideoTextEntity.VideoTextAnimation animation = entity.animation;
                            if (animation != null) {
                                // 保留每条文字自身的动画时长
                                double animationDuration = animation.animationDuration;
                                double outAnimationDuration = animation.outAnimationDuration;
                                styleTemplate.animation.copyProperty(entity.animation);
                                entity.animation.animationDuration = animationDuration;
                                entity.animation.outAnimationDuration = outAnimationDuration;
                                player.updateTextEntity(entity, true);
                            }
                        }
                        player.refreshTimeline();
                        MainThreadHelper.getInstance().runOnMain(() -> player.togglePlayback());
                    }
                });
                showPanel(animationView);
                break;
            }
            case 61:
                showPanel(new TextVideoStyleView(this, parentView, composition, player, styleTemplate));
                break;
            case 101:
                // The text editor receives the groups, the template and the assets through static
                // fields, not through the intent.
                TextVideoTextEditActivity.initialGroups = textGroups;
                TextVideoTextEditActivity.currentEntity = styleTemplate;
                TextVideoTextEditActivity.mediaAssets = assets;
                ARouter.getInstance().build("/ui/textVideo/TextVideoTEXTEditActivity")
                        .withBoolean("isAutoResource", autoResource).withString("templateFolder", templateFolder)
                        .withBoolean("isFromDraft", fromDraft).navigation(this, 10082);
                break;
            case 102:
                ARouter.getInstance().build("/ui/editor/AudioSelectActivity")
                        .withInt("selectedType", 0).withInt("selectFrom", 1)
                        .withTransition(com.luck.picture.lib.R.anim.picture_anim_up_in, 0)
                        .navigation(this, 10081);
                break;
            case 103:
                ARouter.getInstance().build("/ui/edit/func/TextAudioSelectActivity")
                        .navigation(this, 10086);
                break;
            case 104: {
                TextVideoVolumeView volumeView = new TextVideoVolumeView(this, parentView, composition, player,
                        volume, aiVolume);
                // The volume panel reports both values back through updateVolumes.
                volumeView.setiVolumeFinishCallback(this::updateVolumes);
                showPanel(volumeView);
                break;
            }
            default:
                break;
        }
    }

    private void showPanel(ViewGroup panel) {
        // Only one panel is attached at a time: the previous one is removed first.
        if (panelView != null) {
            parentView.removeView(panelView);
        }
        panelView = panel;
        // panelView has to be assigned before this call, because setTransitionDistance does
        // nothing while panelView is null.
        setTransitionDistance(DensityUtils.dp2px(this, 249.0F));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Pins the panel to the bottom at full width and content height.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        panelView.setLayoutParams(params);
        parentView.addView(panelView, params);
    }

    private void onPreviewSelect(VideoTextEntity entity) {
        if (player != null) {
            player.stopIfRecording();
        }
        // Fixes the preview selection at the entity's start, seeks there and hides the drag
        // overlay.
        notifyPreview(entity.getTimeRange().getStartTimeL(), true);
        seekAndUpdate(entity.getTimeRange().getStartTimeL());
        updateDragLayout(null);
    }

    private void notifyPreview(long time, boolean fixed) {
        if (previewAdapter != null) {
            previewAdapter.updateSelectionAtTime(time, fixed);
        }
    }

    private void seekAndUpdate(long time) {
        // Seeks 200000 units past the given start, in the same long time unit as getStartTimeL,
        // and shows that target on the labels.
        long target = time + 200000L;
        updateTimeLabels(target, player.timeline.getDuration());
        player.seekTo(target);
        updateDragLayout(null);
    }

    private android.graphics.Rect measureText(String text, TextPaint paint) {
        // getTextBounds gives the glyphs' ink bounding box, not the advance width; wrapText scales
        // this width up.
        android.graphics.Rect bounds = new android.graphics.Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds;
    }

    private List<VideoTextEntity> splitSentences(String text2) {
        List<String> temp = new ArrayList<>();
        // Delimiter characters are dropped from the tokens, so the sentence-ending marks do not
        // appear in the captions.
        StringTokenizer tokenizer = new StringTokenizer(text2, ".!。！？\n");
        while (tokenizer.hasMoreElements()) {
            temp.add(tokenizer.nextToken());
        }
        List<String> sentences = new ArrayList<>();
        String current = "";
        for (String item : temp) {
            current += item;
            // Short pieces are merged until they reach 5 characters. For "Hi. Go now! Yes" the
            // tokens "Hi", " Go now" and " Yes" become "Hi Go now" and " Yes".
            if (current.length() >= 5) {
                sentences.add(current);
                current = "";
            }
        }
        // A trailing piece shorter than 5 characters is still kept as its own sentence.
        if (!current.isEmpty()) {
            sentences.add(current);
        }
        List<String> sentences2 = new ArrayList<>();
        for (String sentence : sentences) {
            // Blank sentences are dropped.
            if (!sentence.trim().isEmpty()) {
                sentences2.add(sentence.replace("\n", ""));
            }
        }
        List<VideoTextEntity> result = new ArrayList<>();
        for (String string : sentences2) {
            VideoTextEntity e = new VideoTextEntity();
            // Each sentence copies the template style and gets a plain UUID id. UUIDs contain
            // hyphens and no underscore, so baseId of any id derived from it returns that UUID.
            styleTemplate.copyProperty(e);
            e.id = UUID.randomUUID().toString();
            e.setText(string);
            result.add(e);
        }
        return result;
    }

    private List<List<VideoTextEntity>> layoutEntities(List<VideoTextEntity> sentenceEntities) {
        // Needs textArea and player, so it runs only after initCanvas has computed the area.
        float maxHeight = textArea.height;
        List<List<VideoTextEntity>> result = new ArrayList<>();
        List<VideoTextEntity> current = new ArrayList<>();
        TextPaint paint = buildTextPaint(composition.editorDirectory, styleTemplate, player.getSize());
        int maxLines = computeMaxLines(maxHeight, paint);
        for (VideoTextEntity entity : sentenceEntities) {
            // Lines from different sentences can share a group. With maxLines 2 and lines a, b, c
            // the groups are [a, b] and [c].
            for (LayoutEntity lineEntity : wrapText(entity, paint)) {
                // A full group is closed and the current line starts the next one.
                if (current.size() == maxLines) {
                    result.add(current);
                    current = new ArrayList<>();
                    current.add(lineEntity.entity);
                } else {
                    current.add(lineEntity.entity);
                }
            }
        }
        if (!current.isEmpty()) {
            result.add(current);
        }
        return result;
    }

    private TextPaint buildTextPaint(String projectDirectory, VideoTextEntity videoTextEntity, Size size) {
        TextPaint paint = new TextPaint();
        try {
            // Errors while styling are caught below and logged, so the paint may come back only
            // partly configured.
            float fontSize = videoTextEntity.getFontSize(0.0f, size);
            paint.setAntiAlias(true);
            // An empty color falls back to white.
            if (TextUtils.isEmpty(videoTextEntity.getColor())) {
                paint.setColor(Color.parseColor("#ffffff"));
            } else {
                paint.setColor(Color.parseColor(videoTextEntity.getColor()));
            }
            paint.setLetterSpacing(videoTextEntity.getTextSpace());
            paint.setTextSize(fontSize);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            Typeface typeface = null;
            String fontPath = videoTextEntity.getFontPath(projectDirectory);
            // Without an existing font file the paint keeps the default typeface.
            if (!TextUtils.isEmpty(fontPath) && new File(fontPath).exists()) {
                typeface = Typeface.createFromFile(fontPath);
            }
            if (typeface != null) {
                paint.setTypeface(typeface);
            }
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            if (videoTextEntity.isItalic()) {
                // A negative skew of 0.25 slants the glyphs to the right as a synthetic italic.
                paint.setTextSkewX(-0.25f);
            }
        } catch (Exception e) {
            LogUtils.error(logTag, e.getMessage());
        }
        return paint;
    }

    private int computeMaxLines(float maxHeight, TextPaint textPaint) {
        // Height of one laid-out row for a single character at the text-area width, scaled by 1.5.
        float lineHeight = (float) (new StaticLayout("剪", textPaint, (int) this.textArea.width,
                Layout.Alignment.ALIGN_NORMAL, 0.0f, 0.0f, false).getHeight() * 1.5);
        float lineSpace = this.styleTemplate.getLineSpace();
        float totalHeight = lineHeight;
        // Returns the largest n whose rows, each separated by lineSpace, fit strictly below
        // maxHeight, and at least 1. With row 60, space 10 and max 200, three rows reach exactly
        // 200, so the result is 2.
        for (int i = 0; i < Integer.MAX_VALUE; i++) {
            if (!(totalHeight < maxHeight)) {
                return Math.max(i, 1);
            }
            totalHeight += lineSpace + lineHeight;
        }
        return 1;
    }

    private List<LayoutEntity> wrapText(VideoTextEntity videoTextEntity, TextPaint textPaint) {
        List<LayoutEntity> result = new ArrayList<>();
        // Greedy wrap at textArea.width. With a width of 100 and every glyph measuring 20 (28
        // after scaling), "a,cd" becomes "a," and "cd", and the trailing comma is stripped later.
        float width = this.textArea.width;
        List<String> punctuations = new ArrayList<>(
                Arrays.asList(",", ".", "?", "!", "-", "，", "。", "！", "？", "……", "、"));
        List<TextLine> lines = new ArrayList<>();
        String text = videoTextEntity.getText();
        float textSpace = videoTextEntity.getTextSpace();
        String line = "";
        float lineWidth = 0.0f;
        float lineHeight = 0.0f;
        for (int i = 0; i < text.length(); i++) {
            String ch = String.valueOf(text.charAt(i));
            android.graphics.Rect bounds = measureText(ch, textPaint);
            // Glyph ink width is enlarged by 1.4; letter spacing is added only after the glyph has
            // been accepted.
            float charWidth = bounds.width() * 1.4f;
            float charHeight = bounds.height();
            // The comparison is strict: a character that would end exactly at the width starts a
            // new line.
            if (lineWidth + charWidth < width) {
                line = line + ch;
                lineWidth += charWidth + textSpace;
                lineHeight = Math.max(lineHeight, charHeight);
            } else {
                // 换行时尽量在最后一个标点之后断开
                int breakIndex = -1;
                // Finds the last punctuation mark in the current line, so the break falls after
                // it.
                for (int j = 0; j < line.length(); j++) {
                    if (punctuations.contains(String.valueOf(line.charAt(j)))) {
                        breakIndex = j;
                    }
                }
                String rest;
                if (breakIndex != -1) {
                    // Moving past the mark keeps the punctuation on the closing line; any text
                    // after it moves to the next line.
                    breakIndex++;
                    if (breakIndex < line.length()) {
                        rest = line.substring(breakIndex);
                    } else {
                        rest = "";
                    }
                    line = line.substring(0, breakIndex);
                } else {
                    rest = "";
                }
                lines.add(new TextLine(line, lineHeight));
                line = rest + ch;
                // The carried text plus the current character open the new line, and their width
                // and height are measured again.
                if (!rest.isEmpty()) {
                    float restWidth = 0.0f;
                    float restHeight = 0.0f;
                    for (int j = 0; j < rest.length(); j++) {
                        android.graphics.Rect restBounds = measureText(String.valueOf(rest.charAt(j)), textPaint);
                        restWidth += restBounds.width() + videoTextEntity.getTextSpace();
                        restHeight = Math.max(restHeight, restBounds.height());
                    }
                    lineWidth = restWidth + (charWidth + videoTextEntity.getTextSpace());
                    lineHeight = Math.max(restHeight, charHeight);
                } else {
                    lineWidth = charWidth + videoTextEntity.getTextSpace();
                    lineHeight = charHeight;
                }
            }
        }
        // Whatever remains after the last character becomes the final line.
        if (!line.isEmpty()) {
            lines.add(new TextLine(line, lineHeight));
        }
        for (TextLine textLine : lines) {
            VideoTextEntity e = new VideoTextEntity();
            styleTemplate.copyProperty(e);
            // The id is the sentence id plus "_" and a UUID, so baseId maps each line back to its
            // sentence.
            e.id = makeUniqueId(videoTextEntity.id);
            String lineText = textLine.text;
            // Drops one trailing punctuation mark from each line's displayed text.
            if (!lineText.isEmpty()
                    && punctuations.contains(String.valueOf(lineText.charAt(lineText.length() - 1)))) {
                lineText = lineText.substring(0, lineText.length() - 1);
            }
            e.setText(lineText);
            result.add(new LayoutEntity(e, textLine.lineHeight));
        }
        return result;
    }

    private void onPreviewItemClick(GroupedRecyclerViewAdapter baseadapter, BaseViewHolder baseViewHolder,
            int groupPosition, int childPosition) {
        // Ignores clicks coming from any other adapter type.
        if (!(baseadapter instanceof TextVideoTextPreviewAdapter)) {
            return;
        }
        TextVideoTextPreviewAdapter adapter = (TextVideoTextPreviewAdapter) baseadapter;
        VideoTextEntity e = adapter.selectEntity(groupPosition, childPosition);
        if (e != null) {
            // The adapter resolves and selects the entity; seeking then runs on the main thread.
            MainThreadHelper.getInstance().runOnMain(() -> onPreviewSelect(e));
        }
    }

    private void parseConfig() {
        // No config means a draft: fromDraft is forced to true whatever the route extra said.
        if (TextUtils.isEmpty(configString)) {
            fromDraft = true;
            return;
        }
        fromDraft = false;
        config = new TextVideoActivity.TextVideoConfig();
        config.readFromString(configString);
    }

    private String buildMusicKey(String voiceId, VideoTextEntity videoTextEntity) {
        // The key ties a synthesized clip to its text and voice. ttsRequest names the file
        // key.mp3, and layoutTimes finds the clip by searching attached music URLs for the key, so
        // changing the text or the voice gives a new key and a new clip.
        return HashUtils.md5Lower16(videoTextEntity.getText()) + "-" + voiceId;
    }

    private void applyText() {
        // Drafts with no text skip the whole pipeline; initCanvas has already loaded their saved
        // groups.
        if (text == null) {
            return;
        }
        entities = splitSentences(text);
        List<List<VideoTextEntity>> groups = layoutEntities(entities);
        textGroups = groups;
        // The composition receives one entity per non-empty group plus the groups themselves; both
        // feed the timing pass.
        composition.videoTextEntities = buildEntities(groups);
        composition.textGroups = groups;
        // With a voice, speech is synthesized first so that timing can use clip lengths. Both
        // branches end in refreshPlayback(0).
        if (hasTemplateInfo()) {
            voiceConvertAll(b2 -> onGroupsMatched(groups, b2));
        } else {
            layoutTimes(groups, this::onVoiceConvertedPlain);
        }
    }

    private void onGroupsMatched(List<List<VideoTextEntity>> list, Boolean ok) {
        // The synthesis result is ignored; timing runs in any case.
        layoutTimes(list, b -> onAutoMatchDone(b));
    }

    private void onVoiceConvertedPlain(Boolean ok) {
        // The Boolean result is ignored; refreshPlayback runs either way.
        refreshPlayback(0L);
    }

    private void onAutoMatchDone(Boolean ok) {
        refreshPlayback(0L);
    }

    private void layoutTimes(List<List<VideoTextEntity>> list, ResultCallback callback) {
        // Times groups in seconds. Groups "abc","de" and then "fg" with no voice take 5 × 0.15 +
        // 0.1 = 0.85 and 0.3 + 0.1 = 0.4, so the total is 1.25 − 0.1 = 1.15.
        List<VideoTextEntity> videoTextEntities = composition.videoTextEntities;
        double totalDuration = 0.0;
        double startTime = 0.0;
        double groupStart = 0.0;
        for (int i = 0; i < list.size(); i++) {
            List<VideoTextEntity> group = list.get(i);
            VideoTextEntity entity = new VideoTextEntity();
            styleTemplate.copyProperty(entity);
            entity.id = UUID.randomUUID().toString();
            entity.setText("");
            // Groups and group entities are matched by index. Without an entity at that index, a
            // blank template copy is timed that is not stored anywhere.
            if (i < videoTextEntities.size()) {
                entity = videoTextEntities.get(i);
            }
            // 有配音时按配音时长平均分配到每个字
            double perCharDuration = 0.15;
            MediaAssetsComposition.AttachedMusic music = null;
            // With a voice, the clip for this group is the first attached music whose URL contains
            // the group's key.
            if (audioId != null) {
                String key = buildMusicKey(audioId, entity);
                int index = -1;
                for (int j = 0; j < composition.getAttachedMusic().size(); j++) {
                    if (composition.getAttachedMusic().get(j).music.getUrl().contains(key)) {
                        index = j;
                        break;
                    }
                }
                if (index != -1 && !entity.getText().isEmpty()) {
                    music = composition.getAttachedMusic().get(index);
                    // A 3.0 s clip for the text "abc\nde" has 5 characters once the newline is
                    // removed, so each character gets 0.6 s.
                    perCharDuration = music.musicTrimRange.duration / entity.getText().replace("\n", "").length();
                }
            }
            double textDuration = 0.0;
            for (VideoTextEntity line : group) {
                textDuration += line.getText().length() * perCharDuration;
            }
            // Every group lasts its text time plus a 0.1 s gap.
            double duration = textDuration + 0.1;
            totalDuration += duration;
            entity.setTimeRange(new TimeRange(startTime, duration));
            if (music != null) {
                // A matched voice clip starts with its group.
                music.startTime = startTime;
            }
            for (VideoTextEntity line : group) {
                double lineDuration = line.getText().length() * perCharDuration;
                // Each line starts after the lines before it and runs to the end of its group. For
                // the first group above, "de" starts at 0.45 and lasts 0.4.
                line.setTimeRange(new TimeRange(startTime, duration - (startTime - groupStart)));
                startTime += lineDuration;
            }
            // The gap puts the next group's start on groupStart; the last group's gap is taken off
            // the total.
            startTime += 0.1;
            if (i == list.size() - 1) {
                totalDuration -= 0.1;
            }
            groupStart += duration;
            VideoTextEntity.VideoTextAnimation animation = new VideoTextEntity.VideoTextAnimation();
            // Each group gets a copy of the template animation. Without one, the template receives
            // an empty animation and this entity keeps the default.
            if (styleTemplate.animation != null) {
                styleTemplate.animation.copyProperty(animation);
            } else {
                styleTemplate.animation = new VideoTextEntity.VideoTextAnimation();
            }
            entity.animation = animation;
            // The in-animation spans the whole group, and a 0.1 s fade-out closes it.
            animation.outAnimationType = AnimType.fadeOut.getId();
            entity.animation.animationDuration = duration;
            entity.animation.outAnimationDuration = 0.1;
        }
        List<VideoTextEntity> entityList = videoTextEntities;
        // Auto-resource mode with no assets yet queries the matching service first. All three
        // branches then go through fillAssets.
        if (autoResource) {
            if (!assets.isEmpty()) {
                fillAssets(entityList, totalDuration, callback);
            } else {
                double finalDuration = totalDuration;
                autoMatchAssets(b -> onAutoMatched(entityList, finalDuration, callback, b));
            }
        } else {
            fillAssets(entityList, totalDuration, callback);
        }
    }

    private void onAutoMatched(List<VideoTextEntity> entityList, double totalDuration, ResultCallback callback,
            Boolean ok) {
        fillAssets(entityList, totalDuration, callback);
    }

    private void fillAssets(List<VideoTextEntity> entityList, double totalDuration, ResultCallback callback) {
        // Rebuilds the composition's asset track and always reports true.
        List<MediaAsset> result = new ArrayList<>();
        if (autoResource) {
            for (VideoTextEntity videoTextEntity : entityList) {
                // The entity id's prefix is compared with asset ids, taking the first asset whose
                // id contains it.
                String baseId = baseId(videoTextEntity.id);
                if (baseId != null) {
                    MediaAsset matched = null;
                    for (MediaAsset mediaAsset : assets) {
                        if (mediaAsset.getId().contains(baseId)) {
                            matched = mediaAsset;
                            break;
                        }
                    }
                    if (matched != null) {
                        double duration = videoTextEntity.getTimeRange().getDuration();
                        double assetDuration = matched.range.duration;
                        // Copies of the matched asset are tiled until the entity's time is
                        // covered: 5 s with a 2 s asset gives 2, 2 and 1 s.
                        while (duration > 0.0d) {
                            MediaAsset e = new MediaAsset();
                            matched.copyProperty(e);
                            // Each copy gets a fresh id under the same prefix, so a later fill
                            // still finds a match.
                            e.setId(baseId + "_" + UUID.randomUUID().toString());
                            if (duration >= assetDuration) {
                                e.range = new TimeRange(e.range.startTime, assetDuration);
                            } else {
                                e.range = new TimeRange(e.range.startTime, duration);
                            }
                            duration -= assetDuration;
                            result.add(e);
                        }
                    }
                }
            }
        } else if (!assets.isEmpty()) {
            // Without auto resources the first asset is tiled over the whole duration. With no
            // assets at all the track ends up empty.
            MediaAsset firstAsset = assets.get(0);
            double assetDuration = firstAsset.range.duration;
            double remaining = totalDuration;
            while (remaining > 0.0d) {
                MediaAsset e2 = new MediaAsset();
                firstAsset.copyProperty(e2);
                if (remaining >= assetDuration) {
                    e2.range = new TimeRange(e2.range.startTime, assetDuration);
                } else {
                    e2.range = new TimeRange(e2.range.startTime, remaining);
                }
                remaining -= assetDuration;
                result.add(e2);
            }
        }
        // Background music is extended to the same total before the callback runs.
        composition.setAssets(result);
        fillAttachedMusic(totalDuration);
        callback.onResult(true);
    }

    private List<MediaAssetsComposition.AttachedMusic> fillAttachedMusic(double totalDuration) {
        List<MediaAssetsComposition.AttachedMusic> musics = new ArrayList<>();
        // Only music not produced by speech synthesis is looped; voice clips are left untouched.
        for (MediaAssetsComposition.AttachedMusic attachedMusic : composition.getAttachedMusic()) {
            if (attachedMusic.sourceType != MediaAssetsComposition.SourceType.AI) {
                musics.add(attachedMusic);
            }
        }
        // Without such music nothing is added and an empty list is returned.
        if (musics.isEmpty()) {
            return new ArrayList<>();
        }
        // Looping continues from the end of the last non-voice track. Calling this again therefore
        // extends the earlier copies instead of duplicating them.
        MediaAssetsComposition.AttachedMusic lastMusic = musics.get(musics.size() - 1);
        double endTime = lastMusic.startTime + lastMusic.musicTrimRange.duration;
        double remaining = Math.max(totalDuration - endTime, 0.0d);
        List<MediaAssetsComposition.AttachedMusic> added = new ArrayList<>();
        int size = musics.size();
        int i = 0;
        // 循环补齐背景音乐直到覆盖整个时长
        while (remaining > 0.0d) {
            // Cycles through the tracks in order, so with two tracks the copies alternate between
            // them.
            int index = i % size;
            MediaAssetsComposition.AttachedMusic copy = new MediaAssetsComposition.AttachedMusic();
            musics.get(index).copyProperty(copy);
            i++;
            copy.startTime = endTime;
            // Each copy advances 0.1 s more than its length. For a total of 30 and one 12 s track
            // at 0, copies start at 12 and 24.1, and the second is trimmed to 5.9.
            double d = copy.musicTrimRange.duration + 0.1d;
            if (remaining < d) {
                copy.musicTrimRange = new TimeRange(copy.musicTrimRange.startTime, remaining);
            }
            endTime += d;
            remaining -= d;
            added.add(copy);
        }
        // New copies go into the composition and are also returned, so callers can push them to
        // the player.
        composition.getAttachedMusic().addAll(added);
        return added;
    }

    private void onAssetsFilled(int textIndex, int entityIndex, Boolean aBoolean) {
        // Rebuilds the timeline from the refilled assets before scaling each one to the live
        // window.
        player.buildTimeline();
        for (MediaAsset media : composition.getAssets()) {
            applyAssetFullScreen(media, true);
        }
        long time = player.getCurrentPosition();
        // Resumes at the start of the edited line when the indices are in range; otherwise it
        // resumes at the current position.
        if (textIndex < composition.textGroups.size()) {
            List<VideoTextEntity> list = composition.textGroups.get(textIndex);
            if (entityIndex < list.size()) {
                time = list.get(entityIndex).getTimeRange().getStartTimeL();
            }
        }
        updateTimeLabels(player.getCurrentPosition(), player.timeline.getDuration());
        long finalT = time;
        MainThreadHelper.getInstance().runOnMain(() -> seekPlayer(finalT));
    }

    private void onAssetsChanged(List<MediaAsset> list, int textIndex, int entityIndex) {
        // The list handed over by the adapter becomes the source for the refill.
        assets = list;
        // The timeline length is already in seconds, the unit fillAssets compares against asset
        // ranges.
        fillAssets(composition.videoTextEntities, player.getTimelineDurationSeconds(),
                b -> onAssetsFilled(textIndex, entityIndex, b));
    }

    private void applyAssetFullScreen(MediaAsset asset, boolean isFullHorizontal) {
        // Scales the asset to the live window's current size, then reloads it in the player.
        composition.scaleToFullScree(asset, new Size(liveWindow.getWidth(), liveWindow.getHeight()), isFullHorizontal);
        player.reloadAsset(asset);
    }

    private void seekPlayer(long time) {
        // Plays from the given time to the end of the timeline.
        player.playRange(time, player.timeline.getDuration());
    }

    private void exportVideo() {
        // Users whose session is not ready are sent to the VIP page instead of exporting.
        if (!UserSession.getInstance().isReady()) {
            showVipPage("文字成片导出");
            return;
        }
        checkExportAndRun(UserSession.getInstance().getAdText(1), this::startExport);
    }

    private void startExport(String fileName) {
        showToast("开始导出");
        if (player != null) {
            // The export starts only if the player exists, with fixed parameters 1280, 30 and 7.
            player.applyParams(fileName, new ParamsSettingBean(1280, 30, 7));
        }
    }

    private void refreshPlayback(long time) {
        // Common tail of every text pass: it hands the groups and assets to the list, rebuilds the
        // timeline, rescales the assets and plays from the given time.
        ivVideoPlay.setEnabled(true);
        previewAdapter.setEntityGroupsAndAssets(textGroups, assets);
        player.buildTimeline();
        for (MediaAsset media : composition.getAssets()) {
            applyAssetFullScreen(media, true);
        }
        updateTimeLabels(player.getCurrentPosition(), player.timeline.getDuration());
        MainThreadHelper.getInstance().runOnMain(() -> seekPlayerTo(time));
    }

    private void seekPlayerTo(long time) {
        player.playRange(time, player.timeline.getDuration());
    }

    private void alignPositions(VideoTextEntity entity) {
        // Copies the given entity's position onto all other caption entities and updates each
        // effect.
        if (entity == null) {
            return;
        }
        List<VideoTextEntity> textEntities = new ArrayList<>(composition.videoTextEntities);
        if (textEntities.isEmpty()) {
            return;
        }
        for (VideoTextEntity temp : textEntities) {
            // Reference comparison skips the source entity itself.
            if (temp == entity) {
                continue;
            }
            temp.setPosition(new Point(entity.getPosition().x, entity.getPosition().y));
            player.updateTextEffect(temp);
        }
    }

    @Override
    public void onPlaybackStarted() {
        ivVideoPlay.setImageResource(R.drawable.icon_pause_black);
    }

    @Override
    public void onPlaybackPaused() {
        ivVideoPlay.setImageResource(R.drawable.icon_play);
    }

    @Override
    public void onPositionChanged(long now, long total) {
        updateTimeLabels(now, total);
        notifyPreview(now, false);
    }

    private void updateTimeLabels(long now, long total) {
        // Divides both values by 1000 before formatting them as clock text.
        tvCurrentTime.setText(TimeFormatUtils.formatClock(now / 1000L));
        tvTotalTime.setText(TimeFormatUtils.formatClock(total / 1000L));
    }

    private void refreshAll(long onReadyTime, boolean byUser) {
        // The current groups are written back into the composition before retiming.
        composition.textGroups = textGroups;
        // Edits made by the user reset the list to the top and rebuild the group entities from the
        // edited groups; a voice change keeps both.
        if (byUser) {
            listView.scrollToPosition(0);
            scrollOffset = 0;
            composition.videoTextEntities = buildEntities(textGroups);
        }
        // With a voice, clips are synthesized again before timing; both paths end in
        // refreshPlayback at onReadyTime.
        if (audioId != null) {
            voiceConvertAll(b -> onVoiceConverted(onReadyTime, b));
        } else {
            layoutTimes(textGroups, b -> onGroupsConverted(onReadyTime, b));
        }
    }

    private void onGroupsConverted(long onReadyTime, Boolean ok) {
        refreshPlayback(onReadyTime);
    }

    private void onVoiceConverted(long onReadyTime, Boolean ok) {
        layoutTimes(textGroups, b -> onTimelineRefresh(onReadyTime, b));
    }

    private void onTimelineRefresh(long onReadyTime, Boolean ok) {
        refreshPlayback(onReadyTime);
    }

    private List<VideoTextEntity> buildEntities(List<List<VideoTextEntity>> list) {
        // Joins each group's lines with "\n" into one caption. Lines "ab" and "cd" give the text
        // "ab\ncd" and the id "<sentence id>_<new UUID>".
        List<VideoTextEntity> result = new ArrayList<>();
        for (List<VideoTextEntity> videoTextEntities : list) {
            String groupId = UUID.randomUUID().toString();
            String text = "";
            for (int i = 0; i < videoTextEntities.size(); i++) {
                VideoTextEntity item = videoTextEntities.get(i);
                text = text + item.getText();
                if (i != videoTextEntities.size() - 1) {
                    text = text + "\n";
                }
                // The group id comes from the first line's prefix, so it keeps the sentence link.
                if (i == 0) {
                    String baseId = baseId(item.id);
                    if (baseId != null) {
                        groupId = makeUniqueId(baseId);
                    }
                }
            }
            String trimmed = text.trim();
            // Groups whose text is empty after trimming produce no entity, so the result can be
            // shorter than list.
            if (trimmed.replace("\n", "").isEmpty()) {
                continue;
            }
            VideoTextEntity e = new VideoTextEntity();
            styleTemplate.copyProperty(e);
            e.id = groupId;
            e.setText(trimmed);
            // New projects center each caption in the config rect and size it to the rect.
            if (config != null) {
                Rect rect = config.rect;
                e.setPosition(rect.center());
                e.fixedSize = new com.aldatro.video.ui.template.model.Size(rect.width, rect.height);
            }
            result.add(e);
        }
        return result;
    }

    public static String baseId(String id) {
        // Returns the part before the first underscore: "a_b_c" gives "a". The result is null only
        // when the split yields no parts, for example for "_".
        String[] parts = id.split("_");
        if (parts.length > 0) {
            return parts[0];
        }
        return null;
    }

    public static String makeUniqueId(String prefix) {
        // Appends "_" and a UUID, so baseId recovers the prefix.
        return prefix + "_" + UUID.randomUUID().toString();
    }

    final void onCanvasTap(MotionEvent motionEvent, int left, int top) {
        try {
            // The offsets convert the tap into live-window coordinates before the hit test.
            Point point = new Point(motionEvent.getX() - left, motionEvent.getY() - top);
            VideoTextEntity videoTextEntity = KeyframeEditor.findTextEntityAt(composition.videoTextEntities, point,
                    new Size(liveWindow.getWidth(), liveWindow.getHeight()), composition.editorDirectory,
                    new KeyframeEditor.ItemFilter() {
                        @Override
                        public boolean accept(Object obj) {
                            // Only captions whose time range contains the playhead can be hit.
                            TimeRange range = new TimeRange();
                            if (obj instanceof VideoTextEntity) {
                                range = player.getTextTimeRange((VideoTextEntity) obj);
                            }
                            long currentPosition = player.getCurrentPosition();
                            return range.getStartTimeL() <= currentPosition
                                    && range.getEndTimeL() >= currentPosition;
                        }
                    });
            // A miss clears the selection and hides the overlay.
            selectedEntity = videoTextEntity;
            if (videoTextEntity != null) {
                updateDragLayout(videoTextEntity);
            } else {
                dragLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            LogUtils.exception(logTag, e);
        }
    }

    private void voiceConvertAll(ResultCallback resultCallback) {
        // Existing voice tracks are removed first, so the new clips replace them instead of
        // stacking.
        removeAiMusic();
        // Nothing to synthesize: reports success at once.
        if (composition.videoTextEntities.isEmpty()) {
            resultCallback.onResult(true);
            return;
        }
        voiceProgressDialog = MediaUtils2.buildLoadingDialog(this);
        float lineCount = composition.videoTextEntities.size();
        int i = 0;
        progressCount = 0;
        List<io.reactivex.rxjava3.core.Observable<Integer>> observableList = new ArrayList<>();
        voiceProgressDialog.showProgress(0, 100, "语音转换中：0/100");
        while (i < composition.videoTextEntities.size()) {
            VideoTextEntity videoTextEntity = composition.videoTextEntities.get(i);
            // Each request is subscribed on the io scheduler and observed on the main thread.
            observableList.add(convertAsync(audioId, videoTextEntity, lineCount)
                    .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()));
            i++;
        }
        // concat starts each request only after the previous one has completed, so lines are
        // synthesized one at a time in order.
        io.reactivex.rxjava3.core.Observable.concat(observableList)
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.rxjava3.core.Observer<Integer>() {
                    @Override
                    public void onNext(Integer n) {
                        // Each line emits the counter value from before its increment, so the last
                        // line emits size − 1 and triggers the callback.
                        if (n.intValue() == observableList.size() - 1) {
                            voiceProgressDialog.dismiss();
                            resultCallback.onResult(true);
                        }
                    }

                    @Override
                    public void onComplete() {
                        voiceProgressDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable th) {
                        voiceProgressDialog.dismiss();
                    }

                    @Override
                    public void onSubscribe(io.reactivex.rxjava3.disposables.Disposable disposable) {
                    }
                });
    }

    private void removeAiMusic() {
        // Keeps non-voice tracks and also removes every voice track from the player.
        List<MediaAssetsComposition.AttachedMusic> list = new ArrayList<>();
        for (MediaAssetsComposition.AttachedMusic next : composition.getAttachedMusic()) {
            if (next.sourceType != MediaAssetsComposition.SourceType.AI) {
                list.add(next);
            } else {
                player.removeAttachedMusic(next);
            }
        }
        composition.setAttachedMusic(list);
    }

    private io.reactivex.rxjava3.core.Observable<Integer> convertAsync(String ttsId, VideoTextEntity videoTextEntity, float lineCount) {
        // The network request runs when concat subscribes to this observable, not when it is
        // created.
        return io.reactivex.rxjava3.core.Observable.create(emitter -> convertOne(ttsId, videoTextEntity, lineCount, emitter));
    }

    private void convertOne(String ttsId, VideoTextEntity videoTextEntity, float lineCount, ObservableEmitter emitter)
            throws Throwable {
        ttsRequest(ttsId, videoTextEntity, b -> convertVoiceStep(emitter, lineCount, b));
    }

    private void convertVoiceStep(ObservableEmitter emitter, float lineCount, Boolean bool) {
        // Emits before counting, and the Boolean is not checked, so a failed line still advances
        // the chain. Three of four lines done shows 75.
        emitter.onNext(progressCount);
        if (voiceProgressDialog != null) {
            progressCount++;
            int percent = (int) (((float) progressCount / lineCount) * 100.0f);
            voiceProgressDialog.showProgress(percent, 100, "语音转换中：" + percent + "/100");
        }
        emitter.onComplete();
    }

    final MediaAsset createAsset(String originUrl, String entityId, MProgressBarDialog dialog, float itemCount) {
        // Progress is the downloaded share, kept between 3 and 100: 1 of 4 gives 25, and 1 of 50
        // gives 2, which is raised to 3.
        int min = Math.min((int) Math.max(3.0f, ((++progressCount / itemCount) * 100.0f)), 100);
        dialog.showProgress(min, 100, "下载配图中: " + min + "/100");
        String directory = composition.editorDirectory;
        // Removes one trailing slash before the directory is passed to MediaAsset.
        if (directory.endsWith("/")) {
            directory = directory.substring(0, directory.length() - 1);
        }
        MediaAsset asset = new MediaAsset(originUrl, TimelineUtils.getDefaultTimeRange(originUrl), directory);
        // The asset takes the matched item's id, which fillAssets later tests against entity
        // prefixes.
        asset.setId(entityId);
        asset.setOriginPath(originUrl);
        // Matched assets are muted.
        asset.volume = 0;
        // Appends to the shared list that downloadAssets reset before starting.
        assets.add(asset);
        return asset;
    }

    public float scaleFactor(float value) {
        // Returns the value unchanged.
        return value;
    }

    public void setTransitionDistance(float distance) {
        // Applies the same layout transition to the panel and its parent; nothing happens until
        // both exist.
        if (panelView != null && parentView != null) {
            panelView.setLayoutTransition(MediaFileUtils.createLayoutTransition(this, scaleFactor(distance)));
            parentView.setLayoutTransition(MediaFileUtils.createLayoutTransition(this, scaleFactor(distance)));
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    protected void setupTouch(RelativeLayout relativeLayout) {
        // Taps directly on the video area hit-test without offsets. Returning true consumes every
        // event there.
        relativeLayout.setOnTouchListener(new View.OnTouchListener() {
            private GestureDetector gestureDetector;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (gestureDetector == null) {
                    gestureDetector = new GestureDetector(TextVideoEditActivity.this,
                            new GestureDetector.SimpleOnGestureListener() {
                                @Override
                                public boolean onSingleTapUp(MotionEvent motionEvent1) {
                                    onCanvasTap(motionEvent1, 0, 0);
                                    return super.onSingleTapUp(motionEvent1);
                                }
                            });
                }
                gestureDetector.onTouchEvent(motionEvent);
                return true;
            }
        });
        // The transform view gets its own listener, which passes tap offsets to onCanvasTap.
        rlDragParent.setOnTouchListener(new DragParentTouchListener(this, relativeLayout));
        dragLayout.hideTopRightIcon();
        dragLayout.hideTopLeftIcon();
        dragLayout.hideBottomRightIcon();
        rlDragParent.setOnPipTouchListener(new TransformView.PipTouchListener() {

            // Snap state returned by snapToCenter after the last move: 1 means both axes, 2
            // horizontal and 3 vertical.
            private int direction;

            @Override
            public void onDown() {
            }

            @Override
            public void onUp() {
            }

            @Override
            public void onGestureEnd() {
            }

            @Override
            public void onMove(PointF pointF, PointF pointF2) {
                try {
                    float dx = pointF2.x - pointF.x;
                    float dy = pointF2.y - pointF.y;
                    if (dx == 0.0f && dy == 0.0f) {
                        return;
                    }
                    // 吸附到中心后，小幅移动不生效
                    if (direction == 1) {
                        if (Math.abs(dx) <= 3.0f) {
                            dx = 0.0f;
                        }
                        if (Math.abs(dy) <= 3.0f) {
                            dy = 0.0f;
                        }
                    }
                    if (direction == 2 && Math.abs(dx) <= 3.0f) {
                        dx = 0.0f;
                    }
                    if (direction == 3 && Math.abs(dy) <= 3.0f) {
                        dy = 0.0f;
                    }
                    if (dx == 0.0f && dy == 0.0f) {
                        return;
                    }
                    VideoTextEntity textElement = selectedEntity;
                    if (textElement != null) {
                        // Captions that have no effect on the timeline cannot be dragged.
                        NvsTimelineVideoFx textFx = player.getTextFx(textElement);
                        if (textFx == null) {
                            return;
                        }
                        KeyframeEditor.moveTextByOffset(textFx, player.getCurrentPosition(),
                                textElement, composition, dx, dy,
                                new Size(liveWindow.getWidth(), liveWindow.getHeight()));
                        player.updateTextEntity(textElement, false);
                        // The snap state is recomputed after each move and used on the next one.
                        direction = KeyframeEditor.snapToCenter(textElement.getPosition(),
                                new Size(liveWindow.getWidth(), liveWindow.getHeight()));
                        player.refreshTimeline();
                        updateDragLayout(textElement);
                    }
                } catch (Exception e) {
                    LogUtils.exception(logTag, e);
                }
            }

            @Override
            public void onScaleRotate(float sa, float sr) {

            }
        });
    }

    @Override
    public void showCustomExitDialog(InputDialog.InputCallback inputCallback) {
        // Drafts are saved without asking and the screen closes.
        if (fromDraft) {
            saveDraftCover(this::saveDraftAndFinish);
        } else {
            // With no assets the close request does nothing.
            if (composition.getAssets().isEmpty()) {
                return;
            }
            if (inputCallback == null) {
                // Without a callback, confirming just finishes without saving.
                inputCallback = new InputDialog.InputCallback() {
                    @Override
                    public void sure(String str) {
                        finish();
                    }

                    @Override
                    public void cancel() {

                    }
                };
            }
            InputDialog inputDialog = new InputDialog(this, inputCallback, InputDialog.DialogType.EXIT, false);
            inputDialog.setTitleText("是否保存草稿?");
            inputDialog.setMessageText("点击确定保存草稿");
            inputDialog.show();
        }
    }

    protected void updateDragLayout(VideoTextEntity textElement) {
        // A null entity hides both the overlay and the follow button.
        if (textElement == null) {
            dragLayout.setVisibility(View.GONE);
            btnFollow.setVisibility(View.GONE);
            return;
        }

        btnFollow.setVisibility(View.VISIBLE);
        dragLayout.setVisibility(View.VISIBLE);

        NvsTimelineVideoFx textFx = player.getTextFx(textElement);
        if (textFx == null) {
            // 按拆分前的原始 id 找到对应的整段文字
            String baseId = baseId(textElement.id);
            if (baseId == null) {
                return;
            }
            // Takes the first composition entity whose id starts with the prefix and makes it the
            // selection.
            for (VideoTextEntity next : composition.videoTextEntities) {
                if (next.id.startsWith(baseId)) {
                    selectedEntity = next;
                    textFx = player.getTextFx(next);
                    break;
                }
            }
        }
        if (textFx == null) {
            return;
        }
        // The overlay is drawn for selectedEntity, not for the argument, so callers store their
        // entity there first.
        if (selectedEntity == null) {
            return;
        }
        KeyframeEditor.applyTextLayout(textFx, player.getCurrentPosition(),
                composition.editorDirectory, selectedEntity, dragLayout,
                new Size(liveWindow.getWidth(), liveWindow.getHeight()));
    }

    private void onLayoutReady(boolean seekOnReady, boolean refreshProgress, long sourceSeekPoint) {
        // Waits for a real layout, because the player and the text area both need the measured
        // size.
        rlVideo.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Ignores layout passes with a zero size, keeping the listener until one arrives.
                if (rlVideo.getHeight() <= 0 || rlVideo.getWidth() <= 0) {
                    return;
                }
                // Removing the listener makes the setup below run once.
                rlVideo.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (canvasSize == null) {
                    canvasSize = new Size(rlVideo.getWidth(), rlVideo.getHeight());
                }
                Size editCanvasSize = composition.getEditCanvasSize(
                        DensityUtils.getScreenWidth(getApplicationContext()), canvasSize.getHeight());
                composition.refreshAllBindAsset();
                ViewGroup.LayoutParams layoutParams = rlVideo.getLayoutParams();
                layoutParams.width = editCanvasSize.getWidth();
                layoutParams.height = editCanvasSize.getHeight();
                rlVideo.setLayoutParams(layoutParams);
                CompositionHistoryManager.Companion.setCompositionType(4);
                // Every text-effect update also redraws the overlay 50 ms later on the main
                // thread.
                player = new TextVideoPreviewController
                        (TextVideoEditActivity.this, composition, liveWindow, rlVideo, editCanvasSize) {
                    @Override
                    public void updateTextEffect(VideoTextEntity videoTextEntity) {
                        super.updateTextEffect(videoTextEntity);
                        MainThreadHelper.getInstance().runOnMainDelayed(() -> TextVideoEditActivity.this
                                .updateDragLayout(TextVideoEditActivity.this.selectedEntity), 50L);
                    }
                };
                composition.adjustFontSize(player.getSize());
                // The style template has to be taken from the draft's first entity before new
                // projects clear the list.
                if (refreshProgress) {
                    initFromEntity();
                }
                // New projects start with no caption entities; applyText rebuilds them.
                if (!fromDraft) {
                    composition.videoTextEntities = new ArrayList<>();
                }
                player.setStateListener(TextVideoEditActivity.this);
                player.setLooping(false);
                player.buildTimeline();
                updateTimeLabels(sourceSeekPoint, player.getPreviewRange().getDurationL());
                // Only the initial pass lays out the canvas; other passes only refresh the list.
                if (refreshProgress) {
                    initCanvas(editCanvasSize);
                } else {
                    previewAdapter.setEntityGroupsAndAssets(textGroups, assets);
                }
                ivVideoPlay.setEnabled(true);
                if (seekOnReady) {
                    MainThreadHelper.getInstance().runOnMain(() -> playFrom(sourceSeekPoint));
                }
            }

            private void playFrom(long sourceSeekPoint) {
                player.playRange(sourceSeekPoint, player.getPreviewRange().getDurationL());
            }
        });
        rlVideo.requestLayout();
    }

    private void onPlayClick(View view) {
        if (player != null) {
            // Hides the overlay and toggles playback; the click does nothing before the player
            // exists.
            updateDragLayout(null);
            player.togglePlayback();
        }
    }

    private void downloadAsset(TextAutoMatchResponse.Item item, String directory, String fileName,
            MProgressBarDialog dialog, float itemCount, ObservableEmitter emitter) throws Throwable {
        // Downloads one matched item; AssetDownloadCallback completes the emitter.
        DownloadManager.download(item.url, directory, fileName, new AssetDownloadCallback(this,
                item, dialog, itemCount, emitter, directory, fileName));
    }

    private void initFromEntity() {
        // The template copies the first caption. Without captions it is centered in and sized to
        // the composition's text rect, and its text is always cleared.
        styleTemplate = new VideoTextEntity();
        if (!composition.videoTextEntities.isEmpty()) {
            composition.videoTextEntities.get(0).copyProperty(styleTemplate);
        } else {
            Rect rect = composition.textRect;
            if (rect != null) {
                styleTemplate.setPosition(rect.center());
                styleTemplate.fixedSize = new com.aldatro.video.ui.template.model.Size(rect.width, rect.height);
            }
        }
        styleTemplate.setText("");
        // The voice id always comes from the composition, which for new projects holds the
        // config's ttsId.
        audioId = composition.ttsId;
        for (MediaAsset asset : composition.getAssets()) {
            // All assets are muted.
            asset.volume = 0;
        }
        // The last track of each kind sets that kind's volume.
        for (MediaAssetsComposition.AttachedMusic attachedMusic : composition.getAttachedMusic()) {
            if (attachedMusic.sourceType == MediaAssetsComposition.SourceType.AI) {
                aiVolume = attachedMusic.volume;
            } else {
                volume = attachedMusic.volume;
            }
        }
    }

    private void addMusicFromResult(MediaFileHelper.FileInfo selectedAudio) {
        // Replaces all non-voice music with the chosen track: voice tracks are kept, the others
        // are removed from the player.
        List<MediaAssetsComposition.AttachedMusic> list = new ArrayList<>();
        MediaAssetsComposition.AttachedMusic firstMusic = null;
        for (MediaAssetsComposition.AttachedMusic next : composition.getAttachedMusic()) {
            if (next.sourceType == MediaAssetsComposition.SourceType.AI) {
                list.add(next);
            } else {
                if (firstMusic == null) {
                    firstMusic = next;
                }
                player.removeAttachedMusic(next);
            }
        }
        MediaAssetsComposition.AttachedMusic newMusic = new MediaAssetsComposition.AttachedMusic();
        // The new track starts where the first replaced track started, or at 0.
        newMusic.startTime = firstMusic != null ? firstMusic.startTime : 0.0d;
        newMusic.musicTrimRange.setStartTime(0L);
        // A missing duration is read from the file. The two durations differ by a factor of 1000
        // in each direction.
        if (selectedAudio.duration <= 0L) {
            NvsAVFileInfo avFileInfo = KeyframeEditor.getAvFileInfo(selectedAudio.path);
            if (avFileInfo != null) {
                selectedAudio.duration = avFileInfo.getDuration() / 1000L;
            }
        }
        newMusic.musicTrimRange.setDuration(selectedAudio.duration * 1000L);
        newMusic.music.setUrl(selectedAudio.path, composition.editorDirectory);
        newMusic.music.name = selectedAudio.name;
        newMusic.music.hifiMusicId = selectedAudio.label;
        // Stored as whole rounded-up units: 65500 gives 66.
        newMusic.music.duration = (int) Math.ceil(selectedAudio.duration / 1000.0);
        list.add(newMusic);
        composition.setAttachedMusic(list);
        // The track is then looped over the timeline, and each copy plus the new track is pushed
        // to the player.
        List<MediaAssetsComposition.AttachedMusic> fillMusics =
                fillAttachedMusic(player.getTimelineDurationSeconds());
        for (MediaAssetsComposition.AttachedMusic music : fillMusics) {
            player.updateAttachedMusic(music);
        }
        player.updateAttachedMusic(newMusic);
        player.refreshTimeline();
    }

    final void addMusicFromFile(VideoTextEntity entity, String path) {
        String name = entity.getText();
        // Names longer than 10 characters are cut to 10, with newlines removed and spaces trimmed.
        if (name.length() > 10) {
            name = name.substring(0, 10).replace("\n", "").trim();
        }
        NvsAVFileInfo avFileInfo = KeyframeEditor.getAvFileInfo(path);
        MediaAssetsComposition.AttachedMusic music = new MediaAssetsComposition.AttachedMusic();
        // The clip starts with its caption; layoutTimes later moves it to the group's start.
        music.startTime = entity.getTimeRange().startTime;
        TimeRange range = music.musicTrimRange = new TimeRange(0.0, 0.0);
        if (avFileInfo != null) {
            range.setDuration(avFileInfo.getDuration());
        }
        music.music.setUrl(path, composition.editorDirectory);
        MediaAssetsComposition.Music musicInfo = music.music;
        musicInfo.name = name;
        musicInfo.duration = (int) music.musicTrimRange.getDuration();
        // Marking it AI makes removeAiMusic, updateVolumes and the timing lookup treat it as a
        // voice clip.
        music.sourceType = MediaAssetsComposition.SourceType.AI;
        music.volume = aiVolume;
        // Added to the composition only; the player picks it up when the timeline is rebuilt.
        composition.getAttachedMusic().add(music);
    }

    final void downloadFile(String audioFileUrl, String directory, String savedFileName, ResultCallback resultCallback) {
        // Reduces the download result to a Boolean; the saved path is not passed on.
        DownloadManager.download(audioFileUrl, directory, savedFileName, new DownloadManager.DownloadCallback() {
            @Override
            public void onFailure() {
                resultCallback.onResult(false);
            }

            @Override
            public void onSuccess(String path) {
                resultCallback.onResult(true);
            }

            @Override
            public void onProgress(float progress) {
            }
        });
    }

    private void autoMatchAssets(ResultCallback resultCallback) {
        // No sentences means nothing to match, and success is reported.
        if (entities.isEmpty()) {
            resultCallback.onResult(true);
            return;
        }
        List<TextAutoMatchItem> matchItems = new ArrayList<>();
        // Sends each sentence's id and text to the matching service.
        for (VideoTextEntity videoTextEntity : entities) {
            matchItems.add(new TextAutoMatchItem(videoTextEntity.id, videoTextEntity.getText()));
        }
        prepareAutoMatchDialog();
        activityHelper.autoMatchTexts(matchItems,
                new RequestOptions(false, false, "TextVideoEditActivity",
                        new CacheableResponseListener<TextAutoMatchResponse>() {
                            @Override
                            public void onResponse(TextAutoMatchResponse baseResponse) {
                                super.onResponse(baseResponse);
                                try {
                                    // A response without data reports false; an empty item list
                                    // reports true with no assets.
                                    if (baseResponse.data == null) {
                                        TextVideoEditActivity.this.dismissLoadingLater();
                                        resultCallback.onResult(false);
                                        return;
                                    }
                                    TextVideoEditActivity.this.dismissLoadingLater();
                                    List<TextAutoMatchResponse.Item> items = baseResponse.data.items;
                                    if (!items.isEmpty()) {
                                        TextVideoEditActivity.this.downloadAssets(items, resultCallback);
                                    } else {
                                        resultCallback.onResult(true);
                                    }
                                } catch (Exception e) {
                                    // Any exception while reading the response reports false.
                                    LogUtils.exception(TextVideoEditActivity.this.logTag, e);
                                    resultCallback.onResult(false);
                                }
                            }
                        }));
    }

    public void prepareAutoMatchDialog() {
        // Reuses one dialog instance and shows its message on the main thread.
        if (autoMatchDialog == null) {
            autoMatchDialog = new CardMessageDialog(this);
        }
        io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread().scheduleDirect(this::showAutoMatchLoading);
    }

    private void downloadAssets(List<TextAutoMatchResponse.Item> list, ResultCallback resultCallback) {
        MProgressBarDialog dialog = MediaUtils2.buildLoadingDialog(this);
        float itemCount = list.size();
        // Resets the shared counter, so the dialog counts only this batch.
        progressCount = 0;
        dialog.showProgress(0, 100, "下载配图中: 0/100");
        List<io.reactivex.rxjava3.core.Observable<MediaAsset>> observableList = new ArrayList<>();
        // A fresh list, so createAsset appends only this batch's assets.
        assets = new ArrayList<>();
        for (TextAutoMatchResponse.Item item : list) {
            // Items typed "video" are saved as .mp4 and everything else as .jpg, under the item
            // id.
            String suffix = item.type.equals("video") ? ".mp4" : ".jpg";
            String fileName = item.id + suffix;
            observableList.add(downloadAssetAsync(item,
                    FileUtils.joinPaths(composition.editorDirectory, "assets"), fileName, dialog, itemCount)
                    .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()));
        }
        // zip emits once after every download has emitted its asset. Any error cancels the batch
        // and reports false.
        io.reactivex.rxjava3.core.Observable.zip(observableList, results -> results)
                .subscribe(new io.reactivex.rxjava3.core.Observer<Object>() {
                    @Override
                    public void onNext(Object obj) {
                        dialog.dismiss();
                        resultCallback.onResult(true);
                    }

                    @Override
                    public void onSubscribe(io.reactivex.rxjava3.disposables.Disposable disposable) {

                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable th) {
                        dialog.dismiss();
                        resultCallback.onResult(false);
                    }
                });
    }

    private io.reactivex.rxjava3.core.Observable<MediaAsset> downloadAssetAsync(TextAutoMatchResponse.Item item, String directory,
            String fileName, MProgressBarDialog dialog, float itemCount) {
        return io.reactivex.rxjava3.core.Observable.create(emitter -> downloadAsset(item, directory, fileName, dialog, itemCount, emitter));
    }

    private void ttsRequest(String ttsId, VideoTextEntity videoTextEntity, ResultCallback resultCallback) {
        // Each voice clip is cached in the project's musics folder under its key.
        String fileName = buildMusicKey(ttsId, videoTextEntity) + ".mp3";
        String musicDirectory = FileUtils.joinPaths(composition.editorDirectory, "musics");
        String musicPath = FileUtils.joinPaths(musicDirectory, fileName);
        // 已经合成过的语音直接复用
        if (FileUtils.fileExists(musicPath)) {
            addMusicFromFile(videoTextEntity, musicPath);
            resultCallback.onResult(true);
            return;
        }
        List<TTSRequestBean> requestBeans = new ArrayList<>();
        // One request per caption.
        requestBeans.add(new TTSRequestBean(ttsId, videoTextEntity.getText(), 1.0F));
        new ApiRequests(this).doTtsV2(requestBeans, new RequestOptions(false, false,
                new TtsRequestCallback(this, musicDirectory, fileName, videoTextEntity, resultCallback)));
    }

    private void saveDraftAndFinish() {
        // Notifies draft lists before finishing on the main thread.
        getEventBus().post(new RefreshDrafts());
        MainThreadHelper.getInstance().runOnMain(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    private InputDialog.InputCallback draftCallback = new InputDialog.InputCallback() {
        @Override
        public void sure(String str) {
            try {
                if (composition != null) {
                    // Marks the composition as version 2 before saving.
                    composition.setVersion(2);
                }
                saveDraftCover(() -> saveAndFinish());
            } catch (Exception e) {
                LogUtils.exception(logTag, e);
            }
        }

        private void saveAndFinish() {
            getEventBus().post(new RefreshDrafts());
            showToast("已保存草稿");
            MainThreadHelper.getInstance().runOnMain(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }

        @Override
        public void cancel() {
            // Declining deletes the whole project folder before finishing.
            FileUtils.deleteFileOrDirectory(composition.editorDirectory);
            MainThreadHelper.getInstance().runOnMain(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    };

    protected void saveDraftCover(Runnable runnable) {
        try {
            if (player != null) {
                // Returns early without saving when there are no assets; in that case the runnable
                // is not posted.
                if (composition.getAssets().isEmpty()) {
                    return;
                }
                // 保存草稿封面
                Bitmap bitmap = NvsStreamingContext.getInstance()
                        .grabImageFromTimeline(player.timeline, 0L,
                                new NvsRational(1, 1));
                // No frame available: saves without a cover and returns without posting the
                // runnable.
                if (bitmap == null) {
                    CompositionHistoryManager.Companion.getInstance().saveComposition(composition, null, true);
                    return;
                }
                int width = bitmap.getWidth();
                // Scales the cover to 320 px wide and keeps the aspect ratio: 1080×1920 becomes
                // 320×568.
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 320, bitmap.getHeight() * 320 / width, false);
                CompositionHistoryManager.Companion.getInstance().saveComposition(composition, scaledBitmap, true);
            } else {
                CompositionHistoryManager.Companion.getInstance().saveComposition(composition, null, true);
            }
        } catch (Exception e) {
            LogUtils.exception(logTag, e);
        }
        if (runnable != null) {
            // Runs the follow-up on the handler after saving, even when saving threw.
            handler.post(runnable);
        }
    }

    @Override
    public void dismissLoadingLater() {
        // Dismisses the auto-match dialog on the main thread.
        io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread().scheduleDirect(this::dismissAutoMatchDialog);
    }

    private void dismissAutoMatchDialog() {
        if (autoMatchDialog != null) {
            autoMatchDialog.dismiss();
        }
    }

    @Override
    public void handEvent(BaseEvent baseEvent) {
        super.handEvent(baseEvent);
        try {
            if (baseEvent instanceof SelectedAsset) {
                VideoTextEntity videoTextEntity = ((SelectedAsset) baseEvent).entity;
                if (videoTextEntity != null) {
                    // Copies font, alignment, italic, color and size to every caption; positions
                    // stay as they are.
                    for (VideoTextEntity videoTextEntity2 : composition.videoTextEntities) {
                        videoTextEntity2.setFontName(videoTextEntity.getFontName());
                        videoTextEntity2.setAlignment(videoTextEntity.getAlignment());
                        videoTextEntity2.setItalic(videoTextEntity.isItalic());
                        videoTextEntity2.setColor(videoTextEntity.getColor());
                        videoTextEntity2.setFontSizeInPercent(videoTextEntity.getFontSizeInPercent());
                        System.out.println("position = " + videoTextEntity2.id + " - " + videoTextEntity2.getPosition());
                    }
                    player.refreshTimeline();
                }
            }
        } catch (Exception e) {
            LogUtils.exception(logTag, e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Audio selection started with 10081 replaces the background music.
        if (requestCode == 10081 && resultCode == 1008) {
            if (intent != null) {
                addMusicFromResult((MediaFileHelper.FileInfo) intent.getSerializableExtra("audioInfo"));
            }
        } else if (requestCode == 10086 && resultCode == RESULT_OK) {
            if (intent != null) {
                TTSListBean.Item item = (TTSListBean.Item) intent.getSerializableExtra("item");
                // Synthesis runs again only when a different voice was picked.
                if (!TextUtils.equals(audioId, item.id)) {
                    audioId = item.id;
                    refreshAll(0L, false);
                }
            }
        } else if (requestCode == 10082 && resultCode == TextVideoTextEditActivity.resultCode) {
            if (intent != null) {
                String string = intent.getStringExtra(TextVideoTextEditActivity.textGroupExtraKey);
                try {
                    // The editor returns a JSON array of groups, each an array of entity objects.
                    JsonArray groupArray = new JsonParser().parse(string).getAsJsonArray();
                    List<List<VideoTextEntity>> groups = new ArrayList<>();
                    for (int i = 0; i < groupArray.size(); i++) {
                        JsonArray entityArray = groupArray.get(i).getAsJsonArray();
                        List<VideoTextEntity> group = new ArrayList<>();
                        for (int k = 0; k < entityArray.size(); k++) {
                            group.add(new VideoTextEntity(entityArray.get(k).getAsJsonObject(), false));
                        }
                        groups.add(group);
                    }
                    // textGroups is set first, because refreshAll reads it.
                    textGroups = groups;
                    refreshAll(0L, true);
                    previewAdapter.setEntityGroups(groups);
                } catch (Exception e2) {
                    LogUtils.error(getClass().getSimpleName(), e2.getMessage());
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_text_video_edit);
        // Binds the views annotated with @BindView to this layout.
        ButterKnife.bind(this);
    }

    @Override
    public void onPlaybackEnded() {
        // Shows the same icon as onPlaybackStarted.
        ivVideoPlay.setImageResource(R.drawable.icon_pause_black);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (player != null) {
            // Refreshes the preview when the screen returns.
            player.refreshTimeline();
        }
    }

    @Override
    protected void onStop() {
        try {
            super.onStop();
            // Stops playback when the screen is no longer visible; errors are logged.
            if (player != null) {
                player.stopIfRecording();
            }
        } catch (Exception e) {
            LogUtils.exception(logTag, e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets or releases the shared editor singletons and cached resources used by this
        // screen.
        MenuManager.getInstance().reset();
        TranscodeManager.getInstance().cancel();
        VideoThumbnailLoader.instance.reset();
        DraftManager.getInstance().release();
        NvsStreamingContext.getInstance().clearCachedResources(false);
        TextRenderer.getInstance().releaseBitmaps();
        GBData.release();
    }

    private static class LayoutEntity {
        /**
         * Wrapped line entity paired with its measured height.
         */
        VideoTextEntity entity;
        float lineHeight;

        LayoutEntity(VideoTextEntity entity, float lineHeight) {
            this.entity = entity;
            this.lineHeight = lineHeight;
        }
    }

    private static class TextLine {
        /**
         * Text of one wrapped line and the tallest glyph height in it.
         */
        String text;
        float lineHeight;

        TextLine(String text, float lineHeight) {
            this.text = text;
            this.lineHeight = lineHeight;
        }
    }

    interface ResultCallback {
        /**
         * Result of one asynchronous step; several callers ignore the value and only use the call
         * as a signal.
         */
        void onResult(Boolean bool);
    }

    public static class TextVideoMenuView extends MenuView {
        public TextVideoMenuView(@NonNull Context context, @Nullable AttributeSet attributeSet) {
            super(context, attributeSet);
        }

        public TextVideoMenuView(@NonNull Context context, @Nullable AttributeSet attributeSet, int i) {
            super(context, attributeSet, i);
        }

        @Override
        public void onInfoChanged(MenuManager.MenuInfo menuInfo) {
            // Menu updates may come from other threads, so the view posts itself the update: it
            // replaces the items, restores the scroll and hides the bottom bar.
            post(() -> {
                mainAdapter.replaceData(menuInfo.getBeans());
                mainRecycler.scrollToPosition(menuInfo.getScrollPosition());
                bottomBar.setVisibility(View.GONE);
            });
        }
    }
}
