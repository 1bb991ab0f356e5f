/*
 * Floating teleprompter view that shows a script as timed rows in a LyricView, with play, stop,
 * rotate and move controls and a collapsible options panel for speed, size and color. Child views
 * are looked up and wired once, the first time the view is attached to a window. Dragging the view
 * or its handle reports raw-coordinate deltas to a ControlListener, and the playback buttons go to
 * a PlaybackListener. Style controls edit the current WordItem in place, and refreshLyrics then
 * reapplies size and color and, when asked, rebuilds the timed rows from the content. Opening or
 * closing the options panel saves size, rate and color to the cached word list on a background
 * thread.
 */
package com.aldatro.video.ui.teleprompter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.base.basetoolutilsmodule.density.DensityUtils;
import com.aldatro.video.R;
import com.aldatro.video.adapter.SeekBarAdapter;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.model.VevEditBean;
import com.aldatro.video.model.WordsBean;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaFileUtils;
import com.aldatro.video.utils.TimeFormatUtils;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.SeekParams;

import java.util.ArrayList;
import java.util.List;

public class FloatWordView extends LinearLayout {

    private static final String logTag = FloatWordView.class.getSimpleName();

    private PlaybackListener playListener;
    private ImageView stopButton;
    private ImageView rotateButton;
    /**
     * Rotation of the controls in degrees, cycling 0, 90, 180, 270 on each rotate click.
     */
    private int controlRotation = 0;
    private ControlListener controlListener;
    private View panelView;
    private LinearLayout optionPanel;
    private ImageView playButton;
    private ImageView menuButton;
    private ImageView dragHandle;
    private LyricView lyricView;
    private IndicatorSeekBar sizeSeekBar;
    private IndicatorSeekBar rateSeekBar;
    private RecyclerView colorList;
    private RecyclerAdapter<String> colorAdapter;
    /**
     * Item being shown. setWordItem or refreshLyrics sets it, and the style controls edit it in
     * place.
     */
    private WordsBean.WordItem currentItem;

    public void setOnControlListener(ControlListener controlListener) {


        this.controlListener = controlListener;
    }

    public FloatWordView(Context context) {
        this(context, null);
    }

    public FloatWordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatWordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        getResources().getDisplayMetrics();

