package com.huawei.hms.image.render;

import androidx.annotation.Keep;

/**
 * Image Render API Interface. Implement callback interface。
 */
@Keep
public interface IParseCallBack {
    /**
     * After the onParseEnd request is responded, the parse end will invoke.
     */
    @Keep
    void onParseEnd();
}
