package com.huawei.hms.image.render;

import androidx.annotation.Keep;

/**
 * Image Render API Interface. bindRenderView callback.
 *
 */
@Keep
public interface IBindCallBack {
    /**
     * After the bindRenderView request is responded, the request result is returned.
     *
     * @param renderView RenderView
     * @param code  renderView相关错误码
     */
    @Keep
    void onBind(RenderView renderView, int code);


    /**
     * After the bindRenderView request is responded, the parse end will invoke.
     */
    @Keep
    void onParseEnd();
}
