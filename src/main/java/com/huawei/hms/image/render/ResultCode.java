/*
 * Integer result codes for rendering, animation and recording calls, held as constants with no
 * behaviour. Zero means success, and a short sequence counts up from BASE. The rest fall into
 * eight-digit families whose first four digits name a group, such as 1001 for calls made before
 * initialization or 1007 for recording parameter and state errors. A code's group is code / 10000,
 * and the last digits index within it; for example, 10020003 / 10000 = 1002, the group of
 * UNGET_RENDVIEW_BASE.
 */
package com.huawei.hms.image.render;

/**
 * 结果码
 */
public final class ResultCode {

    /**
     * Offsets from BASE run from 1 to 18 without gaps, giving 33 for ERROR_REMOTE through 50 for
     * ERROR_RESUME.
     */
    public static final int BASE = 32;

    public static final int ERROR_REMOTE = BASE + 1;

    // SDK初始化失败
    public static final int ERROR_CREATE_ENGINE = BASE + 2;

    public static final int ERROR_DOINIT = BASE + 3;

    public static final int ERROR_PARAMS = BASE + 4;

    public static final int ERROR_AUTH_FAILURE = BASE + 5;

    public static final int ERROR_PLAY = BASE + 6;

    public static final int ERROR_STOP = BASE + 7;

    public static final int ERROR_DESTROY = BASE + 8;

    public static final int ERROR_VIEW_PARSE_FAILURE = BASE + 9;

    public static final int ERROR_XSD_CHECK_FAILURE = BASE + 10;

    public static final int ERROR_GET_RENDER_VIEW_FAILURE = BASE + 11;

    public static final int ERROR_DYNAMIC_MODULE_NOT_EXIST = BASE + 12;

    public static final int ERROR_DYNAMIC_MODULE_NEED_UPDATE = BASE + 13;

    public static final int ERROR_DYNAMIC_MODULE_INIT_ERROR = BASE + 14;

    public static final int ERROR_DYNAMIC_MODULE_NOT_READY = BASE + 15;

    public static final int ERROR_DYNAMIC_MODULE_NOT_PRESET_HSF = BASE + 16;

    /**
     * 开始录制视频失败
     */
    public static final int ERROR_START_RECORD_VIDEO = 10060001;

    /**
     * 停止录制视频失败
     */
    public static final int ERROR_STOP_RECORD_VIDEO = ERROR_START_RECORD_VIDEO + 1;

    /**
     * 开始录制gif失败
     */
    public static final int ERROR_START_RECORD_GIF = ERROR_START_RECORD_VIDEO + 2;

    /**
     * 停止录制gif失败
     */
    public static final int ERROR_STOP_RECORD_GIF = ERROR_START_RECORD_VIDEO + 3;

    /**
     * 开始录制视频+gif失败
     */
    public static final int ERROR_START_RECORD_VIDEO_GIF = ERROR_START_RECORD_VIDEO + 4;

    /**
     * 停止录制视频+gif失败
     */
    public static final int ERROR_STOP_RECORD_VIDEO_GIF = ERROR_START_RECORD_VIDEO + 5;

    /**
     * This continues the BASE sequence even though it is declared after the recording codes: 32 +
     * 17 = 49 here and 50 for ERROR_RESUME. A new BASE offset must not reuse 1 to 18, or it would
     * collide.
     */
    public static final int ERROR_PAUSE = BASE + 17;

    public static final int ERROR_RESUME = BASE + 18;

    /**
     * Zero cannot clash with any other constant here, because the smallest error code is 33.
     */
    public static final int SUCCEED = 0;

    /**
     * 解绑渲染框失败
     */
    public static final int UNBIND_RENDER_VIEW_FAILED = 10040001;

    /**
     * Family bases are code values themselves, one below each family's first member; for example,
     * UNBIND_RENDER_VIEW_FAILED is 10040000 + 1.
     */
    public static final int UNBIND_RENDER_BASE = 10040000;

    /**
     * 未初始化的时候请求获取渲染框
     */
    public static final int UNINIT_TO_GET_RENDERVIEW = 10010001;

    /**
     * 未初始化的时候请求播放动画
     */
    public static final int UNINIT_TO_PALY_ANIMATION = 10010002;

    /**
     * 未初始化的时候请求停止动画
     */
    public static final int UNINIT_TO_STOP_ANIMATION = 10010003;

    /**
     * 未初始化的时候请求销毁动画
     */
    public static final int UNINIT_TO_DESTORY_ANIMATION = 10010004;

    /**
     *未初始化的时候请求开始录制动画
     */
    public static final int UNINIT_TO_START_RECORD_ANIMATION = 10010005;


    /**
     *未初始化的时候请求停止录制动画
     */
    public static final int UNINIT_TO_STOP_RECORD_ANIMATION = 10010006;

