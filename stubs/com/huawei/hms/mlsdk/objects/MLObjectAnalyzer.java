// Stand-in for Huawei HMS ML Kit (served only by Huawei's own repository; its engines are native
// and come with HMS Core). No recognition engine runs here: face and object analysis find nothing,
// and image segmentation cuts away a plain background: the pixels joined to the image's edge whose
// colour is near the edge's median colour.
package com.huawei.hms.mlsdk.objects;

import android.util.SparseArray;

import java.io.IOException;

import com.huawei.hms.mlsdk.common.MLFrame;

public class MLObjectAnalyzer {
    /** No object engine here: no object is found. */
    public SparseArray<MLObject> analyseFrame(MLFrame frame) {
        return new SparseArray<>();
    }

    /** Nothing is held, so there is nothing to free. */
    public void stop() throws IOException {
    }
}
