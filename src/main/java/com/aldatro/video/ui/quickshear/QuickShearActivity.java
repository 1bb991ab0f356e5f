/*
 * Runs a quick-cut screen that turns speech recognized in a set of video clips into timed subtitle
 * rows. The user can edit, select and delete these rows, and deleting a row cuts its span out of
 * the clips. Start-up goes bindListeners, then a background build of a QuickShearComposition from
 * the static assetPaths, then asset conversion, preview layout and timeline build; recognition
 * starts on the first seek callback. rebuildSegments turns the recognizer's output into the
 * segments list, which project.audioTexts shares and the adapter shows. Scrolling, playback
 * position and taps keep currentSegment, the highlighted row and the player in step. Each deletion
 * is recorded with CompositionQueueManager first, and output either opens the editor route or
 * returns JSON to the caller.
 */
package com.aldatro.video.ui.quickshear;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basetoolutilsmodule.density.DensityUtils;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.maning.mndialoglibrary.MProgressBarDialog;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.model.AutoRegBean;
import com.aldatro.video.model.BaseEvent;
import com.aldatro.video.model.ResetViewRefreshEvent;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.ui.edit.helper.Speed.SpeedCalculator;
import com.aldatro.video.ui.edit.imagefix.CompositionHistoryManager;
import com.aldatro.video.ui.edit.imagefix.KeyboardHeightWatcher;
import com.aldatro.video.ui.edit.imagefix.TextRenderer;
import com.aldatro.video.ui.edit.imagefix.TimelineUtils;
import com.aldatro.video.ui.edit.imagefix.TranscodeManager;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.edit.view.TimelineEditorLayout;
import com.aldatro.video.ui.edit.view.VideoThumbnailLoader;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.ModelUtils;
import com.aldatro.video.ui.template.model.Point;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.ui.template.model.VideoTextEntity;
import com.aldatro.video.ui.template.timeline.AutoSubtitlePresenter;
import com.aldatro.video.ui.template.timeline.TemplatePlayer;
import com.aldatro.video.ui.template.timeline.TemplateTimelineController;
import com.aldatro.video.utils.HashUtils;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaUtils2;
import com.luck.picture.lib.tools.ScreenUtils;
import com.aldatro.video.utils.StatusBarUtils;
import com.aldatro.video.utils.TimeFormatUtils;
import com.aldatro.video.widget.popwindow.LanguagePopWindow;
import com.meicam.sdk.NvsLiveWindowExt;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

@Route(path = "/ui/quickshear/QuickShearActivity")
@SuppressLint("NonConstantResourceId")
public class QuickShearActivity extends JFTBaseActivity implements TemplatePlayer.PlaybackStateListener {
    /**
     * resultCode is what returnResultAndFinish passes to setResult. Both codes are mutable statics
     * shared by every instance.
     */
    public static int requestCode = 1000;
    public static int resultCode = 2000;
    /**
     * Source media paths read by loadProject on a background thread. They must be set before the
     * activity starts, because loadProject reads the list's size directly.
     */
    public static ArrayList<String> assetPaths;

    /**
     * 记录用户可见的字幕片段。
     */
    public static class Segment {
        /**
         * 字幕片段类型。
         */
        public enum SegmentType {
            /**
             * 常规片段。
             */
            NORMAL,
            /**
             * 无效片段。
             */
            INVALID,
            /**
             * 空数据片段。
             */
            EMPTY;

            /**
             * 枚举转换成字符串
             */
            public String getValue() {
                // Starts at "normal", so the switch only changes the value for INVALID and EMPTY.
                // These are the strings toJson writes and fromValue reads back.
                String value = "normal";
                switch (this) {
                    case INVALID:
                        value = "invalid";
                        break;
                    case EMPTY:
                        value = "empty";
                        break;
                    case NORMAL:
                        value = "normal";
                        break;
                }
                return value;
            }

            /**
             * 字符串转换成枚举
             */
            public static SegmentType fromValue(String value) {
                // Any string other than "invalid" or "empty", including unknown values, maps to
                // NORMAL. The argument must not be null, since equals is called on it.
                if (value.equals(INVALID.getValue())) {
                    return INVALID;
                } else if (value.equals(EMPTY.getValue())) {
                    return EMPTY;
                } else {
                    return NORMAL;
                }
            }
        }

        /**
         * 起始点。
         */
        double startTime = 0;
        /**
         * 结束点。
         */
        double endTime = 0;

        /**
         * 原始起始点。
         */
        double cacheStartTime = 0;
        /**
         * 原始结束点。
         */
        double cacheEndTime = 0;

        /**
         * 内容。
         */
        String text;

        /**
         * 类型。
         */
        SegmentType type = SegmentType.NORMAL;

        /**
         * 构造函数。
         */
        Segment() {

        }

        /**
         * 重载构造函数。
         *
         * @param textBean 参数
         */
        Segment(AutoRegBean.TextBean textBean) {
            // Times are seconds from the recognizer. The cache copies record where the text was
            // first placed; removeSegmentsAndShift later moves startTime and endTime but leaves
            // the cache values alone.
            startTime = textBean.startTime;
            endTime = textBean.endTime;

            cacheStartTime = startTime;
            cacheEndTime = endTime;

            text = textBean.text;
        }

        /**
         * 从json数据构造字幕片段。
         *
         * @param json json数据
         */
        public Segment(JsonObject json) {
            // Missing keys fall back to "" or 0, and a missing "type" leaves the NORMAL default.
            // The keys match those toJson writes, so a saved segment reads back with the same
            // values.
            text = ModelUtils.getString(json.get("text"), "");
            startTime = ModelUtils.getDouble(json.get("startTime"), 0);
            endTime = ModelUtils.getDouble(json.get("endTime"), 0);
            cacheStartTime = ModelUtils.getDouble(json.get("cacheStartTime"), 0);
            cacheEndTime = ModelUtils.getDouble(json.get("cacheEndTime"), 0);

            if (json.has("type")) {
                type = SegmentType.fromValue(json.get("type").getAsString());
            }
        }

        /**
         * 复制字幕片段数据。
         *
         * @param segment 要复制到的字幕片段
         */
        public void copyTo(Segment segment) {
            // Overwrites every field of the target, including the cached times and the type.
            // Afterwards the two segments hold equal values but remain separate objects.
            segment.text = text;
            segment.startTime = startTime;
            segment.endTime = endTime;

            segment.cacheStartTime = cacheStartTime;
            segment.cacheEndTime = cacheEndTime;

            segment.type = type;
        }

        /**
         * 获取字幕片段 以秒为单位的时长。
         *
         * @return 时长
         */
        public double getDuration() {
            // Result is in seconds: a segment from 1.2 to 3.0 gives 1.8. removeSegmentsAndShift
            // subtracts this amount from every later row when the segment is deleted.
            return endTime - startTime;
        }

        //将Segment转换成json数据。

        public JsonElement toJson() {
            // Writes the same seven keys the JsonObject constructor reads. The type goes out as
            // its lowercase string, so a segment survives the round trip.
            JsonObject json = new JsonObject();
            json.addProperty("startTime", startTime);
            json.addProperty("endTime", endTime);
            json.addProperty("text", text);

            json.addProperty("cacheStartTime", cacheStartTime);
            json.addProperty("cacheEndTime", cacheEndTime);

            json.addProperty("type", type.getValue());

            return json;
        }

        /**
         * Moves the start and the cached start together. rebuildSegments relies on this when it
         * folds an EMPTY gap into the following NORMAL segment, so later cuts see the widened
         * span.
         */
        void setStartTime(double startTime) {
            this.startTime = startTime;
            this.cacheStartTime = startTime;
        }

        /**
         * Same as setStartTime for the end. rebuildSegments uses it when an EMPTY gap is absorbed
         * by the preceding NORMAL segment.
         */
        void setEndTime(double endTime) {
            this.endTime = endTime;
            this.cacheEndTime = endTime;
        }
    }

    /**
     * Output directory from MediaFileHelper; loadProject creates the composition under it.
     */
    private String draftPath;
    /**
     * 主控制器。
     */
    private TemplateTimelineController timelineController;

    /**
     * 音频字幕识别工具。
     */
    private AutoSubtitlePresenter<AutoSubtitlePresenter.AutoSubtitleView> timelineEditor;

    /**
     * 用于预览的界面大小。
     */
    private Size previewSize;
    /**
     * Kept so the scroll listener can ask which row is first visible. After a drag, that row
     * becomes the current segment.
     */
    private LinearLayoutManager layoutManager;
    /**
     * 加载进度对话框。
     */
    private MProgressBarDialog loadingDialog10;

