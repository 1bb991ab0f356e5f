/*
 * Draws one audio clip as a rounded background with a mirrored line waveform, and turns touches
 * into taps and long-press drags. Samples come either from a file URL, through a JSON cache and a
 * decode on the io scheduler, or from WAV bytes in memory; both static loaders deliver results on
 * the main thread. setData stores the samples, raw bytes and clip, and updatePath then resizes the
 * view from the clip's trim duration and start time and rebuilds the path that onDraw strokes. The
 * first and last flags only change the background's horizontal insets.
 */
package com.aldatro.video.ui.edit.videorecorder.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.google.gson.Gson;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.pribelio.sdk.utils.AudioCmd;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.base.basetoolutilsmodule.density.DensityUtils;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.template.model.MediaAssetsComposition;
import com.aldatro.video.utils.ColorUtils2;
import com.aldatro.video.utils.DimensionUtils;
import com.aldatro.video.utils.HashUtils;
import com.aldatro.video.utils.MediaUtils2;

import java.io.File;

import org.json.JSONException;

public class AudioRecorderItemWaveformView extends View {

    private static final String TAG = AudioRecorderItemWaveformView.class.getSimpleName();
    private Paint fillPaint, strokePaint;
    private Path waveformPath;
    private RectF rect;

    /**
     * Set by onMeasure, onSizeChanged and updatePath; updatePath replaces the width with the width
     * computed from the duration.
     */
    private int viewWidth = 0, viewHeight = 0;
    private int bgColor = ColorUtils2.parseColor("#2C2532");
    private int drawColor = ColorUtils2.parseColor("#007090");
    private int emptyColor = ColorUtils2.parseColor("#1a1a1a");

    /**
     * Read from style attributes. A positive value fixes the measured height and acts as a floor
     * for the height used in the path.
     */
    private float minHeight = 0;
    /**
     * Fraction of the view height that the loudest sample spans.
     */
    private float scale = 0.8f;
    private float spacing = 8;
    /**
     * Values for the vertical lines. Both this array and dataBytes must be non-null before a path
     * is built.
     */
    private int[] samples;
    private byte[] dataBytes;
    private MediaAssetsComposition.AttachedMusic music;
    private boolean isLastView, isFirstView;
    private TouchCallback callback;

    public AudioRecorderItemWaveformView(Context context) {
        this(context, null);
    }

