/*
 * Draws an audio waveform as one filled shape over a background rectangle, shifted left so it
 * starts at the attached music's trim start. setWaveformData supplies the music and amplitude
 * samples and fixes the total duration on first use. updatePath turns samples, duration and view
 * size into a closed Path, and onSizeChanged reruns it after resizing. With no music, no samples
 * or no size, only the background is drawn, in the placeholder color. The static helpers compute
 * samples with AudioCmd and keep them as JSON cache files, so later loads of the same file name
 * skip decoding.
 */
package com.aldatro.video.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.google.gson.Gson;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.pribelio.sdk.utils.AudioCmd;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.ui.edit.imagefix.KeyframeEditor;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.template.model.MediaAssetsComposition;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.utils.ColorUtils2;
import com.aldatro.video.utils.HashUtils;
import com.aldatro.video.utils.MediaFileUtils;
import com.meicam.sdk.NvsAVFileInfo;

import com.aldatro.video.utils.MainThreadHelper;

import java.io.File;
import java.util.List;

import org.json.JSONException;

public class WaveformView extends View {
    private static final String TAG = WaveformView.class.getSimpleName();
    /**
     * Written by onMeasure, onSizeChanged and updatePath. drawBackground uses them for its
     * rectangle.
     */
    private int width = 0;
    private int height = 0;
    private int[] samples;
    /**
     * Duration of the whole music in microseconds. setWaveformData sets it, and later calls keep
     * it once it is above zero.
     */
    private long durationUs = 0;
    private MediaAssetsComposition.AttachedMusic attachedMusic;
    private Path wavePath;
    private Paint bgPaint;
    private Paint wavePaint;
    private RectF rect;
    private int bgColor = ColorUtils2.parseColor("#343434");
    private int waveColor = ColorUtils2.parseColor("#007090");
    private int placeholderColor = ColorUtils2.parseColor("#007090");
    /**
     * Fraction of the view height that the loudest sample reaches.
     */
    private float scale = 0.8f;

    public WaveformView(Context context) {
        this(context, null);
    }

