package com.pribelio.sdk.core

/** Widths of the four render edges, in pixels. */
data class EdgeWidths(val left: Float, val top: Float, val right: Float, val bottom: Float)