    /**
     * 媒体资源提供者。
     */
    private QuickShearComposition project;
    /**
     * Left pointing at the last asset loadProject built.
     */
    private MediaAsset currentAsset;
    /**
     * Created once in setupSegmentList. Later rebuilds, deletions, undo and redo swap its rows
     * through replaceData instead of creating a new adapter.
     */
    private RecyclerAdapter<Segment> segmentAdapter;
    /**
     * 键盘工具，用于监听键盘高度以调整输入框位置。
     */
    private KeyboardHeightWatcher keyboardHelper;

    /**
     * 当前正在编辑的输入框。
     */
    private EditText editingText;

    /**
     * Set by the ARouter injector from the Intent. true saves and opens the editor route on
     * output; false hands assets and subtitles back through setResult.
     */
    @Autowired
    public boolean fromTool = true;

    /**
     * Not read by this screen itself; it is echoed back unchanged in the result Intent.
     */
    @Autowired
    public String selectedAssetId = "";

    /**
     * Caller's directory. returnResultAndFinish copies each asset file into it under the asset's
     * composition uri.
     */
    @Autowired
    public String editorDirectory = "";

    /**
     * Views bound by ButterKnife.bind in onCreate; they are null until that call.
     */
    @BindView(R.id.liveWindow)
    NvsLiveWindowExt liveWindow;
    @BindView(R.id.rl_video)
    RelativeLayout rlVideo;
    @BindView(R.id.tv_current_time)
    TextView tvCurrentTime;
    @BindView(R.id.tv_total_time)
    TextView tvTotalTime;
    @BindView(R.id.iv_video_play)
    ImageView ivVideoPlay;
    @BindView(R.id.rl_option)
    RelativeLayout rlOptionView;
    @BindView(R.id.rl_subOption)
    RelativeLayout rlSubOptionView;
    @BindView(R.id.rv_list)
    RecyclerView listView;
    @BindView(R.id.iv_recallPre)
    ImageView preImageView;
    @BindView(R.id.iv_recallNext)
    ImageView nextImageView;
    @BindView(R.id.ll_invalid)
    LinearLayout llInvalidView;
    @BindView(R.id.tv_invalid)
    TextView invalidTextView;
    @BindView(R.id.ll_invalidContainer)
    LinearLayout llInvalidContainerView;
    @BindView(R.id.ll_delete)
    LinearLayout llDeleteView;
    @BindView(R.id.tv_completed)
    TextView completedTextView;
    @BindView(R.id.tv_multiSelect)
    TextView multiSelectTextView;
    @BindView(R.id.btn_output)
    TextView btnOutput;
    @BindView(R.id.rl_top_head)
    RelativeLayout topView;
    @BindView(R.id.rl_main_video)
    RelativeLayout rlMainVideo;
    @BindView(R.id.iv_close)
    ImageView ivClose;

    /**
     * NORMAL rows built from the last recognition. rebuildSegments interleaves these same objects
     * with gap rows, so edits to a row in segments also show here.
     */
    private List<Segment> recognizedSegments = new ArrayList<>();
    /**
     * Reassigned, not cleared, on rebuild, undo and redo, which is why the adapter is always given
     * the new list through replaceData.
     */
    private List<Segment> segments = new ArrayList<>();//可见列表
    private boolean editMode = false;
    /**
     * currentSegment and previousSegment let refreshSegmentHighlight repaint only the two rows
     * that changed, instead of rebinding the whole list.
     */
    private Segment currentSegment = null;
    private Segment previousSegment = null;
    /**
     * Segment does not override equals, so contains and remove on this list match by identity, the
     * same as isSelected.
     */
    private List<Segment> selectedSegments = new ArrayList<>();//可见选中列表
    /**
     * Last scroll state seen, so the listener can react to transitions such as dragging to idle
     * rather than to single states.
     */
    private int scrollState = 0;//滚动状态
    /**
     * Set when a drag turns into a fling, so the final idle state still snaps the player to the
     * first visible row.
     */
    private boolean scrollPending = false;//拖动后是否仍在惯性滚动

    //正在编辑文字的片段
    private Segment editingSegment = null;
    /**
     * Text before the keyboard opened. The keyboard-hidden callback compares it with the live text
     * to decide whether an undo step is needed.
     */
    private String editingOriginalText = null;//记录编辑前的文本用于判断是否记录操作到队列中

    /**
     * Timeline start, in seconds, of each asset keyed by asset id, filled by rebuildSegments.
     * removeSegmentsFromAssets adds it to an asset's own range to compare with segment times.
     */
    private Map<String, Double> assetOffsets = new HashMap<>();//素材在时间线上的起始时间

    /**
     * Cleared on the first seek callback, so recognition starts only once per activity.
     */
    private boolean firstLayout = true;

    /**
     * Guard that lets close, output and onDestroy all call releaseResources while the work inside
     * runs only once.
     */
    private boolean resourcesReleased = false;

    private void showConfirmDialog() {
        // setupPreview runs only from this completion callback, so the preview and timeline are
        // built after TranscodeManager has handled the assets.
        TranscodeManager.getInstance().convertAssets(this, project, project.getAssets(), () -> {
            setupPreview();
        });
    }

    private void setupKeyboardHelper() {
        // Only the hidden event is used. Closing the keyboard is how a text edit is committed.
        keyboardHelper = new KeyboardHeightWatcher(this, new KeyboardHeightWatcher.KeyboardListener() {
            @Override
            public void onKeyboardShown(int height) {
            }

            @Override
            public void onKeyboardHidden() {
                // An undo step is recorded only if the watcher actually changed the text. Opening
                // and closing the keyboard without typing leaves the history untouched.
                if (editingOriginalText != null && editingSegment != null) {
                    if (!editingSegment.text.equals(editingOriginalText)) {
                        recordAction("修改文字");
                    }
                    clearEditFocus();
                }
                editingOriginalText = null;
                editingSegment = null;
                editingText = null;
                // Rebinds every row so the edited row drops its focus state and shows the new
                // text.
                segmentAdapter.notifyDataSetChanged();
            }
        });
        // The watcher measures the keyboard from global layout changes of the whole window, so it
        // is attached to the decor view.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(keyboardHelper.getLayoutListener());

    }

    private List<Segment> getInvalidSegments() {
        // Filters the visible rows by type. The result feeds the invalid-count label, the
        // bulk-select popup and deleteInvalidSegments.
        List<Segment> segments = new ArrayList<>();
        for (Segment seg : this.segments) {
            if (seg.type == Segment.SegmentType.INVALID) {
                segments.add(seg);
            }
        }
        return segments;
    }

    public void recordAction(String actionName) {

        // Hands the whole composition and a label to CompositionQueueManager. The undo and redo
        // buttons later restore these recorded states.
        CompositionQueueManager.Companion.getInstance().recordComposition(project, actionName);
    }

    private void refreshControls() {
        // Play and multi-select depend on there being rows; output depends on there being assets
        // left after cuts.
        setViewEnabled(ivVideoPlay, !segments.isEmpty());
        setViewEnabled(btnOutput, !project.getAssets().isEmpty());
        setViewEnabled(multiSelectTextView, !segments.isEmpty());
        updateInvalidCount();
    }

