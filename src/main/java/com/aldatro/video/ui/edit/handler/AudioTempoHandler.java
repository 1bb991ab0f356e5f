/*
 * Lets the user mark tempo points on an attached music track by scrolling a waveform under a
 * playhead and toggling a point at the current time, then stores the sorted times on the music.
 * showEditMenu sizes the points and tolerances, then finds and lays out the views, prepares a
 * MediaPlayer, loads the waveform and loads existing points, in that order. The scroll offset and
 * playback position are kept in step through currentPositionMs. User drags seek the player, and
 * during playback a background loop posts a main-thread task that scrolls the view to the player's
 * position. After every move, refreshSelection decides whether the toggle button adds a point or
 * deletes one near the playhead.
 */
package com.aldatro.video.ui.edit.handler;

import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.R;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.edit.view.ObservableScrollView;
import com.aldatro.video.ui.template.model.MediaAssetsComposition;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaFileUtils;
import com.aldatro.video.utils.TimeFormatUtils;
import com.aldatro.video.widget.TempoPointView;
import com.aldatro.video.widget.WaveformView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 卡点编辑句柄
 *
 */
public class AudioTempoHandler<T extends AudioTempoHandler.TempoCallback> extends BaseEditHandler<T> {
    /*左右滑动线性布局：波形视图*/
    private LinearLayout waveContainer;
    /*左右滑动线性视图：波形画布*/
    private WaveformView waveformView;
    /*左右滑动线性布局：卡点红点容器*/
    private FrameLayout pointLayer;
    /*卡点控制布局：点击在当前位置添加或删除卡点*/
    private LinearLayout toggleButton;
    /*卡点控制布局：添加点为+号，删除点为-号*/
    private TextView signText;
    /*卡点控制布局-文本：添加点 ，删除点*/
    private TextView addDeleteText;
    /*卡点控制布局：当前时间文本*/
    private TextView timeText;
    /*卡点控制布局-文本：音频时长*/
    private TextView durationText;
    /*卡点控制布局：播放暂停按钮*/
    private ImageView playButton;
    /*卡点控制布局：确认按钮*/
    private ImageView confirmButton;
    /*卡点控制布局：清除按钮*/
    private TextView clearButton;
    /*卡点控制布局：慢速按钮*/
    private ImageView speedButton;
    /*左右滑动线性视图-内容布局容器：波形+卡点*/
    private LinearLayout contentLayout;
    /*待卡点的音频配乐*/
    private MediaAssetsComposition.AttachedMusic attachedMusic;
    /**
     * Horizontal scroller whose offset in pixels is converted to and from the playback time.
     */
    private ObservableScrollView scrollView;
    /*暂停时判断当前时间是否靠近卡点的容差时间*/
    private long deleteTolerance;
    /*红点视图尺寸*/
    private int pointSize = 8;
    /*当前选中的卡点视图尺寸 = 3*pointSize*/
    private int selectedPointSize = 0;
    /*卡点容器高度*/
    private int pointTopMargin;
    /*屏幕宽度的一半*/
    private int halfWidthPx = 0;
    /**
     * Point views in the order they were added; points added while editing are appended, so the
     * list is not kept sorted by time, and the scans in refreshSelection and deleteNearestPoint
     * depend on its order.
     */
    private List<TempoPointView> tempoViews = new ArrayList<>();
    /*播放器*/
    private MediaPlayer player = new MediaPlayer();
    /*播放器播放状态标记*/
    private boolean playing = false;
    /*当前播放时间*/
    private long currentPositionMs = 0;
    /*添加点操作状态标记*/
    private boolean addMode = true;
    /*滚动方向标记*/
    private boolean scrollingForward = true;
    /**
     * Previous user scroll offset, compared with the next one to set scrollingForward;
     * progressUpdater resets it to 0.
     */
    private int lastScrollX = 0;
    /*慢速按钮标记*/
    private boolean slowMode = false;
    /*播放时判断当前时间是否靠近卡点的容差时间*/
    private long playingTolerance = 0;

