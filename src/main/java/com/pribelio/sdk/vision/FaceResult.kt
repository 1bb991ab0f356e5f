/*
 * Holds one detected face, with its landmarks packed as consecutive x, y, z triples.
 */
package com.pribelio.sdk.vision

class FaceResult(
  val score: Float,
  val box: FloatArray,
  val landmarks: FloatArray,
  val trackId: Int
) {
  /**
   * Integer division drops any trailing partial triple.
   */
  val landmarkCount: Int get() = landmarks.size / 3
  fun landmarkX(i: Int): Float = landmarks[i * 3]
  fun landmarkY(i: Int): Float = landmarks[i * 3 + 1]
  fun landmarkZ(i: Int): Float = landmarks[i * 3 + 2]
}
