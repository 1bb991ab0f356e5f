/*
 * Stand-in for android-ndk-gif's GifDecoder (com.waynejo:androidndkgif, a native GIF decoder not
 * served by Maven Central). It decodes with Glide's pure-Java gifdecoder, which the build already
 * has: load() reads the whole file, frame(i) renders frames in order up to i; loadUsingIterator() hands
 * the frames out one by one.
 */
package com.waynejo.androidndkgif;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifDecoder {
    private static final class Bitmaps implements com.bumptech.glide.gifdecoder.GifDecoder.BitmapProvider {
        @Override public Bitmap obtain(int width, int height, Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config);
        }
        @Override public void release(Bitmap bitmap) { bitmap.recycle(); }
        @Override public byte[] obtainByteArray(int size) { return new byte[size]; }
        @Override public void release(byte[] bytes) { }
        @Override public int[] obtainIntArray(int size) { return new int[size]; }
        @Override public void release(int[] array) { }
    }

    private StandardGifDecoder decoder;
    private int current = -1;

    /** Reads the GIF at path; false when it cannot be read or decoded. */
    public boolean load(String path) {
        File file = new File(path);
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int offset = 0;
            while (offset < data.length) {
                int read = in.read(data, offset, data.length - offset);
                if (read < 0) break;
                offset += read;
            }
        } catch (IOException e) {
            return false;
        }
        StandardGifDecoder gif = new StandardGifDecoder(new Bitmaps());
        if (gif.read(data) != com.bumptech.glide.gifdecoder.GifDecoder.STATUS_OK || gif.getFrameCount() <= 0) {
            return false;
        }
        decoder = gif;
        current = -1;
        return true;
    }

    /** The frames of the GIF at path, one by one; none when it cannot be read or decoded. */
    public GifImageIterator loadUsingIterator(String path) {
        return new GifImageIterator(load(path) ? decoder : null);
    }

    public int width() {
        return decoder == null ? 0 : decoder.getWidth();
    }

    public int height() {
        return decoder == null ? 0 : decoder.getHeight();
    }

    public int frameNum() {
        return decoder == null ? 0 : decoder.getFrameCount();
    }

    /** Display time of frame index in milliseconds. */
    public int delay(int index) {
        return decoder == null ? 0 : decoder.getDelay(index);
    }

    /** A copy of frame index, composed over the frames before it; null when it cannot be drawn. */
    public Bitmap frame(int index) {
        if (decoder == null || index < 0 || index >= decoder.getFrameCount()) return null;
        if (index <= current) {
            decoder.resetFrameIndex();
            current = -1;
        }
        Bitmap frame = null;
        while (current < index) {
            decoder.advance();
            current++;
            frame = decoder.getNextFrame();
        }
        return frame == null ? null : frame.copy(Bitmap.Config.ARGB_8888, false);
    }
}
