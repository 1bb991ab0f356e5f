/*
 * Edits the composition's progress-bar layer: ordered ProgressRange entries splitting the timeline
 * at marked times, each optionally carrying a text label, plus one ProgressStyleBean for the bar.
 * showEditMenu binds the panel, builds the text and style sub-handlers, fills the range list, then
 * loads styles in the background: a bundled archive is unzipped once (remembered by a
 * shared-config flag), its JSON files parsed and sorted, and the grid is built on the main thread.
 * A playback-time subscription highlights the range under the playhead, and a timeline callback
 * sets selectedRange, which makes the mark button remove that range instead of adding a point.
 */
package com.aldatro.video.ui.edit.handler;

import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.R;
import com.maning.mndialoglibrary.MProgressBarDialog;
import com.aldatro.video.model.BaseEvent;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.edit.imagefix.KeyframeEditor;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.edit.view.ProgressStyleView;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.template.model.ProgressLayer;
import com.aldatro.video.ui.template.model.ProgressStyleBean;
import com.aldatro.video.ui.template.model.VideoTextEntity;
import com.aldatro.video.utils.DurationFormatUtils;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaUtils2;
import com.aldatro.video.widget.InputDialog;

import io.reactivex.rxjava3.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Handler for the progress panel. Views are bound in showEditMenu, so the methods that touch them
 * are only usable after it has run.
 */
@SuppressLint({"NonConstantResourceId", "NotifyDataSetChanged"})
public class ProgressEditHandler<T extends TimelineHost> extends BaseEditHandler<T> {

    // Mark button; its icon shows whether a range is selected on the timeline.
    private ImageView toggleButton;
    // Shown in place of the controls while the composition has no progress layer.
    private ViewGroup emptyView;
    // Opens the clear-all confirmation, and is visible only while a progress layer exists.
    private ImageView addButton;
    // Position of the chosen style in styleBeans. onStylesLoaded sets it from the layer's style
    // value, so it points at the matching entry only when the sorted styles are numbered from 0
    // without gaps.
    private int selectedStyleIndex = 0;
    private RadioGroup modeGroup;
    private RecyclerView styleList;
    private RecyclerView rangeList;
    // Null until loading finishes; every use checks for null or empty first.
    private List<ProgressStyleBean> styleBeans;
    private RecyclerAdapter<ProgressLayer.ProgressRange> rangeAdapter;
    private TextEditHandler2<TextEditHandler2.TextEditCallback> textHandler;
    private ProgressStyleHandler<?> trackHandler;
    private MediaFileHelper progressLoader = new MediaFileHelper();
    // Range picked through the timeline's progress-point callback; while non-null, the mark button
    // removes it.
    private ProgressLayer.ProgressRange selectedRange;

    // Field initializers run after the super constructor returns, so getActivity2 is usable here.
    private MProgressBarDialog progressDialog = MediaUtils2.buildLoadingDialog(getActivity2());


    // Range containing the playhead, compared by identity when list rows are bound so its texts
    // show as selected.
    private ProgressLayer.ProgressRange highlightedRange;
    private InputDialog removeDialog;
    private InputDialog confirmDialog = new InputDialog(getActivity2(), new InputDialog.InputCallback() {
        @Override
        public void sure(String text) {
            // Clearing drops the whole layer, resets the mode to the range list and the style
            // index to 0, then refreshes the panel and the timeline before finishing the edit.
            selectedRange = null;
            getComposition2().setProgressLayer(null);
            modeGroup.check(R.id.time_type_range);
            selectedStyleIndex = 0;
            refreshViews();
            getEditor().refreshTimeline();

            finishEdit();
            confirmDialog.dismiss();
        }

        @Override
        public void cancel() {

        }
    }, InputDialog.DialogType.EXIT, false);

