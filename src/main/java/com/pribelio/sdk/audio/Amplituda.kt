/*
 * Wraps native audio processing: each processAudio overload passes a file path or raw bytes
 * straight to AmplitudaNatives and returns its output, typed by the input kind.
 */
package com.pribelio.sdk.audio

class Amplituda {

  companion object {
    init {
      // Runs once when the class is first initialized, before any processAudio call reaches native
      // code.
      AmplitudaNatives.loadLibrary("ffmpegdecoder")
    }
  }

  fun processAudio(audioPath: String): AmplitudaProcessingOutput<String> {
    return nativeProcessAudio(audioPath)
  }

  fun processAudio(audioData: ByteArray): AmplitudaProcessingOutput<ByteArray> {
    return nativeProcessAudio2(audioData)
  }

  private fun nativeProcessAudio(audioPath: String): AmplitudaProcessingOutput<String> =
    AmplitudaNatives.nativeProcessAudio(audioPath)
  private fun nativeProcessAudio2(audioData: ByteArray): AmplitudaProcessingOutput<ByteArray> =
    AmplitudaNatives.nativeProcessAudio2(audioData)
}
