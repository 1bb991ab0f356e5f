package com.huawei.hms.image.render;

/**
 * 常量定义
 */
public class Constant {
    /**
     * 返回码字段
     */
    public static final String ERROR_CODE = "errorCode";

    /**
     * 错误信息字段
     */
    public static final String ERROR_MESSAGE = "errorMessage";

    /**
     * 录制类型字段（gif or video）
     */
    public static final String RECORD_TYPE = "recordType";

    /**
     * gif格式录制结果
     */
    public static final String GIF_BYTES = "gifBytes";

    /**
     * mp4格式录制结果
     */
    public static final String VIDEO_BYTES = "videoBytes";
}