        // Children are looked up on first attach rather than in the constructor. The listener
        // removes itself, so the wiring runs once even if the view is detached and attached again.
        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                initViews();
                FloatWordView.this.removeOnAttachStateChangeListener(this);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });
    }

    /**
     * Last raw touch position seen by touchListener, used to turn each move event into a delta.
     */
    private float lastRawX;
    private float lastRawY;

    /**
     * Reports the movement since the previous event, truncated to whole pixels: going from 100.7
     * to 103.2 gives a delta of 2.
     */
    private void moveBy(float rawX, float rawY) {

        int xx = (int) (rawX - lastRawX);
        int yy = (int) (rawY - lastRawY);

        ControlListener listener = controlListener;
        if (listener != null) {
            listener.onMove(xx, yy);
        }
    }

    /**
     * Although its parameters are named as positions, it receives the step deltas from the move
     * area. It passes them on, then rebuilds the current item's rows.
     */
    private void dragLyric(float rawX, float rawY) {

        ControlListener listener = controlListener;
        if (listener != null) {
            listener.onDrag(rawX, rawY);
        }
        if (currentItem != null) {
            refreshLyrics(getLvWords(), currentItem, true);
        }
    }

    private void setupColorList(RecyclerView colorList) {

        //水平
        LinearLayoutManager ryLayoutManager = new LinearLayoutManager(getContext());
        ryLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        colorList.setLayoutManager(ryLayoutManager);

        //设置数据
        List<String> colors = new ArrayList<>();
        for (int i = 0; i < VevEditBean.CUSTOMCOLORLIST.length; i++) {

            String vevColor = VevEditBean.CUSTOMCOLORLIST[i];
            // Each color is inserted at the front, so the list shows CUSTOMCOLORLIST in reverse
            // order.
            colors.add(0, vevColor);
        }

        this.colorAdapter = new RecyclerAdapter<String>(getContext(), colors,
                new int[]{2131493034}) {
            @Override
            protected void bindItem(RecyclerViewHelper helper, String item) {

                // parseColor throws on a malformed entry, so every list entry must be a valid
                // color string.
                helper.setBackgroundColor2(R.id.iv_color, Color.parseColor(item));

                if (currentItem != null) {
                    // The check mark goes on the entry whose string equals the item's color
                    // exactly, which makes the comparison case sensitive.
                    helper.setVisible(R.id.iv_checked, item.equals(currentItem.color));
                }
                // The color travels on the row's tag so the click handler knows which one was
                // picked.
                helper.getRootView().setTag(item);
                helper.getRootView().setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    public void onClick(View v) {

                        try {
                            if (currentItem != null) {
                                currentItem.color = (String) (v.getTag());
                            }
                            // A color change keeps the rows and only repaints them; the list is
                            // redrawn so the check mark moves.
                            refreshLyrics(lyricView, currentItem, false);

                            notifyDataSetChanged();
                        } catch (Exception e) {
                            LogUtils.exception(logTag, e);
                        }
                    }
                });

            }
        };
        colorList.setAdapter(colorAdapter);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {

        this.rateSeekBar = findViewById(R.id.sb_speed);
        this.sizeSeekBar = findViewById(R.id.sb_size);
        this.colorList = findViewById(R.id.color_list);
        View moveView = findViewById(R.id.rl_move);

        this.lyricView = findViewById(R.id.tv_words);
        panelView = findViewById(R.id.tv_panel);
        rotateButton = findViewById(R.id.iv_rotate);
        dragHandle = findViewById(R.id.iv_cursor);

        if (moveView != null) {
            moveView.setOnClickListener(v -> LogUtils.d("aaaaa"));
            // The move area tracks its own last position and sends the step between consecutive
            // move events to dragLyric. Returning true keeps it receiving the rest of the gesture.
            moveView.setOnTouchListener(new OnTouchListener() {

                private float lastX;
                private float lastY;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            lastX = event.getRawX();
                            lastY = event.getRawY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            float rawX = event.getRawX();
                            float rawY = event.getRawY();
                            dragLyric(rawX - lastX, rawY - lastY);
                            lastX = event.getRawX();
                            lastY = event.getRawY();
                            break;
                    }
                    return true;
                }
            });
        }


        this.playButton = findViewById(R.id.play);
        if (playButton != null) {

            playButton.setOnClickListener(v -> onPlayClicked(v));
        }
        this.stopButton = findViewById(R.id.iv_stop);
        if (stopButton != null) {

            stopButton.setOnClickListener(v -> onStopClicked(v));
        }
        this.menuButton = findViewById(R.id.iv_menu);
        optionPanel = findViewById(R.id.ll_options_panel);
        // 隐藏面板
        optionPanel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                optionPanel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                optionPanel.setVisibility(GONE);
            }
        });

        this.rotateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ControlListener listener = controlListener;
                if (listener != null) {
                    // Each click adds 90, wraps at 360, and closes the options panel before
                    // telling the listener; without a listener nothing changes.
                    controlRotation += 90;
                    controlRotation = controlRotation % 360;
                    optionPanel.setVisibility(View.GONE);
                    listener.onRotate(controlRotation);
                }
            }
        });
        //如果需要修改 点击滚动面板隐藏
        if (menuButton != null) {
            menuButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int visibility = optionPanel.getVisibility();
                    // The reported height is the panel's measured height plus 20 dp, sent the same
                    // way for opening and closing.
                    int optionHeight = optionPanel.getMeasuredHeight() + DensityUtils.dpToPx(getContext(), 20);
                    if (visibility == View.VISIBLE) {
                        optionPanel.setVisibility(View.GONE);
                        if (controlListener != null) {
                            controlListener.onOptionsToggled(false, optionHeight);
                        }
                    } else {

                        optionPanel.setVisibility(View.VISIBLE);
                        if (controlListener != null) {
                            controlListener.onOptionsToggled(true, optionHeight);
                        }
                    }
                    // Style changes are persisted when the panel is opened or closed.
                    saveAsync();
                }
            });
        }

        // Speed applies while the thumb moves and rebuilds the rows, because each row's times
        // depend on the rate.
        this.rateSeekBar.setOnSeekChangeListener(new SeekBarAdapter() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                if (currentItem == null) {
                    return;
                }

                currentItem.textRate = seekParams.progressFloat;
                refreshLyrics(lyricView, currentItem, true);
            }
        });

        this.sizeSeekBar.setOnSeekChangeListener(new SeekBarAdapter() {
            @Override
            public void onSeeking(SeekParams seekParams) {
            }


            // Size is applied only when the thumb is released, and the existing rows are kept.
            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                if (currentItem == null) {
                    return;
                }

                currentItem.textSize = seekBar.getProgressFloat();
                refreshLyrics(lyricView, currentItem, false);

            }
        });

        if (dragHandle != null) {
            dragHandle.setOnTouchListener(touchListener);
        }

        // The range is 16 to 50 dp converted to pixels, so textSize is stored in pixels.
        sizeSeekBar.setMin(DensityUtils.dpToPxInt(getContext(), 16));
        sizeSeekBar.setMax(DensityUtils.dpToPxInt(getContext(), 50));

        //设置颜色列表
        this.setupColorList(colorList);
        // The whole view and the drag handle share one touch listener, so dragging either reports
        // onMove.
        setOnTouchListener(touchListener);
    }

    private void onPlayClicked(View view) {
        PlaybackListener listener = this.playListener;
        if (listener != null) {
            listener.onPlay();
        }
    }

    private void onStopClicked(View view) {
        PlaybackListener listener = this.playListener;
        if (listener != null) {
            listener.onStop();
        }
    }

    /**
     * Runs on a background thread. It finds the cached entry by id, copies only size, rate and
     * color into it, and stores the list again. Nothing is written when the cache or its list is
     * missing.
     */
    private void saveItemChanges() {
        if (currentItem == null) {
            return;
        }
        WordsBean wordsBean = JFTBaseApplication.instance.getSettings().getObject("word_cache_key", WordsBean.class);
        if (wordsBean != null && wordsBean.items != null) {

            for (WordsBean.WordItem item : wordsBean.items) {
                if (item != null && item.id.equals(currentItem.id)) {
                    item.textSize = currentItem.textSize;
                    item.textRate = currentItem.textRate;
                    item.color = currentItem.color;
                    break;
                }
            }
            JFTBaseApplication.instance.getSettings().putObject("word_cache_key", wordsBean);
        }
    }

    private void saveAsync() {
        MainThreadHelper.getInstance().runOnBackground(() -> saveItemChanges());
    }

    /**
     * Trims the text and cuts it into chunks of maxLength characters, the last one possibly
     * shorter: "abcdefg" with maxLength 3 gives "abc", "def", "g". maxLength must be positive,
     * which refreshLyrics ensures.
     */
    private List<String> splitText(String content, int maxLength) {

        List<String> lines = new ArrayList<>();
        try {

            if (TextUtils.isEmpty(content)) {
                return lines;
            }
            content = content.trim();

            while (content.length() > maxLength) {
                lines.add(content.substring(0, maxLength));
                content = content.substring(maxLength);
            }
        } catch (Exception e) {
            LogUtils.exception(logTag, e);
        }

        // This also runs after a caught exception, so any leftover text is still kept as the last
        // chunk.
        if (!TextUtils.isEmpty(content)) {
            lines.add(content);
        }
        return lines;
    }


    public int getControlRotation() {
        return controlRotation;
    }

    public ImageView getIvPlay() {
        return playButton;
    }

    public LyricView getLvWords() {
        return lyricView;
    }

    /**
     * 刷新 歌词
     *
     * @param lyricView LyricView
     * @param item      WordItem
     */
    public void refreshLyrics(LyricView lyricView, WordsBean.WordItem item, boolean resetRows) {
        // Without a LyricView nothing changes, not even currentItem.
        if (lyricView == null) {
            return;
        }
        currentItem = item;

        //设置字体大小
        lyricView.setHighlightTextSize(item.textSize);
        // Non-highlighted rows use 60% of the highlighted size.
        lyricView.setNormalTextSize(item.textSize * 0.6f);

        // An empty color falls back to white, and that value is stored back into the item.
        if (TextUtils.isEmpty(item.color)) {
            item.color = "#ffffff";
        }
        //文本颜色
        lyricView.setHighlightTextColor(Color.parseColor(item.color));
        // Inserting A5 after the hash turns a six-digit color into an ARGB value with the same
        // color at partial opacity: #ffffff becomes #A5ffffff.
        lyricView.setNormalTextColor(Color.parseColor(item.color.replace("#", "#A5")));

        if (resetRows) {

            // When the LyricView already has a list, it is cleared and refilled rather than
            // replaced.
            List<SubtitleEntry> lyrics = lyricView.getLrcRowList();

            if (lyrics != null) {
                lyrics.clear();
            } else {
                lyrics = new ArrayList<>();
            }

            if (!TextUtils.isEmpty(item.content)) {
                String[] lines = item.content.split("\n");
                //计算每个字的时间
                float msPerWord = 1000f / item.textRate;
                long currentTimeMs = 0;

                int measuredWidth = getMeasuredWidth();
                if (measuredWidth == 0) {
                    // Before the first measure, the width is taken as 80% of the screen width.
                    measuredWidth = (int) (MediaFileUtils.getScreenWidth(getContext()) * 0.8);
                }
                // A row may hold as many characters as fit in 60% of that width, but at least one,
                // so splitText always progresses.
                int maxLength = Math.max(1, lyricView.getMaxCharCount((int) (measuredWidth * 0.6)));
                for (String line : lines) {
                    List<String> contentLine = splitText(line, maxLength);
                    for (String text : contentLine) {
                        final SubtitleEntry lyricsLineInfo = new SubtitleEntry();
                        lyricsLineInfo.setContent(text);
                        // Rows run back to back. At rate 5, rows of 10 and 4 characters span
                        // 0–2000 ms and 2000–2800 ms.
                        long duration = (long) (text.length() * msPerWord);
                        lyricsLineInfo.setStartTime(currentTimeMs);
                        currentTimeMs += duration;
                        // The row's name holds its own duration, formatted for display.
                        lyricsLineInfo.setName(TimeFormatUtils.formatSecondsTenths(duration));
                        lyricsLineInfo.setEndTime(currentTimeMs);
                        lyrics.add(lyricsLineInfo);
                    }
                }
            }
            lyricView.setLrcRows(lyrics);
        }
        // Layout is requested and the LyricView redrawn even when only the style changed.
        requestLayout();
        lyricView.postInvalidate();
    }


    public void setOnPlayClickListener(PlaybackListener listener) {
        this.playListener = listener;
    }

    /**
     * Picks one of two icons for the play button; it does nothing before initViews has found the
     * button.
     */
    public void setPlaying(boolean playing) {

        if (playButton != null) {

            playButton.setImageResource(playing ? 2131231703 : 2131231704);
        }
    }

    /**
     * Only moves the two seek bars to the item's values. Nothing is redrawn until refreshLyrics
     * runs.
     */
    public void setWordItem(WordsBean.WordItem item) {
        currentItem = item;
        if (this.sizeSeekBar != null) {

            this.sizeSeekBar.setProgress(item.textSize);
        }
        if (this.rateSeekBar != null) {

            this.rateSeekBar.setProgress(item.textRate);
        }
    }

    /**
     * 控制面板回调
     */
    public interface ControlListener {
        void onRotate(int angle);

        /**
         * onMove gets whole-pixel deltas from touchListener, and onDrag gets the move area's float
         * deltas.
         */
        void onMove(float changeX, float changeY);

        /**
         * optionsHeight is the panel's measured height plus 20 dp.
         */
        void onOptionsToggled(boolean optionsVisible, float optionsHeight);

        void onDrag(float rawX, float rawY);
    }

    /**
     * The down event sets the start point, so the first move reports only the distance from where
     * the touch began.
     */
    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    moveBy(event.getRawX(), event.getRawY());
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();
                    break;
            }
            return true;
        }
    };

    /**
     * 点击 播放 回调
     */
    public interface PlaybackListener {
        void onStop();

        void onPlay();
    }
}
