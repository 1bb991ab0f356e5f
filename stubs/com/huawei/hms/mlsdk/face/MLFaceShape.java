// Stand-in for Huawei HMS ML Kit (served only by Huawei's own repository; its engines are native
// and come with HMS Core). No recognition engine runs here: face and object analysis find nothing,
// and image segmentation cuts away a plain background: the pixels joined to the image's edge whose
// colour is near the edge's median colour.
package com.huawei.hms.mlsdk.face;

import com.huawei.hms.mlsdk.common.MLPosition;

import java.util.List;

public class MLFaceShape {
    private final int faceShapeType;
    private final List<MLPosition> points;

    public MLFaceShape(int faceShapeType, List<MLPosition> points) {
        this.faceShapeType = faceShapeType;
        this.points = points;
    }

    public int getFaceShapeType() {
        return faceShapeType;
    }

    public List<MLPosition> getPoints() {
        return points;
    }
}
