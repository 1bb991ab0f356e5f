// Stand-in for Huawei HMS ML Kit (served only by Huawei's own repository; its engines are native
// and come with HMS Core). No recognition engine runs here: face and object analysis find nothing,
// and image segmentation cuts away a plain background: the pixels joined to the image's edge whose
// colour is near the edge's median colour.
package com.huawei.hms.mlsdk.imgseg;

public final class MLImageSegmentationSetting {
    private MLImageSegmentationSetting() {
    }

    public static final class Factory {
        public Factory setExact(boolean exact) {
            return this;
        }

        public Factory setAnalyzerType(int type) {
            return this;
        }

        public Factory setScene(int scene) {
            return this;
        }

        public MLImageSegmentationSetting create() {
            return new MLImageSegmentationSetting();
        }
    }
}
