/*
 * Nine handle positions, each with a unit offset per axis in -1..1, where positive y means top and
 * CENTER is (0, 0).
 */
package com.aldatro.video.ui.edit.imagefix

enum class HandleDirection(private val offsetX: Float, private val offsetY: Float) {
    LEFT(-1.0f, 0.0f),
    LEFT_TOP(-1.0f, 1.0f),
    LEFT_BOTTOM(-1.0f, -1.0f),
    RIGHT(1.0f, 0.0f),
    RIGHT_TOP(1.0f, 1.0f),
    RIGHT_BOTTOM(1.0f, -1.0f),
    TOP(0.0f, 1.0f),
    BOTTOM(0.0f, -1.0f),
    CENTER(0.0f, 0.0f)
}
