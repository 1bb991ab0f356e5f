/*
 * Groups string keys for picture adjustment effects. Fields of an annotation interface are
 * implicitly public static final, so each key is a compile-time string constant.
 */
package com.aldatro.video.model;

/**
 * 视频背景效果类型, 亮度 曝光等
 */

public @interface ParamsType {
    String brightness = "brightness";
    String contrast = "contrast";
    String luminance = "luminance";
    String saturation = "saturation";
    String exposure = "exposure";
    String gamma = "gamma";
    String shappen = "shappen";
    String particle = "particle";
    String beauty = "beauty";
    String fade = "fade";
    String vibrance = "vibrance";
    String blur = "blur";
    String vignetting = "vignetting";
    String alpha = "alpha";
}
