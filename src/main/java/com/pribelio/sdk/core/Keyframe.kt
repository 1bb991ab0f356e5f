package com.pribelio.sdk.core

/**
 * 关键帧：时间点、取值与插值方式，插值方式默认线性。
 */
data class Keyframe<T>(
    val timeUs: Long,
    val value: T,
    val interpolator: Interpolator = Interpolator.LINEAR,
)
