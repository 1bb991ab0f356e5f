/*
 * An editing screen built around an LSOEditPlayer. It starts from a black placeholder video copied
 * out of the app assets, lets the user append picked media, and drives timeline, audio, effect,
 * overlay and chat controllers against the same player. initData copies the asset on a background
 * thread, then on the main thread builds the controllers, the ClipEditor and the bottom action
 * list. Their progress callbacks update the two time labels, refresh chatController and seek the
 * player, so chatController, created in initViews, must exist before any progress arrives.
 * startPlayback and pausePlayback keep the playing flag, the play button image, the editor and
 * three controllers in step. Every time concat layers are ready or cut, the preview strip under
 * mPreviewView is rebuilt by swapping views.
 */
package com.aldatro.video.ui.same;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.lansosdk.box.LSOLayer;
import com.lansosdk.box.LSOScaleType;
import com.lansosdk.videoeditor.LSOEditPlayer;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.model.VevEditBean;
import com.aldatro.video.model.VevEditorBean;
import com.aldatro.video.ui.chat.ChatModuleController;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.editor.clip.ClipEditor;
import com.aldatro.video.ui.editor.factory.AudioController;
import com.aldatro.video.ui.editor.factory.EffectController;
import com.aldatro.video.ui.editor.factory.EffectEditor;
import com.aldatro.video.ui.editor.factory.TimelineController;
import com.aldatro.video.ui.edit.imagefix.AspectRatio;
import com.aldatro.video.utils.AssetCopier;
import com.aldatro.video.utils.MediaFileUtils;
import com.aldatro.video.utils.StatusBarUtils;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.TimeFormatUtils;
import com.aldatro.video.widget.ConfirmDialog;
import com.aldatro.video.widget.InputDialogBuilder;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/ui/other/WechatRecordActivity")
public class WechatRecordActivity extends JFTBaseActivity {

    /**
     * Stays 1 unless the launch intent carries a "chatModule" extra, which the generated syringe
     * copies in.
     */
    @Autowired
    public int chatModule = 1;

    ImageView ivClose;
    TextView tvCurrentTime;
    TextView tvCurrentTotal;
    LSOEditPlayer concatCompView;
    ImageView ivVideoPlay;
    ImageView ivVideoBack;
    RelativeLayout videoView;
    Button btnOutput;
    RecyclerView rlBottomAction;

