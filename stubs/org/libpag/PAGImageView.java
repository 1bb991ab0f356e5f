/*
 * Stand-in for org.libpag.PAGImageView of libpag 4.x (native library that doesn't load on the JVM): a
 * View that shows a PAG file's frames. The stand-in keeps the file and play settings and draws nothing.
 */
package org.libpag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PAGImageView extends View {
    private PAGComposition composition;
    private int repeatCount = 1;
    private int scaleMode = 2;
    private boolean playing;

    public PAGImageView(Context context) {
        super(context);
    }

    public PAGImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PAGImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Loads the file at path; false (and no composition) when it doesn't load. */
    public boolean setPath(String path) {
        composition = PAGFile.Load(path);
        return composition != null;
    }

    public PAGComposition getComposition() {
        return composition;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public void setScaleMode(int scaleMode) {
        this.scaleMode = scaleMode;
    }

    public void play() {
        playing = composition != null;
    }
}