    /**
     * 未初始化的时候请求设置 keyvalue信息
     */
    public static final int UNINIT_TO_SET_KEY_VALUE_INFO = 10010007;
    /**
     * 未初始化的时候请求 unbind
     */
    public static final int UNINIT_TO_UNBIND = 10010008;

    /**
     * 未GET到渲染框的时候请求开启动画
     */
    public static final int UNGET_RENDERVIEW_TO_PLAY_ANIMATION = 10020001;

    /**
     * 未GET到渲染框的时候请求停止动画
     */
    public static final int UNGET_RENDERVIEW_TO_STOP_ANIMATION = 10020002;

    /**
     * 未GET到渲染框的时候请求销毁动画
     */
    public static final int UNGET_RENDERVIEW_TO_DESTORY_ANIMATION = 10020003;

    /**
     * 未GET到渲染框的时候请求开始录制动画
     */
    public static final int UNGET_RENDERVIEW_TO_START_RECORD_ANIMATION = 10020004;

    /**
     * 未GET到渲染框的时候请求停止录制动画
     */
    public static final int UNGET_RENDERVIEW_TO_STOP_RECORD_ANIMATION = 10020005;

    /**
     * 未GET到渲染框的时候请求解绑
     */
    public static final int UNGET_RENDERVIEW_TO_UNBIND_VIEW = 10020006;

    /**
     * 未GET到渲染框
     */
    public static final int UNGET_RENDVIEW_BASE = 10020000;

    /**
     * 未初始化
     */
    public static final int UNINIT_BASE = 10010000;
    /**
     * 接口回调错误
     */
    public static final int RECALL_INIT = 10030001;
    /**
     * These follow RECALL_INIT in the same 1003 group, at 10030002 and 10030003, with
     * RECALL_API_BASE as the group value.
     */
    public static final int RECALL_GET_RENDERVIEW = 10030002;
    public static final int RECALL_DESTORY_RENDERVIEW = 10030003;
    public static final int RECALL_API_BASE = 10030000;

    /**
     * 录制视频/gif 错误
     */
    public static final int RECORD_GIF_VIDEO_BASE_CODE = 10060000;

    /**
     * The recording state and timing codes are written as literals inside the 10070000 family and
     * are not in value order. For example, the timeout is base + 16 and out-of-memory is base +
     * 18, so check new codes against existing ones by value.
     */
    public static final int RECORD_ADD_FRAME_TIME_OUT = 10070016;

    public static final int RECROD_VIDEO_GIF_TOO_SHORT_TIME = 10070012;

    public static final int RECORD_HAS_COMPUNDDING_VIDEO_GIF = 10070013;

    public static final int RECORD_HAS_NOT_RECORD_GIF = 10070010;

    public static final int RECORD_HAS_NOT_RECORD_VIDEO_GIF = 10070011;

    public static final int RECORD_HAS_NOT_RECORD_VIDEO = 10070009;

    public static final int RECORD_REPEAT_STOP_RECORD_GIF  = 10070007;

    public static final int RECORD_REPEAT_STOP_RECORD_VIDEO  = 10070006;

    public static final int RECORD_REPEAT_STOP_RECORD_VIDEO_GIF = 10070008;

    public static final int RECORD_TYPE_PARAM_EXCEPTION = 10070005;

    public static final int RECORD_OUTOF_MEMORY = 10070018;

    /**
     * Only the four parameter codes derive from this base, so changing it moves them but none of
     * the literal 1007xxxx codes. In the same way, the ERROR_*_RECORD_* codes derive from the
     * literal 10060001 rather than from RECORD_GIF_VIDEO_BASE_CODE, even though they land on
     * 10060001 to 10060006.
     */
    public static final int RECORD_GIF_VIDEO_PARAM_TYPE_BASE_CODE = 10070000;

    public static final int RECORD_IS_RECORDDING_NOT_UNBIND = 10070019;

    public static final int RECORD_NOT_SUPPORT_VIDEO = 10070017;

    /**
     * 参数错误
     */
    public static final int RECORD_SCALE_PARAM_VIDEO =RECORD_GIF_VIDEO_PARAM_TYPE_BASE_CODE+1;

    /**
     * This evaluates to 10070002. The parameter codes take offsets 1 to 4, and
     * RECORD_TYPE_PARAM_EXCEPTION continues at 10070005 as a literal.
     */
    public static final int RECORD_FPS_PARAM_VIDEO =RECORD_GIF_VIDEO_PARAM_TYPE_BASE_CODE+2;

    public static final int RECORD_SCALE_PARAM_GIF =RECORD_GIF_VIDEO_PARAM_TYPE_BASE_CODE+3;

    public static final int RECORD_FPS_PARAM_GIF =RECORD_GIF_VIDEO_PARAM_TYPE_BASE_CODE+4;

}
