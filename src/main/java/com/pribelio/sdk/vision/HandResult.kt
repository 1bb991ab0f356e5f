/*
 * Holds one detected hand and its gesture; landmarks are packed as consecutive x, y, z triples and
 * read by index.
 */
package com.pribelio.sdk.vision

class HandResult(
  val score: Float,
  val handedness: Int,
  val landmarks: FloatArray,
  val worldLandmarks: FloatArray,
  val gesture: GestureType,
  val gestureScore: Float,
  val trackId: Int
) {
  fun landmarkX(i: Int): Float = landmarks[i * 3]
  fun landmarkY(i: Int): Float = landmarks[i * 3 + 1]
  fun landmarkZ(i: Int): Float = landmarks[i * 3 + 2]
}