    /**
     * Null until initData's main-thread step runs initEditor, and replaced on each later
     * initEditor call; onBackPressed checks it for null.
     */
    private ClipEditor videoEditController;
    ImageView ivAdd;
    RelativeLayout rlEditParent;
    LinearLayout llEditContainer;
    ImageView ivSuggestion;
    LinearLayout llCenterAudio;
    RecyclerView rlMusicFunctions;
    HorizontalScrollView rlMusicContent;
    View viewCenterPosition;
    FrameLayout bannerContainer;
    TextView tvSplit;
    ImageView ivOk;
    RelativeLayout rlAllImgs;
    LinearLayout llCenterMusic;
    RelativeLayout clipLayout;
    RelativeLayout rlClipContainer;
    RelativeLayout rlMainVideo;
    RelativeLayout mPreviewView;
    ImageView ivAdClose;
    LinearLayout llPinpMain;
    LinearLayout llBottom;
    private ConfirmDialog tipDialog;
    /**
     * Background bitmap layer added in onLayersReady; the overlay controller's bitmaps are
     * switched into it, so onBitmap relies on it having been set.
     */
    private LSOLayer bgLayer;
    private GestureDetector gestureDetector;
    /**
     * Holds only the placeholder video path built in initData.
     */
    private List<String> videoPaths;
    private View oldPreviewView;
    private View newPreviewView;
    /**
     * Set by startPlayback and pausePlayback and flipped by the play button, which picks the
     * button image from it.
     */
    private boolean playing = false;
    private TimelineController timelineController;
    private EffectEditor overlayController;
    private AudioController audioController;
    private EffectController effectController;
    private ChatModuleController chatController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492918);
        // Binding runs after setContentView, so the inflated layout exists when the views are
        // looked up.
        ButterKnife.bind(this);
    }

    /**
     * Creates the four controllers against concatCompView. Their listeners read chatController,
     * effectController and audioController only when called, so effectController being built last
     * is fine as long as no callback fires during construction.
     */
    private void initControllers() {
        timelineController = new TimelineController(this, concatCompView, new TimelineController.TimelineListener() {
            @Override
            public void onProgress(long currentUs, long totalUs) {
                tvCurrentTime.setText(TimeFormatUtils.formatClock(currentUs / 1000));
                tvCurrentTotal.setText(TimeFormatUtils.formatClock(totalUs / 1000));
                chatController.refresh();
                seekTo(currentUs);
            }

            @Override
            public void seekTo(long timeUs) {
                if (null != concatCompView) {
                    concatCompView.seekToTimeUs(timeUs);
                }
            }

            @Override
            public void onStopped(String tag) {
                ivVideoPlay.setImageResource(2131231132);
            }

            @Override
            public void onCutChanged(LSOLayer layer, long start, long end) {
                layer.setCutDurationUs(start, end);
                markConcatLayers();
            }

            @Override
            public void onLayerSelected(LSOLayer layer) {
            }
        });

        overlayController = new EffectEditor(this, concatCompView, new EffectEditor.EffectPickListener() {
        }, true);
        overlayController.setBitmapListener(new EffectEditor.BitmapListener() {
            @Override
            public void onBitmap(Bitmap bitmap) {
                // Each bitmap from the overlay controller replaces the content of the gray
                // background layer.
                bgLayer.switchBitmapWithRecycle(bitmap, true);
            }
        });

        audioController = new AudioController(this, concatCompView, new AudioController.AudioListener() {
            @Override
            public void onVolumeSwitch(boolean enabled) {
                if(concatCompView  == null) {
                    return;
                }
                List<LSOLayer> concatLayers = concatCompView.getAllConcatLayers();
                if(concatLayers == null) {
                    return;
                }
                for (LSOLayer pipLayer : concatLayers) {
                    if (pipLayer.isConcatVideoLayer()) {
                        pipLayer.setAudioVolume(enabled ? 1 : 0);
                    }
                }
            }

            @Override
            public void onShowEffect() {
                // Opens the effect panel inside rlEditParent for whichever layer the timeline
                // reports as current.
                effectController.show(rlEditParent, timelineController.getCurrentLayer());
            }

            @Override
            public void seekTo(long timeUs) {
                if (null != concatCompView) {
                    concatCompView.seekToTimeUs(timeUs);
                }
            }

            @Override
            public void onProgress(long currentUs, long totalUs) {
                tvCurrentTime.setText(TimeFormatUtils.formatClock(currentUs / 1000));
                tvCurrentTotal.setText(TimeFormatUtils.formatClock(totalUs / 1000));
                chatController.refresh();
                seekTo(currentUs);
            }

            @Override
            public void onStopped(String tag) {
                ivVideoPlay.setImageResource(2131231132);
            }
        });

        effectController = new EffectController(this, concatCompView, new EffectController.EffectListener() {
            @Override
            public void onProgress(long currentUs, long totalUs) {
                tvCurrentTime.setText(TimeFormatUtils.formatClock(currentUs / 1000));
                tvCurrentTotal.setText(TimeFormatUtils.formatClock(totalUs / 1000));
                chatController.refresh();
                seekTo(currentUs);
            }

            @Override
            public void onPlay() {
                startPlayback();
            }

            @Override
            public void seekTo(long timeUs) {
                if (concatCompView != null) {
                    concatCompView.seekToTimeUs(timeUs);
                    // Unlike the other seek callbacks, this one also pushes the position and total
                    // duration to the audio controller so its panel follows the effect controller.
                    audioController.updateProgress(timeUs, concatCompView.getDurationUs());
                }
            }

            @Override
            public void onStopped(String tag) {
                ivVideoPlay.setImageResource(2131231132);
            }

            @Override
            public void onAudioAdded(MediaFileHelper.FileInfo audioInfo, long currentPositionUs) {
                // Audio chosen in the effect panel is added by the audio controller at the
                // position the effect controller reported.
                audioController.addAudio(audioInfo, currentPositionUs);
            }
        });
    }

    /**
     * Shows the chat-module editor actions as a horizontal list; each item gets its name and an
     * icon resolved from its type.
     */
    private void initBottomActions() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rlBottomAction.setLayoutManager(layoutManager);
        RecyclerAdapter<VevEditorBean> mEditAdapter = new RecyclerAdapter<VevEditorBean>(this, VevEditBean.getInstance().initChatModule(this), new int[]{2131492980}) {
            @Override
            protected void bindItem(RecyclerViewHelper holder, VevEditorBean t) {
                holder.setText(2131297305, t.getName());
                holder.setImageResource(2131296644, VevEditBean.getInstance().getRealEditorResId(t.getType()));
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Qualifying with WechatRecordActivity.super calls the base class's
                        // onViewClick, not this class's override, so the play/pick/export switch
                        // below is not run for action items.
                        WechatRecordActivity.super.onViewClick(v);
                        try {
                            // Exceptions from an action are printed and swallowed, so a failing
                            // action leaves the screen running.
                            handleEditorAction(t);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Dims the item to half opacity while pressed and returns false, so the click
                // listener above still receives the gesture.
                holder.getConvertView().setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                v.setAlpha(0.5f);
                                // A view with no id gets its alpha restored after 500 ms
                                // whether or not UP or CANCEL arrives.
                                if (v.getId() == View.NO_ID) {
                                    MainThreadHelper.getInstance().runOnMainDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            v.setAlpha(1f);
                                        }
                                    }, 500);
                                }
                                break;
                            // UP has no break and falls through to CANCEL, so both restore full
                            // opacity.
                            case MotionEvent.ACTION_UP:

                            case MotionEvent.ACTION_CANCEL:
                                v.setAlpha(1f);
                                break;
                        }
                        return false;
                    }
                });
            }
        };
        rlBottomAction.setAdapter(mEditAdapter);
    }

    /**
     * Collects the concat video layers, turns off their looping and touch handling, and rebuilds
     * the preview strip from them; if the player or its layer list is null, the strip is not
     * rebuilt.
     */
    private void markConcatLayers() {
        List<LSOLayer> concatLayers = new ArrayList<>();
        if (concatCompView != null && concatCompView.getAllConcatLayers() != null) {
            for (int i = 0; i < concatCompView.getAllConcatLayers().size(); i++) {
                LSOLayer layer = concatCompView.getAllConcatLayers().get(i);
                if (layer.isConcatVideoLayer()) {
                    layer.setLooping(false);
                    layer.setTouchEnable(false);
                    concatLayers.add(layer);
                }
            }
            showPreviewLayers(concatLayers);
        }
    }

    /**
     * The dialog cannot be dismissed by back or an outside touch, so one of its two buttons must
     * be used: the positive one only closes the dialog, and the negative one also finishes the
     * activity.
     */
    private void showExitDialog() {
        InputDialogBuilder confirmDialog = new InputDialogBuilder(this);
        confirmDialog.create();
        confirmDialog.setCancelable(false);
        confirmDialog.setPositiveButton(getResources().getString(2131689652), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.setNegativeButton(getResources().getString(2131689951), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                finish();
            }
        });
        confirmDialog.setTitle(getResources().getString(2131689728));
        confirmDialog.setMessage(getResources().getString(2131689729));
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.show();
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case 2131296698:
                // The flag is flipped first and the image chosen from it; startPlayback and
                // pausePlayback then set the same flag value again along with the player and
                // controllers.
                playing = !playing;
                ivVideoPlay.setImageResource(playing ? 2131231131 : 2131231132);
                if (playing) {
                    startPlayback();
                } else {
                    pausePlayback();
                }
                break;
            case 2131296692:
                tipDialog.setContent("asdfasdf");
                tipDialog.show();
                break;
            case 2131296646:
                MediaFileUtils.pickImage(this, 9, new OnResultCallbackListener() {
                    @Override
                    public void onResult(List result) {
                        try {
                            // Picked items are reduced to their local file paths.
                            ArrayList<String> pathses = new ArrayList<>();
                            for (LocalMedia item : (List<LocalMedia>)result) {
                                pathses.add(item.getLocalPath());
                            }
                            // When the player already has concat layers, the picks are appended to
                            // the current editor and the new layers are added to the timeline;
                            // otherwise a new ClipEditor is built from the picked paths alone.
                            if(concatCompView != null && concatCompView.getAllConcatLayers() != null && concatCompView.getAllConcatLayers().size() > 0) {
                                videoEditController.appendMedia(pathses, new ClipEditor.LayerListCallback() {
                                    @Override
                                    public void onLayersAdded(List<LSOLayer> concatLayers) {
                                        timelineController.addLayers(concatLayers);
                                    }
                                });
                            }else initEditor(pathses);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                break;
            case 2131296414:
                // The chat controller is prepared before the editor exports, so its output state
                // is set when export starts.
                chatController.prepareOutput(1);
                videoEditController.export(getResources().getString(2131689985));
                break;
        }
    }

    @Override
    public void initData() {
        super.initData();
        // filesDir is resolved on the main thread before the hop, so the background task only does
        // the asset copy.
        final String filesDir = getFilesDir().getAbsolutePath();
        MainThreadHelper.getInstance().runOnBackground(new Runnable() {
            @Override
            public void run() {
                AssetCopier.copyAssets(WechatRecordActivity.this, "empty", filesDir);

                // Everything after the copy touches views, so it is posted back to the main
                // thread.
                MainThreadHelper.getInstance().runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        videoPaths = new ArrayList<>();
                        // This path assumes the copied "empty" asset folder put black_empty.mp4
                        // directly into filesDir.
                        videoPaths.add(filesDir + "/black_empty.mp4");

                        // initControllers runs before initEditor because the editor's progress
                        // callback calls timelineController.
                        initControllers();
                        initEditor(videoPaths);
                        initBottomActions();
                        // 获取容器实际尺寸（而非预设尺寸）
                        concatCompView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // The listener removes itself, so clipLayout is sized once on the
                                // first layout pass instead of on every pass.
                                concatCompView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                // Starts from the composition size, then switches to the first
                                // child's measured size when that is positive; e.g. a child
                                // measured 0×0 leaves the composition size in place.
                                int containerWidth = concatCompView.getInputCompWidth();
                                int containerHeight = concatCompView.getInputCompHeight();
                                // 优先使用concatCompView第一个子View的实际尺寸
                                if (concatCompView.getChildCount() > 0) {
                                    View child = concatCompView.getChildAt(0);
                                    containerWidth = child.getWidth() > 0 ? child.getWidth() : containerWidth;
                                    containerHeight = child.getHeight() > 0 ? child.getHeight() : containerHeight;
                                }
                                // 设置clipLayout尺寸并居中
                                RelativeLayout.LayoutParams clipParams = new RelativeLayout.LayoutParams(containerWidth, containerHeight);
                                clipParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                                clipLayout.setLayoutParams(clipParams);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Builds a new 9:16 ClipEditor over the given paths and replaces videoEditController; its
     * callbacks set up the preview strip, the background layer and the progress labels.
     */
    private void initEditor(List<String> videoPaths) {
        videoEditController = new ClipEditor(concatCompView, this, videoPaths, AspectRatio.RADIO_9_16, new ClipEditor.ConcatListener() {
            @Override
            public void onLayersReady(List<LSOLayer> concatLayers) {
                try {
                    showPreviewLayers(concatLayers);
                    // 目标分辨率 720x1080
                    int targetWidth = 720;
                    int targetHeight = 1080;

                    // 创建 Bitmap，尺寸正好是目标分辨率
                    Bitmap bitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);

                    // 背景颜色，例如灰色
                    bitmap.eraseColor(Color.parseColor("#E4E4E4"));

                    // 添加到 LSOEditPlayer
                    bgLayer = concatCompView.addBitmapLayer(bitmap, 0);
                    // The background is shown for the composition duration as it stands when the
                    // layers become ready.
                    bgLayer.setDisplayDurationUs(concatCompView.getDurationUs()); // 设置显示时间
                    bgLayer.setScaleType(LSOScaleType.FILL_COMPOSITION);
                    // 禁止交互和选中
                    bgLayer.setTouchEnable(false);
                    bgLayer.setSelected(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onProgress(long current, long total) {
                // Labels get milliseconds, the timeline gets raw microseconds, and any exception
                // is printed instead of escaping the callback.
                try {
                    tvCurrentTime.setText(TimeFormatUtils.formatClock(current / 1000));
                    tvCurrentTotal.setText(TimeFormatUtils.formatClock(total / 1000));
                    timelineController.updateProgress(current, total);
                    chatController.refresh();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Type 4 pauses playback and opens the audio panel in llEditContainer for the current timeline
     * layer, 34 attaches chat module 0 to clipLayout, 11 opens the overlay panel, and any other
     * type does nothing.
     */
    private void handleEditorAction(VevEditorBean type) {
        switch (type.getType()) {
            case 4:
            pausePlayback();
            audioController.show(llEditContainer, timelineController.getCurrentLayer());
            break;
            case 34:
                chatController.attach(0, clipLayout);
                break;
            case 11:
                overlayController.show(llEditContainer);
                break;
            default:
                break;
        }
    }

    /**
     * 暂停视频播放
     */
    public void pausePlayback() {
        // Requires initEditor and initControllers to have run, since the editor and all three
        // controllers are called without null checks.
        playing = false;
        ivVideoPlay.setImageResource(2131231132);
        videoEditController.pause();
        timelineController.setPlaying(false);
        audioController.setPlaying(false);
        effectController.setPlaying(false);
    }

    /**
     * 开始视频播放
     */
    public void startPlayback() {
        // Same preconditions as pausePlayback; the flag, image, editor and controllers are
        // switched on together.
        playing = true;
        ivVideoPlay.setImageResource(2131231131);
        videoEditController.play();
        timelineController.setPlaying(true);
        audioController.setPlaying(true);
        effectController.setPlaying(true);
    }

    @Override
    public void onBackPressed() {
        // The editor decides what back does once it exists; before that, back simply finishes the
        // activity.
        if (null != videoEditController) {
            videoEditController.handleBack();
        } else {
            finish();
        }
    }

    /**
     * Replaces the preview strip without a blank frame: the new view is added hidden beneath the
     * old one, and 100 ms later the old one is removed and the new one shown.
     */
    private void showPreviewLayers(List<LSOLayer> concatLayers) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        // 找到旧的预览 View
        for (int i = 0; i < mPreviewView.getChildCount(); i++) {
            View child = mPreviewView.getChildAt(i);
            Object tag = child.getTag(2131297405);
            if (tag != null && "old".equals(tag.toString())) {
                oldPreviewView = child;
                break;
            }
        }

        // 创建新的预览 View（初始不可见）
        newPreviewView = timelineController.createTimelineView(this, concatCompView, concatLayers);
        // Each new preview is tagged "old" at once, so the next rebuild finds it as the view to
        // remove.
        newPreviewView.setTag(2131297405, "old");
        newPreviewView.setVisibility(View.INVISIBLE); // 初始隐藏

        // 添加新预览 View（放在最底下）
        mPreviewView.addView(newPreviewView, 0, params);

        // 延迟后再删除旧的，并显示新的
        final View staleView = oldPreviewView;
        final View freshView = newPreviewView;
        MainThreadHelper.getInstance().runOnMainDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    mPreviewView.removeView(staleView);

                    if (concatCompView != null) {
                        // After the swap, the new strip is moved to the player's current position
                        // and duration.
                        timelineController.updateProgress(concatCompView.getCurrentPositionUs(), concatCompView.getDurationUs());
                    }

                    // 显示新的预览 View
                    freshView.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 100); // 延迟 100ms 执行

        View.OnTouchListener touchListener = getTouchListener(newPreviewView);

        newPreviewView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The base touch listener sees every event first, but its result is ignored; the
                // gesture detector's result decides whether the event is consumed.
                touchListener.onTouch(v, event);
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    @Override
    public void initViews(View... views) {
        super.initViews(views);
        setTitleVisible(false);
        tipDialog = new ConfirmDialog(this);
        // chatController is created here because the progress callbacks built later in
        // initControllers call refresh on it.
        chatController = new ChatModuleController(this, concatCompView);
        StatusBarUtils.setLightStatusBar(false, this);

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 调整 z 轴高度
            viewCenterPosition.setZ(10f);
            ivAdd.setZ(10f);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 调整 z 轴高度
            viewCenterPosition.setZ(10f);
            ivAdd.setZ(10f);
        }

        // The reward video and banner are loaded here, and the banner container is hidden straight
        // after its load call.
        loadRewardVideoIfEnabled(getResources().getString(2131689985));
        loadBannerAd(bannerContainer, getResources().getString(2131689984), 300, 45);
        hideAd(bannerContainer);

        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // 单击预览区域时交给时间轴处理
                if(timelineController != null) {
                    timelineController.onSingleTap();
                }
                return true;
            }
        });
    }

}
