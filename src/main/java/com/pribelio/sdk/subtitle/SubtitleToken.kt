/*
 * Holds optional styling for the characters from charStart to charEnd; unset fields default to
 * null, fontScale to 1.0.
 */
package com.pribelio.sdk.subtitle

data class SubtitleToken(
  val charStart: Int,
  val charEnd: Int,
    val color: Int? = null,
    val fontScale: Float = 1.0f,
    val backgroundColor: Int? = null,
    val outline: SubtitleOutline? = null,
    val italic: Boolean? = null,
    val bold: Boolean? = null,
    val underline: Boolean? = null
) {
}
