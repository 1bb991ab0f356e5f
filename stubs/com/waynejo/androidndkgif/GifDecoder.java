// Stand-in for com.waynejo:androidndkgif's GifDecoder (native library, not served): decodes a GIF file with
// Glide's pure-Java gifdecoder, either all at once (load) or frame by frame (loadUsingIterator).
package com.waynejo.androidndkgif;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.GifHeader;
import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class GifDecoder {
    private final List<Bitmap> frames = new ArrayList<>();
    private final List<Integer> delays = new ArrayList<>();
    private int width;
    private int height;

    /** Decodes every frame of the file; false when it can't be read or holds no frame. */
    public boolean load(String path) {
        frames.clear();
        delays.clear();
        GifImageIterator iterator = loadUsingIterator(path);
        while (iterator.hasNext()) {
            GifImage image = iterator.next();
            if (image != null) {
                frames.add(image.bitmap);
                delays.add(image.delayMs);
            }
        }
        iterator.close();
        return !frames.isEmpty();
    }

    /** An iterator over the frames of the file; it has no frame when the file can't be read. */
    public GifImageIterator loadUsingIterator(String path) {
        StandardGifDecoder decoder = open(path);
        return new GifImageIterator(decoder);
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public int frameNum() {
        return frames.size();
    }

    public Bitmap frame(int index) {
        return frames.get(index);
    }

    /** The delay of the frame in milliseconds. */
    public int delay(int index) {
        return delays.get(index);
    }

    private StandardGifDecoder open(String path) {
        try {
            ByteBuffer data = ByteBuffer.wrap(Files.readAllBytes(new File(path).toPath()));
            GifHeader header = new GifHeaderParser().setData(data).parseHeader();
            if (header.getStatus() != com.bumptech.glide.gifdecoder.GifDecoder.STATUS_OK || header.getNumFrames() <= 0) {
                return null;
            }
            width = header.getWidth();
            height = header.getHeight();
            StandardGifDecoder decoder = new StandardGifDecoder(new SimpleBitmapProvider());
            decoder.setData(header, data);
            return decoder;
        } catch (IOException e) {
            return null;
        }
    }

    private static class SimpleBitmapProvider implements com.bumptech.glide.gifdecoder.GifDecoder.BitmapProvider {
        @Override
        public Bitmap obtain(int width, int height, Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config);
        }

        @Override
        public void release(Bitmap bitmap) {
        }

        @Override
        public byte[] obtainByteArray(int size) {
            return new byte[size];
        }

        @Override
        public void release(byte[] bytes) {
        }

        @Override
        public int[] obtainIntArray(int size) {
            return new int[size];
        }

        @Override
        public void release(int[] array) {
        }
    }
}
