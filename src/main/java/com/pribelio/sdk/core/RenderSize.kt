package com.pribelio.sdk.core

/** Output size of a render, in pixels. */
data class RenderSize(val width: Int, val height: Int)
