// Stand-in for Huawei HMS ML Kit (served only by Huawei's own repository; its engines are native
// and come with HMS Core). No recognition engine runs here: face and object analysis find nothing,
// and image segmentation cuts away a plain background: the pixels joined to the image's edge whose
// colour is near the edge's median colour.
package com.huawei.hms.mlsdk.face;

public final class MLFaceAnalyzerSetting {
    private MLFaceAnalyzerSetting() {
    }

    public static final class Factory {
        public Factory setFeatureType(int type) {
            return this;
        }

        public Factory setPerformanceType(int type) {
            return this;
        }

        public Factory setKeyPointType(int type) {
            return this;
        }

        public Factory setShapeType(int type) {
            return this;
        }

        public Factory setPoseDisabled(boolean disabled) {
            return this;
        }

        public MLFaceAnalyzerSetting create() {
            return new MLFaceAnalyzerSetting();
        }
    }
}
