/*
 * Screen for recording voice audio over a composition's timeline, with an editable prompt text
 * shown above it. bindListeners starts the flow: loadComposition builds the composition on the
 * application executor, then posts showAssetPicker to the main thread. That converts the assets
 * and calls initPlayer, which finally creates the AudioTrackHandler. Until then player is null, so
 * most handlers check it first. Text and text-size edits are written into the composition's
 * AudioRecorderInfo and saved through CompositionHistoryManager. The back key and the close button
 * both save before finishing.
 */
package com.aldatro.video.ui.edit.videorecorder;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Size;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basetoolutilsmodule.density.DensityUtils;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.R;
import com.aldatro.video.adapter.SeekBarAdapter;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.model.BaseEvent;
import com.aldatro.video.model.RecallEvent;
import com.aldatro.video.model.ResetViewRefreshEvent;
import com.aldatro.video.model.VevEditBean;
import com.aldatro.video.model.VevEditorBean;
import com.aldatro.video.ui.edit.handler.BaseEditHandler;
import com.aldatro.video.ui.edit.imagefix.CompositionHistoryManager;
import com.aldatro.video.ui.edit.imagefix.KeyframeEditor;
import com.aldatro.video.ui.edit.imagefix.TranscodeManager;
import com.aldatro.video.ui.edit.menu.MenuManager;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.edit.timeline.TouchScaleView;
import com.aldatro.video.ui.edit.videorecorder.audio.AudioTrackCallback;
import com.aldatro.video.ui.edit.videorecorder.audio.AudioTrackHandler;
import com.aldatro.video.ui.edit.videorecorder.widget.AudioRecorderContentView;
import com.aldatro.video.ui.edit.videorecorder.widget.AudioRecorderItemWaveformView;
import com.aldatro.video.ui.edit.videorecorder.widget.AudioRecorderTimelineLayout;
import com.aldatro.video.ui.edit.view.ObservableScrollView;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.template.model.AudioRecorderInfo;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.MediaAssetsComposition;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.utils.MediaUtils2;
import com.aldatro.video.utils.PathConfig;
import com.aldatro.video.utils.StatusBarUtils;
import com.aldatro.video.utils.TimeFormatUtils;
import com.aldatro.video.utils.UserSession;
import com.meicam.sdk.NvsLiveWindowExt;
import com.meicam.sdk.NvsStreamingContext;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.SeekParams;

import java.io.File;
import java.util.List;

@Route(path = "/ui/func/VideoRecorderActivity")
public class AudioRecorderActivity extends JFTBaseActivity {
    /**
     * Injected from the "type_template_file" extra and kept as "" when absent. loadComposition
     * replaces it with the path returned by MediaFileHelper.getOrCreateOutputPath.
     */
    @Autowired(name = "type_template_file")
    public String templateFilePath="";
    /**
     * Injected from the "recode_name" extra; onAudioFileSelected hands it to player.editText.
     */
    @Autowired(name = "recode_name")
    public String recordName="";
    @BindView(R.id.et_content)
    EditText etContent;
    @BindView(R.id.mTimeLineEditorLayout)
    AudioRecorderTimelineLayout mTimeLineEditorLayout;
    @BindView(R.id.tv_current_time)
    TextView tvCurrentTime;
    @BindView(R.id.tv_current_total)
    TextView tvCurrentTotal;
    @BindView(R.id.iv_video_play)
    ImageView ivVideoPlay;
    @BindView(R.id.iv_recallPre)
    ImageView ivRecallPre;
    @BindView(R.id.iv_recallNext)
    ImageView ivRecallNext;
    @BindView(R.id.liveWindow)
    NvsLiveWindowExt liveWindow;
    @BindView(R.id.touchScaleView)
    TouchScaleView touchScaleView;   //手势 捏合缩小TimeLineView
    @BindView(R.id.rv_items)
    RecyclerView rvItems;
    @BindView(R.id.fl_menu)
    ViewGroup flMenu;
    @BindView(R.id.fl_text_size)
    ViewGroup flTextSize;
    @BindView(R.id.tv_record_text)
    TextView tvRecordText;
    @BindView(R.id.bubbleSeekBar)
    IndicatorSeekBar bubbleSeekBar;
    @BindView(R.id.rl_video)
    RelativeLayout rlVideo;
    @BindView(R.id.rl_edit_parent)
    RelativeLayout rlEditParent;