    public ProgressEditHandler(EditState editState, RelativeLayout container, TimelineHandler<T> timelineHandler) {
        super(editState, container, timelineHandler);
        confirmDialog.setTitleText("提示");
        confirmDialog.setMessageText("确定清空所有的标注信息？");
        // Highlight the range that contains the current playback time
        disposables.add(editState.subscribeCurrentTime(new Consumer<Long>() {
            @Override
            public void accept(Long time) throws Throwable {
                // Ticks before any layer or range exists are ignored.
                ProgressLayer progressLayer = getComposition2().getProgressLayer();
                if (progressLayer == null) {
                    return;
                }
                List<ProgressLayer.ProgressRange> ranges = progressLayer.getProgressRanges();
                if (ranges.isEmpty()) {
                    return;
                }
                // The first range containing the time wins. The list is rebound only when that
                // range changes, so playback within one range does not refresh it on every tick; a
                // time outside all ranges leaves the old highlight in place.
                for (ProgressLayer.ProgressRange range : ranges) {
                    if (!range.contains(time, getTimeline().getDuration())) {
                        continue;
                    }
                    if (range != highlightedRange) {
                        highlightedRange = range;
                        if (rangeAdapter != null) {
                            rangeAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                }
            }
        }));
    }

    // Splits the range under currentTime in two, keeping order. It refuses when currentTime lies
    // within microsPerSecond of any range's start or end, or inside no range. Example with
    // microsecond times: a range from 0 to 10,000,000 split at 4,000,000 shrinks to duration
    // 4,000,000, and a new range starting at 4,000,000 with duration 6,000,000 is inserted right
    // after it.
    private boolean splitRange(List<ProgressLayer.ProgressRange> ranges, long currentTime) {
        if (ranges == null || ranges.isEmpty()) {
            return false;
        }

        ProgressLayer.ProgressRange matchedRange = null;
        for (ProgressLayer.ProgressRange range : ranges) {
            if (Math.abs(range.getStartTime(getTimeline().getDuration()) - currentTime) < microsPerSecond ||
                    Math.abs(range.getEndTime(getTimeline().getDuration()) - currentTime) < microsPerSecond) {
                return false;
            }
            if (range.contains(currentTime, getTimeline().getDuration())) {
                matchedRange = range;
            }
        }

        if (matchedRange == null) {
            return false;
        }

        int matchIndex = ranges.indexOf(matchedRange);
        // The ProgressRange constructor takes a start, a duration and the timeline's total
        // duration, as the arguments here show.
        ranges.add(matchIndex + 1, new ProgressLayer.ProgressRange(currentTime, matchedRange.getEndTime(getTimeline().getDuration()) - currentTime, getTimeline().getDuration()));
        matchedRange.setDuration(currentTime - matchedRange.getStartTime(getTimeline().getDuration()), getTimeline().getDuration());
        if (styleBeans != null && !styleBeans.isEmpty()) {
            // Reapplies the selected style; applyStyle refreshes the timeline only when the layer
            // holds a different bean, but it always finishes the edit.
            applyStyle(styleBeans.get(selectedStyleIndex));
        }
        return true;
    }

    // Adds a split point at the playhead. Marks within the first microsPerSecond are refused
    // before anything is recorded; exceptions are logged and go no further.
    private void addProgressPoint() {
        try {
            long currentTime = getCurrentTime();
            if (currentTime < microsPerSecond) {
                getActivity2().showToast("标记间隔时间过短");
                return;
            }

            recordEdit("进度条");
            ProgressLayer progressLayer = getComposition2().getProgressLayer();
            // The layer is created lazily on the first mark.
            if (progressLayer == null) {
                progressLayer = new ProgressLayer();
                getComposition2().setProgressLayer(progressLayer);
            }

            List<ProgressLayer.ProgressRange> ranges = progressLayer.getProgressRanges();
            // The first mark makes two ranges at once, [0, t) and [t, end), so the ranges cover
            // the whole timeline, and the first style is applied.
            if (ranges.isEmpty()) {
                ranges.add(new ProgressLayer.ProgressRange(0, currentTime, getTimeline().getDuration()));
                ranges.add(new ProgressLayer.ProgressRange(currentTime, getTimeline().getDuration() - currentTime, getTimeline().getDuration()));
                if (styleBeans != null && !styleBeans.isEmpty()) {
                    applyStyle(styleBeans.get(0));
                }
            } else if (!splitRange(ranges, currentTime)) {
                // A split that is too close to a boundary only shows a toast; the views are still
                // refreshed.
                getActivity2().showToast("标记间隔时间过短");
            }

            refreshViews();
        } catch (Exception e) {
            LogUtils.exception(logTag, e);
        }
    }

    // Removes a range and gives its time to a neighbour so no gap is left. Example: with [0, 4 s)
    // and [4 s, 10 s), removing the second stretches the first to 10 s; removing the first instead
    // moves the second's start to 0. Removing the only range leaves an empty list but keeps the
    // layer.
    private void removeProgressRange(ProgressLayer.ProgressRange range) {
        if (range == null) {
            return;
        }
        ProgressLayer progressLayer = getComposition2().getProgressLayer();
        if (progressLayer == null) {
            return;
        }
        List<ProgressLayer.ProgressRange> ranges = progressLayer.getProgressRanges();
        int removeIndex = ranges.indexOf(range);
        if (removeIndex < 0) {
            return;
        }

        recordEdit("删除进度点");
        if (removeIndex > 0) {
            ranges.get(removeIndex - 1).setDuration(ranges.get(removeIndex - 1).getDuration(getTimeline().getDuration()) + range.getDuration(getTimeline().getDuration()), getTimeline().getDuration());
        } else if (removeIndex + 1 < progressLayer.getProgressRanges().size()) {
            progressLayer.getProgressRanges().get(removeIndex + 1).setStartTime(0, getTimeline().getDuration());
        }
        progressLayer.getProgressRanges().remove(range);
        refreshViews();
        // The layer's own bean is passed, so no restyle happens; this mainly finishes the edit.
        applyStyle(progressLayer.getStyleBean());
    }

    private void showConfirmDialog() {
        if (confirmDialog != null) {
            confirmDialog.show();
        }
    }

    // Called on every showEditMenu, so both sub-handlers are rebuilt each time the panel opens.
    private void initHandlers() {
        // Each text callback rebinds the range list so edited labels show, then finishes the edit.
        textHandler = new TextEditHandler2<TextEditHandler2.TextEditCallback>(editState, container, createEditCallback(new TextEditHandler2.TextEditCallback() {
            @Override
            public void updateEntity(VideoTextEntity entity) {
                if (rangeAdapter != null) {
                    rangeAdapter.notifyDataSetChanged();
                }
                finishEdit();
            }

            @Override
            public void addEntity(VideoTextEntity entity) {
                if (rangeAdapter != null) {
                    rangeAdapter.notifyDataSetChanged();
                }
                finishEdit();
            }

            @Override
            public void removeEntity(VideoTextEntity entity) {
                if (rangeAdapter != null) {
                    rangeAdapter.notifyDataSetChanged();
                }
                finishEdit();
            }
        }));
        textHandler.setEditMode(3);

        // The style sub-handler gets an empty TimelineHost and is opened only when an already
        // selected style is tapped again.
        trackHandler = new ProgressStyleHandler<>(editState, container, createEditCallback(new TimelineHost() { }));
    }

    private void initRangeViews() {
        // Styles show in a three-column grid, ranges in a vertical list.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity2(), 3);
        styleList.setLayoutManager(layoutManager);

        LinearLayoutManager rangeLayoutManager = new LinearLayoutManager(getActivity2());
        rangeList.setLayoutManager(rangeLayoutManager);

        // Created without data; refreshViews fills it through replaceData.
        rangeAdapter = new RecyclerAdapter<ProgressLayer.ProgressRange>(getActivity2(), new int[]{R.layout.item_video_progress_range}) {
            @Override
            protected void bindItem(RecyclerViewHelper helper, ProgressLayer.ProgressRange item) {
                TextView indexText = helper.getView(R.id.tv_index);
                indexText.setSelected(item == highlightedRange);
                // Adapter positions start at 0, so rows are numbered from 1.
                indexText.setText(String.valueOf(helper.getAdapterPosition() + 1));

                TextView timeText = helper.getView(R.id.tv_time);
                timeText.setSelected(item == highlightedRange);
                timeText.setText(DurationFormatUtils.formatMicrosClock(item.getStartTime(getTimeline().getDuration())));

                TextView contentText = helper.getView(R.id.tv_content);
                contentText.setSelected(item == highlightedRange);
                VideoTextEntity textEntity = item.getEntity();

                if (textEntity != null && !TextUtils.isEmpty(textEntity.getText())) {
                    contentText.setText(textEntity.getText());
                } else {
                    contentText.setText("");
                }

                // Listeners are set again on each bind, so they always capture the row's current
                // item and entity.
                helper.getRootView().setOnClickListener(view -> onItemClick(textEntity, item, view));
                helper.getRootView().setOnLongClickListener(view -> onItemLongClick(item, view));
            }

            // A range without a label gets an empty entity first, sized 6 divided by the preview
            // width (6/1080 ≈ 0.0056 at 1080 px), and it is attached to the range before the
            // editor opens. If the playhead is outside the range, it is first moved 100000 past
            // the range start so it lands inside.
            private void onItemClick(VideoTextEntity entity, ProgressLayer.ProgressRange range, View view) {
                VideoTextEntity finalEntity = entity;
                if (finalEntity == null) {
                    finalEntity = new VideoTextEntity();
                    finalEntity.setText("");
                    finalEntity.setFontSizeInPercent(6.0f / getComposition2().getVideoPreviewSize().getWidth());
                    range.setEntity(finalEntity);
                }

                if (!range.contains(getCurrentTime(), getTimeline().getDuration())) {
                    seek(range.getStartTime(getTimeline().getDuration()) + 100000L, 0, true);
                }
                notifyDataSetChanged();
                textHandler.showEditMenu(new SelectedAsset(finalEntity));
            }

            private boolean onItemLongClick(ProgressLayer.ProgressRange range, View view) {
                confirmRemoveRange(range);
                return true;
            }
        };
        rangeList.setAdapter(rangeAdapter);
    }

    // A new dialog is built on each long press and kept in removeDialog so its own confirm
    // callback can dismiss it.
    private void confirmRemoveRange(final ProgressLayer.ProgressRange range) {
        removeDialog = new InputDialog(getActivity2(), new InputDialog.InputCallback() {
            @Override
            public void sure(String text) {
                removeDialog.dismiss();
                removeProgressRange(range);
            }

            @Override
            public void cancel() {

            }
        }, InputDialog.DialogType.EXIT, false);

        removeDialog.setTitleText("提示").setMessageText("确定删除当前标记么");
        removeDialog.show();
    }

    // Index mode shows the style grid, range mode shows the range list; any other id changes
    // nothing.
    private void onModeChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.time_type_index) {
            styleList.setVisibility(View.VISIBLE);
            rangeList.setVisibility(View.GONE);
        } else if (checkedId == R.id.time_type_range) {
            styleList.setVisibility(View.GONE);
            rangeList.setVisibility(View.VISIBLE);
        }
    }