    public WaveformView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveformView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(attrs, defStyleAttr);
        initPaints();
    }

    /**
     * Attribute values replace the field defaults only when present. initPaints runs afterwards,
     * so the paints pick up the final colors.
     */
    private void applyAttributes(@Nullable AttributeSet attrs, int defStyleAttr) {
        TypedArray a = getContext().getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.WaveformView,
                defStyleAttr, 0);
        // wv_minHeight is not read.
        bgColor = a.getColor(R.styleable.WaveformView_wv_bgColor, bgColor);
        waveColor = a.getColor(R.styleable.WaveformView_wv_waveColor, waveColor);
        placeholderColor = a.getColor(R.styleable.WaveformView_wv_emptyColor, placeholderColor);
        scale = a.getFloat(R.styleable.WaveformView_wv_scale, scale);
        a.recycle();
    }


    private void initPaints() {
        rect = new RectF();
        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(bgColor);
        bgPaint.setStyle(Paint.Style.FILL);
        wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        wavePaint.setStrokeWidth(0.f);
        wavePaint.setColor(waveColor);
        wavePaint.setStyle(Paint.Style.FILL);
        wavePaint.setStrokeCap(Paint.Cap.ROUND);
        wavePath = new Path();
    }

    private void updatePath() {
        // A fresh path is made first, so on an early return nothing from earlier data is drawn.
        this.wavePath = new Path();
        if (attachedMusic == null || samples == null) {
            bgPaint.setColor(placeholderColor);
            invalidate();
            return;
        }
        // chartWidth is the pixel width of the full music duration, which can exceed the view
        // width used for drawing.
        int chartWidth = MediaFileUtils.timeToPixels(durationUs, getContext());
        width = getWidth();
        height = getHeight();
        if (samples.length <= 0 || width <= 0 || height <= 0) {
            bgPaint.setColor(placeholderColor);
            invalidate();
            return;
        }
        // Samples are spread evenly from 0 to chartWidth, and Math.max stops a single sample from
        // dividing by zero. For example, chartWidth 1000 with 101 samples gives 10 px per sample.
        float widthPerSample = (float) chartWidth / Math.max(1, samples.length - 1);
        bgPaint.setColor(bgColor);
        int maxAmplitude = 0;
        for (int s : samples) {
            maxAmplitude = Math.max(maxAmplitude, s);
        }
        // The loudest sample reaches scale times the height, and Math.max guards all-zero samples.
        // For example, height 100, scale 0.8 and max 50 give 1.6 px per unit, for a peak of 80 px.
        float heightPerAmplitude = (scale * height) / Math.max(1, maxAmplitude);
        float musicStartValue = 0;
        // The trim start as a fraction of the duration becomes a pixel offset. For example, a
        // start at one fifth of the duration on a 1000 px chart shifts every point 200 px left.
        if (durationUs > 0) {
            musicStartValue = (float) attachedMusic.musicTrimRange.getStartTimeL() /
                    ((float) durationUs) * chartWidth;
        }
        // Starting and ending on the bottom edge and closing the path turns the outline into an
        // area that the fill paint covers.
        wavePath.moveTo(0, height);
        for (int i = 0; i < samples.length; i++) {
            float currentX = i * widthPerSample - musicStartValue;
            // Points up to two samples beyond each edge are kept, so the outline still reaches
            // both sides of the view.
            if (currentX < -widthPerSample * 2 || currentX > width + 2 * widthPerSample) {
                //超出可见范围的点不绘制
                continue;
            }
            float h = samples[i] * heightPerAmplitude;
            // Canvas y grows downward, so the scaled amplitude is subtracted from the height.
            float y = height - h;
            wavePath.lineTo(currentX, y);
        }
        wavePath.lineTo(width, height);
        wavePath.close();
        invalidate();
    }

    private void drawBackground(Canvas canvas) {
        rect.set(0, 0, width, height);
        canvas.drawRect(rect, bgPaint);
    }


    public boolean hasMusic() {
        return attachedMusic != null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBackground(canvas);
        canvas.drawPath(wavePath, wavePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Padding is added to both sizes taken from the specs, in every height mode. The results
        // are stored for drawBackground.
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);


        if (heightMode == MeasureSpec.AT_MOST
                || heightMode == MeasureSpec.UNSPECIFIED
                || heightMode == MeasureSpec.EXACTLY) {
            height += getPaddingTop() + getPaddingBottom();
        }

        width += getPaddingLeft() + getPaddingRight();
        this.width = width;
        this.height = height;

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
        this.height = h;
        updatePath();
    }

    public void setWaveformData(MediaAssetsComposition.AttachedMusic attachedMusic, int[] samples) {
        this.attachedMusic = attachedMusic;
        // The duration is looked up only while unknown. It comes from the media file info when
        // that can be read, otherwise from the music's duration times one million, treated as
        // seconds.
        if (this.attachedMusic != null && durationUs <= 0) {
            NvsAVFileInfo fileInfo = KeyframeEditor.getAvFileInfo(this.attachedMusic.music.getUrl());
            if (fileInfo != null) {
                durationUs = fileInfo.getDuration();
            } else {
                durationUs = (this.attachedMusic.getMusic().getDuration()) * 1000000L;
            }
        }
        this.samples = samples;
        // Samples may be null, in which case updatePath shows only the placeholder background.
        updatePath();
    }

    public void setBgColor(int color) {
        this.bgColor = color;
        // postInvalidate lets this run off the UI thread. updatePath switches the paint back to
        // the placeholder color whenever data is missing.
        bgPaint.setColor(this.bgColor);
        postInvalidate();
    }


    public static void loadWaveform(JFTBaseActivity context,
                                    TemplateMediaAssetsComposition composition, MediaAssetsComposition.AttachedMusic attachedMusic,
                                    BackgroundSamplesCallback callback) {
        // A null context or composition returns without ever calling the callback.
        if (context == null) {
            return;
        }
        if (composition == null) {
            return;
        }
        final String url = composition.getUrl(attachedMusic);
        AudioCmd.Result result = readCache(url);
        // A cache hit calls back at once on the caller's thread. On a miss, decoding runs in the
        // background, the result is cached, and the callback runs on the main thread.
        if (result != null) {
            callback.onSamples(toIntArray(result));
            return;
        }

        MainThreadHelper.getInstance().runOnBackground(() -> {
            AudioCmd.Result localResult = AudioCmd.processAudioSamples(url);
            int[] samples = toIntArray(localResult);
            writeCache(url, localResult);
            MainThreadHelper.getInstance().runOnMain(() -> {
                callback.onSamples(samples);
            });
        });
    }

    /**
     * Only fills the cache and returns nothing. An existing entry skips the decoding.
     */
    public static void preloadWaveform(JFTBaseActivity context, String musicPath) {
        if (context == null) {
            return;
        }
        AudioCmd.Result result = readCache(musicPath);
        if (result != null) {
            return;
        }

        MainThreadHelper.getInstance().runOnBackground(() -> {
            AudioCmd.Result localResult = AudioCmd.processAudioSamples(musicPath);
            writeCache(musicPath, localResult);
        });
    }

    /**
     * Uses the same cache lookup as loadWaveform, but on a miss it decodes on the calling thread
     * and blocks until the callback has run.
     */
    public static void loadWaveformSync(JFTBaseActivity context, String musicPath, SamplesCallback callback) {
        if (context == null) {
            return;
        }
        AudioCmd.Result result = readCache(musicPath);
        if (result != null) {
            callback.onSamples(toIntArray(result));
            return;
        }
        AudioCmd.Result localResult = AudioCmd.processAudioSamples(musicPath);
        List<Integer> samples = localResult.samples;
        int[] temp = new int[samples.size()];
        for (int i = 0; i < samples.size(); i++) {
            temp[i] = samples.get(i);
        }
        writeCache(musicPath, localResult);
        callback.onSamples(temp);
    }

    static String cacheFilePath(String url) {
        String fileName = FileUtils.getFileName(url);
        // The entry depends only on the file's name, not its folder. That name is hashed with
        // HashUtils.md5Lower16 and given a .json suffix in the samples cache directory.
        return FileUtils.getCacheSamplesDir() + HashUtils.md5Lower16(fileName) + ".json";
    }

    static void writeCache(String url, AudioCmd.Result result) {
        // Failures are logged and dropped, so a failed write only means the next load decodes
        // again.
        try {
            String json = toJson(result);
            FileUtils.writeStringToFile(cacheFilePath(url), json);
        } catch (Exception e) {
            LogUtils.error(TAG, e.getMessage());
        }
    }

    static AudioCmd.Result readCache(String url) {
        String filePath = cacheFilePath(url);
        File file = new File(filePath);
        // A missing file, or one that can't be read or parsed, gives null, which every caller
        // treats as a cache miss.
        if (!file.exists()) return null;
        try {
            String content = FileUtils.readTextFile(filePath);
            return fromJson(content);
        } catch (Exception e) {
            LogUtils.error(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * Unboxes the sample list into an int array of the same length and order.
     */
    static int[] toIntArray(AudioCmd.Result localResult) {
        List<Integer> samples = localResult.samples;
        int[] temp = new int[samples.size()];
        for (int i = 0; i < samples.size(); i++) {
            temp[i] = samples.get(i);
        }
        return temp;
    }

    static String toJson(AudioCmd.Result localResult) throws JSONException {
        // Gson writes the Result's fields, and fromJson below reads the same shape back.
        return new Gson().toJson(localResult);
    }

    static AudioCmd.Result fromJson(String json) throws JSONException {
        return new Gson().fromJson(json, AudioCmd.Result.class);
    }

    /**
     * Used by loadWaveform, whose callback may run on the caller's thread or on the main thread.
     */
    public interface BackgroundSamplesCallback {
        void onSamples(int[] samples);
    }

    public interface SamplesCallback {
        void onSamples(int[] samples);
    }
}