    public AudioTempoHandler(EditState editState, RelativeLayout container, TimelineHandler<T> thost) {
        super(editState, container, thost);
    }

    /**
     * Must run after findViews, since every listener is attached to a view it looked up.
     */
    private void bindClickListeners() {
        playButton.setOnClickListener(this::onPlayClick);
        scrollView.setScrollViewListener(this::onScrolled);
        toggleButton.setOnClickListener(this::onToggleClick);
        speedButton.setOnClickListener(this::onSpeedClick);
        confirmButton.setOnClickListener(this::onConfirmClick);
        clearButton.setOnClickListener(this::onClearClick);
    }

    private void findViews() {
        scrollView = contentView.findViewById(R.id.scroll_view);
        contentLayout = contentView.findViewById(R.id.ll_content);
        waveContainer = contentView.findViewById(R.id.wave_container);
        waveformView = contentView.findViewById(R.id.waveform_view);
        pointLayer = contentView.findViewById(R.id.point_layer);

        toggleButton = contentView.findViewById(R.id.ll_add);

        signText = contentView.findViewById(R.id.tv_sign);
        addDeleteText = contentView.findViewById(R.id.tv_add_delete);

        timeText = contentView.findViewById(R.id.cur_time);

        durationText = contentView.findViewById(R.id.end_time);
        playButton = contentView.findViewById(R.id.bt_play);

        confirmButton = contentView.findViewById(R.id.complete);
        clearButton = contentView.findViewById(R.id.clear);

        speedButton = contentView.findViewById(R.id.iv_slow);

        // Play stays disabled until the onPrepared listener set in preparePlayer enables it.
        setPlayEnabled(false);
    }

    /**
     * Converts milliseconds to the microseconds timeToPixels takes, then centres a pointSize
     * square on that x and vertically in the pointTopMargin-high layer. For example, pointSize 12
     * and pointTopMargin 45 give a point at x = 200 a leftMargin of 194 and a topMargin of 16. The
     * view goes both into tempoViews and into pointLayer, and removal must undo both.
     */
    private TempoPointView addTempoPoint(long atMs) {
        int x = MediaFileUtils.timeToPixels(atMs * 1000, editState.getActivity());
        TempoPointView point = new TempoPointView(editState.getActivity(), atMs, x);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(pointSize, pointSize);
        lp.leftMargin = x - pointSize / 2;
        lp.topMargin = (pointTopMargin - pointSize) / 2;
        tempoViews.add(point);
        pointLayer.addView(point, lp);
        return point;
    }

    private void confirmTempoPoints() {
        if (attachedMusic != null) {
            recordEdit("卡点");
            ArrayList<Double> times = new ArrayList<>();
            for (TempoPointView point : tempoViews) {
                times.add(point.getTime());
            }
            // Sorts ascending so the stored points are in time order whatever order they were
            // added in.
            Collections.sort(times, (t1, t2) -> {
                if (t1 > t2) return 1;
                return t1 < t2 ? -1 : 0;
            });
            attachedMusic.setTempoPoints(times);
            editCallback.getHost().onTempoPointsConfirmed();
        }
        // Runs whether or not there was music; resetState swaps in an empty list and resetView
        // stops the player.
        resetState();
        resetView();
    }

    private void clearTempoPoints() {
        // Views are removed from the layer before the list is replaced, so none stays on screen;
        // with the list empty, refreshSelection returns to add mode and the clear button is
        // disabled.
        for (View v : tempoViews) {
            pointLayer.removeView(v);
        }
        tempoViews = new ArrayList<>();
        refreshSelection();
        updateClearEnabled();
    }