    private void refreshSegmentHighlight() {//只刷新前后两次的segment背景色
        // indexOfSegment returns 0 for null or unknown segments, so row 0 may be repainted. Rows
        // off screen have no view holder and get their colors on the next bind.
        int previousIndex = indexOfSegment(previousSegment);
        int currentIndex = indexOfSegment(currentSegment);

        //重置之前的片段
        RecyclerView.ViewHolder viewHolder = listView.findViewHolderForAdapterPosition(previousIndex);
        if (viewHolder != null) {
            LinearLayout llContainerView = viewHolder.itemView.findViewById(R.id.ll_container_view);
            ImageView ivCursor = viewHolder.itemView.findViewById(R.id.iv_cursor);
            if (llContainerView != null) {
                llContainerView.setBackgroundColor(ContextCompat.getColor(this, R.color.timeColor));
            }
            if (ivCursor != null)
                ivCursor.setVisibility(View.INVISIBLE);
        }

        //设置当前选择的选项
        viewHolder = listView.findViewHolderForAdapterPosition(currentIndex);
        if (viewHolder != null) {
            LinearLayout llContainerView = viewHolder.itemView.findViewById(R.id.ll_container_view);
            ImageView ivCursor = viewHolder.itemView.findViewById(R.id.iv_cursor);
            if (llContainerView != null)
                llContainerView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
            if (ivCursor != null)
                ivCursor.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 识别完成后启用操作按钮
     */
    private void enableActions() {
        setViewEnabled(btnOutput, true);
        setViewEnabled(multiSelectTextView, true);
        setViewEnabled(llInvalidContainerView, true);
    }

    private void setupSegmentList() {

        // Bottom padding of the screen height minus 319dp and 20dp lets the last rows scroll up to
        // the top. The first visible row is what scrolling treats as current.
        int height = ScreenUtils.getScreenHeight(this) - DensityUtils.dip2px(this, 319);
        int bottomHeight = DensityUtils.dip2px(this, 20);
        listView.setPadding(0, 0, 0, height - bottomHeight);

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        listView.setLayoutManager(layoutManager);

        // Rows are rebound often, so the binder recomputes all row state from the segment and the
        // activity's mode fields on every bind.
        segmentAdapter = new RecyclerAdapter<Segment>(this, segments, new int[]{R.layout.bd_transversely_item_2}) {
            @SuppressLint({"SetTextI18n", "ClickableViewAccessibility"})
            @Override
            protected void bindItem(RecyclerViewHelper holder, Segment segment) {
                LinearLayout llContainerView = holder.getView(R.id.ll_container_view);
                EditText editText = holder.getView(R.id.edit_text);
                // Recycled rows keep their EditText. Removing the previous watcher before setText
                // means rebinding neither stacks watchers nor writes the row's text into
                // editingSegment.
                Object oldWatcher = editText.getTag(R.id.edit_text);
                if (oldWatcher instanceof TextWatcher) {
                    editText.removeTextChangedListener((TextWatcher) oldWatcher);
                }
                TextView tvTime = holder.getView(R.id.tv_time);
                ImageView ivCheck = holder.getView(R.id.iv_check);
                ImageView ivCursor = holder.getView(R.id.iv_cursor);
                CardView invalidCard = holder.getView(R.id.tv_invalid);
                CardView repeatCard = holder.getView(R.id.tv_speed);
                FrameLayout flInvalid = holder.getView(R.id.fl_edit_invalid_view);
                FrameLayout flEditNormal = holder.getView(R.id.fl_edit_normal_view);

                // Flags the row when at least two NORMAL rows carry this text.
                boolean isRepeat = isDuplicateText(segment);

                // Gap rows have no text, so they show their length instead: a gap from 0 to 1.2
                // reads "1.2s". INVALID gaps are drawn in orange.
                if (segment.type == Segment.SegmentType.INVALID) {
                    editText.setText(String.format(Locale.getDefault(), "%.1fs", segment.getDuration()));
                    editText.setTextColor(ContextCompat.getColor(context, R.color.colorOrange));
                } else {
                    if (segment.type == Segment.SegmentType.EMPTY) {
                        editText.setText(String.format(Locale.getDefault(), "%.1fs", segment.getDuration()));
                    } else {
                        editText.setText(segment.text);
                    }
                    editText.setTextColor(ContextCompat.getColor(context, R.color.black));
                }

                invalidCard.setVisibility(segment.type == Segment.SegmentType.INVALID ? View.VISIBLE : View.GONE);
                repeatCard.setVisibility(isRepeat ? View.VISIBLE : View.GONE);
                // The marker frame shows when the row is a duplicate or INVALID, and hides only
                // when it is neither.
                flInvalid.setVisibility(!isRepeat && segment.type != Segment.SegmentType.INVALID ? View.GONE : View.VISIBLE);

                // Identity comparison; a different Segment with the same times is not current.
                boolean isCurrent = currentSegment != null && currentSegment == segment;
                // In edit mode the check icon replaces the time and cursor, and the background
                // follows selection rather than playback.
                if (editMode) {
                    boolean selected = isSelected(segment);
                    ivCheck.setVisibility(View.VISIBLE);
                    tvTime.setVisibility(View.GONE);
                    ivCursor.setVisibility(View.INVISIBLE);
                    if (selected) {
                        ivCheck.setImageResource(R.drawable.check_icon_blue);
                        llContainerView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
                    } else {
                        ivCheck.setImageResource(R.drawable.uncheck_icon);
                        llContainerView.setBackgroundColor(ContextCompat.getColor(context, R.color.timeColor));
                    }
                } else {
                    ivCheck.setVisibility(View.GONE);
                    tvTime.setVisibility(View.VISIBLE);
                    // Seconds to milliseconds for the clock label: 1.25s becomes 1250ms.
                    tvTime.setText(TimeFormatUtils.formatClock((long) (segment.startTime * 1000)));
                    if (isCurrent) {
                        llContainerView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
                        ivCursor.setVisibility(View.VISIBLE);
                    } else {
                        llContainerView.setBackgroundColor(ContextCompat.getColor(context, R.color.timeColor));
                        ivCursor.setVisibility(View.INVISIBLE);
                    }
                }

                // Tapping the row frame toggles selection only in edit mode. Tapping the text
                // always goes through onSegmentTextClick, which handles both modes.
                flEditNormal.setOnClickListener(new View.OnClickListener() {//点击item触发
                    @Override
                    public void onClick(View v) {
                        if (editMode) {
                            QuickShearActivity.this.onSegmentTextClick(editText, segment);
                        }
                    }
                });
                editText.setOnClickListener(new View.OnClickListener() {//点击item触发
                    @Override
                    public void onClick(View v) {
                        QuickShearActivity.this.onSegmentTextClick(editText, segment);
                    }
                });

                // Writes into editingSegment, not into this row's segment, so only the row opened
                // for editing receives keystrokes.
                TextWatcher textWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        String content = editText.getText().toString();
                        if (editingSegment != null) {
                            editingSegment.text = content;
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }

                };
                // Stored under the view's id as a tag so the next bind of this view can find and
                // remove it.
                editText.setTag(R.id.edit_text, textWatcher);
                editText.addTextChangedListener(textWatcher);
                // The cursor icon, shown only on the current row outside edit mode, deletes that
                // single row.
                ivCursor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteSegment(segment);
                    }
                });
            }
        };
        listView.setAdapter(segmentAdapter);

        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (editMode) {//编辑模式不控制播放器
                    return;
                }

                // A drag that stops without a fling counts as fresh. A fling after a drag counts
                // once it reaches idle, through scrollPending.
                boolean freshState = scrollState == RecyclerView.SCROLL_STATE_DRAGGING && newState == RecyclerView.SCROLL_STATE_IDLE;

                if (freshState || (scrollPending && newState == RecyclerView.SCROLL_STATE_IDLE)) {
                    scrollState = newState;
                    Segment segment = getFirstVisibleSegment();
                    if (segment != null) {
                        // Snaps the player and list to the first visible row once scrolling
                        // settles, so the playhead matches the row at the top.
                        MainThreadHelper.getInstance().runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                selectSegment(segment);
                                seekTo((long) (segment.startTime * 1000000));
                                int index = indexOfSegment(segment);
                                listView.scrollToPosition(index);
                            }
                        });
                    }
                }

                // Dragging then settling means the list is still flinging. The snap must wait for
                // the following idle state.
                if (scrollState == RecyclerView.SCROLL_STATE_DRAGGING && newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    //手指拖动后进入惯性滚动，说明滚动未结束
                    scrollPending = true;
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {//出现静置状态，重置保持滚动倾向
                    scrollPending = false;
                }
                scrollState = newState;
                // Any new drag closes the keyboard, ends text editing and pauses playback, so the
                // list and player are not both moving the position.
                if (scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {//如果手指拖动，停止模版播放
                    MediaUtils2.hideKeyboardIfNotNull(editingText);
                    clearEditFocus();
                    pausePlayback();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (editMode) {//编辑模式不控制播放器
                    return;
                }

                //根据滚动状态设置播放位置
                if (scrollState == RecyclerView.SCROLL_STATE_DRAGGING || scrollPending) {
                    Segment segment = getFirstVisibleSegment();
                    if (segment != null) {
                        MainThreadHelper.getInstance().runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                selectSegment(segment);
                                seekTo((long) (segment.startTime * 1000000));
                            }
                        });
                    }
                }
            }

        });
    }

    private Segment getFirstVisibleSegment() {
        // findFirstVisibleItemPosition returns -1 when nothing is laid out, and the range check
        // turns that into null.
        int pos = layoutManager.findFirstVisibleItemPosition();
        if (pos >= 0 && pos < segments.size()) {
            return segments.get(pos);
        }
        return null;
    }

    /**
     * 获取指定位置的Segment
     *
     * @param time 时间（微秒）
     * @return 所在片段
     */
    private Segment findSegmentAt(long time) {
        // Ranges are half-open in microseconds: with rows 1.2–3.0 and 3.0–5.0, time 3,000,000
        // falls in the second row.
        for (Segment segment : segments) {
            long startTime = (long) (segment.startTime * 1000000);
            long endTime = (long) (segment.endTime * 1000000);
            if (startTime <= time && endTime > time) {
                // 片段范围内
                return segment;
            }
        }
        // 片段范围外，优先保留当前片段

        if (segments.contains(currentSegment)) {
            return currentSegment;
        }
        if (segments.isEmpty()) {
            return null;
        }
        return segments.get(0);
    }

    /**
     * 获取指定片段在集合中的位置
     *
     * @param target 目标片段
     * @return 指定片段在集合中的位置
     */
    private int indexOfSegment(Segment target) {
        // Matches by identity and returns 0 for null or absent targets, so callers never get -1
        // but may act on row 0.
        if (target == null) {
            return 0;
        }
        for (int i = 0; i < segments.size(); i++) {
            Segment segment = segments.get(i);
            if (segment == target) {
                return i;
            }
        }
        return 0;
    }

    /**
     * 将操作按钮置为禁用
     */
    private void resetViews() {
        // Everything starts disabled until loading and recognition re-enable it. The close button
        // waits for the timeline build in setupPreview.
        setNavArrows(false, false);
        setViewEnabled(ivClose, false);
        setViewEnabled(btnOutput, false);
        setViewEnabled(multiSelectTextView, false);
        setViewEnabled(llInvalidContainerView, false);
    }

    /**
     * 更新播放位置的时间标签。
     */
    private void updateTimeLabels(long currentTimeUs, long totalTimeUs) {
        // Player times are microseconds; dividing by 1000 gives the milliseconds formatClock
        // takes.
        tvCurrentTime.setText(TimeFormatUtils.formatClock(currentTimeUs / 1000));
        tvTotalTime.setText(TimeFormatUtils.formatClock(totalTimeUs / 1000));
    }

    @Override
    public void onPositionChanged(long currentTimeUs, long totalTimeUs) {
        // Playback progress drives the list: the row under the playhead becomes current without
        // forcing a reload.
        updateTimeLabels(currentTimeUs, totalTimeUs);
        //根据时间定位片段位置
        selectSegmentAt(currentTimeUs, false);
    }

    @Override
    public void onPlaybackEnded() {
        // Uses the same icon as onPlaybackPaused.
        ivVideoPlay.setImageResource(R.drawable.editor_stop);
    }

    private void selectSegmentAt(long time, boolean forceReload) {
        Segment segment = findSegmentAt(time);
        // Acts only when the row under the time changed or a reload is forced. This avoids
        // repainting and smooth-scrolling on every position tick.
        if (forceReload || currentSegment != segment) {
            // In edit mode the row is only rebound, so playback never adds rows to the
            // multi-selection.
            if (editMode) {
                int index = indexOfSegment(segment);
                segmentAdapter.notifyItemChanged(index);
                setViewEnabled(llDeleteView, !selectedSegments.isEmpty());
            } else {
                selectSegment(segment);
            }
            int index = indexOfSegment(segment);
            listView.smoothScrollToPosition(index);
        }
    }

    private void selectSegment(Segment segment) {
        // Edit mode appends to the selection. Otherwise the current row moves, the old one is
        // remembered for repainting, and any open text edit is closed.
        if (editMode) {
            selectedSegments.add(segment);
            int index = indexOfSegment(segment);
            segmentAdapter.notifyItemChanged(index);
            setViewEnabled(llDeleteView, !selectedSegments.isEmpty());
        } else {
            previousSegment = currentSegment;
            currentSegment = segment;
            refreshSegmentHighlight();
            if (editingText != null) {
                MediaUtils2.hideKeyboardIfNotNull(editingText);
                clearEditFocus();
            }
        }
    }

    private void setTopViewVisible(boolean visible) {
        topView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    private void deselectSegment(Segment segmentIndex) {
        // Edit mode repaints the visible row directly instead of rebinding it. A row without a
        // view holder gets the unchecked look from isSelected on its next bind.
        selectedSegments.remove(segmentIndex);
        int index = indexOfSegment(segmentIndex);
        if (editMode) {
            RecyclerView.ViewHolder viewHolder = listView.findViewHolderForAdapterPosition(index);
            if (viewHolder != null) {
                LinearLayout llContainerView = viewHolder.itemView.findViewById(R.id.ll_container_view);
                ImageView ivCursor = viewHolder.itemView.findViewById(R.id.iv_cursor);
                ImageView ivCheck = viewHolder.itemView.findViewById(R.id.iv_check);

                ivCheck.setImageResource(R.drawable.uncheck_icon);
                llContainerView.setBackgroundColor(ContextCompat.getColor(this, R.color.timeColor));
                if (ivCursor != null) {
                    ivCursor.setVisibility(View.INVISIBLE);
                }
            }
            setViewEnabled(llDeleteView, !selectedSegments.isEmpty());
        } else {
            segmentAdapter.notifyItemChanged(index);
        }
    }

    /**
     * 判断片段是否已被选中
     *
     * @param segment 匹配项
     * @return true> 匹配项被包含在列表中 false>没有
     */
    private boolean isSelected(Segment segment) {
        // Linear identity scan of the selection.
        for (Segment find : selectedSegments) {
            if (find == segment) {
                return true;
            }
        }
        return false;
    }

    private void confirmEdit() {
        // Closes editing first so the last typed text is in the segment before commitChanges reads
        // it on a background thread.
        MediaUtils2.hideKeyboardIfNotNull(editingText);
        clearEditFocus();

        createDialog();
        MainThreadHelper.getInstance().runOnBackground(this::commitChanges);
    }

    private void openEditorAndFinish() {
        // Detaches the timeline and releases engine resources before navigating, so the editor
        // screen starts without this screen's streaming state still held.
        timelineController.detachTimeline();
        releaseResources();
        dismissLoadingLater();
        ARouter.getInstance().build("/ui/edit/ActivityVEditor")
                .withString("type_template_file", project.editorDirectory)
                .navigation();
        finish();
    }

    private void returnResultAndFinish(List<VideoTextEntity> entities) {
        timelineController.detachTimeline();
        releaseResources();
        dismissLoadingLater();
        Intent intent = new Intent();
        intent.putExtra("selectedAssetId", selectedAssetId);
        JsonArray array = new JsonArray();
        for (MediaAsset asset : project.getAssets()) {
            // Copies each asset file from this composition's directory to the caller's directory
            // under the same relative key, then serializes the asset into the result array.
            String fileKey = asset.getCompositionUri();
            String sourcePath = FileUtils.joinPaths(project.editorDirectory, fileKey);
            String targetPath = FileUtils.joinPaths(editorDirectory, fileKey);
            FileUtils.copyFile(sourcePath, targetPath);
            array.add(asset.toJson());
        }
        intent.putExtra("assets", array.toString());
        array = new JsonArray();
        for (VideoTextEntity entity : entities) {
            array.add(entity.toJson());
        }
        intent.putExtra("entities", array.toString());

        // Uses the static resultCode. The assets and entities extras are JSON array strings, not
        // parcelled objects.
        setResult(resultCode, intent);
        finish();
    }

    /**
     * 根据有效片段生成字幕，并打开编辑器或返回结果
     */
    private void commitChanges() {
        // Runs on a background thread from confirmEdit. Without a project, it only dismisses the
        // loading dialog on the main thread.
        if (project == null) {
            MainThreadHelper.getInstance().runOnMain(this::closeEditor);
            return;
        }
        List<VideoTextEntity> entities = new ArrayList<>();
        for (Segment segment : segments) {
            // After rebuildSegments only NORMAL and INVALID rows remain, so every subtitle entity
            // comes from a NORMAL row.
            if (segment.type == Segment.SegmentType.INVALID) {
                continue;
            }

            VideoTextEntity entity = new VideoTextEntity();
            entity.setText(segment.text);
            // TimeRange takes a start and a duration: a row from 1.2 to 3.0 becomes start 1.2,
            // duration 1.8.
            entity.setTimeRange(new TimeRange(segment.startTime, segment.getDuration()));
            // Every generated subtitle gets the same fixed position (0.5, 0.9).
            entity.setPosition(new Point(0.5, 0.9));
            entity.isAutoReg = true;
            entities.add(entity);
        }
        for (MediaAsset asset : project.getAssets()) {
            // Every asset gets a fresh random id on each commit.
            asset.setId(UUID.randomUUID().toString());
        }
        // fromTool saves the composition with the entities and version 2, then opens the editor
        // once saving completes. Otherwise the result is returned on the main thread.
        if (fromTool) {
            project.setVideoTextEntities(entities);
            project.setVersion(2);

            saveAndRun(this::openEditorAndFinish);
        } else {
            MainThreadHelper.getInstance().runOnMain(() -> returnResultAndFinish(entities));
        }
    }

    private void setViewEnabled(View btnOutput, boolean enable) {
        // Disabled views are dimmed to half opacity as well as made unclickable.
        btnOutput.setEnabled(enable);
        btnOutput.setAlpha(enable ? 1 : 0.5f);
    }

    /**
     * 开启(批量)编辑模式
     */
    private void enterEditMode() {//进入批量编辑模式列表可见
        // Pauses playback and swaps the option bars before rebinding. Rows then show check icons,
        // and scrolling stops driving the player.
        pausePlayback();
        setTopViewVisible(false);
        editMode = true;
        setViewEnabled(llDeleteView, !selectedSegments.isEmpty());
        rlOptionView.setVisibility(View.INVISIBLE);
        rlSubOptionView.setVisibility(View.VISIBLE);
        segmentAdapter.notifyDataSetChanged();
    }

    /**
     * 点击片段：批量编辑模式下切换选中，否则选中片段或开始编辑文字
     */
    private void onSegmentTextClick(EditText editText, Segment segment) {
        // A tap on the already current row (or, in edit mode, an already selected row) is the
        // second tap. It opens text editing or, in edit mode, deselects the row.
        boolean is_select = currentSegment != null && currentSegment == segment;
        if (editMode ? isSelected(segment) : is_select) {//再次点击开启编辑当前片段
            if (editMode) {
                deselectSegment(segment);
            } else {
                // Only NORMAL rows can be typed into. Gap rows show their duration, not text.
                if (segment.type != Segment.SegmentType.NORMAL) {
                    return;
                }
                editingOriginalText = editText.getText().toString();
                editingSegment = segment;
                editingText = editText;
                // The row's text rests unfocusable (as clearEditFocus leaves it) so that a tap selects the row
                editingText.setFocusableInTouchMode(true);
                MediaUtils2.showKeyboard(editingText);
                // Puts the caret after the existing text.
                editingText.setSelection(editingOriginalText.length());
            }
        } else {
            // A first tap selects the row. Outside edit mode it also scrolls the row into view and
            // seeks the player to its start.
            MediaUtils2.hideKeyboardIfNotNull(editingText);
            selectSegment(segment);

            if (!editMode) {
                int index = indexOfSegment(segment);
                listView.scrollToPosition(index);
                seekTo((long) (segment.startTime * 1000000));//设置进度到指定点
            }
        }
    }

    private void setNavArrows(boolean has_pre, boolean has_next) {
        // Guards against calls that arrive before ButterKnife has bound the views.
        if (preImageView != null) {
            setViewEnabled(preImageView, has_pre);
        }
        if (nextImageView != null) {
            setViewEnabled(nextImageView, has_next);
        }
    }

    private void updateInvalidCount() {//更新无效片段数量
        List<Segment> invalid_list = getInvalidSegments();
        // Shows the count in the button label and disables the button when there are no INVALID
        // rows.
        invalidTextView.setText(String.format(Locale.getDefault(), "清除无效片段(%d)", invalid_list.size()));
        setViewEnabled(llInvalidContainerView, !invalid_list.isEmpty());
    }

    /**
     * 判断片段文字内容是否重复。
     *
     * @param segment 片段
     * @return 是否重复。
     */
    private boolean isDuplicateText(Segment segment) {
        // Counts NORMAL rows with the same text, including the row itself if it is NORMAL, so a
        // count above 1 means another NORMAL row shares the text.
        List<Segment> duplicates = new ArrayList<>();
        for (Segment text : segments) {
            if (text.type == Segment.SegmentType.NORMAL && segment.text.equals(text.text)) {
                duplicates.add(segment);
            }
        }
        return duplicates.size() > 1;
    }

    /**
     * 清空编辑区域焦点
     */
    private void clearEditFocus() {
        // Leaves the EditText unfocusable, so the next tap reaches the row's click handler instead
        // of opening the keyboard.
        if (editingText != null) {//重置编辑对象焦点
            editingText.setFocusable(false);
            editingText.setFocusableInTouchMode(false);
            editingText.clearFocus();
        }
    }

    /**
     * 关闭加载进度条
     */
    private void dismissLoading() {
        if (null == loadingDialog10) {
            return;
        }
        loadingDialog10.dismiss();
    }

    private void setupPreview() {
        // The preview can only be sized after rlVideo has a real size, so the work waits for a
        // layout pass with non-zero width and height.
        rlVideo.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (rlVideo.getHeight() > 0 && rlVideo.getWidth() > 0) {
                    // Removed at once so the timeline is built only once, even when later layouts
                    // fire.
                    rlVideo.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // The first measured size is kept as the reference height for the canvas.
                    if (previewSize == null) {
                        previewSize = new Size(rlVideo.getWidth(), rlVideo.getHeight());
                    }
                    // The canvas is fitted from the screen width and the preview height, and
                    // rlVideo is resized to it before the controller renders into it.
                    Size canvasSize = project.getEditCanvasSize(DensityUtils.getScreenWidth(getApplicationContext()), previewSize.getHeight());
                    ViewGroup.LayoutParams layoutParams = rlVideo.getLayoutParams();
                    layoutParams.width = canvasSize.getWidth();
                    layoutParams.height = canvasSize.getHeight();
                    rlVideo.setLayoutParams(layoutParams);

                    //创建完成后设置控制器的播放回调
                    timelineController = new TemplateTimelineController(QuickShearActivity.this, project, liveWindow, rlVideo, canvasSize);
                    timelineController.setStateListener(QuickShearActivity.this);
                    timelineController.setLooping(false);
                    // The first seek callback from the controller is what starts recognition, so
                    // recognition needs a built timeline.
                    timelineController.setSeekingCallback((timeline, time) -> onFirstSeek(timeline, time));
                    timelineController.buildTimeline();
                    updateTimeLabels(timelineController.getCurrentPosition(), timelineController.timeline.getDuration());
                    // Close is enabled only after the timeline exists, which keeps
                    // releaseResources from running mid-build.
                    setViewEnabled(ivClose, true);//渲染完成后才能使用关闭按钮
                }
            }

            private void onFirstSeek(NvsTimeline timeline, long timestamp) {
                if (firstLayout) {
                    firstLayout = false;
                    startRecognition();
                }
            }
        });
        // Forces a layout pass so the listener above fires even if the view was already laid out.
        rlVideo.requestLayout();
    }

    /**
     * 停止播放。
     */
    private void pausePlayback() {
        // No-op before the controller exists. Scrolling and seeking can happen before the preview
        // is ready.
        if (timelineController != null) {
            timelineController.stopIfRecording();
        }
    }

    private void loadProjectAsync() {
        // loadProject reads paths and builds assets off the main thread; it posts back to the main
        // handler when done.
        JFTBaseApplication.instance.getExecutor().execute(this::loadProject);
    }

    /**
     * Adapter for CompositionQueueManager.undo's Kotlin Function2 callback; Unit callbacks here
     * return null.
     */
    Unit updateNavButtons(Boolean has_pre, Boolean has_next) {
        setNavArrows(has_pre, has_next);
        return null;
    }

    protected void saveAndRun(Runnable callback) {
        // Saves asynchronously through CompositionHistoryManager. The callback runs only after
        // saving finishes.
        CompositionHistoryManager.Companion.getInstance().saveCompositionAsync(project, null, false, callback);
    }

    private void loadProject() {
        // Each asset's time range comes from TimelineUtils.getDefaultTimeRange. The asset keeps
        // its source path as its origin path and is tied to the composition's editor directory.
        draftPath = MediaFileHelper.getOrCreateOutputPath("");
        //配置界面和资源
        project = new QuickShearComposition(draftPath);
        List<MediaAsset> assets = new ArrayList<>();
        for (int i = 0; i < assetPaths.size(); i += 1) {
            String assetPath = assetPaths.get(i);
            currentAsset = new MediaAsset(assetPath, TimelineUtils.getDefaultTimeRange(assetPath), project.editorDirectory);
            currentAsset.setOriginPath(assetPath);
            assets.add(currentAsset);
        }
        project.setAssets(assets);
        // Posts back to the activity's handler so conversion and preview setup start from it.
        handler.post(this::showConfirmDialog);
    }

    public <T extends TimelineHost> TimelineHandler<T> createTimelineHandler(T handlerView, ViewGroup... groups) {
        // Only getHost returns something. The container and layout are null, and refresh and
        // seekTo do nothing.
        return new TimelineHandler<T>() {
            @Override
            public T getHost() {
                return handlerView;
            }

            @Override
            public ViewGroup getContainer() {
                return null;
            }

            @Override
            public TimelineEditorLayout getTimelineLayout() {
                return null;
            }

            @Override
            public void refresh() {
            }

            @Override
            public void seekTo(long time, boolean force) {
            }
        };
    }

    private void startRecognition() {
        // Recognition reads the built timeline through an EditState that wraps the timeline
        // controller.
        EditState editState = new EditState(this);
        editState.setTemplateSession(timelineController);
        timelineEditor = new AutoSubtitlePresenter<>(editState, createTimelineHandler(new AutoSubtitlePresenter.AutoSubtitleView() {
            @Override
            public void showProgress(String msg, float progress) {
                updateRecognitionProgress(progress);
            }

            @Override
            public void hideProgress() {
                dismissLoading();
            }

            @Override
            public void showResult(AutoRegBean data) {
                // Results may arrive off the main thread, so row building and UI updates are
                // posted to the main thread.
                MainThreadHelper.getInstance().runOnMain(() -> processResult(data));
            }

            private void processResult(AutoRegBean data) {
                dismissLoading();

                // A null result, a null text list, or an empty text list all end with the same
                // toast. Output stays enabled while there are assets, so the clips can still be
                // exported without subtitles.
                if (data != null && data.data.text != null) {
                    recognizedSegments = new ArrayList<>();

                    for (AutoRegBean.TextBean textBean : data.data.text) {
                        Segment seg = new Segment(textBean);
                        recognizedSegments.add(seg);
                    }

                    if (!recognizedSegments.isEmpty()) {
                        rebuildSegments();
                    } else {
                        showToast("未识别到文字片段");
                        setViewEnabled(btnOutput, !project.getAssets().isEmpty());
                    }
                } else {
                    showToast("未识别到文字片段");
                    setViewEnabled(btnOutput, !project.getAssets().isEmpty());
                }
            }
        }));

        updateRecognitionProgress(0);
        // The task id is an md5Lower16 hash of the current time in milliseconds. The language code
        // is zh_PY's, and the progress bar is reset to 0 first.
        timelineEditor.startCompile(HashUtils.md5Lower16(System.currentTimeMillis() + ""),
                LanguagePopWindow.Language.zh_PY.getCode(),
                timelineController.timeline, NvsStreamingContext.getInstance());
    }

    private void rebuildSegments() {
        // Needs a timeline longer than zero and at least one recognized row; otherwise the list is
        // left as it was.
        if (timelineController.getTimelineDurationSeconds() <= 0) {
            return;
        }
        if (recognizedSegments.isEmpty()) {
            return;
        }
        List<MediaAsset> assets = project.getAssets();
        // Records where each asset starts on the timeline. removeSegmentsFromAssets later uses
        // these offsets to match row times against asset-local ranges.
        for (int i = 0; i < assets.size(); i++) {
            MediaAsset asset = assets.get(i);
            TimeRange timeRange = timelineController.getAssetTimeRange(asset);
            if (timeRange != null) {
                assetOffsets.put(asset.getId(), timeRange.startTime);
            }
        }

        enableActions();// 获取识别数据后即可生成字幕片段，已经能输出字幕片段

        //转换成界面所需的数据
        segments = new ArrayList<>();
        // End of the previous row. Any space between it and the next row's start becomes a gap
        // row.
        double startTime = 0;
        for (Segment textBean : recognizedSegments) {
            if (startTime < textBean.startTime) {//出现补全情况
                MediaAsset s_asset = null;
                MediaAsset e_asset = null;
                // Finds the assets containing the gap's start and its end, so a gap crossing a
                // clip boundary can be split there.
                for (MediaAsset asset : project.getAssets()) {
                    TimeRange timeRange = timelineController.getAssetTimeRange(asset);
                    if (startTime >= timeRange.startTime && startTime <= timeRange.getEndTime()) {
                        s_asset = asset;
                    }

                    if (textBean.startTime >= timeRange.startTime && textBean.startTime <= timeRange.getEndTime()) {
                        e_asset = asset;
                    }
                }
                // A gap whose ends are in the same asset, or whose end assets are not both found,
                // becomes one gap row.
                boolean is_single = s_asset == null || e_asset == null || s_asset == e_asset;
                // Gaps longer than 0.5s become INVALID (deletable), shorter ones EMPTY. Example:
                // rows 1.2–3.0 and 3.3–5.0 leave an EMPTY gap of 0.3s between them.
                boolean is_dis = textBean.startTime - startTime > 500 / 1000f;//间隔0.5s认为是无效状态
                if (is_single) {
                    //只生成一个片段
                    //补全前置片段
                    AutoRegBean.TextBean bean = new AutoRegBean.TextBean();
                    bean.startTime = startTime;
                    bean.endTime = textBean.startTime;
                    bean.text = "";
                    Segment invalidSegment = new Segment(bean);
                    invalidSegment.type = is_dis ? Segment.SegmentType.INVALID : Segment.SegmentType.EMPTY;
                    segments.add(invalidSegment);
                } else {
                    //跨越两个素材时生成两个片段
                    //补前置片段
                    AutoRegBean.TextBean bean = new AutoRegBean.TextBean();
                    bean.startTime = startTime;
                    TimeRange timeRange = timelineController.getAssetTimeRange(s_asset);
                    bean.endTime = timeRange.getEndTime();
                    bean.text = "";
                    Segment invalidSegment = new Segment(bean);
                    invalidSegment.type = is_dis ? Segment.SegmentType.INVALID : Segment.SegmentType.EMPTY;
                    segments.add(invalidSegment);

                    //补后置片段
                    bean = new AutoRegBean.TextBean();
                    bean.startTime = timeRange.getEndTime();
                    bean.endTime = textBean.startTime;
                    bean.text = "";
                    invalidSegment = new Segment(bean);
                    invalidSegment.type = is_dis ? Segment.SegmentType.INVALID : Segment.SegmentType.EMPTY;

                    segments.add(invalidSegment);
                }
            }
            //生成正常片段
            segments.add(textBean);
            startTime = textBean.endTime;
        }

        //补全后置片段
        double restDuration = timelineController.getTimelineDurationSeconds() - startTime;
        if (restDuration > 0) {
            boolean is_dis = restDuration > 500 / 1000f;

            AutoRegBean.TextBean bean = new AutoRegBean.TextBean();
            bean.startTime = startTime;
            bean.endTime = timelineController.getTimelineDurationSeconds();
            bean.text = "";
            Segment invalidSegment = new Segment(bean);
            invalidSegment.type = is_dis ? Segment.SegmentType.INVALID : Segment.SegmentType.EMPTY;
            segments.add(invalidSegment);
        }
        //将空片段合并到相邻的正常片段
        for (int i = 0; i < segments.size(); i++) {
            Segment cur_segment = segments.get(i);
            if (i + 1 < segments.size()) {
                Segment nxt_segment = segments.get(i + 1);
                boolean cur_emp = cur_segment.type == Segment.SegmentType.EMPTY;
                boolean nxt_conc = nxt_segment.type == Segment.SegmentType.NORMAL;
                if (cur_emp && nxt_conc) {
                    nxt_segment.setStartTime(cur_segment.startTime);
                } else {
                    if (i - 1 >= 0) {
                        Segment pre_segment = segments.get(i - 1);
                        boolean pre_conc = pre_segment.type == Segment.SegmentType.NORMAL;
                        if (cur_emp && pre_conc) {
                            pre_segment.setEndTime(cur_segment.endTime);
                        }
                    }
                }
            } else {
                if (i - 1 >= 0) {
                    Segment pre_segment = segments.get(i - 1);
                    boolean cur_emp = cur_segment.type == Segment.SegmentType.EMPTY;
                    boolean pre_conc = pre_segment.type == Segment.SegmentType.NORMAL;
                    if (cur_emp && pre_conc) {
                        pre_segment.setEndTime(cur_segment.endTime);
                    }
                }
            }
        }
        //遍历移除空数据片段
        List<Segment> segs = new ArrayList<>();
        for (Segment s : segments) {
            if (s.type != Segment.SegmentType.EMPTY) {
                segs.add(s);
            }
        }
        segments = segs;
        // audioTexts now holds the same list object as segments, so the composition recorded for
        // undo carries the rows.
        project.audioTexts = segments;
        // The first row starts as current and previous, so the first highlight refresh has a valid
        // pair.
        if (!segments.isEmpty()) {
            currentSegment = segments.get(0);
            previousSegment = currentSegment;
        }

        refreshControls();

        segmentAdapter.replaceData(segments);
        // Registers this composition as the starting point for the undo and redo history.
        CompositionQueueManager.Companion.getInstance().setCurrentComposition(project);
    }

    /**
     * 跳转到指定进度。
     *
     * @param targetTimeUs 进度时间
     */
    private void seekTo(long targetTimeUs) {
        // No-op until the preview has built the controller. Any seek also pauses playback.
        if (timelineController == null) {
            return;
        }
        pausePlayback();
        long duration = timelineController.timeline.getDuration();
        // A target at or past the end wraps to 0. After a deletion shortens the timeline, a
        // position beyond the new end restarts at the beginning.
        if (targetTimeUs >= duration) {
            targetTimeUs = 0;
        }
        timelineController.seekTo(targetTimeUs);
        updateTimeLabels(targetTimeUs, timelineController.timeline.getDuration());
    }

    /**
     * @param current 当前
     */
    private void updateRecognitionProgress(float current) {
        // Progress is a 0–100 value truncated to an int for both the bar and its label.
        if (loadingDialog10 == null) {
            return;
        }
        loadingDialog10.showProgress((int) current, 100, "文字识别中：" + (int) current + "/100");
    }

    private void closeEditor() {
        dismissLoadingLater();
    }

    private void releaseResources() {
        // Tears down the controller, undo history, conversion, thumbnails, cached engine resources
        // and text bitmaps in one pass, guarded by resourcesReleased.
        if (resourcesReleased) {
            return;
        }
        resourcesReleased = true;
        if (timelineController != null) {
            timelineController.release();
        }
        CompositionQueueManager.Companion.getInstance().clear();

        TranscodeManager.getInstance().cancel();
        VideoThumbnailLoader.instance.reset();
        NvsStreamingContext.getInstance().clearCachedResources(false);
        TextRenderer.getInstance().releaseBitmaps();
    }

    private void exitEditMode() {//进入片段播放模式列表跟随播放器进度选择
        // selectSegmentAt runs after editMode is cleared, so it moves the current row to the
        // playhead instead of touching the selection. The selection list is then replaced with an
        // empty one.
        pausePlayback();
        setTopViewVisible(true);
        editMode = false;
        selectSegmentAt(timelineController.getCurrentPosition(), true);
        selectedSegments = new ArrayList<>();
        rlOptionView.setVisibility(View.VISIBLE);
        rlSubOptionView.setVisibility(View.INVISIBLE);
        segmentAdapter.notifyDataSetChanged();
    }

    private void removeSegmentsAndShift(List<Segment> removeSegments) {

        // Each removed row pulls every later row earlier by its own duration. Removing an INVALID
        // 0–1.2 turns a row 1.2–3.0 into 0–1.8; rows not in the list are skipped.
        for (Segment segment : removeSegments) {
            int index = -1;
            for (int i = 0; i < segments.size(); i++) {
                Segment segItem = segments.get(i);
                if (segItem == segment) {
                    index = i;
                    break;
                }
            }
            if (index == -1) {
                continue;
            }
            for (int i = index + 1; i < segments.size(); i++) {
                Segment segItem = segments.get(i);
                segItem.startTime -= segment.getDuration();
                segItem.endTime -= segment.getDuration();
            }
            segments.remove(index);
        }
    }

    /**
     * 获取当前集合中重复字幕列表
     *
     * @return 重复字幕列表
     */
    private List<Segment> getDuplicateSegments() {
        // Unlike isDuplicateText, type is ignored here. Gap rows with empty text match each other,
        // so two or more INVALID rows all land in this list.
        List<Segment> duplicates = new ArrayList<>();
        for (Segment text : segments) {
            List<Segment> segments = new ArrayList<>();
            for (Segment segment : this.segments) {
                if (text.text.equals(segment.text)) segments.add(text);
            }
            if (segments.size() > 1) {
                duplicates.add(text);
            }
        }
        return duplicates;
    }

    /**
     * True when two or more NORMAL rows share the same text. It stops at the first such row.
     */
    private boolean hasDuplicateText() {
        for (Segment segment : segments) {
            List<Segment> duplicates = new ArrayList<>();
            for (Segment text : segments) {
                if (text.type == Segment.SegmentType.NORMAL && segment.text.equals(text.text)) {
                    duplicates.add(segment);
                }
            }
            if (duplicates.size() > 1) {
                return true;
            }
        }
        return false;
    }

    private void clearEditFocusAndStop() {
        MediaUtils2.hideKeyboardIfNotNull(editingText);
        clearEditFocus();
        // Editing is closed before the player toggles, so typed text is kept in the row before
        // playback moves the current row.
        timelineController.togglePlayback();

    }

    private void showSelectionMenu() {

        //检查无效片段是否已全部选中
        List<Segment> invalidSegments = getInvalidSegments();
        // Stays false when there are no INVALID rows, and becomes true only if every INVALID row
        // is already selected.
        boolean isAllInvalidSelected = false;
        for (Segment it : invalidSegments) {
            if (!selectedSegments.contains(it)) {
                isAllInvalidSelected = false;
                break;
            }
            isAllInvalidSelected = true;
        }
        //检查重复片段是否已全部选中
        List<Segment> duplicateSegments = getDuplicateSegments();
        boolean isAllDuplicateSelected = false;
        for (Segment it : duplicateSegments) {
            if (!selectedSegments.contains(it)) {
                isAllDuplicateSelected = false;
                break;
            }
            isAllDuplicateSelected = true;
        }
        // Each option passes its index, whether its whole group is already selected, and whether
        // the group has any members, which presumably enables or disables the option.
        QuickShearOptionPopup.OptionState firstOption = new QuickShearOptionPopup.OptionState(0, isAllInvalidSelected, !invalidSegments.isEmpty());
        QuickShearOptionPopup.OptionState secondOption = new QuickShearOptionPopup.OptionState(1, isAllDuplicateSelected, hasDuplicateText());

        QuickShearOptionPopup optionPopup = new QuickShearOptionPopup(this, firstOption, secondOption);
        optionPopup.setListener(new QuickShearOptionPopup.OptionChangeListener() {
            @Override
            public void onFirstOptionChanged(boolean checked) {
                //选择或取消选择全部无效片段
                if (!checked) {
                    // Toggling an option adds or removes its whole group. The delete button and
                    // all rows then refresh to match.
                    for (Segment segment : invalidSegments) {
                        selectedSegments.remove(segment);
                    }
                } else {
                    selectedSegments.addAll(invalidSegments);
                }
                setViewEnabled(llDeleteView, !selectedSegments.isEmpty());
                segmentAdapter.notifyDataSetChanged();
            }

            @Override
            public void onSecondOptionChanged(boolean checked) {
                //选择或取消选择全部重复片段
                if (!checked) {
                    for (Segment segment : duplicateSegments) {
                        selectedSegments.remove(segment);
                    }
                } else {
                    selectedSegments.addAll(duplicateSegments);
                }
                setViewEnabled(llDeleteView, !selectedSegments.isEmpty());
                segmentAdapter.notifyDataSetChanged();
            }
        });
        optionPopup.showAtBottom(2131493152);
    }

    private void deleteInvalidSegments() {
        // Collects every INVALID row and deletes them in one undoable step, with playback paused
        // first.
        pausePlayback();
        List<Segment> segments = new ArrayList<>();
        for (Segment segment : this.segments) {
            if (segment.type == Segment.SegmentType.INVALID) {
                segments.add(segment);
            }
        }
        deleteSegments(segments);
    }

    private void deleteSelectedSegments() {
        pausePlayback();
        // deleteSegments replaces selectedSegments with a new empty list, so the following line
        // sees nothing selected and disables delete.
        deleteSegments(selectedSegments);
        setViewEnabled(llDeleteView, !selectedSegments.isEmpty());
    }

    private void deleteSegment(Segment segment) {
        // Wraps one row so the cursor-icon delete goes through the same undo and asset-cutting
        // path as bulk deletes.
        List<Segment> segments = new ArrayList<>();
        segments.add(segment);
        deleteSegments(segments);
    }

    private List<Segment> removeSegmentsFromAssets(List<Segment> deleteSegments) {
        //计算真的被删除的片段
        List<Segment> realDeleteSegments = new ArrayList<>();
        List<MediaAsset> mediaAssets = project.getAssets();
        // With no assets there is nothing to cut, so every requested row counts as deleted.
        if (mediaAssets.isEmpty()) {
            //没有素材时直接删除片段
            realDeleteSegments.addAll(deleteSegments);
            return realDeleteSegments;
        }
        // A row is cut only from the first asset whose shifted range fully contains the row's
        // cached start and end. Rows that fit no single asset are left in place.
        for (Segment deleteSegment : deleteSegments) {
            MediaAsset matchAsset = null;
            TimeRange matchRange = null;
            int matchIndex = -1;
            for (int i = 0; i < mediaAssets.size(); i++) {
                MediaAsset asset = mediaAssets.get(i);
                TimeRange assetTimeRange = asset.getRange();
                double offsetRight = 0;
                Double offset = assetOffsets.get(asset.getId());
                if (offset != null) {
                    offsetRight += offset;
                }
                // The asset's own range is moved by its recorded timeline offset, so it can be
                // compared with row times measured on the timeline.
                TimeRange tempRange = new TimeRange(assetTimeRange.startTime, assetTimeRange.getDuration());
                if (offset != null) {
                    tempRange.startTime += offsetRight;
                }

                //片段原始时间落在素材的时间范围内
                double startDiff = SpeedCalculator.subtract(tempRange.startTime, deleteSegment.cacheStartTime, 2, RoundingMode.DOWN);
                double endDiff = SpeedCalculator.subtract(tempRange.getEndTime(), deleteSegment.cacheEndTime, 2, RoundingMode.DOWN);
                if (startDiff <= 0 && endDiff >= 0) {
                    matchAsset = asset;
                    matchRange = assetTimeRange;
                    matchIndex = i;
                    break;
                }
            }
            if (matchAsset != null) {
                double offset = 0;
                if (assetOffsets.containsKey(matchAsset.getId())) {
                    offset = assetOffsets.get(matchAsset.getId());
                }
                // Example with an asset range 0–10, offset 0 and a row cached at 2.0–3.5: the
                // front piece is start 0, duration 2.0, and the rear is start 3.5, duration 6.5.
                TimeRange frontRange = new TimeRange(matchRange.startTime, deleteSegment.cacheStartTime - offset - matchRange.startTime);
                TimeRange rearRange = new TimeRange(frontRange.getEndTime() + deleteSegment.getDuration(), matchRange.getEndTime() - (deleteSegment.cacheEndTime - offset));

                List<MediaAsset> subItems = new ArrayList<>();
                // Pieces shorter than 0.1s are dropped, so cutting a row at a clip edge leaves one
                // piece or, for a row covering the clip, none.
                if (frontRange.duration >= 0.1) {
                    MediaAsset subItem = new MediaAsset();
                    matchAsset.copyProperty(subItem);
                    subItem.range = frontRange;
                    subItems.add(subItem);
                }
                if (rearRange.duration >= 0.1) {
                    MediaAsset subItem = new MediaAsset();
                    matchAsset.copyProperty(subItem);
                    subItem.range = rearRange;
                    subItems.add(subItem);
                }

                // The pieces replace the asset at its old index, keeping the clips in timeline
                // order.
                mediaAssets.remove(matchAsset);
                mediaAssets.addAll(matchIndex, subItems);
                realDeleteSegments.add(deleteSegment);
            }
        }
        //重载模版
        project.setAssets(mediaAssets);
        timelineController.buildTimeline();
        setViewEnabled(btnOutput, !mediaAssets.isEmpty());
        return realDeleteSegments;
    }

    private void deleteSegments(List<Segment> deleteSegments) {
        // The undo step is recorded before any change, and the playhead is saved before the
        // rebuild moves it.
        recordAction("删除文字及所选片段");
        long timestamp = timelineController.getCurrentPosition();
        List<Segment> realDeleteSegments = removeSegmentsFromAssets(deleteSegments);
        //刷新轨道时位置会发生改变，需要重载
        removeSegmentsAndShift(realDeleteSegments);

        // Refreshes the invalid count after the rows shift.
        updateInvalidCount();

        selectedSegments = new ArrayList<>();
        project.audioTexts = segments;
        segmentAdapter.replaceData(segments);
        // Seeks back to the old position on the shorter timeline, wrapping to 0 if it is now past
        // the end, then forces the row under it to become current.
        seekTo(timestamp);
        selectSegmentAt(timestamp, true);
        setViewEnabled(multiSelectTextView, !segments.isEmpty());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views exist after ButterKnife.bind here; the rest of setup happens in bindListeners.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bd_activity_quick_shear);
        ButterKnife.bind(this);
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        // The loading dialog and disabled buttons come first, then the list, then the background
        // project load. The keyboard watcher is added last because its callback refreshes
        // segmentAdapter.
        loadingDialog10 = MediaUtils2.buildLoadingDialog(this);
        resetViews();
        setupSegmentList();
        loadProjectAsync();
        setupKeyboardHelper();
    }

    @Override
    public void onDestroy() {
        // Resources are released before the base class tears down, and the flag makes a second
        // call after close or output harmless.
        releaseResources();
        super.onDestroy();
    }

    @Override
    public void initViews(View... views) {
        super.initViews(views);
        setTitleVisible(false);
        StatusBarUtils.setLightStatusBar(false, this);
    }

    @Override
    public void onPlaybackPaused() {
        ivVideoPlay.setImageResource(R.drawable.editor_stop);
    }

    @Override
    public void onPlaybackStarted() {
        // Playing shows editor_play, and paused or ended shows editor_stop.
        ivVideoPlay.setImageResource(R.drawable.editor_play);
    }


    @Override
    public void handEvent(BaseEvent eventInfo) {
        super.handEvent(eventInfo);
        // Events carrying undo and redo availability update the two arrow buttons.
        if (eventInfo instanceof ResetViewRefreshEvent) {
            ResetViewRefreshEvent ev = (ResetViewRefreshEvent) eventInfo;
            setNavArrows(ev.isHasPre(), ev.isHasNext());
        }
    }

    @OnClick({R.id.iv_close, R.id.btn_output, R.id.iv_video_play, R.id.iv_recallPre, R.id.iv_recallNext, R.id.tv_multiSelect, R.id.ll_invalidContainer, R.id.ll_invalid, R.id.ll_delete, R.id.tv_completed})
    @Override
    public void onViewClick(View v) {
        super.onViewClick(v);
        // Any exception from a click handler is logged instead of crashing the activity.
        try {
            switch (v.getId()) {
                case R.id.btn_output:
                    confirmEdit();
                    break;
                case R.id.iv_close:
                    MediaUtils2.hideKeyboardIfNotNull(editingText);
                    // Releases engine resources before finishing, without saving or returning a
                    // result.
                    releaseResources();
                    clearEditFocus();
                    finish();
                    break;
                case R.id.iv_recallNext:
                    // iv_recallNext runs mergeClips (redo) and iv_recallPre runs splitClips
                    // (undo).
                    mergeClips();
                    break;
                case R.id.iv_recallPre:
                    splitClips();
                    break;
                case R.id.iv_video_play:
                    clearEditFocusAndStop();
                    break;
                case R.id.ll_delete:
                    deleteSelectedSegments();
                    break;
                case R.id.ll_invalid:
                    showSelectionMenu();
                    break;
                case R.id.ll_invalidContainer:
                    deleteInvalidSegments();
                    break;
                case R.id.tv_completed:
                    exitEditMode();
                    break;
                case R.id.tv_multiSelect:
                    enterEditMode();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            LogUtils.exception(logTag, e);
        }
    }

    private void mergeClips() {
        // Asks CompositionQueueManager to redo from the current composition. The callback updates
        // the arrows, and null means there is nothing to apply.
        QuickShearComposition loadProject = CompositionQueueManager.Companion.getInstance().redo(project, new Function2<Boolean, Boolean, Unit>() {
            @Override
            public Unit invoke(Boolean has_pre, Boolean has_next) {
                setNavArrows(has_pre, has_next);
                return null;
            }
        });
        if (loadProject == null) {
            return;
        }
        // The restored composition takes the current editor directory, so asset file paths still
        // resolve after the swap.
        loadProject.editorDirectory = project.editorDirectory;
        project = loadProject;
        //重载界面
        long currentTime = timelineController.getCurrentPosition();
        timelineController.setComposition(project);
        timelineController.buildTimeline();
        segments = project.audioTexts;
        refreshControls();
        segmentAdapter.replaceData(segments);
        seekTo(currentTime);
        selectSegmentAt(currentTime, true);
        setViewEnabled(btnOutput, !project.getAssets().isEmpty());
    }

    private void splitClips() {
        // Undo works the same way as mergeClips: the restored composition replaces the project,
        // rows and timeline, and the playhead is restored afterwards.
        QuickShearComposition prevProject = CompositionQueueManager.Companion.getInstance().undo(project, this::updateNavButtons);
        if (prevProject == null) {
            return;
        }
        prevProject.editorDirectory = project.editorDirectory;
        project = prevProject;
        //重载界面
        long currentTime = timelineController.getCurrentPosition();
        timelineController.setComposition(project);
        timelineController.buildTimeline();
        segments = project.audioTexts;
        refreshControls();
        segmentAdapter.replaceData(segments);
        seekTo(currentTime);
        selectSegmentAt(currentTime, true);
        setViewEnabled(btnOutput, !project.getAssets().isEmpty());
    }
}
