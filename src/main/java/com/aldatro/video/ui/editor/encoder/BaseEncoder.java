package com.aldatro.video.ui.editor.encoder;

public abstract class BaseEncoder {

    protected long lastPresentationTimeUs = 0;

    // Never returns a timestamp earlier than the last one written.
    protected long getPresentationTimeUs() {
        long presentationTimeUs = System.nanoTime() / 1000;
        // For example, 900 after a last value of 1000 becomes 1000, so equal stamps can repeat.
        if (presentationTimeUs < lastPresentationTimeUs)
            presentationTimeUs += (lastPresentationTimeUs - presentationTimeUs);

        return presentationTimeUs;
    }
}