    private boolean isNearPlayhead(long timeMs) {
        // Inclusive window around the playhead. The playing tolerance comes from the normal point
        // size, and the paused one from the selected size, which is three times as many pixels.
        // For example, at currentPositionMs 1000 with tolerance 60, points from 940 to 1060 ms
        // count as near.
        long tolerance = playing ? playingTolerance : deleteTolerance;
        return timeMs >= currentPositionMs - tolerance
                && timeMs <= currentPositionMs + tolerance;
    }

    private void onPlayClick(View v) {
        // The flag is flipped first because both the icon and syncPlayer read it.
        playing = !playing;
        updatePlayIcon();
        syncPlayer();
    }

    private void onScrolled(ObservableScrollView scrollView, int x, int y, int ox, int oy) {
        // Scrolls reported while isTouching() is false, such as the scrollTo in scrollToPlayhead
        // when nothing is touching, do not seek.
        if (!scrollView.isTouching()) {
            return;
        }
        // A zero change counts as backward, so the next scans start from the end of the list.
        scrollingForward = (x - lastScrollX) > 0;
        lastScrollX = x;
        seekTo(x);
    }

    private void onToggleClick(View v) {
        // addMode was set by the last refreshSelection or selectPointForTime, so the button acts
        // as its label currently shows.
        if (addMode) {
            addPointAtPlayhead();
        } else {
            deleteNearestPoint();
        }
    }

    private void onSpeedClick(View v) {
        slowMode = !slowMode;
        speedButton.setSelected(slowMode);
        // player is null after a failed preparePlayer or after resetView; then only the button
        // state changes.
        if (player != null) {
            pausePlayback();
            float rate = slowMode ? 0.5f : 1f;
            PlaybackParams pp = player.getPlaybackParams();
            pp.setSpeed(rate);
            // playing is set before the loop starts so its while condition holds; on a prepared
            // MediaPlayer, setPlaybackParams with a non-zero speed starts playback, so a speed tap
            // always resumes playing at 0.5x or 1x.
            playing = true;
            MainThreadHelper.getInstance().runOnBackground(playbackLoop);
            player.setPlaybackParams(pp);
            updatePlayIcon();
        }
    }

    private void onConfirmClick(View v) {
        confirmTempoPoints();
    }

    private void onClearClick(View v) {
        clearTempoPoints();
    }

    private void onWaveformReady(int[] samples) {
        // Called back by WaveformView.loadWaveform with the samples; drawing also needs the music.
        waveformView.setWaveformData(attachedMusic, samples);
    }

    private void loadTempoPoints() {
        // Rebuilds point views from the times already stored on the music, truncating each Double
        // to whole milliseconds.
        for (Double time : attachedMusic.getTempoPoints()) {
            addTempoPoint(time.longValue());
        }
        refreshSelection();
        updateClearEnabled();
    }

    private void loadWaveform() {
        WaveformView.loadWaveform(editState.getActivity(), getComposition2(), attachedMusic, this::onWaveformReady);
    }

