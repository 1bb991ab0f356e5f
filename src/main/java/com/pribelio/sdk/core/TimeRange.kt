/*
 * A span given by start and duration; end is recomputed on each read.
 */
package com.pribelio.sdk.core

data class TimeRange(
    val start: Long,
    val duration: Long
) {
    val end: Long
        get() = start + duration
}
