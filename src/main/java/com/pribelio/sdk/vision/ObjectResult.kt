/*
 * Holds one detected object's score, category code and bounding box.
 */
package com.pribelio.sdk.vision

class ObjectResult(
  val score: Float,
  val category: Int,
  val box: FloatArray
)
