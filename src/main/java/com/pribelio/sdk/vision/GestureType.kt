/*
 * Maps native gesture codes to named gestures.
 */
package com.pribelio.sdk.vision

enum class GestureType(val nativeValue: Int) {
  NONE(0),
  CLOSED_FIST(1),
  OPEN_PALM(2),
  POINTING_UP(3),
  THUMB_DOWN(4),
  THUMB_UP(5),
  VICTORY(6),
  I_LOVE_YOU(7);

  companion object {
    @JvmStatic
    fun fromNative(value: Int): GestureType =
      values().firstOrNull { it.nativeValue == value } ?: NONE
  }
}
