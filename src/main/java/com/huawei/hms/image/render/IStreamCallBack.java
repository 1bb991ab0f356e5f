package com.huawei.hms.image.render;

import androidx.annotation.Keep;

import java.util.HashMap;

/**
 * Image Render API Interface. 录制回调。
 *
 */
@Keep
public interface IStreamCallBack {
    /**
     * 录制进度回调
     *
     * @param result 进度
     */
    @Keep
    void onProgress(int result);

    /**
     * 录制成功回调
     *
     * @param result 录制结果
     */
    @Keep
    void onRecordSuccess(HashMap<String, Object> result);

    /**
     * 录制失败回调
     *
     * @param result 失败信息
     */
    @Keep
    void onRecordFailure(HashMap<String, Object> result);
}
