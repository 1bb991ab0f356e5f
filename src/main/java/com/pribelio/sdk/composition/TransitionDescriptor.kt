/*
 * Value holding a transition effect and its duration in microseconds.
 */
package com.pribelio.sdk.composition

import com.pribelio.sdk.effects.TransitionEffect

data class TransitionDescriptor(
    val transitionEffect: TransitionEffect,
    val durationUs: Long,
)
