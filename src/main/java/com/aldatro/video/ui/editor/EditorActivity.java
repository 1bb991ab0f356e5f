/*
 * A video editor screen built around one shared LSOEditPlayer, concatCompView. initData builds
 * every panel controller, then the bottom action list, then a ClipEditor that concatenates the
 * media paths from the intent, or a bundled empty clip when none were passed. Each controller gets
 * the same player and a listener that writes its progress back into the time labels and seeks the
 * player. The controllers must exist before the ClipEditor, because its progress callback updates
 * most of them. pausePlayback and resumePlayback pass the play state on to the player and to the
 * controllers. When wechatType is positive, a solid backdrop bitmap layer and effectHelper are
 * also kept in step with playback.
 */
package com.aldatro.video.ui.editor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lansosdk.box.LSOLayer;
import com.lansosdk.box.LSOScaleType;
import com.lansosdk.videoeditor.LSOEditPlayer;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.model.BaseEvent;
import com.aldatro.video.model.PauseEvent;
import com.aldatro.video.model.RefreshEditorRVEvent;
import com.aldatro.video.model.StartEvent;
import com.aldatro.video.model.VevEditBean;
import com.aldatro.video.model.VevEditorBean;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.editor.clip.ClipEditor;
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
import com.aldatro.video.utils.AssetCopier;
import com.aldatro.video.utils.MediaFileUtils;
import com.aldatro.video.utils.StatusBarUtils;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.TimeFormatUtils;
import com.aldatro.video.widget.ConfirmDialog;
import com.aldatro.video.widget.InputDialogBuilder;
import com.aldatro.video.widget.sign.MoveLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Route(path = "/ui/editor/EditorActivity")
public class EditorActivity extends JFTBaseActivity {

    /**
     * Package-private because PreviewListener reaches it through the activity to push progress
     * after a seek.
     */
    TimelineController mainVideoController;
    private ClipController clipController;
    private AudioMarkController audioMarkController;
    private LayerManager speedPanelController;
    private EmptyController emptyController;
    private ReplaceController replaceController;
    private AudioController audioController;
    private EffectController effectController;
    private LayerSpeedEditor speedController;
    private CropEditor filterController;
    private TransitionController transitionController;
    private EffectEditor imageFilterController;
    private AnimationEditor videoEffectController;
    private FilterEditor overlayController;
    /**
     * Package-private because PreviewListener and the bitmap callbacks call refreshPreview on it
     * through the activity.
     */
    EditorFactory subtitleController;
    private BackgroundController backgroundController;
    private StickerController stickerController;
    private TextEditor volumeController;
    private CropController cropController;

    /**
     * Filled from the "type_all_urls" extra. Null means no media was passed, and initData then
     * substitutes the copied black_empty.mp4.
     */
    @Autowired(name = "type_all_urls")
    public ArrayList<String> typeAllUrls;

    /**
     * Filled from the "wechatType" extra. Any value above zero turns on isWechatMode, and the
     * value 1 also picks the first backdrop colour in onLayersReady.
     */
    @Autowired
    public int wechatType;

    @BindView(R.id.edit_container)
    RelativeLayout rlEditParent;
    @BindView(R.id.rl_bottom)
    RecyclerView rlBottomAction;
    @BindView(R.id.add_media)
    ImageView ivAdd;
    @BindView(R.id.fl_view_close)
    ImageView ivClose;
    @BindView(R.id.tv_split)
    TextView tvSplit;
    @BindView(R.id.tv_current_time)
    TextView tvCurrentTime;
    @BindView(R.id.tv_current_total)
    TextView tvCurrentTotal;
    @BindView(R.id.iv_video_play)
    ImageView ivVideoPlay;
    @BindView(R.id.fl_fb)
    FrameLayout bannerContainer;
    @BindView(R.id.ll_btm)
    LinearLayout llBottom;
    @BindView(R.id.ll_edit_container)
    LinearLayout llEditContainer;
    @BindView(R.id.main_video_view)
    RelativeLayout videoView;
    @BindView(R.id.m_preview_view)
    RelativeLayout mPreviewView;
    @BindView(R.id.rl_main_video)
    RelativeLayout rlMainVideo;
    @BindView(R.id.iv_back)
    ImageView ivVideoBack;
    @BindView(R.id.iv_wx_suggestion)
    View ivSuggestion;
    @BindView(R.id.btn_output)
    Button btnOutput;
    @BindView(R.id.svg_move)
    MoveLayout svgMoveLayout;
    @BindView(R.id.iv_clip)
    ImageView iv_clip;
    @BindView(R.id.white_bacground)
    RelativeLayout clipLayout;
    @BindView(R.id.view_center_position)
    View viewCenterPosition;

    @BindView(R.id.adView)
    AdView bottomAdView;

    /**
     * Set to null in onDestroy, so the many callbacks that check it for null do nothing after
     * destruction.
     */
    @BindView(R.id.concat_comp_view)
    LSOEditPlayer concatCompView; //合成播放器.
    private boolean isPlaying = false; //是否在播放中.
    private RecyclerAdapter<VevEditorBean> actionAdapter;
    /**
     * The timeline view tagged "old" that layoutPreview found in mPreviewView and will remove
     * after the new view is added.
     */
    private View endView;
    /**
     * The timeline view most recently created by layoutPreview. It carries the "old" tag so the
     * next call can find and replace it.
     */
    private View startView;
    /**
     * Null until initEditController runs. Each call to that method replaces it with a new
     * ClipEditor.
     */
    private ClipEditor editController;

    /**
     * Created in initViews. Most calls to it are guarded by isWechatMode().
     */
    com.aldatro.video.ui.chat.ChatModuleController effectHelper;
    private ConfirmDialog hintDialog;

