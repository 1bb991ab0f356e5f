/*
 * Stand-in for com.yuv.tool.YuvTool (a native libyuv wrapper shipped with the app, not on Maven):
 * the one conversion the face and segmentation renderers call, done in Java.
 */
package com.yuv.tool;

public class YuvTool {

    /**
     * Converts RGBA pixels (4 bytes a pixel, as glReadPixels gives them) to NV12: the full-size Y
     * plane, then interleaved U and V at half size in each direction. Width and height should be
     * even; an odd last row or column shares the chroma of its neighbour. Returns null when the
     * buffer is too small.
     */
    public static byte[] ARGBToNV12(byte[] rgba, int width, int height) {
        if (rgba == null || width <= 0 || height <= 0 || rgba.length < width * height * 4) {
            return null;
        }
        int frameSize = width * height;
        int chromaWidth = (width + 1) / 2;
        int chromaHeight = (height + 1) / 2;
        byte[] nv12 = new byte[frameSize + chromaWidth * chromaHeight * 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = (y * width + x) * 4;
                int r = rgba[i] & 0xff;
                int g = rgba[i + 1] & 0xff;
                int b = rgba[i + 2] & 0xff;
                nv12[y * width + x] = (byte) clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((y & 1) == 0 && (x & 1) == 0) {
                    int uv = frameSize + (y / 2) * chromaWidth * 2 + (x / 2) * 2;
                    nv12[uv] = (byte) clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    nv12[uv + 1] = (byte) clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
        return nv12;
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }
}
