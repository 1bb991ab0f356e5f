/*
 * Exports a PAG composition to MP4 in two stages. First, on the application executor, a PAGPlayer
 * renders each frame into the input surface of an H.264 encoder, and the encoded samples are muxed
 * into a temporary video-only file. After the encoder and muxer are released, the main thread
 * builds a streaming-SDK timeline from that file. It adds the source video's audio, repeated to
 * cover the video's length, and compiles the result to the cache-directory output path. The
 * instance registers itself as the compile callback, so the overridden callbacks receive progress,
 * failure and completion from the second stage and update the progress dialog or pass the result
 * to the save-and-share helper.
 */
package com.aldatro.video.ui.template.timeline;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.view.Surface;
import android.widget.Toast;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.maning.mndialoglibrary.MProgressBarDialog;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.utils.HashUtils;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaSaveHelper;
import com.aldatro.video.utils.MediaUtils2;
import com.meicam.sdk.NvsAudioResolution;
import com.meicam.sdk.NvsAudioTrack;
import com.meicam.sdk.NvsLiveWindow;
import com.meicam.sdk.NvsRational;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsVideoResolution;
import com.meicam.sdk.NvsVideoTrack;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import org.libpag.PAGComposition;
import org.libpag.PAGPlayer;
import org.libpag.PAGSurface;

/**
 * Implementing CompileCallback lets buildAndCompileTimeline pass this instance to
 * setCompileCallback.
 */
public class TemplateExporter implements NvsStreamingContext.CompileCallback {
    private MediaCodec encoder;
    private NvsStreamingContext streamingContext;
    private PAGComposition composition;
    private MediaMuxer muxer;
    /**
     * Set from muxer.addTrack once the encoder reports its output format, and reset to -1 by
     * setupEncoder.
     */
    private int videoTrackIndex;
    /**
     * Guards against writing samples before the muxer starts, and makes sure muxer.stop is only
     * called on a started muxer.
     */
    private boolean muxerStarted;
    /**
     * Reused for every dequeueOutputBuffer call, so it always holds the metadata of the most
     * recently dequeued buffer.
     */
    private MediaCodec.BufferInfo bufferInfo;
    private JFTBaseActivity activity;
    /**
     * Created in setupEncoder only while null, bound to the encoder's input surface, and kept
     * across later exports.
     */
    private PAGPlayer pagPlayer;
    private String sourcePath;
    /**
     * Intermediate video-only file in the app files directory, named from a 16-character MD5 hash
     * of System.nanoTime.
     */
    private String tempVideoPath;
    /**
     * Final compile target, built in startExport as the cache directory plus exportName plus .mp4.
     */
    private String outputPath;
    private MediaFileHelper progressHelper = new MediaFileHelper();
    /**
     * Built in the constructor, then replaced in buildAndCompileTimeline so the compile callbacks
     * update a fresh dialog.
     */
    private MProgressBarDialog progressDialog;
    private String exportName;
    private NvsLiveWindow liveWindow;
    private final static String logTag = "e0";

    public TemplateExporter(JFTBaseActivity activity, PAGComposition composition) {
        progressDialog = MediaUtils2.buildLoadingDialog(activity);
        streamingContext = NvsStreamingContext.getInstance();
        this.composition = composition;
        this.activity = activity;
    }

    /**
     * PAG durations are in microseconds, so a 5,000,000 µs composition at 25 fps gives 125 frames.
     * On each pass, pending output is drained first without waiting, then frame i is rendered.
     * Progress for frame 62 of 125 is (int) 49.6 = 49. A zero frame count skips the loop and goes
     * straight to end-of-stream.
     */
    private void encodeFrames() {
        int totalFrames = (int) (composition.duration() * composition.frameRate() / 1000000.0f);
        for (int i = 0; i < totalFrames; i++) {
            drainEncoder(false);
            updatePagProgress(i);
            int progress = (int) ((i / (float) totalFrames) * 100);
            postProgress(progress);
        }
        drainEncoder(true);
        // The temp file is finalized and the encoder released before the timeline is compiled.
        releaseResources();
        // Timeline building is posted to the main thread. By then releaseResources has set encoder
        // to null, so the executor's finally block releases nothing a second time.
        MainThreadHelper.getInstance().runOnMain(new Runnable() {
            @Override
            public void run() {
                buildAndCompileTimeline(tempVideoPath);
            }
        });
    }

