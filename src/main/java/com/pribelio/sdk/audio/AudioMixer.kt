package com.pribelio.sdk.audio

import kotlin.math.abs
import kotlin.math.exp
import kotlin.math.roundToInt

class AudioMixer(sampleRate: Int = 44100) {

    private fun coeffOf(ms: Float, sampleRate: Int): Float {
        if (ms <= 0f || sampleRate <= 0) return 1f
        // Per-sample smoothing fraction. At 44100 Hz, 0.3 ms is 13.23 samples, about 0.073; 76 ms
        // gives about 0.0003. Non-positive input returns 1, an instant jump.
        return (1.0 - exp(-1.0 / ((ms / 1_000.0) * sampleRate))).toFloat()
    }

    private fun saturateToShort(value: Float): Short {
        // Clamping makes a residual overshoot while the gain settles clip instead of wrapping.
        val i = value.roundToInt().coerceIn(-32768, 32767)
        return i.toShort()
    }

    // ── 前瞻峰值限制器参数 ──────────────────────────────────────────────────────
    private val limAttack  = coeffOf(LIM_ATTACK_MS,  sampleRate)
    private val limRelease = coeffOf(LIM_RELEASE_MS, sampleRate)

    // ── 前瞻环形缓冲 ───────────────────────────────────────────────────────────
    private val lookaheadRing = FloatArray(LOOKAHEAD_SAMPLES)
    /**
     * Limiter state persists across mix calls until reset(); a call's first 64 outputs come from
     * the ring, and its last 64 inputs remain there.
     */
    private var ringPos       = 0

    // ── 单调队列（monotone deque）滑动窗口最大值 ─────────────────────────────────
    // O(n) 总复杂度。
    // 存储: dqIdx[] 样本索引（单调递增），dqVal[] 对应增益（单调递减）。
    // 单调队列找到前瞻窗内的最小增益（= 最保守、最安全），
    // 确保在对应样本输出之前，增益已经开始降低。
    // With a 64-entry window and monotonic eviction the queue holds at most
    // LOOKAHEAD_SAMPLES+1 entries; one extra slot keeps head == tail meaning empty.
    private val dqIdx = LongArray(LOOKAHEAD_SAMPLES + 2)
    private val dqVal = FloatArray(LOOKAHEAD_SAMPLES + 2)
    private var dqHead = 0
    private var dqTail = 0
    private var sampleCounter = 0L
    private var limGain = 1f

    companion object {
        private const val MAX_ABS_PCM    = 32_768f
        private const val LIMIT_CEILING  = 1f
        private const val LIM_ATTACK_MS  = 0.3f
        private const val LIM_RELEASE_MS = 76f
        private const val LOOKAHEAD_SAMPLES = 64
    }

    /**
     * Mix multiple audio tracks (samples paired with volume) into a single 16-bit stream.
     *
     * Applies a 64-sample lookahead peak limiter so the gain ramps down before a peak
     * reaches the output.
     */
    fun mix(inputs: List<Pair<ShortArray, Float>>): ShortArray {
        if (inputs.isEmpty()) return ShortArray(0)
        val maxLength = inputs.maxOf { it.first.size }
        val active = inputs.filter { input ->
            input.first.isNotEmpty() && !isEffectivelySilentVolume(input.second)
        }
        if (active.isEmpty() && lookaheadRing.all { it == 0f }) {
            return ShortArray(maxLength)
        }
        val outputSamples = ShortArray(maxLength)
        val floatMix = FloatArray(maxLength)

        for (input in active) {
            val samples = input.first
            val vol     = input.second
            for (j in samples.indices) {
                // The float sum may exceed the 16-bit range; the limiter scales it back.
                floatMix[j] += samples[j] * vol
            }
        }

        // ── Lookahead peak limiter (O(n) monotone-deque max window) ──────────────────────────────
        val dqCapacity = dqIdx.size
        for (i in 0 until maxLength) {
            val rawSample = floatMix[i]

            // 预热输出：从环形缓冲读取前瞻前的样本
            val delayedSample = lookaheadRing[ringPos]
            lookaheadRing[ringPos] = rawSample
            ringPos = (ringPos + 1) % LOOKAHEAD_SAMPLES

            // 计算当前样本所需的增益（限制到 LIMIT_CEILING）
            val absRaw = abs(rawSample)
            // Example: a sum of 65536 needs gain 0.5.
            val neededGain = if (absRaw > MAX_ABS_PCM) {
                MAX_ABS_PCM / absRaw
            } else {
                LIMIT_CEILING
            }

            // ── 入队：移除尾部所有 >= neededGain 的项（保持单调递减）──────────────
            while (dqHead != dqTail && dqVal[(dqTail + dqCapacity - 1) % dqCapacity] >= neededGain) {
                dqTail = (dqTail + dqCapacity - 1) % dqCapacity
            }
            dqIdx[dqTail] = sampleCounter
            dqVal[dqTail] = neededGain
            dqTail = (dqTail + 1) % dqCapacity

            // ── 出队：移除已超出前瞻窗口的旧项 ────────────────────────────────────
            while (dqIdx[dqHead] < sampleCounter - LOOKAHEAD_SAMPLES) {
                dqHead = (dqHead + 1) % dqCapacity
            }
            sampleCounter++

            // 队头为前瞻窗口内最小增益（最保守，确保对当前输出样本安全）
            val targetGain = dqVal[dqHead]
            // limGain only approaches targetGain, faster when falling than rising.
            val coef = if (targetGain < limGain) limAttack else limRelease
            limGain += (targetGain - limGain) * coef

            outputSamples[i] = saturateToShort(delayedSample * limGain)
        }
        return outputSamples
    }

    /** Reset internal limiter state (call between independent mix calls). */
    fun reset() {
        limGain = 1f
        lookaheadRing.fill(0f)
        ringPos = 0
        dqHead = 0
        dqTail = 0
        sampleCounter = 0L
    }
}
