// Stand-in for Huawei HMS ML Kit (served only by Huawei's own repository; its engines are native
// and come with HMS Core). No recognition engine runs here: face and object analysis find nothing,
// and image segmentation takes the whole input image as the foreground.
package com.huawei.hms.mlsdk.imgseg;

import android.graphics.Bitmap;
import android.util.SparseArray;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.mlsdk.common.MLFrame;

import java.io.IOException;

public class MLImageSegmentationAnalyzer {
    /** One result, whose foreground is the whole input image; none when the frame has no image. */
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

    private static MLImageSegmentation segment(Bitmap image) {
        return new MLImageSegmentation(image.copy(Bitmap.Config.ARGB_8888, false));
    }

    public void stop() throws IOException {
    }
}
