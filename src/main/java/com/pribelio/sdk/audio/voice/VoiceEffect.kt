/*
 * Each voice preset maps to a list of FFmpeg audio filter strings, with numeric settings chosen by
 * a VoiceStrength tier through pick. outputFilters takes that list and appends an optional rate
 * change, resampling to the requested sample rate and channel layout, tempo steps, limiting and an
 * exact sample-count trim, then joins everything with commas into one filter chain. The preset's
 * basePitch is not used by the filter chains and is exposed separately through pitch. fromId turns
 * a stored id back into a preset.
 */
package com.pribelio.sdk.audio.voice

import kotlin.math.min
import kotlin.math.roundToInt

/**
 * id is the string matched by fromId; basePitch is scaled per strength in pitch and defaults to 0,
 * so presets without it report no pitch shift.
 */
enum class VoiceEffect(
    val id: String,
    private val basePitch: Double = 0.0,
) {
    ORIGINAL("original"),
    CLEAR_SPEECH("clearSpeech"),
    LEVEL_VOICE("levelVoice"),

    NARRATOR("narrator", basePitch = -1.5),
    DOUBLES("doubles"),
    GHOST("ghost"),
    TAPE("tape"),

    UNCLE("uncle", basePitch = -4.0),
    LOLITA("lolita", basePitch = 5.0),
    GIRL("girl", basePitch = 3.0),
    BOY("boy", basePitch = -3.0),
    MONSTER("monster", basePitch = -8.0),

    ROBOT("robot", basePitch = -2.0),
    ALIEN("alien", basePitch = 3.0),
    ASTRONAUT("astronaut"),
    TECHNO_ROBOT("technoRobot", basePitch = -3.0),

    CHIPMUNK("chipmunk", basePitch = 7.0),
    DUCK("duck", basePitch = 5.0),
    SHAKY("shaky"),
    UNDERWATER("underwater"),
    ECHO("echo"),
    TELEPHONE("telephone"),
    MEGAPHONE("megaphone");

    // Keeps the cutoff below the Nyquist frequency of the sample rate.
    private fun lowpass(sampleRate: Int, frequency: Double): String {
        // With the default rate a 10 kHz request passes through, but at 8000 Hz the cap is 3600,
        // so the filter gets f=3600.0.
        val cutoff = min(frequency, sampleRate * 0.45)
        return "lowpass=f=$cutoff:p=2"
    }

    private fun pick(strength: VoiceStrength, natural: Double, normal: Double, strong: Double): Double =
        strength.value(natural, normal, strong)

    /**
     * Returns the preset's chain in order; ORIGINAL yields an empty list. Most values come from
     * pick, e.g. UNCLE at STRONG gives an equalizer gain of 4.0.
     */
    fun filters(
        strength: VoiceStrength,
        sampleRate: Int = 44_100,
    ): List<String> = when (this) {
        ORIGINAL -> emptyList()
        UNCLE -> listOf(
            "equalizer=f=180:t=o:w=1:g=${pick(strength, 1.0, 2.0, 4.0)}",
            lowpass(sampleRate, 10_000.0),
        )
        LOLITA -> listOf("equalizer=f=3000:t=o:w=1:g=${pick(strength, 1.0, 2.0, 4.0)}")
        GIRL -> listOf("equalizer=f=3000:t=o:w=1:g=${pick(strength, 1.0, 2.0, 4.0)}")
        BOY -> listOf(
            "equalizer=f=180:t=o:w=1:g=${pick(strength, 1.0, 2.0, 4.0)}",
            lowpass(sampleRate, 10_000.0),
        )
        // depth is the decay of a single 45 ms aecho tap, from 0.1 to 0.35 by strength.
        MONSTER -> {
            val depth = pick(strength, 0.1, 0.2, 0.35)
            listOf(
                "equalizer=f=140:t=o:w=1:g=${pick(strength, 1.0, 3.0, 5.0)}",
                "aecho=0.8:0.9:45:$depth",
            )
        }
        ROBOT -> {
            // The aeval line multiplies every sample by (1 - mix) + mix * sin(2π·70·t), so the
            // gain swings between 1 - 2·mix and 1; at NORMAL, mix 0.65 gives -0.3 to 1.0.
            val mix = pick(strength, 0.35, 0.65, 0.9)
            listOf(
                "highpass=f=100",
                "aeval=val(ch)*(${1 - mix}+$mix*sin(2*PI*70*t)):c=same",
                "acrusher=bits=${pick(strength, 12.0, 10.0, 7.0)}:mix=${pick(strength, 0.1, 0.25, 0.5)}",
            )
        }
        ALIEN -> listOf(
            "vibrato=f=7:d=${pick(strength, 0.3, 0.6, 0.9)}",
            "aecho=0.8:0.9:65|130:${pick(strength, 0.12, 0.25, 0.4)}|${pick(strength, 0.06, 0.12, 0.2)}",
        )
        // The lowpass appears twice, at 3600 and 3800, before and after the crusher and echo, so
        // their output is filtered again.
        ASTRONAUT -> listOf(
            "highpass=f=280:p=2",
            lowpass(sampleRate, 3_600.0),
            "acompressor=threshold=0.09:ratio=5:attack=3:release=80:makeup=2",
            "aeval=val(ch)*(${1 - pick(strength, 0.18, 0.35, 0.5)}+${pick(strength, 0.18, 0.35, 0.5)}*sin(2*PI*55*t)):c=same",
            "acrusher=bits=${pick(strength, 8.0, 6.0, 4.0)}:mix=${pick(strength, 0.3, 0.65, 0.85)}:aa=0.6",
            "aecho=0.8:0.9:12|24:${pick(strength, 0.14, 0.28, 0.4)}|${pick(strength, 0.07, 0.14, 0.2)}",
            lowpass(sampleRate, 3_800.0),
        )
        // At NORMAL and STRONG the mix is 1.0, so the constant term becomes 0 and the signal is
        // fully multiplied by the 110 Hz sine.
        TECHNO_ROBOT -> listOf(
            "aeval=val(ch)*(${1 - pick(strength, 0.6, 1.0, 1.0)}+${pick(strength, 0.6, 1.0, 1.0)}*sin(2*PI*110*t)):c=same",
            "acrusher=bits=${pick(strength, 10.0, 7.0, 4.0)}:mix=${pick(strength, 0.2, 0.4, 0.7)}",
            "aecho=0.8:0.85:110|220:${pick(strength, 0.15, 0.3, 0.45)}|${pick(strength, 0.07, 0.15, 0.22)}",
        )
        CHIPMUNK -> listOf("equalizer=f=3500:t=o:w=1:g=${pick(strength, 1.0, 2.0, 4.0)}")
        DUCK -> listOf(
            "highpass=f=350",
            lowpass(sampleRate, 4_500.0),
            "equalizer=f=1200:t=o:w=0.7:g=${pick(strength, 3.0, 6.0, 9.0)}",
        )
        SHAKY -> listOf(
            "vibrato=f=${pick(strength, 5.0, 8.0, 10.0)}:d=${pick(strength, 0.5, 0.95, 1.0)}",
            "tremolo=f=4:d=${pick(strength, 0.35, 0.7, 0.85)}",
            "volume=1.3",
        )
        UNDERWATER -> listOf(
            lowpass(sampleRate, pick(strength, 1_100.0, 700.0, 400.0)),
            "tremolo=f=0.8:d=${pick(strength, 0.2, 0.4, 0.6)}",
            "aecho=0.8:0.9:60:${pick(strength, 0.1, 0.2, 0.3)}",
        )
        ECHO -> listOf("aecho=0.8:0.9:180|360:${pick(strength, 0.18, 0.35, 0.5)}|${pick(strength, 0.09, 0.18, 0.3)}")
        // Each highpass and lowpass is added twice in series with the same strength-picked cutoff,
        // e.g. 500 Hz and 2600 Hz at NORMAL.
        TELEPHONE -> listOf(
            "highpass=f=${pick(strength, 300.0, 500.0, 700.0)}:p=2",
            "highpass=f=${pick(strength, 300.0, 500.0, 700.0)}:p=2",
            lowpass(sampleRate, pick(strength, 3_400.0, 2_600.0, 2_200.0)),
            lowpass(sampleRate, pick(strength, 3_400.0, 2_600.0, 2_200.0)),
            "equalizer=f=1500:t=o:w=1:g=${pick(strength, 3.0, 6.0, 8.0)}",
            "acompressor=threshold=0.08:ratio=4:attack=5:release=100:makeup=2",
        )
        // 0.6 * tanh(k * x) bounds every output sample to ±0.6, and a larger k from the strength
        // tier pushes more of the signal into that curve.
        MEGAPHONE -> listOf(
            "highpass=f=350:p=2",
            "equalizer=f=1400:t=o:w=0.8:g=${pick(strength, 5.0, 9.0, 12.0)}",
            "acompressor=threshold=0.08:ratio=6:attack=2:release=70:makeup=2",
            "aeval=0.6*tanh(${pick(strength, 3.0, 6.0, 10.0)}*val(ch)):c=same",
            lowpass(sampleRate, 4_200.0),
        )
        // The chorus gains one delay voice per tier: NATURAL uses one, NORMAL two and STRONG
        // three.
        DOUBLES -> {
            val chorus = when (strength) {
                VoiceStrength.NATURAL -> "chorus=0.7:0.9:18:0.3:0.6:1.2"
                VoiceStrength.NORMAL -> "chorus=0.7:0.9:18|31:0.35|0.3:0.55|0.8:1.8|2.4"
                VoiceStrength.STRONG -> "chorus=0.6:0.85:18|31|43:0.4|0.35|0.3:0.55|0.8|1.1:2.8|3.4|4"
            }
            listOf(chorus)
        }
        // Unlike the other entries, the first string is a filtergraph fragment with labelled pads:
        // the input is split, the wet copy is slowed and lowered, then mixed back with the dry
        // copy.
        GHOST -> {
            val ghostRate = sampleRate * pick(strength, 0.85, 0.75, 0.65)
            // At 44100 Hz and NORMAL this gives 33075; asetrate relabels the wet copy at that
            // rate, aresample returns it to 44100, and atempo of 44100 / 33075 ≈ 1.33 restores the
            // length while keeping the lower pitch.
            val shiftedRate = ghostRate.roundToInt()
            listOf(
                "asplit=2[ghostDry][ghostWet];" +
                    "[ghostWet]asetrate=$shiftedRate,aresample=$sampleRate,atempo=${sampleRate.toDouble() / shiftedRate},lowpass=f=2000,adelay=${pick(strength, 40.0, 65.0, 90.0)}:all=1[ghostLow];" +
                    "[ghostDry][ghostLow]amix=inputs=2:weights='1 ${pick(strength, 0.3, 0.55, 0.8)}':normalize=0",
                "aecho=0.7:0.85:160|310:${pick(strength, 0.12, 0.25, 0.4)}|${pick(strength, 0.06, 0.14, 0.22)}",
            )
        }
        TAPE -> listOf(
            "highpass=f=70:p=2",
            lowpass(sampleRate, pick(strength, 9_000.0, 6_500.0, 4_500.0)),
            "aeval=0.65*tanh(${pick(strength, 1.4, 2.4, 4.0)}*val(ch)):c=same",
            "vibrato=f=0.7:d=${pick(strength, 0.15, 0.4, 0.7)}",
            "vibrato=f=6:d=${pick(strength, 0.02, 0.05, 0.09)}",
        )
        NARRATOR -> listOf(
            "highpass=f=75:p=2",
            "equalizer=f=160:t=o:w=1:g=${pick(strength, 1.5, 3.0, 4.5)}",
            "equalizer=f=2800:t=o:w=1:g=${pick(strength, 1.0, 2.0, 3.0)}",
            "acompressor=threshold=0.12:ratio=${pick(strength, 2.0, 3.0, 4.0)}:attack=12:release=120:makeup=1.6",
        )
        CLEAR_SPEECH -> listOf(
            "highpass=f=${pick(strength, 70.0, 100.0, 130.0)}:p=2",
            "equalizer=f=250:t=o:w=1:g=-${pick(strength, 1.0, 2.0, 3.0)}",
            "equalizer=f=2800:t=o:w=1:g=${pick(strength, 2.0, 4.0, 6.0)}",
            "deesser=i=${pick(strength, 0.1, 0.2, 0.3)}:m=0.5:f=0.5",
        )
        LEVEL_VOICE -> listOf(
            "acompressor=threshold=${pick(strength, 0.18, 0.12, 0.08)}:ratio=${pick(strength, 2.0, 4.0, 6.0)}:attack=10:release=180:makeup=${pick(strength, 1.2, 1.5, 1.8)}",
        )
    }

    /**
     * Requires a positive sample count, one or two channels and a finite speed from 0.1 to 10;
     * otherwise require throws IllegalArgumentException.
     */
    fun outputFilters(
        strength: VoiceStrength,
        samples: Long,
        channels: Int,
        speed: Double = 1.0,
        pitchWithSpeed: Boolean = false,
        sampleRate: Int = 44_100,
    ): String {
        require(samples > 0L && channels in 1..2 && speed.isFinite() && speed in 0.1..10.0)
        val layout = if (channels == 1) "mono" else "stereo"
        val commands = filters(strength, sampleRate).toMutableList()
        // When pitch follows speed, asetrate relabels the audio at sampleRate × speed (66150 for
        // 1.5 at 44100) and the following aresample converts it back, which changes speed and
        // pitch together; atempo is then skipped.
        if (pitchWithSpeed && speed != 1.0) {
            commands += "asetrate=${(sampleRate * speed).roundToInt()}"
        }
        commands += "aresample=$sampleRate:ochl=$layout"
        // The speed is split into factors that stay within 0.5 to 2. Speed 5 gives atempo=2,
        // atempo=2, atempo=1.25; speed 0.1 gives three atempo=0.5 steps and a final one near 0.8.
        if (!pitchWithSpeed) {
            var remaining = speed
            while (remaining > 2.0) {
                commands += "atempo=2"
                remaining /= 2.0
            }
            while (remaining < 0.5) {
                commands += "atempo=0.5"
                remaining /= 0.5
            }
            if (remaining != 1.0) {
                commands += "atempo=$remaining"
            }
        }
        // apad and atrim together force the output to exactly `samples` samples, and asetpts
        // renumbers timestamps from the sample index.
        commands += listOf(
            "alimiter=limit=0.95:level=false:latency=true",
            "apad=whole_len=$samples",
            "atrim=end_sample=$samples",
            "asetpts=N/SR/TB",
        )
        return commands.joinToString(",")
    }

    /**
     * Multiplies basePitch by 0.65, 1.0 or 1.25 and clamps to ±12; MONSTER at STRONG gives -10,
     * and presets without basePitch give 0.
     */
    fun pitch(strength: VoiceStrength): Float =
        (basePitch * strength.value(0.65, 1.0, 1.25)).coerceIn(-12.0, 12.0).toFloat()

    companion object {
        // A null or unknown id falls back to ORIGINAL instead of throwing.
        @JvmStatic
        fun fromId(id: String?): VoiceEffect =
            entries.firstOrNull { it.id == id } ?: ORIGINAL
    }
}