    private GestureDetector gestureDetector;

    /**
     * Set only in wechat mode, in onLayersReady. It is the full-composition backdrop whose bitmap
     * the EffectEditor listener swaps and which a drag of mainLayer removes.
     */
    private LSOLayer bitmapLayer;
    /**
     * The first concatenated layer in wechat mode, muted in onLayersReady and compared against the
     * layer that finished a drag.
     */
    private LSOLayer mainLayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor_new_ui);
        ButterKnife.bind(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is destroyed first and the field is then set to null, so delayed runnables
        // that check concatCompView skip their work.
        if (this.concatCompView != null) {
            this.concatCompView.onDestroy();
            concatCompView = null;
        }
        // Controllers are released after the player is gone. releaseControllers skips any that
        // were never built.
        releaseControllers(cropController, backgroundController, subtitleController, mainVideoController, clipController, audioMarkController,
                speedPanelController, emptyController, replaceController, audioController, effectController, speedController, filterController, transitionController,
                imageFilterController, videoEffectController, overlayController);
        endView = startView = null;
    }

    /**
     * Calls release on each non-null EditorCallback. A null array returns at once, and null
     * entries cover controllers never created because initData did not run.
     */
    public void releaseControllers(EditorCallback... items) {
        if (items == null)
            return;

        for (EditorCallback item : items) {
            if (item != null)
                item.release();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the audio picker's request code, the result code 1008 and non-null data are
        // handled. Any exception from the cast or from setAudio is swallowed, and the current
        // audio is left as it was.
        if (requestCode == AudioController.REQUEST_AUDIO && resultCode == 1008 && null != data) {
            try {
                Serializable result = data.getSerializableExtra("audioInfo");
                audioController.setAudio((MediaFileHelper.FileInfo) result);
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While a ClipEditor exists it decides what back does. Before initEditController has run,
        // back simply finishes.
        if (editController != null) {
            editController.handleBack();
        } else {
            finish();
        }
    }

    /*** 设置一个RecycleView 并添加到Layout. */
    private void initBottomActions() {
        // The list's data starts from VevEditBean's selected editor cells. handEvent replaces it
        // when a RefreshEditorRVEvent arrives.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rlBottomAction.setLayoutManager(layoutManager); //设置横向或者竖向.
        rlBottomAction.setAdapter(actionAdapter = new RecyclerAdapter<VevEditorBean>(this, VevEditBean.getInstance().getSelectedEditorCell(this), new int[]{R.layout.list_item_bottom_action}) {
            @Override
            protected void convert(RecyclerViewHelper holder, final VevEditorBean bean) {
                holder.setText(R.id.text, bean.getName());
                holder.setImageResource(R.id.img, VevEditBean.getInstance().getRealEditorResId(bean.getType()));
                holder.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Calls the base class handler directly, skipping this class's onViewClick
                        // switch. Each item's action therefore runs only through
                        // handleEditorAction.
                        EditorActivity.super.onViewClick(v);
                        try {
                            // A failing action is printed and dropped, so one broken panel does
                            // not crash the list.
                            handleEditorAction(bean);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                holder.getItemView().setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(final View view, MotionEvent motionEvent) {
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN://按下时半透明
                                view.setAlpha(0.5f);
                                // Views with no id also get a delayed reset to full opacity after
                                // 500 ms, in case no UP or CANCEL arrives to restore them.
                                if (view.getId() == View.NO_ID) {
                                    MainThreadHelper.getInstance().runOnMainDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            view.setAlpha(1f);
                                        }
                                    }, 500);
                                }
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL://手指抬起或取消时恢复
                                view.setAlpha(1f);
                                break;
                        }
                        // Returning false leaves the event to the click listener, so the alpha
                        // change never blocks the click.
                        return false;
                    }
                });
            }
        });
    }

    /**
     * True for any wechatType above zero; zero and negative values mean normal mode.
     */
    final boolean isWechatMode() {
        return wechatType > 0;
    }

    private void initControllers() {
        // Timeline listener. Positions arrive in microseconds and are divided by 1000 before
        // formatting, so 65,000,000 µs becomes 65,000 ms. Every progress report also seeks the
        // player to that position.
        mainVideoController = new TimelineController(this, concatCompView, new TimelineController.TimelineListener() {
            @Override
            public void onProgress(long currentPositionUs, long durationUs) {
                tvCurrentTime.setText(TimeFormatUtils.formatClock(currentPositionUs / 1000));
                tvCurrentTotal.setText(TimeFormatUtils.formatClock(durationUs / 1000));
                effectController.updateProgress(currentPositionUs, durationUs);
                if (isWechatMode())
                    effectHelper.refresh();
                seekTo(currentPositionUs);
            }

            @Override
            public void seekTo(long currentPositionUs) {
                if (concatCompView != null) {
                    concatCompView.seekToTimeUs(currentPositionUs);
                }
            }

            @Override
            public void onStopped(String path) {
                isPlaying = false;
                ivVideoPlay.setImageResource(R.mipmap.icon_stop);
            }

            @Override
            public void onLayerSelected(LSOLayer emptyLayer) {
                // Only concatenated video layers open the transition panel; any other selected
                // layer is ignored here.
                if (emptyLayer.isConcatVideoLayer()) {
                    transitionController.show(llEditContainer, emptyLayer);
                }
            }

            @Override
            public void onCutChanged(LSOLayer currentLayer, long startTimeUs, long endTimeUs) {
                // Applies the new cut range to the layer, then disables touch on all concat video
                // layers and rebuilds the timeline preview.
                currentLayer.setCutDurationUs(startTimeUs, endTimeUs);
                disableConcatLayers();
            }
        });
        clipController = new ClipController(this, concatCompView, new ClipController.ClipListener() {
            @Override
            public void onEditApplied(LSOLayer currentLayer, long currentPositionUs, long totalDurationUs, ClipController.EditMode mode) {
                // Only CLIP and DURATION edits change the layer's cut. Other modes are accepted
                // and ignored.
                switch (mode) {
                    case CLIP:
                    case DURATION:
                        applyCutLayer(currentLayer, currentPositionUs, totalDurationUs);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onEditChanged(LSOLayer currentLayer, long startTimeUs, long endTimeUs, ClipController.EditMode mode) {
                // Pauses before anything else. With mode NONE only the labels show the range; any
                // other mode opens the ClipEditor panel for that range.
                pausePlayback();
                if (mode == ClipController.EditMode.NONE) {
                    tvCurrentTime.setText(TimeFormatUtils.formatClock(startTimeUs / 1000));
                    tvCurrentTotal.setText(TimeFormatUtils.formatClock(endTimeUs / 1000));
                } else
                    editController.showEditPanel(currentLayer, startTimeUs, endTimeUs, mode);
            }

            @Override
            public void onLayerChanged(LSOLayer currentLayer) {
                mainVideoController.refreshLayer(currentLayer);
            }

            @Override
            public void onEditFinished(LSOLayer currentLayer) {
                // Ends the edit on the timeline first, then clears the ClipEditor's editing flag
                // that applyCutLayer set.
                mainVideoController.finishLayerEdit(currentLayer);
                editController.setEditing(false);
            }
        });
        audioMarkController = new AudioMarkController(this, concatCompView, new AudioMarkController.MarkListener() {
            @Override
            public void onDragFinished(LSOLayer mCurrentLayer) {
                disableConcatLayers(); // 当拖动完成时,要关闭所有可拖动等.
                // In wechat mode, finishing a drag of the first (muted) layer removes the backdrop
                // bitmap layer from the composition.
                if (isWechatMode() && mCurrentLayer == mainLayer) {
                    concatCompView.removeLayerAsync(bitmapLayer);
                }
            }
        });
        speedPanelController = new LayerManager(this, concatCompView, new LayerManager.LayerListener() {
            @Override
            public void onLayerChanged(LSOLayer currentLayer) {
                disableConcatLayers();
            }
        });
        emptyController = new EmptyController(this, concatCompView, new EmptyController.EmptyListener() {
        });
        replaceController = new ReplaceController(this, concatCompView, new ReplaceController.ReplaceListener() {
            @Override
            public void onReplaced(LSOLayer currentLayer) {
                disableConcatLayers();
            }
        });
        // onVolumeSwitch sets volume 1.0 or 0.0 on each concatenated video layer. Other layer
        // kinds keep their volume, and a missing player or list does nothing.
        audioController = new AudioController(this, concatCompView, new AudioController.AudioListener() {
            @Override
            public void onVolumeSwitch(boolean isOpen) {
                if (concatCompView == null) return;
                List<LSOLayer> allLayerList = concatCompView.getAllConcatLayers();
                if (allLayerList == null) return;
                for (LSOLayer layer : allLayerList) {
                    if (layer.isConcatVideoLayer()) {
                        layer.setAudioVolume(isOpen ? 1.0f : 0.0f);
                    }
                }
            }

            @Override
            public void seekTo(long currentPositionUs) {
                if (concatCompView != null) {
                    concatCompView.seekToTimeUs(currentPositionUs);
                }
            }

            @Override
            public void onProgress(long currentPositionUs, long totalDurationUs) {
                tvCurrentTime.setText(TimeFormatUtils.formatClock(currentPositionUs / 1000));
                tvCurrentTotal.setText(TimeFormatUtils.formatClock(totalDurationUs / 1000));
                if (isWechatMode()) {
                    effectHelper.refresh();
                }
                seekTo(currentPositionUs);
            }

            @Override
            public void onShowEffect() {
                // Opens the effect panel over rlEditParent for the timeline's current layer.
                effectController.show(rlEditParent, mainVideoController.getCurrentLayer());
            }

            @Override
            public void onStopped(String s) {
                ivVideoPlay.setImageResource(R.mipmap.icon_stop);
            }
        });
        effectController = new EffectController(this, concatCompView, new EffectController.EffectListener() {
            @Override
            public void onProgress(long currentPositionUs, long totalDurationUs) {
                tvCurrentTime.setText(TimeFormatUtils.formatClock(currentPositionUs / 1000));
                tvCurrentTotal.setText(TimeFormatUtils.formatClock(totalDurationUs / 1000));
                if (isWechatMode()) {
                    effectHelper.refresh();
                }
                seekTo(currentPositionUs);
            }

            @Override
            public void seekTo(long currentPositionUs) {
                if (concatCompView != null) {
                    concatCompView.seekToTimeUs(currentPositionUs);
                    // Unlike the other seek handlers, this one also pushes the new position and
                    // the total duration to the audio controller.
                    audioController.updateProgress(currentPositionUs, concatCompView.getDurationUs());
                }
            }

            @Override
            public void onStopped(String path) {
                ivVideoPlay.setImageResource(R.mipmap.icon_stop);
            }

            @Override
            public void onAudioAdded(MediaFileHelper.FileInfo audioInfo, long startTimeUs) {
                audioController.addAudio(audioInfo, startTimeUs);
            }

            @Override
            public void onPlay() {
                resumePlayback();
            }
        });
        // With isAll false, the speed goes to the selected layer, or else the current layer, or
        // nowhere if both are null. With isAll true it goes to each concatenated video layer.
        speedController = new LayerSpeedEditor(this, concatCompView, new LayerSpeedEditor.SpeedListener() {
            @Override
            public void onSpeedChanged(float according, boolean isAll) {
                if (!isAll) {
                    if (mainVideoController.getSelectedLayer() != null) {
                        mainVideoController.getSelectedLayer().setVideoSpeed(according);
                    } else if (mainVideoController.getCurrentLayer() != null) {
                        mainVideoController.getCurrentLayer().setVideoSpeed(according);
                    }

                } else {
                    if (concatCompView == null) return;
                    List<LSOLayer> allLayerList = concatCompView.getAllConcatLayers();
                    if (allLayerList == null) return;
                    for (LSOLayer layer : allLayerList) {
                        if (layer.isConcatVideoLayer()) {
                            layer.setVideoSpeed(according);
                        }
                    }
                }
            }
        });
        transitionController = new TransitionController(this, concatCompView, new TransitionController.TransitionListener() {
            @Override
            public void onTransitionSelected(String maskPath, LSOLayer mContentLayerList) {
                try {
                    // Transitions use a fixed length of 1,000,000 µs (one second).
                    mContentLayerList.setTransitionDurationUs(1000000);
                    mContentLayerList.setTransitionMaskPath(maskPath);
                    // Seeks to one second before the layer's end on the composition so the
                    // transition plays at once. For example, a start of 4,000,000 and a display
                    // length of 3,000,000 give 7,000,000, so the seek goes to 6,000,000; a total
                    // of 1,000,000 or less seeks to 0.
                    long totalTime = mContentLayerList.getDisplayDurationUs() + mContentLayerList.getStartTimeOfComp();
                    if (concatCompView != null) {
                        if (totalTime > 1000000) {
                            concatCompView.seekToTimeUs(totalTime - 1000000);
                        } else {
                            concatCompView.seekToTimeUs(0);
                        }
                    }
                    resumePlayback();
                    // After 1000 ms, if the player is still playing, it is paused through
                    // editController only. The icon and isPlaying stay as resumePlayback set them.
                    MainThreadHelper.getInstance().runOnMainDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (concatCompView != null && concatCompView.isPlaying()) {
                                editController.pause();
                            }
                        }
                    }, 1000);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Any failure while applying the mask is printed and reported with the
                    // error_add_transition toast.
                    EditorActivity.this.showToast(getResources().getString(R.string.error_add_transition));
                }
            }

        });
        filterController = new CropEditor(this, concatCompView, new CropEditor.CropListener() {

        });
        // isWechatMode() is read once here, so this editor keeps the mode that was in force when
        // initControllers ran.
        imageFilterController = new EffectEditor(this, concatCompView, new EffectEditor.EffectPickListener() {

        }, isWechatMode());
        imageFilterController.setBitmapListener(new EffectEditor.BitmapListener() {
            @Override
            public void onBitmap(Bitmap bitmap) {
                // Replaces the backdrop layer's bitmap with the one the editor produced, passing
                // true for the recycle flag. bitmapLayer is only set in wechat mode.
                bitmapLayer.switchBitmapWithRecycle(bitmap, true);
            }
        });
        videoEffectController = new AnimationEditor(this, concatCompView, new AnimationEditor.AnimationListener() {
            @Override
            public void onAnimationApplied(LSOLayer currentLayer, int mode, long time) {
                try {
                    pausePlayback(); //暂停播放
                    long startTimeOnComp = mainVideoController.getStartTimeOnComp();
                    // diff is the composition time at which the final `time` microseconds of the
                    // layer begin. For example, a start of 2,000,000, a display length of
                    // 5,000,000 and a time of 1,500,000 give 5,500,000.
                    long diff = startTimeOnComp + currentLayer.getDisplayDurationUs() - time;
                    if (concatCompView != null) {
                        // Mode 1 previews from the layer's start on the composition. Every other
                        // mode previews the layer's tail from diff.
                        if (mode == 1) {
                            concatCompView.seekToTimeUs(mainVideoController.getStartTimeOnComp());
                        } else {
                            concatCompView.seekToTimeUs(diff);
                        }
                    }
                    resumePlayback();
                    MainThreadHelper.getInstance().runOnMainDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (concatCompView != null && concatCompView.isPlaying()) {
                                editController.pause();
                            }
                        }
                    }, time / 1000);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        overlayController = new FilterEditor(this, concatCompView, new FilterEditor.ImageClipListener() {

            @Override
            public void onProgress(long currentPositionUs, long totalDurationUs) {
                tvCurrentTime.setText(TimeFormatUtils.formatClock(currentPositionUs / 1000));
                tvCurrentTotal.setText(TimeFormatUtils.formatClock(totalDurationUs / 1000));
                if (isWechatMode()) {
                    effectHelper.refresh();
                }
                seekTo(currentPositionUs);
            }

            @Override
            public void seekTo(long currentPositionUs) {
                if (concatCompView != null) {
                    concatCompView.seekToTimeUs(currentPositionUs);
                    // Besides seeking, this keeps the main timeline's progress in line with the
                    // new position.
                    mainVideoController.updateProgress(currentPositionUs, concatCompView.getDurationUs());
                }
            }

            @Override
            public void onStopped(String path) {
                ivVideoPlay.setImageResource(R.mipmap.icon_stop);
            }

            @Override
            public void onLayerSelected(LSOLayer currentLayer) {

            }
        });
        stickerController = new StickerController(this, concatCompView, new StickerController.StickerCallback() {
            @Override
            public LSOLayer createLayer(Bitmap b, String desc) {
                // Stickers become bitmap layers created by the overlay controller, so that
                // controller owns their timing.
                return overlayController.addBitmapLayer(b, desc);
            }

            @Override
            public void onDismiss() {

            }

            @Override
            public void onSeek(long curTime, long total) {
                if (concatCompView != null) {
                    concatCompView.seekToTimeUs(curTime);
                }
                // Only the current-time label changes here; the total label keeps its value.
                tvCurrentTime.setText(TimeFormatUtils.formatClock(curTime / 1000));
                overlayController.updateStickerTime(curTime, total);
            }

            @Override
            public void onFinish() {
                overlayController.finishSticker();
            }

        });
        volumeController = new TextEditor(this, concatCompView, new TextEditor.TextListener() {
            @Override
            public void onProgress(long currentPositionUs, long totalDurationUs) {
                tvCurrentTime.setText(TimeFormatUtils.formatClock(currentPositionUs / 1000));
                tvCurrentTotal.setText(TimeFormatUtils.formatClock(totalDurationUs / 1000));
                if (isWechatMode()) {
                    effectHelper.refresh();
                }
                seekTo(currentPositionUs);
            }

            @Override
            public void seekTo(long currentPositionUs) {
                if (concatCompView != null) {
                    concatCompView.seekToTimeUs(currentPositionUs);
                    mainVideoController.updateProgress(currentPositionUs, concatCompView.getDurationUs());
                }
            }

            @Override
            public void onStopped(String desc) {
                ivVideoPlay.setImageResource(R.mipmap.icon_stop);
            }

            @Override
            public void onLayerSelected(LSOLayer currentLayer) {

            }
        });
        backgroundController =
                new BackgroundController(this, concatCompView, new BackgroundController.BackgroundListener() {
                });
        // The subtitle editor's listener is a PreviewListener. It drives the move layout and the
        // bitmap composition of clipLayout for this editor.
        subtitleController = new EditorFactory(this, concatCompView, new PreviewListener(this));
        cropController = new CropController(this, concatCompView, new CropController.CropListener() {
            @Override
            public void onProgress(long mCurrentTimeOnComp, long mDurationOnComp) {
                tvCurrentTime.setText(TimeFormatUtils.formatClock(mCurrentTimeOnComp / 1000));
                tvCurrentTotal.setText(TimeFormatUtils.formatClock(mDurationOnComp / 1000));
                if (isWechatMode()) {
                    effectHelper.refresh();
                }
                seekTo(mCurrentTimeOnComp);
            }


            @Override
            public void seekTo(long currentPositionUs) {
                if (concatCompView != null) {
                    concatCompView.seekToTimeUs(currentPositionUs);
                }
            }

            @Override
            public void onStopped(String s) {
                // Like the timeline listener, this one clears isPlaying on stop, so the next
                // play-button tap resumes.
                isPlaying = false;
                ivVideoPlay.setImageResource(R.mipmap.icon_stop);
            }
        });
    }

    /**
     * Marks the ClipEditor as editing, cuts the layer to [startTime, endTime], and redraws the
     * timeline. The current label resets to 0 and the total label shows the new composition
     * duration.
     */
    private void applyCutLayer(LSOLayer currentLayer, long startTime, long endTime) {
        editController.setEditing(true);
        editController.cutLayer(currentLayer, startTime, endTime);
        mainVideoController.refreshLayer(currentLayer);
        disableConcatLayers(); //禁止所有图层可滑动
        tvCurrentTime.setText(TimeFormatUtils.formatClock(0L));
        if (concatCompView != null)
            tvCurrentTotal.setText(TimeFormatUtils.formatClock(concatCompView.getDurationUs() / 1000));
    }

    /***
     * 禁止所有拼接视频图层触摸，并刷新预览。
     */
    private void disableConcatLayers() {
        // Each concatenated video layer has looping and touch turned off and is collected.
        // layoutPreview then rebuilds the timeline from only those layers, so other layer kinds
        // are left out of it. Without a player or a layer list it returns before any rebuild.
        List<LSOLayer> list = new ArrayList<>();
        if (concatCompView == null || concatCompView.getAllConcatLayers() == null) return;
        for (int i = 0; i < concatCompView.getAllConcatLayers().size(); i++) {
            LSOLayer layer = concatCompView.getAllConcatLayers().get(i);
            if (layer.isConcatVideoLayer()) {
                layer.setLooping(false);
                layer.setTouchEnable(false);
                list.add(layer);
            }
        }
        layoutPreview(list);
    }

    /**
     * 刷新速度面板(优先传入当前选中的图层).
     */
    private void refreshSpeed() {
        // Does nothing before initControllers has built the panel, and prefers the selected layer
        // over the current one.
        if (speedPanelController == null) return;
        if (mainVideoController.getSelectedLayer() != null) {
            speedPanelController.show(mainVideoController.getSelectedLayer());
        } else {
            speedPanelController.show(mainVideoController.getCurrentLayer());
        }
    }

    private void showExitDialog() {
        // The dialog can't be dismissed by back or by an outside touch. Only Confirm finishes the
        // activity.
        final InputDialogBuilder dialog = new InputDialogBuilder(this);
        dialog.create();
        dialog.setCancelable(false);
        dialog.setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(getResources().getString(R.string.confirm), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.setTitle(getResources().getString(R.string.remind_title));
        dialog.setMessage(getResources().getString(R.string.remind_exit_content));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * The icon and the flag change first. The player is then paused through editController, which
     * must already exist, and seven controllers are told playback stopped. effectHelper is paused
     * only in wechat mode.
     */
    public void pausePlayback() {
        ivVideoPlay.setImageResource(R.mipmap.icon_stop);
        isPlaying = false;
        editController.pause();
        mainVideoController.setPlaying(false);
        audioController.setPlaying(false);
        cropController.setPlaying(false);
        effectController.setPlaying(false);
        overlayController.setPlaying(false);
        volumeController.setPlaying(false);
        subtitleController.setPlaying(false);
        if (isWechatMode()) {
            effectHelper.pause();
        }
    }

    /**
     * Mirror of pausePlayback. In wechat mode effectHelper gets the current wechatType before it
     * starts, so a type changed since the last start is applied.
     */
    public void resumePlayback() {
        ivVideoPlay.setImageResource(R.mipmap.icon_play);
        isPlaying = true;
        editController.play();
        mainVideoController.setPlaying(true);
        audioController.setPlaying(true);
        cropController.setPlaying(true);
        effectController.setPlaying(true);
        overlayController.setPlaying(true);
        volumeController.setPlaying(true);
        subtitleController.setPlaying(true);
        if (isWechatMode()) {
            effectHelper.setType(wechatType);
            effectHelper.start();
        }
    }

    @Override
    public void backPressed(View view) {
        super.backPressed(view);
    }

    @Override
    public void finish() {
        super.finish();
        // No enter animation (0) and the picture library's slide-down animation for the leaving
        // screen.
        overridePendingTransition(0, com.luck.picture.lib.R.anim.picture_anim_down_out);
    }

    @Override
    public void handEvent(BaseEvent event) {
        super.handEvent(event);
        // Pause and start events only drive the player and the icon. isPlaying and the
        // controllers' play flags are left unchanged.
        if (event instanceof PauseEvent) {
            editController.pause();
            ivVideoPlay.setImageResource(R.mipmap.icon_stop);
        } else if (event instanceof StartEvent) {
            editController.play();
            ivVideoPlay.setImageResource(R.mipmap.icon_play);
        } else if (event instanceof RefreshEditorRVEvent) {
            // Reloads the bottom list from VevEditBean, for instance after the selected editor
            // cells change elsewhere.
            if (actionAdapter != null)
                actionAdapter.replaceData(VevEditBean.getInstance().getSelectedEditorCell(this));
        }
    }


    private void initEditController(List<String> typeAllUrls) {
        // Each call builds a new ClipEditor at a 9:16 aspect ratio over the given paths and
        // replaces the previous one.
        editController = new ClipEditor(concatCompView, this, typeAllUrls, AspectRatio.RADIO_9_16, new ClipEditor.ConcatListener() {
            @Override
            public void onLayersReady(List<LSOLayer> videoLayers) {
                try {
                    // The timeline preview is rebuilt as soon as the concatenated layers exist.
                    layoutPreview(videoLayers);

                    //判断当前版本是否只是支持微信视频制作，是的话把视频声音给关掉
                    if (isWechatMode()) {
                        // An empty list throws here; the catch below prints it and the backdrop is
                        // not added.
                        mainLayer = videoLayers.get(0);
                        mainLayer.setAudioVolume(0);

                        // A 720×1080 ARGB_8888 bitmap takes 720 × 1080 × 4 = 3,110,400 bytes.
                        // wechatType 1 fills it with one colour and every other positive type with
                        // another.
                        Bitmap bitmap = Bitmap.createBitmap(720, 1080, Bitmap.Config.ARGB_8888);
                        bitmap.eraseColor(Color.parseColor(wechatType == 1 ? "#E4E4E4" : "#ffffff"));
                        bitmapLayer = concatCompView.addBitmapLayer(bitmap, 0);
                        // The backdrop spans the composition's duration at this moment, fills the
                        // composition, and cannot be touched or selected.
                        bitmapLayer.setDisplayDurationUs(concatCompView.getDurationUs());
                        bitmapLayer.setScaleType(LSOScaleType.FILL_COMPOSITION);
                        bitmapLayer.setTouchEnable(false);
                        bitmapLayer.setSelected(false);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onProgress(long currentTime, long totalDuration) {
                try {
                    tvCurrentTime.setText(TimeFormatUtils.formatClock(currentTime / 1000));
                    tvCurrentTotal.setText(TimeFormatUtils.formatClock(totalDuration / 1000));
                    // These four controllers follow progress at all times.
                    mainVideoController.updateProgress(currentTime, totalDuration);
                    audioController.updateProgress(currentTime, totalDuration);
                    effectController.updateProgress(currentTime, totalDuration);
                    overlayController.updateProgress(currentTime, totalDuration);
                    // These four are only updated while the player reports that it is playing, so
                    // seeks made while paused do not move them.
                    if (concatCompView != null && concatCompView.isPlaying()) {
                        clipController.updateProgress(currentTime, totalDuration);
                        volumeController.updateProgress(currentTime, totalDuration);
                        subtitleController.updateProgress(currentTime, totalDuration);
                        cropController.updateProgress(currentTime, totalDuration);
                    }
                    if (isWechatMode()) {
                        effectHelper.refresh();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        // The banner ad request is sent before any controller is built.
        bottomAdView.loadAd((new AdRequest.Builder()).build());
        // Controllers must be built before initEditController, because its progress callback
        // updates them.
        initControllers();            //初始化编辑操作类.
        initBottomActions();           //设置底部功能表。


        if (typeAllUrls == null) {
            // 没有传入素材时，拷贝内置的黑色空视频作为素材
            final String filesDir = getFilesDir().getAbsolutePath();
            // The asset copy runs on a background thread, and the edit controller is then built
            // back on the main thread with the copied file.
            MainThreadHelper.getInstance().runOnBackground(new Runnable() {
                @Override
                public void run() {
                    AssetCopier.copyAssets(EditorActivity.this, "empty", filesDir);
                    MainThreadHelper.getInstance().runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            typeAllUrls = new ArrayList<>();
                            typeAllUrls.add(filesDir + "/black_empty.mp4");
                            initEditController(typeAllUrls);
                            // The listener removes itself first, so it runs once. It sizes
                            // clipLayout to the player's first child when that child has been
                            // measured, and otherwise to the player's input composition size.
                            concatCompView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    concatCompView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    //获取到这个view layout之后它的宽和高就已经有值了
                                    int currentWidth = concatCompView.getInputCompWidth();
                                    int currentHeight = concatCompView.getInputCompHeight();
                                    if (concatCompView.getChildCount() > 0) {
                                        View mMainView = concatCompView.getChildAt(0);
                                        if (mMainView.getWidth() > 0) {
                                            currentWidth = mMainView.getWidth();
                                        }
                                        if (mMainView.getHeight() > 0) {
                                            currentHeight = mMainView.getHeight();
                                        }
                                    }
                                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(currentWidth, currentHeight);
                                    lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                                    clipLayout.setLayoutParams(lp);
                                }
                            });
                        }
                    });
                }
            });
        } else {
            // Media passed through the intent is used directly, with no copy.
            initEditController(typeAllUrls);
        }
        // Built last. The touch listener set up in layoutPreview calls it on each touch, so it
        // must exist before the first touch on a timeline view.
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A single tap on the timeline view is forwarded to the timeline controller when
                // that controller exists.
                if (mainVideoController != null)
                    mainVideoController.onSingleTap();
                return true;
            }
        });
    }


    @Override
    public void initViews(View... v) {
        super.initViews(v);
        setTitleVisible(false);
        StatusBarUtils.setLightStatusBar(false, this);
        onTouchListener(ivAdd);
        // effectHelper shares the same player as every editor controller.
        effectHelper = new com.aldatro.video.ui.chat.ChatModuleController(this, concatCompView);
        hintDialog = new ConfirmDialog(this);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });
        // setZ exists only from API 21. A Z of 10 draws the centre marker and the add button above
        // siblings with a lower Z.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            viewCenterPosition.setZ(10);
            ivAdd.setZ(10);
        }
        loadRewardVideoIfEnabled(getResources().getString(R.string.bottom_action_add_media));
        loadBannerAd(bannerContainer, getResources().getString(R.string.tip_add_media), 300, 45);
        // The banner is loaded and then hidden at once.
        hideAd(bannerContainer);

        concatCompView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs once after the first layout. clipLayout and iv_clip get the same size and
                // are both centred, and FIT_XY stretches composed bitmaps over that exact area.
                concatCompView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                //获取到这个view layout之后它的宽和高就已经有值了
                int currentWidth = concatCompView.getInputCompWidth();
                int currentHeight = concatCompView.getInputCompHeight();
                if (concatCompView.getChildCount() > 0) {
                    View mMainView = concatCompView.getChildAt(0);
                    if (mMainView.getWidth() > 0) {
                        currentWidth = mMainView.getWidth();
                    }
                    if (mMainView.getHeight() > 0) {
                        currentHeight = mMainView.getHeight();
                    }
                }
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(currentWidth, currentHeight);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                clipLayout.setLayoutParams(lp);


                RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(currentWidth, currentHeight);
                lps.addRule(RelativeLayout.CENTER_IN_PARENT);
                iv_clip.setLayoutParams(lps);
                iv_clip.setScaleType(ImageView.ScaleType.FIT_XY);
                iv_clip.postInvalidate();
                clipLayout.postInvalidate();
                if (isWechatMode()) {
                    // In wechat mode effectHelper is attached to clipLayout only after clipLayout
                    // has its final size.
                    effectHelper.attach(wechatType, clipLayout);
                }

            }
        });
    }

    @Override
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.btn_output:
                // effectHelper is prepared with the current wechatType before the ClipEditor
                // starts the export.
                effectHelper.prepareOutput(wechatType);
                editController.export(getResources().getString(R.string.bottom_action_add_media));
                break;
            case R.id.add_media:
                // Picked items are turned into their local paths before they are used.
                MediaFileUtils.pickMedia(this, 9, new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        try {
                            ArrayList<String> paths = new ArrayList<>();
                            for (LocalMedia media : result) {
                                paths.add(media.getLocalPath());
                            }

                            // If the player already holds concatenated layers, the new media is
                            // appended and its layers are added to the timeline. Otherwise a new
                            // ClipEditor is built from the picked paths alone.
                            if (concatCompView != null && concatCompView.getAllConcatLayers() != null && concatCompView.getAllConcatLayers().size() > 0) {
                                editController.appendMedia(paths, new ClipEditor.LayerListCallback() {
                                    @Override
                                    public void onLayersAdded(List<LSOLayer> layers) {  //layer 是新建的图层.
                                        mainVideoController.addLayers(layers);
                                    }
                                });
                            } else {
                                initEditController(paths);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
            case R.id.tv_guide:
                hintDialog.setContent("1.\u56fe\u7247\u7f29\u653e\u5230\u4e00\u5b9a\u5927\u5c0f\u9700\u8981\u7ee7\u7eed\u7f29\u653e\uff0c\u53ef\u4ee5\u4e00\u4e2a\u624b\u6307\u6309\u4f4f\u7f29\u653e\u76ee\u6807\uff0c\u53e6\u4e00\u4e2a\u624b\u6307\u6ed1\u52a8\uff1b\u53e6\u4e00\u4e2a\u624b\u6307\u5e76\u62e2\u4e3a\u653e\u5c0f\uff0c\u62c9\u5f00\u4e3a\u653e\u5927;\n2.\u9009\u4e2d\u89c6\u9891\u7247\u6bb5\u7b49 \u53ef\u5bf9\u6b64\u8fdb\u884c\u7f29\u653e\u7b49\u8c03\u6574;\n3.\u5fae\u4fe1\u52a8\u6001\u5236\u4f5c\u65f6\u53ef\u6dfb\u52a0\u81ea\u5df1\u7684\u89c6\u9891\u80cc\u666f\uff0c\u7136\u540e\u5220\u9664\u9ed8\u8ba4\u7684\u9ed1\u8272\u89c6\u9891");
                hintDialog.show();
                break;
            case R.id.iv_video_play:
                // pausePlayback and resumePlayback set isPlaying and the icon; it is cleared when playback ends.
                if (isPlaying) {
                    pausePlayback();
                } else {
                    resumePlayback();
                }
                break;
            default:
                break;
        }
    }

    private void handleEditorAction(VevEditorBean bean) {
        // Each bean type opens one panel or action, and types not listed are ignored. Several
        // cases pause first so the panel edits a still frame, and several prefer the selected
        // layer over the current one.
        switch (bean.getType()) {
            case 1:
                // Type 1 reuses the add-media click path by passing the add_media view itself.
                onViewClick(findViewById(R.id.add_media));
                break;
            case 2:
                pausePlayback();
                if (mainVideoController.getSelectedLayer() != null) {
                    clipController.show(this, llEditContainer, mainVideoController.getSelectedLayer());
                } else {
                    clipController.show(this, llEditContainer, mainVideoController.getCurrentLayer());
                }
                break;
            case 3:
                overlayController.showWithSticker(llEditContainer, true, new FilterEditor.StickerSupplier() {
                    @Override
                    public StickerController getStickerController() {
                        return stickerController;
                    }
                });
                break;
            case 4:
                pausePlayback();
                audioController.show(llEditContainer, mainVideoController.getCurrentLayer());
                break;
            case 5: //替换
                replaceController.replace(mainVideoController.getCurrentLayer(), mainVideoController.getStartTimeOnComp(),
                        mainVideoController.getEndTimeOnComp());
                break;
            case 6: // 调整位置
                onMainVideoSelected();
                break;
            case 7: //调整速度
                if (mainVideoController.getSelectedLayer() != null) {
                    speedController.show(llEditContainer, mainVideoController.getSelectedLayer());
                } else {
                    speedController.show(llEditContainer, mainVideoController.getCurrentLayer());
                }
                break;
            case 8:
                overlayController.show(llEditContainer, false);
                break;
            case 11:
                imageFilterController.show(llEditContainer);
                break;
            case 14:
                refreshSpeed();
                break;
            case 16:
                pausePlayback();
                filterController.show(mainVideoController.getCurrentLayer(), llEditContainer);
                break;
            case 17:
                showToast("暂不支持");
                break;
            case 20:
                videoEffectController.show(mainVideoController.getCurrentLayer(), llEditContainer);
                break;
            case 21:
                ARouter.getInstance().build("/ui/other/SelectEditorFuncActivity").navigation();
                break;
            case 28:
                volumeController.show(llEditContainer);
                break;
            case 29:
                backgroundController.showColorBackground(mainVideoController.getSelectedLayer());
                break;
            case 30:
                backgroundController.showPictureBackground(mainVideoController.getSelectedLayer());
                break;
            case 31:
                // Moving is enabled before the subtitle panel opens. PreviewListener.disableMove
                // turns it off again.
                svgMoveLayout.setCanMove(true);
                subtitleController.show(llEditContainer);
                break;
            case 32:
                pausePlayback();
                cropController.show(llEditContainer);
                break;
            default:
                break;
        }
    }

    /**
     * 主视频被选中时.
     */
    private void onMainVideoSelected() {

        //如果只有一个或则为空..只有一个空图层.
        if (concatCompView == null || concatCompView.getAllConcatLayers() == null || concatCompView.getAllConcatLayers().size() <= 1) {

            // With no player, no layer list, or at most one concatenated layer, only the tip is
            // shown.
            showToast(getResources().getString(R.string.error_main_video_tip));
            return;
        }

        // The selected layer is used when present, and otherwise the current layer, both as the
        // MainVideo target.
        if (mainVideoController.getSelectedLayer() != null) {
            audioMarkController.show(mainVideoController.getSelectedLayer(),
                    AudioMarkController.TargetType.MainVideo);
        } else {
            audioMarkController.show(mainVideoController.getCurrentLayer(),
                    AudioMarkController.TargetType.MainVideo);
        }
    }

    private void layoutPreview(List<LSOLayer> layers) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Finds the first child tagged "old", which is the timeline view currently shown, and
        // marks it for removal.
        for (int i = 0; i < mPreviewView.getChildCount(); i++) {
            View view = mPreviewView.getChildAt(i);
            Object tag = view.getTag(R.id.layout_mask);
            if (tag != null && "old".equals(tag.toString())) {
                endView = view;
                break;
            }
        }

        startView = mainVideoController.createTimelineView(this, concatCompView, layers);
        // The new view gets the "old" tag at once so the next call recognises it as the one to
        // replace.
        startView.setTag(R.id.layout_mask, "old");
        if (startView != null) {
            startView.setVisibility(View.INVISIBLE);
        }

        // Added at index 0, below the existing children, and invisible, so the old view stays on
        // screen until the swap.
        mPreviewView.addView(startView, 0, lp);
        // 延迟移除旧的预览视图，再显示新的
        final View staleView = endView;
        final View freshView = startView;
        // After 100 ms the old view is removed, the timeline is synced to the player's position
        // and duration, and the new view is shown. Capturing the final locals fixes which views
        // this run swaps, even if layoutPreview runs again meanwhile.
        MainThreadHelper.getInstance().runOnMainDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    mPreviewView.removeView(staleView);
                    if (concatCompView != null)
                        mainVideoController.updateProgress(concatCompView.getCurrentPositionUs(), concatCompView.getDurationUs());
                    if (freshView != null)
                        freshView.setVisibility(View.VISIBLE);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, 100);

        View.OnTouchListener touchListener = getTouchListener(startView);
        // The base class touch listener sees every event, but its result is ignored; the gesture
        // detector alone decides whether the event is consumed.
        startView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchListener.onTouch(v, event);
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

}