    // With no range selected the button adds a point; otherwise it removes the selected range.
    private void onMarkClick(View view) {
        if (selectedRange == null) {
            addProgressPoint();
        } else {
            removeProgressRange(selectedRange);
        }
    }

    private void onClearClick(View view) {
        showConfirmDialog();
    }

    // Runs on a background thread via requestStyles. It collects every file in the unpacked folder
    // whose name ends in "json", parses it as a ProgressStyleBean and sorts the list by ascending
    // style value. A missing folder or a failed listing delivers an empty list; a non-null
    // callback always receives exactly one list.
    private void loadProgressStyles(ValueCallback callback) {
        List<ProgressStyleBean> styleBeans = new ArrayList<>();
        String progressPath = MediaFileHelper.getExternalFilesDirPath(getActivity2()) + "/jy_progress/";
        File progressDir = new File(progressPath);
        if (!progressDir.isDirectory()) {
            if (callback != null) {
                callback.accept(styleBeans);
            }
            return;
        }

        File[] files = progressDir.listFiles();
        if (files == null) {
            if (callback != null) {
                callback.accept(styleBeans);
            }
            return;
        }

        Gson gson = new Gson();
        for (int i = 0; i < files.length; ++i) {
            String path = files[i].getAbsolutePath();
            String fileName = FileUtils.getFileName(path);
            if (fileName.toLowerCase().endsWith("json")) {
                ProgressStyleBean styleBean = gson.fromJson(FileUtils.readTextFile(path), ProgressStyleBean.class);
                styleBeans.add(styleBean);
            }
        }

        try {
            Collections.sort(styleBeans, (o1, o2) -> {
                if (o1.style > o2.style) {
                    return 1;
                } else if (o1.style < o2.style) {
                    return -1;
                }
                return 0;
            });
        } catch (Exception e) {
            // If sorting throws, only the message is logged, and the list is delivered in whatever
            // order it is in.
            LogUtils.error(logTag, e.getMessage());
        }

        if (callback != null) {
            callback.accept(styleBeans);
        }
    }

