package com.pribelio.sdk.audio

/**
 * Runs when Amplituda is first initialized, so the native library is loaded before any external
 * call.
 */
class Amplituda {

  companion object {
    init {
      System.loadLibrary("ffmpegdecoder")
    }
  }

  fun processAudio(audioPath: String): AmplitudaProcessingOutput<String> {
    return nativeProcessAudio(audioPath)
  }

  fun processAudio(audioPath: ByteArray): AmplitudaProcessingOutput<ByteArray> {
    return nativeProcessAudio2(audioPath)
  }

  private external fun nativeProcessAudio(audioPath: String): AmplitudaProcessingOutput<String>
  private external fun nativeProcessAudio2(audioPath: ByteArray): AmplitudaProcessingOutput<ByteArray>
}
