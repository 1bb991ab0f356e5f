// Stand-in for Huawei HMS ML Kit (served only by Huawei's own repository; its engines are native
// and come with HMS Core). No recognition engine runs here: face and object analysis find nothing,
// and image segmentation cuts away a plain background: the pixels joined to the image's edge whose
// colour is near the edge's median colour.
package com.huawei.hms.mlsdk.common;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;

/** An image to analyse: a bitmap, or bytes in the format its Property gives. */
public final class MLFrame {
    private final Bitmap bitmap;
    private final byte[] bytes;
    private final Property property;

    private MLFrame(Bitmap bitmap, byte[] bytes, Property property) {
        this.bitmap = bitmap;
        this.bytes = bytes;
        this.property = property;
    }

    public static MLFrame fromBitmap(Bitmap bitmap) {
        return new MLFrame(bitmap, null, null);
    }

    public static MLFrame fromByteArray(byte[] bytes, Property property) {
        return new MLFrame(null, bytes, property);
    }

    /** The frame as a bitmap; null for byte data in a format other than NV21. */
    public Bitmap readBitmap() {
        if (bitmap != null) {
            return bitmap;
        }
        if (bytes == null || property == null || property.formatType != ImageFormat.NV21) {
            return null;
        }
        return nv21ToBitmap(bytes, property.width, property.height);
    }

    private static Bitmap nv21ToBitmap(byte[] nv21, int width, int height) {
        if (width <= 0 || height <= 0 || nv21.length < width * height * 3 / 2) {
            return null;
        }
        int[] argb = new int[width * height];
        int frameSize = width * height;
        for (int y = 0; y < height; y++) {
            int uv = frameSize + (y >> 1) * width;
            for (int x = 0; x < width; x++) {
                int luma = Math.max(0, (nv21[y * width + x] & 0xff) - 16);
                int v = (nv21[uv + (x & ~1)] & 0xff) - 128;
                int u = (nv21[uv + (x & ~1) + 1] & 0xff) - 128;
                int r = clamp((int) (1.164f * luma + 1.596f * v));
                int g = clamp((int) (1.164f * luma - 0.813f * v - 0.391f * u));
                int b = clamp((int) (1.164f * luma + 2.018f * u));
                argb[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }

    public static final class Property {
        private final int formatType;
        private final int width;
        private final int height;

        private Property(Creator creator) {
            formatType = creator.formatType;
            width = creator.width;
            height = creator.height;
        }

        public static final class Creator {
            private int formatType = ImageFormat.NV21;
            private int width;
            private int height;

            public Creator setFormatType(int formatType) {
                this.formatType = formatType;
                return this;
            }

            public Creator setWidth(int width) {
                this.width = width;
                return this;
            }

            public Creator setHeight(int height) {
                this.height = height;
                return this;
            }

            public Creator setQuadrant(int quadrant) {
                return this;
            }

            public Property create() {
                return new Property(this);
            }
        }
    }
}