    // Runs on a background thread. The archive is unzipped only while the "hasLoadProgress7" flag
    // is false; the flag is set once unzipping finishes, so later openings go straight to
    // loadStyles.
    private void prepareProgressFiles() {
        if (progressLoader == null) {
            return;
        }
        try {
            if (!getActivity2().getSharedConfig().getBoolean("hasLoadProgress7")) {
                progressLoader.unzipFromAssets(getActivity2(), "jy_progress.zip", MediaFileHelper.getExternalFilesDirPath(getActivity2()) + "/jy_progress", true,
                        new MediaFileHelper.UnzipListener() {
                            @Override
                            public void onFinish() {
                                getActivity2().getSharedConfig().putBoolean("hasLoadProgress7", true);
                                MainThreadHelper.getInstance().runOnMain(() -> {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                    loadStyles();
                                });
                            }

                            @Override
                            public void onProgress(float progress) {
                                MainThreadHelper.getInstance().runOnMain(() -> {
                                    if (progressDialog != null) {
                                        // Progress is shown as an integer out of 100, for example
                                        // 42.7 shows "42/100".
                                        progressDialog.showProgress((int) progress, 100, (int) progress + "/100");
                                    }
                                });
                            }
                        });
            } else {
                MainThreadHelper.getInstance().runOnMain(() -> {
                    loadStyles();
                });
            }
        } catch (IOException e) {
            LogUtils.exception(logTag, e);
            // After a failure the flag is cleared so the next opening tries the unzip again.
            getActivity2().getSharedConfig().putBoolean("hasLoadProgress7", false);
            MainThreadHelper.getInstance().runOnMain(() -> {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                getActivity2().showToast(getActivity2().getResources().getString(R.string.resource_load_failed_please_retry_later));
            });
        }
    }