    /**
     * Assigned on the executor thread in loadComposition and read afterwards on the main thread;
     * it is null until that load has run.
     */
    private TemplateMediaAssetsComposition composition;
    /**
     * Created in initPlayer and shared by the player and MenuManager, so both act on the same edit
     * state.
     */
    private EditState editorContext;
    /**
     * Null until initPlayer runs at the end of asset conversion; click, gesture and scale handlers
     * check it before use.
     */
    private AudioTrackHandler player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_recorder);
        ButterKnife.bind(this);
    }



    private void prepareCompositionAsync() {
        // loadComposition is handed to getExecutor().execute; it returns to the UI through
        // handler.post before touching views.
        JFTBaseApplication.instance.getExecutor().execute(this::loadComposition);
    }

    /**
     * 设置触摸缩放功能
     * 处理时间线的缩放操作
     */
    private void setupTouchScale() {
        // viewOffset is captured once per pinch, so every scale step scrolls back to the same time
        // instead of wherever the rebuilt timeline would land.
        touchScaleView.setTouchScaleListener(new TouchScaleView.ScaleListener() {
            private long viewOffset = 0;

            @Override
            public void onPinchStart() {
                if (player != null) {
                    viewOffset = player.getCurrentTime();
                }
            }

            @Override
            public void onScale(float scale) {
                if (player == null) {
                    return;
                }
                // 如果放大到最大或缩小到最小,则不再继续缩放
                if (((composition.pixelPerMicrosecondFactor * scale <= 0.05 &&
                        composition.pixelPerMicrosecondFactor * 100 == 5) ||
                        (composition.pixelPerMicrosecondFactor * scale >= 20f &&
                                composition.pixelPerMicrosecondFactor == 20f))) {
                    return;
                }
                // 更新缩放因子
                composition.pixelPerMicrosecondFactor *= scale;
                // 限制缩放范围
                if (composition.pixelPerMicrosecondFactor > 20f) {
                    composition.pixelPerMicrosecondFactor = 20f;
                } else if (composition.pixelPerMicrosecondFactor < 0.05f) {
                    composition.pixelPerMicrosecondFactor = 0.05f;
                }
                // 更新PathConfig中的缩放值
                PathConfig.scale = composition.pixelPerMicrosecondFactor <= 0 ? 1.0f : (composition.pixelPerMicrosecondFactor);
                // 重新设置时间线并定位到之前的时间点
                player.setupTimeline();
                player.scrollToTime(viewOffset);
                mTimeLineEditorLayout.refreshThumbnailRanges();
                MediaAsset currentAsset = player.getSelectedMediaAsset();
                if (currentAsset != null) {
                    mTimeLineEditorLayout.updateSlideView(currentAsset);
                }
            }
        });
    }


    /**
     * Runs on the main thread after loadComposition. It asks TranscodeManager to convert the
     * composition's assets and passes initPlayer as the completion callback.
     */
    private void showAssetPicker() {
        TranscodeManager.getInstance().convertAssets(
                this,
                composition,
                composition.getAssets(),
                this::initPlayer
        );
    }

    /**
     * Runs on the executor thread and touches no views; all UI work is deferred to the
     * handler.post at its end.
     */
    private void loadComposition() {
        templateFilePath = MediaFileHelper.getOrCreateOutputPath(templateFilePath);
        composition = new TemplateMediaAssetsComposition(templateFilePath);
        // Set before any history save is made for this composition.
        CompositionHistoryManager.Companion.setCompositionType(6);
        // Taken before the placeholder below is added, so it reflects only the assets loaded from
        // the file.
        boolean isNewComposition = composition.getAssets().isEmpty();
        // 设置时间缩放比例
        PathConfig.scale = composition.pixelPerMicrosecondFactor <= 0 ? 1.0f : (composition.pixelPerMicrosecondFactor);
        List<MediaAsset> assets = composition.getAssets();

        // An empty composition gets one background-image asset over TimeRange(0.0, 0.1), so the
        // timeline and preview have something to render.
        if (assets.isEmpty()) {
            String imagePath = MediaUtils2.getBackgroundImagePath(this);
            MediaAsset mediaAsset = new MediaAsset(imagePath, new TimeRange(0.0, 0.1), composition.editorDirectory);
            mediaAsset.setOriginPath(imagePath);
            assets.add(mediaAsset);
        }

        AudioRecorderInfo audioRecorderInfo=composition.getAudioRecorderInfo();
        // Guarantees an AudioRecorderInfo exists, so the later text and size handlers have an
        // object to write into.
        if (audioRecorderInfo==null){
            audioRecorderInfo=new AudioRecorderInfo();
            composition.setAudioRecorderInfo(audioRecorderInfo);
        }

        // A new composition takes its ratio from the first asset. For example, 1080x1920 gives
        // 1080 / 1920 = 0.5625.
        if (isNewComposition && !composition.getAssets().isEmpty()) {
            composition.customRatio = (float) composition.getAssets().get(0).getDimension().getWidth() / (float) composition.getAssets().get(0).getDimension().getHeight();
        }

        // 保存自定义比例
        composition.setOriginCustomRatio(composition.customRatio);

        // 回到主线程转换素材
        handler.post(this::showAssetPicker);
    }

    /**
     * This listener is only attached in initPlayer, after player has been assigned.
     */
    private void onCoverClick(View view) {
        player.onMenuAction(65);
    }




    /**
     * 时间线滚动
     */
    private void onTimelineScroll(ObservableScrollView scrollView, long currentTime, int scrollX) {
        // Fed by the timeline's position listener. It keeps the second scroll view in step and,
        // while paused, updates the time labels and seeks the preview.
        BaseEditHandler mEditHandler = player;
        if (mEditHandler != null) {
            mEditHandler.updateMenuPlayState();
            // Only moves the view when it is not already scrolling, so a scroll view in motion is
            // not jumped under the user.
            if (scrollView != null && !scrollView.isScrolling()) {
                scrollView.scrollTo(scrollX, 0);
            }
            // When playing, only the scroll sync happens; labels and seeking are left to playback
            // callbacks.
            if (mEditHandler.isPlaying()) {
                return;
            }
            // The time is divided by 1000 before formatting; player.getDuration2() supplies the
            // total on the same scale.
            tvCurrentTime.setText(TimeFormatUtils.formatClock(currentTime / 1000L));
            tvCurrentTotal.setText(TimeFormatUtils.formatClock(player.getDuration2() / 1000));
            player.seekTo(currentTime, 0);
        }
    }



    /**
     * Called after the back-key save completes.
     */
    private void finishAfterSave() {
        finish();
    }
    /**
     * 点击保存完成后关闭页面
     */
    private void finishAfterSaveFromClick() {
        // Called after the close-button save completes.
        finish();
    }

    /**
     * Runs once checkExportAndRun lets the export go ahead, and hands recordName to the player.
     */
    private void onAudioFileSelected(String path) {
        if (player != null) {
            player.editText(recordName);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupTimelineListeners() {
        // The timeline item's own scroll view is registered as the second scroll view and passed
        // into every position callback.
        ObservableScrollView secondScrollView = mTimeLineEditorLayout.getTimelineItemView().getObservableScrollView();
        mTimeLineEditorLayout.setSecondScrollView(secondScrollView);
        mTimeLineEditorLayout.addPositionChangeListener((crrentTime, position) -> {
            onTimelineScroll(secondScrollView, crrentTime, position);
        });
        // On every touch this re-enables playback and feeds a lazily built GestureDetector, where
        // a scroll stops recording. It returns false so the timeline still handles the event
        // itself.
        mTimeLineEditorLayout.addTouchListener(new View.OnTouchListener() {
            private GestureDetector gestureDetector;
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (player != null) {
                    player.setPlaybackEnabled(true);
                }
                // Built on the first touch and reused for every later one.
                if(gestureDetector==null){
                    gestureDetector=new GestureDetector(AudioRecorderActivity.this,new GestureDetector.SimpleOnGestureListener(){
                        @Override
                        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

                            if (player != null) {
                                player.stopRecording();
                            }
                            return super.onScroll(e1, e2, distanceX, distanceY);
                        }

                        @Override
                        public boolean onSingleTapUp(MotionEvent e) {
                            return super.onSingleTapUp(e);
                        }
                    });
                }
                gestureDetector.onTouchEvent(event);
                return false;
            }
        });

    }


    private void showPlayIcon() {
        ivVideoPlay.setImageResource(R.drawable.ic_edit_video_play);
    }

    private void showPauseIcon() {
        ivVideoPlay.setImageResource(R.drawable.ic_edit_video_mute);
    }

    /**
     * Export needs at least one attached music clip; with none, it shows a toast and stops.
     */
    private void chooseAudioFile() {
        if(composition.getAttachedMusic().isEmpty()){
            showToast("您还没有录音音频");
            return;
        }
        checkExportAndRun(UserSession.getInstance().getAdText(1), this::onAudioFileSelected);
    }

    /**
     * Disabled buttons are drawn at half alpha, for example canUndo false gives 0.5. Both views
     * are null-checked before use.
     */
    private void updateRecallButtons(boolean canUndo, boolean canRedo) {
        if (ivRecallPre != null) {
            ivRecallPre.setEnabled(canUndo);
            ivRecallPre.setAlpha(canUndo ? 1.0f : 0.5f);
        }
        if (ivRecallNext != null) {
            ivRecallNext.setEnabled(canRedo);
            ivRecallNext.setAlpha(canRedo ? 1.0f : 0.5f);
        }
    }


    /**
     * The async load starts first so it overlaps the view setup. Undo and redo start disabled
     * until a ResetViewRefreshEvent says otherwise.
     */
    @Override
    public void bindListeners() {
        super.bindListeners();
        prepareCompositionAsync();
        setupTouchScale();
        setupTimelineListeners();
        updateRecallButtons(false,false);
        setupMenuList(rvItems);
        bubbleSeekBar.setOnSeekChangeListener(new SeekBarAdapter() {
            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                super.onStopTrackingTouch(seekBar);
                AudioRecorderInfo audioRecorderInfo = composition.getAudioRecorderInfo();
                if(audioRecorderInfo!=null){
                    audioRecorderInfo.setTextSize(seekBar.getProgressFloat());
                    CompositionHistoryManager.Companion.getInstance().saveCompositionAsync(composition, null,false,null);
                }
            }

            @Override
            public void onSeeking(SeekParams seekParams) {
                float textSize = seekParams.progressFloat;
                etContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            }
        });

        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Saves on every edit, including the setText done in initPlayer when stored content is
            // restored.
            @Override
            public void afterTextChanged(Editable s) {
                AudioRecorderInfo audioRecorderInfo = composition.getAudioRecorderInfo();
                if(audioRecorderInfo!=null){
                    audioRecorderInfo.setContent(etContent.getText().toString());
                    CompositionHistoryManager.Companion.getInstance().saveCompositionAsync(composition, null,false,null);
                }
            }
        });

    }

    @Override
    public void initViews(View... views) {
        super.initViews(views);
        setTitleVisible(false);
        StatusBarUtils.setLightStatusBar(false,this);
    }

    /**
     * Builds a horizontal strip from VevEditBean's audio-recorder menu items. Each tap goes
     * through onViewClick and then to player.onMenuAction with the item type; exceptions are
     * logged rather than thrown.
     */
    public void setupMenuList(RecyclerView rvItems){
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        rvItems.setLayoutManager(layoutManager);
        rvItems.setAdapter(new RecyclerAdapter<VevEditorBean>(this, VevEditBean.getInstance().getSelectedAudioRecorder(this), new int[]{R.layout.item_edit_main_menu}) {
            @Override
            protected void bindItem(RecyclerViewHelper holder, VevEditorBean item) {
                holder.setText2(R.id.tv_menu_title, item.getName());
                MediaUtils2.setVectorImageWithColorRes(AudioRecorderActivity.this,(ImageView) holder.getView(R.id.iv_menu_icon),item.getResId(),R.color.white);
                holder.setImageResource2(R.id.iv_menu_icon, item.getResId());
                // Items of type 36866 show their icon rotated 180 degrees.
                if(item.getType()== 36866){
                    holder.getView(R.id.iv_menu_icon).setRotation(180);
                }
                /**
                 * 点击菜单项
                 */
                holder.getRootView().setOnClickListener(view -> {
                    onViewClick(view);
                    try {
                        if (player != null) {
                            player.onMenuAction(item.getType());
                        }
                    } catch (Exception e) {
                        LogUtils.error("PuzzleLongActivity", e.getMessage());
                    }
                });
                KeyframeEditor.setPressFeedback(holder.getRootView());
            }
        });
    }

    /**
     * Runs as the asset-conversion callback. The canvas is sized from screen width by 720, and the
     * duration passed to migrate comes from the edit-canvas width through
     * DensityUtils.convertWidth. Migration happens before the handler is built.
     */
    public void initPlayer() {

        Size compSize = new Size(DensityUtils.getScreenWidth(getApplicationContext()), 720);
        Size currentCompSize = composition.getEditCanvasSize(compSize.getWidth(), compSize.getHeight());
        int duration = DensityUtils.convertWidth(JFTBaseApplication.instance, currentCompSize.getWidth());
        composition.migrate(duration);
        editorContext = new EditState(this);

        player = new AudioTrackHandler(
                editorContext,
                liveWindow,
                rlVideo,
                mTimeLineEditorLayout,
                composition,
                compSize,
                currentCompSize,
                new AudioTrackCallback() {
                    @Override
                    public void onPlaybackStarted() {
                        showPlayIcon();
                    }

                    @Override
                    public void onPlaybackPaused() {
                        showPauseIcon();
                    }

                    @Override
                    public void onPositionChanged(long position, long totalDuration) {
                        tvCurrentTime.setText(TimeFormatUtils.formatClock(position / 1000L));
                        tvCurrentTotal.setText(TimeFormatUtils.formatClock(totalDuration / 1000L));
                    }

                    @Override
                    public RelativeLayout getEditParent() {
                        return rlEditParent;
                    }

                    @Override
                    public void onPlaybackEnded() {
                        showPlayIcon();
                    }

                    @Override
                    public void setRecordState(int state) {
                        // States 0 and 1 show the stop label and state 2 shows the continue label;
                        // any other value shows the start label.
                        switch (state) {
                            case 0:
                            case 1:
                                tvRecordText.setText("停止录制");
                                break;
                            case 2:
                                tvRecordText.setText("继续录制");
                                break;
                            default:
                                tvRecordText.setText("开始录制");
                                break;
                        }
                    }
                });

        // 设置菜单管理器的编辑器上下文
        MenuManager.getInstance().setEditor(editorContext);

        // 禁用循环播放
        player.setLoopEnabled(false);

        // 加载封面图片
        mTimeLineEditorLayout.setCoverImage(composition.getUrl(composition.coverAsset));
        // 设置封面点击事件
        mTimeLineEditorLayout.getCoverView().setOnClickListener(this::onCoverClick);
        mTimeLineEditorLayout.setWaveformViewOnItemViewClick(new AudioRecorderContentView.ItemViewClickListener() {

            @Override
            public void onItemSelected(AudioRecorderItemWaveformView itemView, MediaAssetsComposition.AttachedMusic audio) {
                // Selecting a waveform shows the clip menu and hides the record label; a null
                // selection reverses both.
                flMenu.setVisibility(itemView != null && audio!=null? View.VISIBLE : View.GONE);
                tvRecordText.setVisibility(itemView != null && audio!=null? View.GONE : View.VISIBLE);
            }

            @Override
            public void onItemDragged(AudioRecorderItemWaveformView itemView, MediaAssetsComposition.AttachedMusic audio, float time) {
                player.moveMusic(itemView,audio,time);
            }
        });

        // The composition is registered with the history manager before the restore below. The
        // setText that follows fires the text watcher, which saves.
        CompositionHistoryManager.Companion companion = CompositionHistoryManager.Companion;
        companion.getInstance().setLatestComposition(composition);
        AudioRecorderInfo audioRecorderInfo = composition.getAudioRecorderInfo();
        if(audioRecorderInfo!=null){
            etContent.setText(audioRecorderInfo.getContent());
            etContent.setTextSize(TypedValue.COMPLEX_UNIT_SP,audioRecorderInfo.getTextSize());
        }
        // An initial save is made only when composition.json is not yet in the editor directory.
        File file=new File(FileUtils.joinPaths(composition.editorDirectory, "composition.json"));
        if(!file.exists()){
            companion.getInstance().saveCompositionAsync(composition,null,false,null);
        }
    }

    @Override
    public void handEvent(BaseEvent event) {
        super.handEvent(event);
        // RecallEvent only hides or shows the undo and redo buttons, while ResetViewRefreshEvent
        // sets whether each is enabled.
        if (event instanceof RecallEvent) {
            boolean isHide = ((RecallEvent) event).hideRecall;
            ivRecallPre.setVisibility(isHide ? View.INVISIBLE : View.VISIBLE);
            ivRecallNext.setVisibility(isHide ? View.INVISIBLE : View.VISIBLE);
        }else if(event instanceof ResetViewRefreshEvent){
            ResetViewRefreshEvent resetViewRefreshEvent=(ResetViewRefreshEvent)event;
            updateRecallButtons(resetViewRefreshEvent.isHasPre(), resetViewRefreshEvent.isHasNext());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 10081 matches the navigation in the iv_add case. Only result 1008 with data is
        // handled, and its "audioInfo" extra becomes a new music clip.
        if (requestCode == 10081 && resultCode == 1008 && data != null) {
            MediaFileHelper.FileInfo fileInfo = (MediaFileHelper.FileInfo) data.getSerializableExtra("audioInfo");
            if (player != null) {
                player.addMusic(fileInfo, "");
            }
        }
    }

    @Override
    public void onDestroy() {
        // Playback events are unregistered and the streaming context's cached resources are
        // cleared when the screen goes away.
        super.onDestroy();
        if (player != null) {
            player.unregisterEvents();
        }
        NvsStreamingContext.getInstance().clearCachedResources(false);
    }

    /**
     * 处理按键事件
     * 监听返回键,在点击返回时自动保存当前编辑进度
     * @param keyCode 按键码
     * @param event 按键事件
     * @return 按键事件是否被处理
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // 处理返回键
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            // Returning true consumes the key, so the activity finishes only from the save
            // callback and not before the save.
            CompositionHistoryManager.Companion companion = CompositionHistoryManager.Companion;
            companion.getInstance().saveCompositionAsync(composition, null,false,() -> finishAfterSave());
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    @OnClick
    @SuppressLint("NonConstantResourceId")
    public void onViewClick(View v) {
        super.onViewClick(v);
        switch (v.getId()) {
            case R.id.btn_output:
                chooseAudioFile();
                break;
            case R.id.fl_edit_size:
                // Toggles the size panel. When opening it, the seek bar is first set to the stored
                // size so it matches the text.
                if(flTextSize.getVisibility()==View.VISIBLE){
                    flTextSize.setVisibility(View.GONE);
                }else{
                    AudioRecorderInfo audioRecorderInfo = composition.getAudioRecorderInfo();
                    if(audioRecorderInfo!=null){
                        bubbleSeekBar.setProgress(audioRecorderInfo.getTextSize());
                    }
                    flTextSize.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_record_text:
                if(player != null){
                    player.toggleRecording();
                }
                break;
            case R.id.iv_recallPre:
                if (player != null) {
                    player.undo(ivRecallPre, ivRecallNext);
                }
                break;
            case R.id.iv_recallNext:
                if (player != null) {
                    player.redo(ivRecallPre, ivRecallNext);
                }
                break;
            case R.id.iv_back_container:
                if (mTimeLineEditorLayout != null) {
                    mTimeLineEditorLayout.clearSelectedWaveform();
                }
                break;
            case R.id.iv_close:
                // Saves first and finishes in the save callback, the same as the back key.
                CompositionHistoryManager.Companion
                        .getInstance()
                        .saveCompositionAsync(composition, null,false,() -> finishAfterSaveFromClick());
                break;
            case R.id.iv_video_play:
                if (player != null) {
                    player.togglePlayback();
                }
                break;
            case R.id.iv_add:
                // Recording and streaming are stopped before leaving for the audio picker; the
                // picked file returns through onActivityResult with request 10081.
                if(player != null){
                    player.stopRecording();
                    player.stopStreaming();
                }
                ARouter.getInstance().build("/ui/editor/AudioSelectActivity")
                        .withInt("selectedType", 0)
                        .withInt("selectFrom", 1)
                        .withTransition(com.luck.picture.lib.R.anim.picture_anim_up_in, 0)
                        .navigation(this, 10081);
                break;
        }
    }
}
