/*
 * Encodes raw frames to H.264 on a background thread. Each compressed sample goes to an optional
 * callback and, when prepareMuxer was called first, into an MP4 file. Callers push frames into a
 * bounded queue with enqueueFrame. startEncoding runs one worker that drains that queue, feeds the
 * codec and drains its output, and stopEncoding ends that loop and releases the codec and muxer.
 * The worker and stopEncoding share the instance lock, so the codec is never released while a
 * frame is being processed.
 */
package com.aldatro.video.ui.editor.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoEncoder extends BaseEncoder {

    /**
     * The worker checks this before and again inside the lock; clearing it makes the worker exit
     * after its current frame.
     */
    private volatile boolean running = false;
    private volatile EncoderCallback callback;
    /**
     * Holds at most ten pending raw frames, so a slow encoder loses old frames instead of blocking
     * the producer.
     */
    private ArrayBlockingQueue<byte[]> frameQueue = new ArrayBlockingQueue<>(10);
    private MediaCodec codec;

    // for mediamux
    private MediaMuxer muxer;
    /**
     * Becomes true once the track is added and the muxer started; a sample arriving before that,
     * or a second format change after it, throws inside the worker.
     */
    private boolean muxerStarted;
    private int trackIndex;

    public VideoEncoder(int width, int height) {
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
        // Five bits per pixel per second, e.g. 1280x720 gives 4,608,000 bps.
        format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 5);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);

        try {
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
        } catch (Exception e) {
            throw new RuntimeException("MediaCodec creation failed", e);
        }
    }

    /**
     * With ten frames already queued, the oldest is discarded before the new one is appended.
     */
    public void enqueueFrame(byte[] frame) {
        if (frameQueue.size() >= 10)
            frameQueue.poll();

        frameQueue.add(frame);
    }

    /**
     * Must run before the codec reports its output format, because the track is added only on that
     * event; -1 marks that no track exists yet.
     */
    public void prepareMuxer(String filename) {
        try {
            muxer = new MediaMuxer(filename, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            throw new RuntimeException("MediaMuxer creation failed", e);
        }
        trackIndex = -1;
        muxerStarted = false;
    }

    public void startEncoding() {
        running = true;
        // A new executor is created on each call; the shutdown below lets the submitted loop
        // finish and the thread end once running goes false.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                byte[] inData = null;
                while (running) {
                    inData = frameQueue.poll();
                    if (inData == null) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else synchronized (VideoEncoder.this) {
                        // stopEncoding may have released the codec between the poll and taking the
                        // lock, so the flag is checked again here.
                        if (!running) break;
                        try {
                            //input
                            int inputBufferIndex = codec.dequeueInputBuffer(10000);
                            // Waits up to 10 ms for an input buffer; if none frees up, this frame
                            // is dropped.
                            if (inputBufferIndex >= 0) {
                                ByteBuffer inputBuffer = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                                        codec.getInputBuffer(inputBufferIndex) : codec.getInputBuffers()[inputBufferIndex];

                                ((Buffer) inputBuffer).clear();
                                inputBuffer.put(inData);
                                // The timestamp is wall-clock time, raised to at least the last
                                // timestamp emitted on output.
                                codec.queueInputBuffer(inputBufferIndex, 0, inData.length, getPresentationTimeUs(), 0);
                            }

                            //output
                            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                            int status = codec.dequeueOutputBuffer(info, 10000);
                            // This check applies only to the first dequeue for each frame: that
                            // event adds the single video track and starts the muxer.
                            if (status == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                                MediaFormat newFormat = codec.getOutputFormat();
                                if (callback != null) {
                                    callback.onFormatChanged(1, newFormat);
                                }

                                if (muxer != null) {
                                    if (muxerStarted) {
                                        throw new RuntimeException("format changed twice");
                                    }
                                    trackIndex = muxer.addTrack(newFormat);
                                    muxer.start();
                                    muxerStarted = true;
                                }
                            }

                            // Drains every ready output buffer and stops at the first negative
                            // status, such as a timeout.
                            while (status >= 0) {
                                ByteBuffer outputBuffer = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? codec.getOutputBuffer(status) : codec.getOutputBuffers()[status];
                                // A buffer whose flags are exactly the codec-config flag carries
                                // no frame; setting its size to zero keeps it from the callback
                                // and the muxer.
                                if (info.flags == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
                                    info.size = 0;
                                }

                                if (info.size > 0) {
                                    ((Buffer) outputBuffer).position(info.offset);
                                    ((Buffer) outputBuffer).limit(info.offset + info.size);
                                    // The sample gets a new timestamp for the moment it leaves the
                                    // codec, so output timestamps never go backwards.
                                    info.presentationTimeUs = getPresentationTimeUs();

                                    // dispatch data
                                    if (callback != null) {
                                        callback.onEncodedSample(1, outputBuffer, info);
                                    }
                                    lastPresentationTimeUs = info.presentationTimeUs;


                                    // for muxer
                                    if (muxer != null) {
                                        if (!muxerStarted) {
                                            throw new RuntimeException("muxer hasn't started");
                                        }
                                        muxer.writeSampleData(trackIndex, outputBuffer, info);
                                    }
                                }
                                // Every buffer goes back to the codec before the next dequeue,
                                // whether or not it held data.
                                codec.releaseOutputBuffer(status, false);
                                info = new MediaCodec.BufferInfo();
                                status = codec.dequeueOutputBuffer(info, 10000);

                            }

                        } catch (Throwable t) {
                            // Any failure, including the muxer checks above, is only printed, and
                            // the loop goes on with the next frame.
                            t.printStackTrace();
                        }
                    }
                }
            }
        });
        executor.shutdown();
    }

    /**
     * The callback hears of the stop first; the lock then waits for any frame in progress before
     * the codec and muxer are released.
     */
    public void stopEncoding() {
        if (callback != null)
            callback.onEncodingStopped(1);

        running = false;
        synchronized (this) {
            try {
                codec.stop();
                codec.release();
                codec = null;
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Stopping the muxer finishes the MP4 file; without prepareMuxer there is nothing
                // to close.
                if (muxer != null) {
                    muxer.stop();
                    muxer.release();
                    muxer = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
