// Stand-in for com.waynejo:androidndkgif's GifImageIterator (native library, not served): decodes the frames of
// a GIF one at a time with Glide's pure-Java gifdecoder.
package com.waynejo.androidndkgif;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.StandardGifDecoder;

public class GifImageIterator {
    private StandardGifDecoder decoder;
    private int index;

    GifImageIterator(StandardGifDecoder decoder) {
        this.decoder = decoder;
    }

    public boolean hasNext() {
        return decoder != null && index < decoder.getFrameCount();
    }

    /** The next frame, or null when it can't be decoded. */
    public GifImage next() {
        decoder.advance();
        Bitmap frame = decoder.getNextFrame();
        int delay = decoder.getDelay(index);
        index++;
        return frame == null ? null : new GifImage(frame.copy(Bitmap.Config.ARGB_8888, false), delay);
    }

    public void close() {
        if (decoder != null) {
            decoder.clear();
            decoder = null;
        }
    }
}
