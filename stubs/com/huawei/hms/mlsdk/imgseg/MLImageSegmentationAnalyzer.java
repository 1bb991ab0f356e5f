// Stand-in for Huawei HMS ML Kit (served only by Huawei's own repository; its engines are native
// and come with HMS Core). No recognition engine runs here: face and object analysis find nothing,
// and image segmentation cuts away a plain background: the pixels joined to the image's edge whose
// colour is near the edge's median colour.
package com.huawei.hms.mlsdk.imgseg;

import android.graphics.Bitmap;
import android.util.SparseArray;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.mlsdk.common.MLFrame;

import java.io.IOException;
import java.util.Arrays;

public class MLImageSegmentationAnalyzer {
    /** One result, the input without its background; none when the frame has no image. */
    public SparseArray<MLImageSegmentation> analyseFrame(MLFrame frame) {
        SparseArray<MLImageSegmentation> results = new SparseArray<>();
        Bitmap image = frame.readBitmap();
        if (image != null) {
            results.put(0, segment(image));
        }
        return results;
    }

    public Task<MLImageSegmentation> asyncAnalyseFrame(MLFrame frame) {
        return Task.callInBackground(() -> {
            Bitmap image = frame.readBitmap();
            if (image == null) {
                throw new IllegalArgumentException("the frame holds no image");
            }
            return segment(image);
        });
    }

    /** How far (per channel) a background pixel's colour may lie from the edge's median colour. */
    private static final int TOLERANCE = 48;

    /**
     * The input with its background made transparent. The background's colour is the median of the
     * edge pixels; the background is every pixel of about that colour that such pixels join to the edge.
     */
    private static MLImageSegmentation segment(Bitmap image) {
        Bitmap foreground = image.copy(Bitmap.Config.ARGB_8888, true);
        int w = foreground.getWidth();
        int h = foreground.getHeight();
        int[] pixels = new int[w * h];
        foreground.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] queue = new int[w * h];
        int edges = 0;
        for (int i = 0; i < pixels.length; i++) {
            int x = i % w;
            int y = i / w;
            if (x == 0 || y == 0 || x == w - 1 || y == h - 1) {
                queue[edges++] = i;
            }
        }
        int[] median = new int[3];
        int[] channel = new int[edges];
        for (int c = 0; c < 3; c++) {
            for (int i = 0; i < edges; i++) {
                channel[i] = pixels[queue[i]] >> (16 - 8 * c) & 0xff;
            }
            Arrays.sort(channel);
            median[c] = channel[edges / 2];
        }
        boolean[] background = new boolean[w * h];
        int tail = 0;
        for (int i = 0; i < edges; i++) {
            if (near(pixels[queue[i]], median)) {
                background[queue[i]] = true;
                queue[tail++] = queue[i];
            }
        }
        for (int head = 0; head < tail; head++) {
            int i = queue[head];
            int x = i % w;
            int[] neighbours = {x > 0 ? i - 1 : -1, x < w - 1 ? i + 1 : -1, i - w, i + w};
            for (int n : neighbours) {
                if (n >= 0 && n < pixels.length && !background[n] && near(pixels[n], median)) {
                    background[n] = true;
                    queue[tail++] = n;
                }
            }
        }
        for (int i = 0; i < pixels.length; i++) {
            if (background[i]) {
                pixels[i] = 0;
            }
        }
        foreground.setPixels(pixels, 0, w, 0, 0, w, h);
        return new MLImageSegmentation(foreground);
    }

    private static boolean near(int color, int[] median) {
        for (int c = 0; c < 3; c++) {
            if (Math.abs((color >> (16 - 8 * c) & 0xff) - median[c]) > TOLERANCE) {
                return false;
            }
        }
        return true;
    }

    public void stop() throws IOException {
    }
}
