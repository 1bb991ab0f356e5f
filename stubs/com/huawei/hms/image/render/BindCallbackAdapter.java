// Stand-in for the HMS Image Render kit's remote interfaces (the same-package types the vendored
// com.huawei.hms.image.render classes call; the kit itself is a dynamic module of HMS Core, which is
// not here, so no remote side ever answers). Each adapter passes remote callbacks on to the app's.
package com.huawei.hms.image.render;

public class BindCallbackAdapter implements RemoteApi.ParseCallback {
    private final IBindCallBack callBack;

    public BindCallbackAdapter(ImageRenderImpl imageRender, IBindCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onParseEnd() {
        if (callBack != null) {
            callBack.onParseEnd();
        }
    }
}