    /**
     * With endOfStream false, the loop stops at the first 20 ms dequeue timeout. With true, it
     * keeps polling until a buffer carries the end-of-stream flag, which also flushes all output
     * still queued after signalEndOfInputStream.
     */
    private void drainEncoder(boolean endOfStream) {
        if (endOfStream) {
            encoder.signalEndOfInputStream();
        }
        // This uses the indexed output-buffer array, so it must be fetched again when the codec
        // reports INFO_OUTPUT_BUFFERS_CHANGED.
        ByteBuffer[] encoderOutputBuffers = encoder.getOutputBuffers();
        while (true) {
            int encoderStatus = encoder.dequeueOutputBuffer(bufferInfo, 20000);
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) {
                    break;
                }
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                encoderOutputBuffers = encoder.getOutputBuffers();
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The muxer can only gain its track from the encoder's actual output format, so
                // the track is added and the muxer started here. A second format change would have
                // no track to go to and fails instead.
                if (muxerStarted) {
                    throw new RuntimeException("format changed twice");
                }
                MediaFormat newFormat = encoder.getOutputFormat();
                videoTrackIndex = muxer.addTrack(newFormat);
                muxer.start();
                muxerStarted = true;
            } else if (encoderStatus < 0) {
                // other negative status values are ignored
            } else {
                ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
                if (encodedData == null) {
                    throw new RuntimeException("encoderOutputBuffer " + encoderStatus + " was null");
                }
                // Codec-config data already reaches the muxer through the output format, so these
                // buffers are not written as samples.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    bufferInfo.size = 0;
                }
                if (bufferInfo.size != 0) {
                    if (!muxerStarted) {
                        throw new RuntimeException("muxer hasn't started");
                    }
                    ((Buffer) encodedData).position(bufferInfo.offset);
                    ((Buffer) encodedData).limit(bufferInfo.offset + bufferInfo.size);
                    muxer.writeSampleData(videoTrackIndex, encodedData, bufferInfo);
                }
                // Every dequeued buffer is handed back to the encoder, whether or not it was
                // written. Otherwise the encoder runs out of output buffers.
                encoder.releaseOutputBuffer(encoderStatus, false);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break;
                }
            }
        }
    }

    /**
     * The timeline matches the composition's width and height, with square pixels, 25 fps and 44.1
     * kHz stereo audio. It is connected to the live window passed to startExport before the tracks
     * are filled.
     */
    private void buildAndCompileTimeline(String videoSource) {
        NvsVideoResolution videoResolution = new NvsVideoResolution();
        videoResolution.imageWidth = composition.width();
        videoResolution.imageHeight = composition.height();
        videoResolution.imagePAR = new NvsRational(1, 1);
        NvsRational videoFps = new NvsRational(25, 1);
        NvsAudioResolution audioResolution = new NvsAudioResolution();
        audioResolution.sampleRate = 44100;
        audioResolution.channelCount = 2;
        NvsTimeline timeline = streamingContext.createTimeline(videoResolution, videoFps, audioResolution);
        streamingContext.connectTimelineWithLiveWindow(timeline, liveWindow);
        NvsVideoTrack videoTrack = timeline.appendVideoTrack();
        NvsAudioTrack audioTrack = timeline.appendAudioTrack();
        videoTrack.appendClip(videoSource);

        /*
         * 拼接解决 audio 和 video 时长不一致的问题
         */
        audioTrack.appendClip(sourcePath);
        long videoDuration = videoTrack.getDuration();
        long audioDuration = audioTrack.getDuration();
        // One audio clip is added per full audio length, plus one more when the remainder exceeds
        // 1000 µs. Example: video 10,000,000 and audio 3,000,000 leave a remainder of 1,000,000,
        // so 10/3+1 gives 4 clips (12 s). A zero audio duration adds no further clips, because
        // long % 0 throws ArithmeticException.
        int loopCount = audioDuration <= 0 ? 0 : (int) ((videoDuration % audioDuration > 1000) ? ((float) videoDuration / (float) audioDuration + 1) : ((float) videoDuration / (float) audioDuration));
        // Starts at 1 because the first audio clip was appended before the durations were
        // measured, so loopCount is the total number of clips.
        for (int i = 1; i < loopCount; i++) {
            audioTrack.appendClip(sourcePath);
        }
        // Splits the first audio clip at the video track's duration.
        audioTrack.splitClip(0, videoTrack.getDuration());
        // The compile height is the composition's raw height. The encoder rounds odd sizes down,
        // but this height is taken unchanged from the timeline.
        int customCompileVideoHeight = timeline.getVideoRes().imageHeight;
        streamingContext.setCustomCompileVideoHeight(customCompileVideoHeight);
        streamingContext.setCompileCallback(this);
        // The dialog used while encoding is closed, and a new one takes over for the compile stage
        // that the callbacks report on.
        progressDialog.dismiss();
        progressDialog = MediaUtils2.buildLoadingDialog(activity);
        // 256: custom resolution grade, compiled at the height set above
        streamingContext.compileTimeline(timeline, 0, timeline.getDuration(), outputPath, 256, 2, 0);
    }

    /**
     * Because frameIndex is always below totalFrames in encodeFrames, the modulo leaves it
     * unchanged. Frame 50 of 125 gives progress 0.4. flush renders that frame into the encoder's
     * input surface.
     */
    private void updatePagProgress(int frameIndex) {
        int totalFrames = (int) (composition.duration() * composition.frameRate() / 1000000.0f);
        float progress = (frameIndex % totalFrames) * 1f / totalFrames;
        pagPlayer.setProgress(progress);
        pagPlayer.flush();
    }

    private void updateProgressDialog(int progress) {
        if (progressDialog != null) {
            progressDialog.showProgress(progress, 100, JFTBaseApplication.instance.getResources().getString(R.string.temp_pag_save_loading));
        }
    }

    /**
     * Odd dimensions are rounded down to even ones, so 721×405 becomes 720×404. The surface colour
     * format means the input comes from the Surface rather than from filled buffers. The encoder
     * runs at 8 Mbit/s, with a 30 fps hint and a key frame every 10 seconds.
     */
    private void setupEncoder() throws Exception {
        bufferInfo = new MediaCodec.BufferInfo();
        int width = composition.width();
        int height = composition.height();
        if (width % 2 == 1) {
            width--;
        }
        if (height % 2 == 1) {
            height--;
        }
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 8000000);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 10);
        encoder = MediaCodec.createEncoderByType("video/avc");
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // The input surface must be created after configure and before start. The PAGPlayer is
        // bound to it only on the first call.
        if (pagPlayer == null) {
            Surface surface = encoder.createInputSurface();
            PAGSurface pagSurface = PAGSurface.FromSurface(surface);
            pagPlayer = new PAGPlayer();
            pagPlayer.setSurface(pagSurface);
            pagPlayer.setComposition(composition);
            pagPlayer.setProgress(0);
        }
        encoder.start();
        // The muxer is opened at the temporary path, but it cannot start until drainEncoder sees
        // the output format, so the track index and started flag are reset here.
        muxer = new MediaMuxer(tempVideoPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        videoTrackIndex = -1;
        muxerStarted = false;
    }

    /**
     * Stores the export parameters, then runs the frame-encoding stage on the application
     * executor. If composition is null, nothing is encoded and the dialog is left as it is.
     */
    public void startExport(String exportName, String sourceVideo, NvsLiveWindow liveWindow) {
        sourcePath = sourceVideo;
        this.exportName = exportName;
        this.liveWindow = liveWindow;
        outputPath = MediaFileHelper.getCacheDirPath(JFTBaseApplication.instance) + "/" + exportName + ".mp4";
        JFTBaseApplication.instance.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (composition != null) {
                        tempVideoPath = JFTBaseApplication.instance.getFilesDir() + "/" + HashUtils.md5Lower16(System.nanoTime() + "") + ".mp4";
                        setupEncoder();
                        encodeFrames();
                    }
                } catch (Exception e) {
                    LogUtils.exception(logTag, e);
                    MainThreadHelper.getInstance().runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            activity.showToast("导出异常");
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }
                    });
                } finally {
                    // Releases the encoder, muxer and shared streaming context on the failure path;
                    // the success path releases them before compiling.
                    if (encoder != null) {
                        releaseResources();
                    }
                }
            }
        });
    }

    @Override
    public void onCompileFailed(NvsTimeline timeline) {
        // The failure toast is shown only when a dialog exists. Without one, a compile failure
        // produces no message.
        if (progressDialog != null) {
            progressDialog.dismiss();
            Toast.makeText(JFTBaseApplication.instance, JFTBaseApplication.instance.getResources().getString(R.string.export_filed), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCompileFinished(NvsTimeline timeline) {
        // After closing the dialog, the compiled file at outputPath is passed on to be saved and
        // shared.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        MediaSaveHelper.saveVideoAndShare(outputPath, activity);
    }

    @Override
    public void onCompileProgress(NvsTimeline timeline, int progress) {
        // Compile progress is moved to the main thread before the dialog is updated.
        MainThreadHelper.getInstance().runOnMain(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.showProgress(progress, 100, JFTBaseApplication.instance.getResources().getString(R.string.temp_pag_save_loading));
                }
            }
        });
    }

    public void postProgress(int progress) {
        MainThreadHelper.getInstance().runOnMain(() -> updateProgressDialog(progress));
    }

    /**
     * The encoder and muxer are set to null after release, so repeated calls skip them. muxer.stop
     * runs only if the muxer started, because stopping an unstarted MediaMuxer throws. The shared
     * streaming context is stopped and its cache cleared on every call.
     */
    public void releaseResources() {
        if (encoder != null) {
            encoder.stop();
            encoder.release();
            encoder = null;
        }
        if (muxer != null) {
            if (muxerStarted) {
                muxer.stop();
                muxerStarted = false;
            }
            muxer.release();
            muxer = null;
        }
        if (streamingContext != null) {
            streamingContext.stop();
            streamingContext.clearCachedResources(false);
        }
    }
}
