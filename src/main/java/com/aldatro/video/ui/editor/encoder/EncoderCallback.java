/*
 * Receives encoder output: the codec's output format, each encoded sample with its metadata, and a
 * stop notice, each tagged with a track number.
 */
package com.aldatro.video.ui.editor.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

public interface EncoderCallback {
    void onFormatChanged(int track, MediaFormat mediaFormat);

    void onEncodedSample(int track, ByteBuffer outputBuffer, MediaCodec.BufferInfo info);

    void onEncodingStopped(int track);
}