    public AudioRecorderItemWaveformView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioRecorderItemWaveformView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readStyleAttributes(attrs, defStyleAttr);
        initPaints();
    }

    /**
     * Insets the rounded rectangle by 5 px on sides next to other clips. A lone clip fills the
     * view, the first loses 5 px on the right, the last loses 5 px on each side, and a middle clip
     * starts at 5 and ends 10 short.
     */
    private void drawBackground(Canvas canvas) {
        if (isFirstView && isLastView) {
            rect.set(0, 0, viewWidth, viewHeight);
        } else if (isFirstView) {
            rect.set(0, 0, viewWidth - 5, viewHeight);
        } else if (isLastView) {
            rect.set(5, 0, viewWidth - 5, viewHeight);
        } else {
            rect.set(5, 0, viewWidth - 10, viewHeight);
        }
        canvas.drawRoundRect(rect, 15, 15, fillPaint);
    }

    /**
     * The cache file name comes from md5Lower16 of the file name alone, so two URLs ending in the
     * same file name share one entry.
     */
    static String getCachePath(String url) {
        String name = FileUtils.getFileName(url);
        return FileUtils.getCacheSamplesDir() + HashUtils.md5Lower16(name) + ".json";
    }

    /**
     * Copies the result's sample list into an int array of the same length.
     */
    static int[] toSampleArray(AudioCmd.Result r) {
        int[] samples = new int[r.samples.size()];
        for (int i = 0; i < r.samples.size(); i++) {
            samples[i] = r.samples.get(i);
        }
        return samples;
    }

    private void initPaints() {
        rect = new RectF();
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG); //创建画笔
        fillPaint.setColor(bgColor);
        fillPaint.setStyle(Paint.Style.FILL);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG); //创建画笔
        strokePaint.setStrokeWidth(DensityUtils.dpToPx(getContext(), 1));
        strokePaint.setColor(drawColor);
        strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);

        waveformPath = new Path(); //创建路径

        setOnTouchListener(touchListener);
    }

    /**
     * Uses the cached result when present and under the size limit, calling back synchronously on
     * the caller's thread. Otherwise it decodes the URL on the RxJava io scheduler, rewrites the
     * cache and calls back on the main thread. A null activity means no callback at all.
     */
    public static void loadSamples(JFTBaseActivity activity, String url, SamplesCallback callback) {
        if (activity == null) {
            return;
        }
        AudioCmd.Result result = readCachedResult(url);
        if (result != null) {
            // The limit is 10000 * 8 = 80 000 samples; larger cached results are decoded again
            // instead of reused.
            if (result.samples.size() < 10000 * 8) {
                callback.onSamplesLoaded(toSampleArray(result));
                return;
            }
        }
        io.reactivex.rxjava3.schedulers.Schedulers.io().scheduleDirect(() -> {
            AudioCmd.Result r = AudioCmd.processAudioSamples(url);
            int[] samples = toSampleArray(r);
            writeCache(url, r);
            io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread().scheduleDirect(() -> callback.onSamplesLoaded(samples));
        });
    }

    /**
     * Decodes the bytes on the io scheduler without caching and returns the same byte array, with
     * the samples, on the main thread. A null activity skips the callback.
     */
    public static void processSamples(JFTBaseActivity activity, byte[] bytes, ProcessCallback callback) {
        if (activity == null) {
            return;
        }
        io.reactivex.rxjava3.schedulers.Schedulers.io().scheduleDirect(() -> {
            AudioCmd.Result r = AudioCmd.processAudioSamples(bytes);
            int[] samples = toSampleArray(r);
            io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread().scheduleDirect(() -> callback.onProcessed(bytes, samples));
        });
    }

    /**
     * Returns null when the file is absent or cannot be read or parsed; errors are only logged, so
     * loadSamples falls back to decoding.
     */
    static AudioCmd.Result readCachedResult(String url) {
        String path = getCachePath(url);
        if (new File(path).exists()) {
            try {
                return fromJson(FileUtils.readTextFile(path));
            } catch (Exception e) {
                LogUtils.error(TAG, e.getMessage());
            }
        }
        return null;
    }

    static void writeCache(String url, AudioCmd.Result r) {
        try {
            String json = toJson(r);
            FileUtils.writeStringToFile(getCachePath(url), json);
        } catch (Exception e) {
            LogUtils.error(TAG, e.getMessage());
        }
    }

    /**
     * Each attribute falls back to the field's initial value when it is not set, and the
     * TypedArray is recycled afterwards.
     */
    private void readStyleAttributes(AttributeSet attrs, int defStyleAttr) {
        final TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs,
                R.styleable.WaveformView, defStyleAttr, 0);
        bgColor = a.getColor(2, bgColor);
        drawColor = a.getColor(4, drawColor);
        emptyColor = a.getColor(3, emptyColor);
        scale = a.getFloat(0, scale);
        minHeight = a.getDimension(1, minHeight);
        a.recycle();
    }

    static String toJson(AudioCmd.Result result) throws JSONException {
        return new Gson().toJson(result);
    }

    static AudioCmd.Result fromJson(String json) throws JSONException {
        return new Gson().fromJson(json, AudioCmd.Result.class);
    }

    public int[] getAllSamples() {
        return samples;
    }

    public byte[] getDataBytes() {
        return dataBytes;
    }

    public int getDataBytesCount() {
        return dataBytes == null ? 0 : dataBytes.length;
    }

    /**
     * Rebuilds the path and also resizes the view. Its width becomes the clip's trim duration in
     * pixels and its left margin its start time, and any drag translation is cleared, so a call
     * after a drag snaps the strip back to its layout position. The layout params must be
     * FrameLayout params.
     */
    public void updatePath() {
        // Nothing changes until setData has supplied both arrays.
        if (samples == null || dataBytes == null) {
            return;
        }
        waveformPath = new Path();
        if (samples == null) {
            fillPaint.setColor(emptyColor);
            invalidate();
            return;
        }
        int expectedWidth = DimensionUtils.timeToPixels(music.musicTrimRange.getDurationL(), getContext());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();

        params.width = expectedWidth;
        params.leftMargin = DimensionUtils.timeToPixels((long) (music.startTime * 1000000.0), getContext());
        setLayoutParams(params);
        setTranslationX(0);

        this.viewWidth = expectedWidth;
        this.viewHeight = (int) Math.max(minHeight, getMeasuredHeight());

        if (samples.length <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            fillPaint.setColor(emptyColor);
            invalidate();
            return;
        }

        // px is the gap between samples, placing the first at 0 and the last at the right edge.
        // Below 3 px, pxStep skips samples: 1000 samples on 1000 px give px ≈ 1.001 and pxStep =
        // (int)(3000 × 1.001 / 1000) = 3, so every third sample is drawn about 3 px apart.
        float px = (float) this.viewWidth / Math.max(1, samples.length - 1);
        int pxStep = 1;
        if (px < 3) {
            pxStep = (int) Math.max(1.0f, (float) (samples.length * 3) * px / (float) this.viewWidth);
        }

        fillPaint.setColor(bgColor);
        // Compute max
        int max = 20;
        for (int val : samples) {
            max = Math.max(max, val);
        }
        float oh = (float) this.viewHeight * scale;
        // pt maps a sample value to pixels so the peak spans oh; for example, height 100, scale
        // 0.8 and max 40 give pt = 2.
        float pt = oh / Math.max(1, max);
        waveformPath.moveTo(0, (float) this.viewHeight / 2);

        for (int idx = 0; idx < samples.length; idx++) {
            if (idx % pxStep != 0) {
                continue;
            }
            float cx = idx * px;
            // Skips samples whose x lies more than two gaps outside the view.
            if (cx < -px * 2 || cx > this.viewWidth + px * 2) {
                continue;
            }

            int pos = idx;
            float ph = 0 + samples[pos] * pt;

            // Each sample draws a vertical line centered on mid-height, reaching ph/2 up and ph/2
            // down before returning to the center, so consecutive lines are joined along the
            // center line.
            waveformPath.lineTo(cx, (float) this.viewHeight / 2);
            waveformPath.lineTo(cx, (float) this.viewHeight / 2 - ph / 2);
            waveformPath.lineTo(cx, (float) this.viewHeight / 2 + ph / 2);
            waveformPath.lineTo(cx, (float) this.viewHeight / 2);

        }
        invalidate();
    }

    /**
     * A press starts a 500 ms timer. If the timer fires before release, long-press mode begins;
     * moves in that mode translate the view and report offsets. A release without a long press
     * counts as a tap when the finger moved less than 10 px.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        private boolean isLongPress = false; // 初始化为短按

        // Stops the parent from taking over the gesture, vibrates and makes the view half
        // transparent, so the user can see that a drag is possible.
        private Runnable longPressRunnable = new Runnable() {
            @Override
            public void run() {
                getParent().requestDisallowInterceptTouchEvent(true);
                isLongPress = true;
                MediaUtils2.vibrateWithDelay(getContext());
                setAlpha(0.5f);
            }
        };

        private float downX;
        private long downTime;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downTime = System.currentTimeMillis();
                    // 可以在这里根据需要延时某个时间点触发长按事件
                    postDelayed(longPressRunnable, 500); // 延时500毫秒
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // Moves before the long press only consume the event; they neither drag nor
                    // cancel the timer.
                    float deltaX = event.getRawX() - downX;
                    if (isLongPress) {
                        if (Math.abs(deltaX) < 10) {
                            return true;
                        }
                        bringToFront();
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        setTranslationX(deltaX);
                        if (callback != null) {
                            callback.onDrag(deltaX);
                        }
                        // Because downX is reset after each reported move, every onDrag value is
                        // the movement since the previous report, not the total since the press.
                        downX = event.getRawX();
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    float upX = event.getRawX();
                    long upTime = System.currentTimeMillis();
                    removeCallbacks(longPressRunnable);
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    v.setAlpha(1.0f);
                    // 判断是短按还是长按
                    if (isLongPress) {
                        // After a long press, remaining movement of more than 10 px since the last
                        // report is sent as a final drag step.
                        if (Math.abs(upX - downX) > 10) {
                            if (callback != null) {
                                callback.onDrag(upX - downX);
                            }
                        }
                    } else {
                        if (Math.abs(upX - downX) < 10) {
                            if (callback != null) {
                                callback.onClick(v);
                            }
                        }
                    }
                    isLongPress = false; // 重置为短按状态
                    return true;
                // Other actions, such as extra-pointer events, cancel the pending long press and
                // restore the view's state.
                default:
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    removeCallbacks(longPressRunnable);
                    isLongPress = false;
                    v.setAlpha(1.0f);
                    break;
            }
            return true;
        }
    };



    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBackground(canvas);
        setLayerType(LAYER_TYPE_HARDWARE, strokePaint);
        canvas.drawPath(waveformPath, strokePaint);
    }

    /**
     * Width is the spec size plus horizontal padding, and height the spec size plus vertical
     * padding in every height mode; a positive minHeight replaces the height outright.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        int hSize = MeasureSpec.getSize(heightMeasureSpec);
        int wSize = MeasureSpec.getSize(widthMeasureSpec);
        if (hMode == MeasureSpec.AT_MOST || hMode == MeasureSpec.UNSPECIFIED || hMode == MeasureSpec.EXACTLY) {
            viewHeight = hSize + getPaddingTop() + getPaddingBottom();
        }
        viewWidth = wSize + getPaddingLeft() + getPaddingRight();
        if (this.minHeight > 0) {
            setMeasuredDimension(viewWidth, (int) this.minHeight);
        } else {
            setMeasuredDimension(viewWidth, viewHeight);
        }
    }

    /**
     * Rebuilds the path at the new size; updatePath then replaces viewWidth with the width
     * computed from the duration.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        this.viewHeight = h;
        updatePath();
    }

    public void reset() {
    }

    /**
     * Replaces samples, bytes and clip together, then rebuilds the path. The arrays are stored by
     * reference, not copied.
     */
    public synchronized void setData(MediaAssetsComposition.AttachedMusic music, int[] samples, byte[] dataBytes) {
        this.samples = samples;
        this.dataBytes = dataBytes;
        this.music = music;
        updatePath();
    }

    /**
     * Unlike setDrawColor, this schedules a redraw; a new draw color appears only after the next
     * updatePath or redraw.
     */
    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
        fillPaint.setColor(bgColor);
        postInvalidate();
    }

    public void setCallback(TouchCallback callback) {
        this.callback = callback;
    }

    public void setDrawColor(int drawColor) {
        this.drawColor = drawColor;
        strokePaint.setColor(drawColor);
    }

    /**
     * Only affects the background insets, which are read on the next draw.
     */
    public void setFirstView(boolean firstView) {
        isFirstView = firstView;

    }

    public void setLastView(boolean lastView) {
        isLastView = lastView;
    }

    public interface SamplesCallback {
        void onSamplesLoaded(int[] samples);
    }

    public interface ProcessCallback {
        void onProcessed(byte[] bytes, int[] samples);
    }

    public interface TouchCallback {
        void onDrag(float deltaX);

        void onClick(View v);
    }
}
