/*
 * Stand-in for org.libpag.PAGView of libpag (Tencent PAG animation library). libpag is served only with
 * a native library that doesn't load on the JVM, and no served version has every member the app calls
 * (setFile/getFile/replaceImage are 3.x), so this is a plain stand-in: a View that holds a composition
 * and plays it without drawing. Playing advances the progress on the main looper in 40 ms steps and
 * tells the listeners; flushes tell the flush listeners. A grab of the view is a blank bitmap.
 */
package org.libpag;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class PAGView extends View {
    private static final long STEP_MS = 40;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<PAGViewListener> listeners = new ArrayList<>();
    private final List<PAGFlushListener> flushListeners = new ArrayList<>();
    private final Runnable step = this::step;
    private PAGComposition composition;
    private double progress;
    private int repeatCount = 1;
    private int played;
    private boolean playing;
    private boolean videoEnabled = true;
    private int scaleMode = 2;

    public interface PAGViewListener {
        void onAnimationStart(PAGView view);

        void onAnimationEnd(PAGView view);

        void onAnimationCancel(PAGView view);

        void onAnimationRepeat(PAGView view);

        default void onAnimationUpdate(PAGView view) {
        }
    }

    public interface PAGFlushListener {
        void onFlush();
    }

    public PAGView(Context context) {
        super(context);
    }

    public PAGView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PAGView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Loads the file at path; false (and no composition) when it doesn't load. */
    public boolean setPath(String path) {
        PAGFile file = PAGFile.Load(path);
        setComposition(file);
        return file != null;
    }

    public void setFile(PAGFile file) {
        setComposition(file);
    }

    public PAGFile getFile() {
        return composition instanceof PAGFile ? (PAGFile) composition : null;
    }

    public void setComposition(PAGComposition composition) {
        this.composition = composition;
        this.progress = 0;
    }

    public PAGComposition getComposition() {
        return composition;
    }

    /** Puts an image in the file's image slot (the 3.x form). */
    public void replaceImage(int editableImageIndex, PAGImage image) {
        PAGFile file = getFile();
        if (file != null) {
            file.replaceImage(editableImageIndex, image);
        }
    }

    public long duration() {
        return composition == null ? 0 : composition.duration();
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public void setVideoEnabled(boolean enabled) {
        this.videoEnabled = enabled;
    }

    public void setScaleMode(int scaleMode) {
        this.scaleMode = scaleMode;
    }

    public void setProgress(double progress) {
        this.progress = Math.max(0, Math.min(1, progress));
    }

    public double getProgress() {
        return progress;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void addListener(PAGViewListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void addPAGFlushListener(PAGFlushListener listener) {
        if (listener != null && !flushListeners.contains(listener)) {
            flushListeners.add(listener);
        }
    }

    public void removePAGFlushListener(PAGFlushListener listener) {
        flushListeners.remove(listener);
    }

    /** Plays from the current progress (from the start once at the end); repeat count 0 or less: for ever. */
    public void play() {
        if (playing || composition == null) {
            return;
        }
        if (progress >= 1) {
            progress = 0;
        }
        playing = true;
        played = 0;
        for (PAGViewListener listener : new ArrayList<>(listeners)) {
            listener.onAnimationStart(this);
        }
        handler.postDelayed(step, STEP_MS);
    }

    public void stop() {
        if (!playing) {
            return;
        }
        playing = false;
        handler.removeCallbacks(step);
        for (PAGViewListener listener : new ArrayList<>(listeners)) {
            listener.onAnimationCancel(this);
        }
    }

    private void step() {
        if (!playing) {
            return;
        }
        long duration = duration();
        progress = duration <= 0 ? 1 : Math.min(1, progress + STEP_MS * 1000.0 / duration);
        for (PAGViewListener listener : new ArrayList<>(listeners)) {
            listener.onAnimationUpdate(this);
        }
        if (progress < 1) {
            handler.postDelayed(step, STEP_MS);
            return;
        }
        played++;
        if (repeatCount <= 0 || played < repeatCount) {
            progress = 0;
            for (PAGViewListener listener : new ArrayList<>(listeners)) {
                listener.onAnimationRepeat(this);
            }
            handler.postDelayed(step, STEP_MS);
            return;
        }
        playing = false;
        for (PAGViewListener listener : new ArrayList<>(listeners)) {
            listener.onAnimationEnd(this);
        }
    }

    /** Draws nothing; tells the flush listeners (on the main looper) that a frame was flushed. */
    public boolean flush() {
        if (composition == null) {
            return false;
        }
        handler.post(() -> {
            for (PAGFlushListener listener : new ArrayList<>(flushListeners)) {
                listener.onFlush();
            }
        });
        return true;
    }

    /** The frame shown, as big as the view (or the composition before layout); nothing is drawn. */
    public Bitmap getBitmap() {
        int width = getWidth() > 0 ? getWidth() : composition == null ? 0 : composition.width();
        int height = getHeight() > 0 ? getHeight() : composition == null ? 0 : composition.height();
        if (width <= 0 || height <= 0) {
            return null;
        }
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }
}
