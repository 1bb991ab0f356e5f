// Stand-in for the HMS Image Render kit's remote interfaces (the same-package types the vendored
// com.huawei.hms.image.render classes call; the kit itself is a dynamic module of HMS Core, which is
// not here, so no remote side ever answers). Each adapter passes remote callbacks on to the app's.
package com.huawei.hms.image.render;

import java.util.HashMap;
import java.util.Map;

public class StreamCallbackAdapter implements RemoteApi.StreamCallback {
    private final IStreamCallBack callBack;

    public StreamCallbackAdapter(ImageRenderImpl imageRender, IStreamCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onProgress(int progress) {
        if (callBack != null) {
            callBack.onProgress(progress);
        }
    }

    @Override
    public void onRecordSuccess(Map<String, Object> result) {
        if (callBack != null) {
            callBack.onRecordSuccess(new HashMap<>(result));
        }
    }

    @Override
    public void onRecordFailure(Map<String, Object> result) {
        if (callBack != null) {
            callBack.onRecordFailure(new HashMap<>(result));
        }
    }
}