    // Rebinds the list and swaps the mark button's icon between its add and selected forms.
    private void setSelectedRange(ProgressLayer.ProgressRange range) {
        selectedRange = range;
        if (rangeAdapter != null) {
            rangeAdapter.notifyDataSetChanged();
        }
        toggleButton.setImageResource(selectedRange == null ? R.mipmap.ic_edit_tool_time_point : R.mipmap.ic_edit_tool_time_point_sel);
    }

    // Tapping a different style selects and applies it; tapping the selected one again opens the
    // style sub-handler on the current layer. Only the selected item shows its tv_font view.
    private void setupStyleList() {
        styleList.setAdapter(new RecyclerAdapter<ProgressStyleBean>(getActivity2(), styleBeans, new int[]{R.layout.item_video_progress_style}) {
            @Override
            protected void bindItem(RecyclerViewHelper helper, ProgressStyleBean item) {
                ProgressStyleView styleView = helper.getView(R.id.progress_style_view);
                styleView.setStyleBean(item);
                styleView.updatePreview();
                helper.getRootView().setSelected(helper.getAdapterPosition() == selectedStyleIndex);
                helper.getView(R.id.tv_font).setVisibility(helper.getAdapterPosition() != selectedStyleIndex ? View.GONE : View.VISIBLE);
                helper.getRootView().setOnClickListener(view -> onStyleClick(helper, item, view));
            }

            private void onStyleClick(RecyclerViewHelper helper, ProgressStyleBean item, View view) {
                if (selectedStyleIndex == helper.getAdapterPosition()) {
                    onStyleReselected(item);
                } else {
                    selectedStyleIndex = helper.getAdapterPosition();
                    applyStyle(item);
                }
                notifyDataSetChanged();
            }

            private void onStyleReselected(ProgressStyleBean item) {
                if (trackHandler != null) {
                    trackHandler.bindProgressLayer(getSelection(), getComposition2().getProgressLayer());
                }
            }
        });
    }

