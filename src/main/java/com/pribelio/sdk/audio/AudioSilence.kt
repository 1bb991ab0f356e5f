package com.pribelio.sdk.audio

import kotlin.math.abs

const val AUDIO_SILENCE_VOLUME_EPSILON = 0.001f

/**
 * Volumes within 0.001 of zero, on either side and including the bound, count as silent.
 */
fun isEffectivelySilentVolume(volume: Float): Boolean = abs(volume) <= AUDIO_SILENCE_VOLUME_EPSILON