    /**
     * An existing local path is used as a file path; any other string is passed to the player as
     * is. prepare() runs synchronously on the calling thread. On failure the error is logged and
     * the player is released and set to null.
     */
    private void preparePlayer() {
        try {
            String path = attachedMusic.music.getUrl();
            File file = new File(path);
            // Any earlier player is released before a new one replaces it.
            if (player != null) {
                player.release();
            }
            player = new MediaPlayer();
            if (file.exists()) {
                player.setDataSource(file.getPath());
            } else {
                player.setDataSource(path);
            }
            player.prepare();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    durationText.setText(TimeFormatUtils.formatClock(Long.valueOf(mp.getDuration())));
                    setPlayEnabled(true);
                }
            });
            // On completion only the flag and icon change; clearing playing also ends
            // playbackLoop.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    playing = false;
                    updatePlayIcon();
                }
            });
        } catch (Exception e) {
            LogUtils.exception(logTag, e);
            if (player != null) {
                player.release();
                player = null;
            }
        }
    }

    private void setPlayEnabled(boolean enabled) {
        playButton.setEnabled(enabled);
        // The disabled state is also shown by half opacity.
        playButton.setAlpha(enabled ? 1f : 0.5f);
    }

    private void pausePlayback() {
        // A no-op when not playing; clearing playing also makes playbackLoop leave its loop after
        // its current sleep.
        if (playing == false) {
            return;
        }
        playing = false;
        player.pause();
        updatePlayIcon();
    }

    /**
     * Sets a point to the selected size only when it is selected and playback is paused, and to
     * the normal size otherwise. Views whose height matches neither size, or whose params are not
     * FrameLayout params, are left alone, and no layout is requested when the size is already
     * right. The view is recentred on its stored x: size 36 on centre 200 gives leftMargin 182
     * and, with pointTopMargin 45, topMargin 4.
     */
    private void updatePointStyle(TempoPointView point, boolean selected) {
        ViewGroup.LayoutParams lp = point.getLayoutParams();
        if (!(lp instanceof FrameLayout.LayoutParams))
            return;
        FrameLayout.LayoutParams parms = (FrameLayout.LayoutParams) lp;
        if (parms.height != pointSize && parms.height != selectedPointSize)
            return;
        int size = selected && !playing ? selectedPointSize : pointSize;
        if (parms.height == size) {
            return;
        }
        parms.width = size;
        parms.height = size;
        parms.leftMargin = (int) (point.getCenterX() - size / 2);
        parms.topMargin = (pointTopMargin - size) / 2;
        point.requestLayout();
        point.invalidate();
    }

    /**
     * Shrinks every point before testing the one at index, so at most one point is enlarged;
     * returns whether that point is near the playhead.
     */
    private boolean selectPointAt(int index) {
        TempoPointView point = tempoViews.get(index);
        for (TempoPointView item : tempoViews) {
            updatePointStyle(item, false);
        }
        return selectPointForTime(point);
    }

    /**
     * Starting also launches playbackLoop on a background thread; pausing needs no cleanup because
     * the loop exits once playing is false.
     */
    private void syncPlayer() {
        if (player != null) {
            if (playing) {
                player.start();
                MainThreadHelper.getInstance().runOnBackground(playbackLoop);
            } else {
                player.pause();
            }
        }
    }

    /**
     * Removes only the first point within tolerance. The search runs from the start of the list
     * when scrolling forward and from the end otherwise, matching the order refreshSelection used
     * to pick the highlighted point.
     */
    private void deleteNearestPoint() {
        if (scrollingForward) {
            for (int i = 0; i < tempoViews.size(); i++) {
                TempoPointView point = tempoViews.get(i);
                if (isNearPlayhead((long) point.getTime())) {
                    removePointAt(point, i);
                    break;
                }
            }
        } else {
            for (int i = tempoViews.size() - 1; i >= 0; i--) {
                TempoPointView point = tempoViews.get(i);
                if (isNearPlayhead((long) point.getTime())) {
                    removePointAt(point, i);
                    break;
                }
            }
        }
        updateClearEnabled();
    }

    /**
     * Removes by index from the list and by reference from the layer, then switches the button
     * back to add.
     */
    private void removePointAt(TempoPointView point, int index) {
        tempoViews.remove(index);
        pointLayer.removeView(point);
        updateAddDeleteLabels(true);
        addMode = true;
    }

    /**
     * Runs on a background thread while playing. About every 10 ms it cancels any pending
     * progressUpdater before posting a new one, so at most one update waits on the main thread. An
     * interrupt is logged and the loop continues.
     */
    private Runnable playbackLoop = new Runnable() {
        @Override
        public void run() {
            while (playing) {
                try {
                    Thread.sleep(10);
                    MainThreadHelper.getInstance().cancel(progressUpdater);
                    MainThreadHelper.getInstance().runOnMain(progressUpdater);
                } catch (InterruptedException e) {
                    LogUtils.exception(AudioTempoHandler.this.logTag, e);
                }
            }
        }
    };

    /**
     * Clears flags and the list but not the point views or the player; in confirmTempoPoints,
     * resetView runs right after.
     */
    private void resetState() {
        scrollingForward = true;
        lastScrollX = 0;
        playing = false;
        currentPositionMs = 0;
        tempoViews = new ArrayList<>();
        addMode = true;
        slowMode = false;
    }

    /**
     * Runs on the main thread and re-reads playing and player, since either can change between
     * posting and running.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                if (playing && player != null) {
                    // Forces a forward scan during playback, so refreshSelection checks points
                    // from the start of the list.
                    scrollingForward = true;
                    lastScrollX = 0;

                    currentPositionMs = player.getCurrentPosition();
                    scrollToPlayhead();
                    if (timeText != null) {
                        // The label update is posted once more, so it runs after this pass's
                        // scroll.
                        timeText.post(this::updateTimeLabel);
                    }
                }
            } catch (Exception e) {
                LogUtils.exception(AudioTempoHandler.this.logTag, e);
            }
        }

        private void updateTimeLabel() {
            timeText.setText(TimeFormatUtils.formatClock(Long.valueOf(currentPositionMs)));
        }
    };

    private void scrollToPlayhead() {
        // Converts milliseconds to microseconds for timeToPixels so the scroll follows the player;
        // refreshSelection then picks the point under the playhead.
        int scroll = MediaFileUtils.timeToPixels(currentPositionMs * 1000, editState.getActivity());
        scrollView.scrollTo(scroll, 0);
        refreshSelection();
    }

    /**
     * Inverse of scrollToPlayhead: a pixel offset becomes microseconds, then milliseconds, and the
     * player seeks to that millisecond. For example, if pixelsToTime(250) returned 2,500,000,
     * currentPositionMs would become 2500. Any playback is paused first.
     */
    private void seekTo(float scrollX) {
        pausePlayback();
        currentPositionMs = MediaFileUtils.pixelsToTime(scrollX, editState.getActivity()) / 1000L;
        refreshSelection();
        if (player != null) {
            player.seekTo((int) currentPositionMs);
        }
        timeText.setText(TimeFormatUtils.formatClock(Long.valueOf(currentPositionMs)));
    }

    /**
     * A near point puts the button in delete mode and is drawn enlarged when paused; a far one
     * leaves add mode.
     */
    private boolean selectPointForTime(TempoPointView point) {
        boolean nearPlayhead = isNearPlayhead((long) point.getTime());
        updateAddDeleteLabels(!nearPlayhead);
        addMode = nearPlayhead == false;
        updatePointStyle(point, nearPlayhead);
        return nearPlayhead;
    }

    private void updateAddDeleteLabels(boolean showAdd) {
        signText.setText(showAdd ? "+" : "-");
        addDeleteText.setText(showAdd ? "添加点" : "删除点");
    }

    private void updatePlayIcon() {
        int res = playing ? R.drawable.ic_video_edit_pause : R.drawable.ic_video_edit_play;
        playButton.setImageResource(res);
    }

    private void updateClearEnabled() {
        // Clear is enabled only while at least one point exists.
        boolean enabled = tempoViews.isEmpty() == false;
        clearButton.setEnabled(enabled);
        clearButton.setAlpha(enabled ? 1f : 0.5f);
    }

    /**
     * refresh点时，会根据刻度滚动选中「卡点视图TempoPointView」和「删除点」「添加点」字样
     */
    private void refreshSelection() {
        // With no points the button always adds.
        if (tempoViews.isEmpty()) {
            updateAddDeleteLabels(true);
            addMode = true;
            return;
        }
        // The scan stops at the first near point; if none is near, the last point tested has set
        // add mode.
        if (scrollingForward) {
            for (int i = 0; i < tempoViews.size(); i++) {
                if (selectPointAt(i))
                    break;
            }
        } else {
            for (int i = tempoViews.size() - 1; i >= 0; i--) {
                if (selectPointAt(i))
                    break;
            }
        }
    }

    private void addPointAtPlayhead() {
        // The new point is at distance zero from the playhead, so it is always near and the button
        // switches to delete right after an add.
        selectPointForTime(addTempoPoint(currentPositionMs));
        updateClearEnabled();
    }

    @Override
    public void resetView() {
        // playing is cleared first so playbackLoop stops, and any posted progressUpdater is
        // cancelled before the player is released.
        playing = false;
        MainThreadHelper.getInstance().cancel(progressUpdater);
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        super.resetView();
    }

    /**
     * 展示卡点编辑视图
     *
     * @param selection
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void showEditMenu(final SelectedAsset selection) {
        super.showEditMenu(selection);
        if (contentView == null) {
            return;
        }
        if (selection.selectedAttachedMusic == null) {
            return;
        }
        // Sizes are converted from dp before anything is laid out, because addTempoPoint and
        // layoutWaveform read them.
        pointSize = MediaFileUtils.dpToPx(editState.getActivity(), 4.0);
        pointTopMargin = MediaFileUtils.dpToPx(editState.getActivity(), 15.0);
        selectedPointSize = pointSize * 3;

        // Each tolerance is half a point's width turned into milliseconds: the playing one from
        // the normal size, the paused one from the selected size.
        playingTolerance = MediaFileUtils.pixelsToTime(pointSize / 2.0f, editState.getActivity()) / 1000L;
        deleteTolerance = MediaFileUtils.pixelsToTime(selectedPointSize / 2.0f, editState.getActivity()) / 1000L;

        attachedMusic = selection.selectedAttachedMusic;

        // Views are found before layout and listeners, and layout needs attachedMusic; points are
        // loaded last, once pointSize and pointTopMargin are set.
        findViews();
        layoutWaveform();
        preparePlayer();
        loadWaveform();
        bindClickListeners();
        loadTempoPoints();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_video_edit_tempo;
    }

    /**
     * Bound for T; confirmTempoPoints calls onTempoPointsConfirmed on the host after saving the
     * sorted times.
     */
    public interface TempoCallback extends TimelineHost {
        // 点击确认按钮时候回调
        void onTempoPointsConfirmed();
    }

    /**
     * 布局波形视图和卡点容器。
     * 波形图和卡点容器左右各留出半个屏幕宽度的边距。
     */
    private void layoutWaveform() {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity2().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenW = metrics.widthPixels;
        /*波形图布局宽度取决于音频时长*/
        int waveformWidth = MediaFileUtils.timeToPixels(attachedMusic.music.duration * 1000000L, editState.getActivity());
        halfWidthPx = screenW / 2;
        LinearLayout.LayoutParams waveContainerLp = (LinearLayout.LayoutParams) waveContainer.getLayoutParams();
        /*波形图画布宽度 = 波形图宽度 + 屏幕宽度*/
        waveContainerLp.width = screenW + waveformWidth;
        waveContainer.setLayoutParams(waveContainerLp);

        LinearLayout.LayoutParams waveformLp = (LinearLayout.LayoutParams) waveformView.getLayoutParams();
        waveformLp.width = waveformWidth;
        waveformLp.setMarginStart(halfWidthPx);
        waveformLp.setMarginEnd(halfWidthPx);
        waveformView.setLayoutParams(waveformLp);
        waveformView.setBgColor(getActivity2().getColor(R.color.white_15));

        LinearLayout.LayoutParams pointLp = (LinearLayout.LayoutParams) pointLayer.getLayoutParams();
        pointLp.width = waveformWidth;
        // The point layer takes the waveform's width and margins, so a point's x matches the same
        // time on the waveform; its height is pointTopMargin, within which points are centred.
        pointLp.height = pointTopMargin;
        pointLp.setMarginStart(halfWidthPx);
        pointLp.setMarginEnd(halfWidthPx);
        pointLayer.setLayoutParams(pointLp);
        contentLayout.invalidate();
    }
}