    // Called on the loader's background thread, so building the adapter is posted to the main
    // thread.
    private void onStylesLoaded(List<ProgressStyleBean> styles) {
        styleBeans = styles;
        if (getComposition2().getProgressLayer() != null) {
            ProgressStyleBean styleBean = getComposition2().getProgressLayer().getStyleBean();
            if (styleBean != null) {
                selectedStyleIndex = (int) styleBean.style;
            }
        }
        MainThreadHelper.getInstance().runOnMain(() -> setupStyleList());
    }

    private void loadStyles() {
        requestStyles(styles -> onStylesLoaded(styles));
    }

    // Runs loadProgressStyles on a background thread; the callback is invoked on that same thread.
    private void requestStyles(ValueCallback<List<ProgressStyleBean>> callback) {
        MainThreadHelper.getInstance().runOnBackground(() -> {
            loadProgressStyles(callback);
        });
    }

    private void startLoading() {
        MainThreadHelper.getInstance().runOnBackground(() -> {
            prepareProgressFiles();
        });
    }

    // Compared by identity: the timeline is refreshed only for a different bean, while finishEdit
    // runs on every call, even with no layer.
    private void applyStyle(ProgressStyleBean styleBean) {
        ProgressLayer progressLayer = getComposition2().getProgressLayer();
        if (progressLayer != null && progressLayer.getStyleBean() != styleBean) {
            progressLayer.setStyleBean(styleBean);
            getEditor().refreshTimeline();
        }
        finishEdit();
    }

    // With a layer, each refresh shows the range list and hides the style grid, whichever mode is
    // checked. It also re-registers the timeline's progress-point callback and sends it the
    // current layer, which may be null.
    @SuppressLint("NotifyDataSetChanged")
    private void refreshViews() {
        if (getComposition2().getProgressLayer() == null) {
            emptyView.setVisibility(View.VISIBLE);
            modeGroup.setVisibility(View.GONE);
            styleList.setVisibility(View.GONE);
            rangeList.setVisibility(View.GONE);
            addButton.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            modeGroup.setVisibility(View.VISIBLE);
            styleList.setVisibility(View.GONE);
            rangeList.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.VISIBLE);
        }

        if (rangeAdapter != null && getComposition2().getProgressLayer() != null) {
            rangeAdapter.replaceData(getComposition2().getProgressLayer().getProgressRanges());
        }

        if (timeline != null) {
            timeline.showProgressPoint();
            timeline.updateProgressLayer(getComposition2().getProgressLayer());
            timeline.setProgressPointCallback(range -> setSelectedRange(range));
        }
    }

    // Hides the timeline's progress points and returns the mode to the range list so the next
    // opening starts there; both sub-handlers drop their event registrations.
    @Override
    public void resetView() {
        super.resetView();
        if (timeline != null) {
            timeline.hideProgressPoint();
        }
        if (modeGroup != null) {
            modeGroup.check(R.id.time_type_range);
        }
        if (textHandler != null) {
            textHandler.unregisterEvents();
        }
        if (trackHandler != null) {
            trackHandler.unregisterEvents();
        }
    }

    @Override
    public void handleEvent(BaseEvent event) {
        super.handleEvent(event);
    }

    // Order matters: super.showEditMenu creates contentView, initRangeViews must create
    // rangeAdapter before refreshViews fills it, and style loading starts last.
    @SuppressLint("SetTextI18n")
    @Override
    public void showEditMenu(SelectedAsset asset) {
        super.showEditMenu(asset);
        initHandlers();

        styleList = contentView.findViewById(R.id.rv_progress);
        rangeList = contentView.findViewById(R.id.rv_time);
        modeGroup = contentView.findViewById(R.id.rg_time);
        toggleButton = contentView.findViewById(R.id.iv_toggle);
        emptyView = contentView.findViewById(R.id.empty_view);
        addButton = contentView.findViewById(R.id.iv_add);

        initRangeViews();
        modeGroup.setOnCheckedChangeListener((group, checkedId) -> onModeChanged(group, checkedId));
        refreshViews();

        KeyframeEditor.setPressFeedback(toggleButton);
        toggleButton.setOnClickListener(view -> onMarkClick(view));

        KeyframeEditor.setPressFeedback(addButton);
        addButton.setOnClickListener(view -> onClearClick(view));

        startLoading();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_video_progress_edit_menu;
    }
}
