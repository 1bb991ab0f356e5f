package com.pribelio.sdk.core

import kotlin.math.max
import kotlin.math.min

/**
 * HDR 到 SDR 的高光压缩与 gamma 输出。
 *
 * 使用方法：
 * - 新增 GL 着色器时，在片段末尾拼上 [glslTail]，即可获得一致的
 *   高光压缩与 gamma 编码路径。
 * - 需要在 JVM 端复刻相同运算时，调用 [mapPeak] / [mapLinearBt709]。
 */
object HdrToneMap {
    /** 在压缩高光之前，SDR 目标空间的膝点（0..1）。超过该线性亮度后才进入高光压缩。*/
    const val SDR_KNEE = 0.75

    /**
     * 将线性亮度 [x] 套用到同一条 Reinhard 风格曲线上：
     *  - `x <= knee` 时输出保持不变，避免中灰偏亮；
     *  - `x > knee` 时对高光做柔和压缩，输出渐近于 1.0。
     */
    internal fun mapPeak(x: Double): Double {
        val peak = max(x, 0.0)
        val over = max(peak - SDR_KNEE, 0.0)
        val denom = 1.0 - SDR_KNEE
        // With knee 0.75 the tail is over / (1 + 4 * over): x = 1.0 gives 0.75 + 0.125 = 0.875,
        // and large x approaches 1.0 without reaching it.
        return min(peak, SDR_KNEE) + over / (1.0 + over / denom)
    }

    /**
     * 对 BT.709 线性 RGB 依赖 MaxRGB 作整图 peak 压缩：
     * peak 本身套 [mapPeak]，再把同一 gain 乘到三通道；避免逐通道 tone-map 造成
     * 颜色漂移。与 [glslTail] 的 MaxRGB 路径对齐。
     */
    internal fun mapLinearBt709(rgb: DoubleArray): DoubleArray {
        require(rgb.size == 3) { "RGB must contain exactly three channels" }

        // Negative channels are clamped first, matching the shader's clamp before taking MaxRGB.
        val inputR = max(rgb[0], 0.0)
        val inputG = max(rgb[1], 0.0)
        val inputB = max(rgb[2], 0.0)

        val peak = max(inputR, max(inputG, inputB))
        // All channels are zero here; returning early avoids dividing by zero, where the shader
        // divides by max(peak, 1e-6) instead.
        if (peak <= 0.0) {
            return doubleArrayOf(inputR, inputG, inputB)
        }

        // mapPeak never exceeds its input, so gain lies in (0, 1] and only darkens.
        val gain = mapPeak(peak) / peak
        return doubleArrayOf(
            inputR * gain,
            inputG * gain,
            inputB * gain,
        )
    }

    /*
     * GLSL 片段尾部：修改色调映射或 gamma 时，需与 [mapPeak] / [mapLinearBt709] 保持一致。
     */
    internal val glslTail: String = """
                // 先转到目标 BT.709 线性域，再基于 MaxRGB 计算唯一的高光压缩系数。
                // 三个通道共用同一 gain，保留高光颜色的色相和饱和度。
                vec3 sdrLinear = max(bt2020to709 * linear, vec3(0.0));
                float peak = max(max(sdrLinear.r, sdrLinear.g), sdrLinear.b);
                const float knee = ${SDR_KNEE};
                float over = max(peak - knee, 0.0);
                float mappedPeak = min(peak, knee) + over / (1.0 + over / (1.0 - knee));
                sdrLinear *= mappedPeak / max(peak, 1e-6);

                vec3 sdr = clamp(sdrLinear, 0.0, 1.0);
                gl_FragColor = vec4(pow(sdr, vec3(1.0 / 2.2)), 1.0);
    """
}
