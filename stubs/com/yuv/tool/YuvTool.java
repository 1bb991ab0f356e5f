// Stand-in for YuvTool (com.yuv.tool, a native libyuv wrapper, not served): pure-Java conversion of 4-byte pixels
// to NV12 (a Y plane, then interleaved U/V at half resolution), BT.601 limited range.
package com.yuv.tool;

public class YuvTool {
    /**
     * @param argb 4 bytes a pixel, rows top to bottom, in the R, G, B, A byte order that glReadPixels(GL_RGBA)
     *             gives; alpha is ignored
     */
    public static byte[] ARGBToNV12(byte[] argb, int width, int height) {
        int chromaWidth = (width + 1) / 2;
        int chromaHeight = (height + 1) / 2;
        byte[] nv12 = new byte[width * height + chromaWidth * chromaHeight * 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = (y * width + x) * 4;
                int r = argb[p] & 0xff, g = argb[p + 1] & 0xff, b = argb[p + 2] & 0xff;
                nv12[y * width + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
            }
        }
        int uv = width * height;
        for (int cy = 0; cy < chromaHeight; cy++) {
            for (int cx = 0; cx < chromaWidth; cx++) {
                int r = 0, g = 0, b = 0, n = 0;
                for (int dy = 0; dy < 2; dy++) {
                    for (int dx = 0; dx < 2; dx++) {
                        int x = cx * 2 + dx, y = cy * 2 + dy;
                        if (x >= width || y >= height) continue;
                        int p = (y * width + x) * 4;
                        r += argb[p] & 0xff;
                        g += argb[p + 1] & 0xff;
                        b += argb[p + 2] & 0xff;
                        n++;
                    }
                }
                r /= n;
                g /= n;
                b /= n;
                nv12[uv++] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                nv12[uv++] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
            }
        }
        return nv12;
    }
}
