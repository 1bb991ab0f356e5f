// Stand-in for Huawei HMS ML Kit (served only by Huawei's own repository; its engines are native
// and come with HMS Core). No recognition engine runs here: face and object analysis find nothing,
// and image segmentation cuts away a plain background: the pixels joined to the image's edge whose
// colour is near the edge's median colour.
package com.huawei.hms.mlsdk.face;

import android.graphics.Rect;

import java.util.List;

public class MLFace {
    private final Rect border;
    private final List<MLFaceShape> faceShapes;
    private final List<MLFaceKeyPoint> keyPoints;

    public MLFace(Rect border, List<MLFaceShape> faceShapes, List<MLFaceKeyPoint> keyPoints) {
        this.border = border;
        this.faceShapes = faceShapes;
        this.keyPoints = keyPoints;
    }

    public Rect getBorder() {
        return border;
    }

    public List<MLFaceShape> getFaceShapeList() {
        return faceShapes;
    }

    public List<MLFaceKeyPoint> getFaceKeyPoints() {
        return keyPoints;
    }
}
