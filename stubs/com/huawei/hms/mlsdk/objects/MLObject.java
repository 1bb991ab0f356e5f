// Stand-in for Huawei HMS ML Kit (served only by Huawei's own repository; its engines are native
// and come with HMS Core). No recognition engine runs here: face and object analysis find nothing,
// and image segmentation cuts away a plain background: the pixels joined to the image's edge whose
// colour is near the edge's median colour.
package com.huawei.hms.mlsdk.objects;

import android.graphics.Rect;

public class MLObject {
    private final Rect border;
    private final int typeIdentity;

    public MLObject(Rect border, int typeIdentity) {
        this.border = border;
        this.typeIdentity = typeIdentity;
    }

    public Rect getBorder() {
        return border;
    }

    public int getTypeIdentity() {
        return typeIdentity;
    }
}
