/*
 * Runs person segmentation over a video by compiling it through a scaled-down timeline with this
 * filter attached as a custom effect. startSegmentation sizes the timeline to fit inside 640x640,
 * adds a vertical flip effect and this filter over the clip, registers itself as the compile
 * callback and starts compiling to the output path. During the compile, onRender reads each frame
 * back from its texture and converts it to a YUV byte array. It then runs the image segmentation
 * analyzer, uploads the foreground bitmap as maskTexture and lets the parent shader draw, with
 * applyUniforms binding that mask on texture unit 2. Compile progress, finish and failure drive
 * the progress dialog and the SegmentationListener, and the finish, failure, cancel and bad-clip
 * paths end in releaseResources.
 */
package com.aldatro.video.a;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.opengl.GLES20;
import android.util.Size;
import android.util.SparseArray;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.huawei.hms.mlsdk.MLAnalyzerFactory;
import com.huawei.hms.mlsdk.common.MLApplication;
import com.huawei.hms.mlsdk.common.MLFrame;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentation;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationAnalyzer;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationSetting;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.ui.edit.handler.effects.FlipEffect;
import com.aldatro.video.ui.template.effect.ShaderFilter;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaUtils2;
import com.meicam.sdk.NvsAudioResolution;
import com.meicam.sdk.NvsCustomVideoFx;
import com.meicam.sdk.NvsRational;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsTimelineVideoFx;
import com.meicam.sdk.NvsVideoClip;
import com.meicam.sdk.NvsVideoResolution;
import com.meicam.sdk.NvsVideoTrack;
import com.yuv.tool.YuvTool;

import java.io.IOException;
import java.nio.ByteBuffer;

public class SegmentationEffect extends ShaderFilter implements NvsStreamingContext.CompileCallback {
    private static final String TAG = "e";
    private SegmentationListener listener;
    private com.maning.mndialoglibrary.MProgressBarDialog progressDialog;
    /**
     * GL ids use -1 as "not created". releaseResources deletes them only when they are 0 or more
     * and puts -1 back, so a later run creates them again.
     */
    private int maskTexture = -1;
    private int framebuffer = -1;
    /**
     * Built once per instance and passed to every analyzer that startSegmentation creates.
     */
    private final MLImageSegmentationSetting segmentationSetting = new MLImageSegmentationSetting.Factory().setExact(true).setScene(2).setAnalyzerType(0).create();
    private String outputPath;
    private int layerTextureLocation;
    private final MLApplication mlApplication = MLApplication.initialize(JFTBaseApplication.instance);
    private MLImageSegmentationAnalyzer segmenter;
    private NvsTimeline timeline;
    /**
     * RGBA readback buffer kept across frames. Its backing array goes straight to the YUV
     * converter.
     */
    private ByteBuffer pixelBuffer;

    public SegmentationEffect() {
        super(ShaderFilter.Companion.defaultShader());
    }

    /**
     * Reached through onCompileProgress on the main thread. Progress is shown out of 100.
     */
    private void updateProgress(int progress) {
        progressDialog.showProgress(progress, 100, "分割中...");
    }

    /**
     * Cancel path, run when the dialog is dismissed while its dismiss listener is still set. This
     * object is detached as compile callback before the streaming context is stopped, so it no
     * longer receives compile callbacks, and then resources are freed.
     */
    private void release() {
        progressDialog.dismiss();
        NvsStreamingContext.getInstance().setCompileCallback(null);
        NvsStreamingContext.getInstance().stop(1);
        releaseResources();
    }

    private void releaseResources() {
        if (framebuffer >= 0) {
            GLES20.glDeleteFramebuffers(1, new int[]{framebuffer}, 0);
            framebuffer = -1;
        }
        if (maskTexture >= 0) {
            GLES20.glDeleteTextures(1, new int[]{maskTexture}, 0);
            maskTexture = -1;
        }
        if (pixelBuffer != null) {
            pixelBuffer.clear();
        }
        // The timeline is removed from the streaming context along with its first timeline effect.
        // Any exception from stopping the analyzer is only logged, so a failing stop does not
        // propagate.
        if (timeline != null) {
            NvsStreamingContext.getInstance().removeTimeline(timeline);
            NvsTimelineVideoFx fx = timeline.getFirstTimelineVideoFx();
            if (fx != null)
                timeline.removeTimelineVideoFx(fx);
        }
        try {
            segmenter.stop();
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
    }

    private void notifySuccess(String path) {
        // Only the dialog dismissal is posted to the main thread. The listener runs on whatever
        // thread delivered the compile callback.
        MainThreadHelper.getInstance().runOnMain(this::dismissDialog);
        listener.onSuccess(path);
    }

    private void onDialogCancel(DialogInterface dialog) {
        release();
    }

    private void dismissDialog() {
        // The dismiss listener is cleared first so this dismiss does not trigger onDialogCancel,
        // which would stop the streaming context and release everything a second time.
        progressDialog.setOnDismissListener(null);
        progressDialog.dismiss();
    }

    private void dismissDialogOnError() {
        // Same steps as dismissDialog, used on the error paths, where release must not run through
        // the dismiss listener.
        progressDialog.setOnDismissListener(null);
        progressDialog.dismiss();
    }

    /**
     * Reads the texture as RGBA through an offscreen framebuffer, 4 bytes per pixel. A 640x360
     * frame needs 921600 bytes. The buffer is reused while the frame size stays the same and
     * reallocated when it changes.
     */
    public byte[] readFrameAsNv12(int width, int height, int texture) {
        int[] frameBuffers = new int[1];
        // The framebuffer is created on first use and reused for every later frame until
        // releaseResources deletes it.
        if (framebuffer < 0) {
            GLES20.glGenFramebuffers(1, frameBuffers, 0);
            framebuffer = frameBuffers[0];
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        // Attaching the input texture as color attachment 0 makes glReadPixels read that texture's
        // pixels.
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture, 0);
        int bufferSize = width * height * 4;
        if (pixelBuffer == null || pixelBuffer.capacity() != bufferSize) {
            pixelBuffer = ByteBuffer.wrap(new byte[bufferSize]);
        }
        // glReadPixels writes from the buffer's current position, so the buffer is rewound before
        // the read.
        pixelBuffer.position(0);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
        pixelBuffer.position(0);
        byte[] bytes = pixelBuffer.array();
        // The RGBA array is passed to the converter under its ARGB name. The NV12 result is what
        // onRender hands to the analyzer.
        return YuvTool.ARGBToNV12(bytes, width, height);
    }

    @Override
    public void applyUniforms(NvsCustomVideoFx.RenderContext renderContext) {
        super.applyUniforms(renderContext);
        // The mask is bound on unit 2 and the sampler uniform gets the same index 2, so the two
        // values must change together.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTexture);
        GLES20.glUniform1i(layerTextureLocation, 2);
    }

    @Override
    public void fetchUniformLocations(int program) {
        super.fetchUniformLocations(program);
        // The location is looked up per program and kept for applyUniforms.
        layerTextureLocation = GLES20.glGetUniformLocation(program, "layerTexture");
    }

    @Override
    public void onCompileFailed(NvsTimeline nvsTimeline) {
        // Error path: dismisses the dialog without triggering the cancel path, reports a fixed
        // message, then frees resources.
        MainThreadHelper.getInstance().runOnMain(this::dismissDialogOnError);
        listener.onError("分割出错了");
        releaseResources();
    }

    /**
     * stop() can throw IOException here. In that case a log entry is written, and cleanup and the
     * success notification still run.
     */
    @Override
    public void onCompileFinished(NvsTimeline nvsTimeline) {
        try {
            segmenter.stop();
        } catch (IOException e) {
            LogUtils.exception(TAG, e);
        }
        releaseResources();
        notifySuccess(outputPath);
    }

    @Override
    public void onCompileProgress(NvsTimeline nvsTimeline, int progress) {
        // The dialog is only touched on the main thread, whatever thread reports progress.
        MainThreadHelper.getInstance().runOnMain(() -> updateProgress(progress));
    }

    @Override
    public void onRender(NvsCustomVideoFx.RenderContext renderContext) {
        NvsCustomVideoFx.VideoFrame frame = renderContext.inputVideoFrame;
        byte[] bytes = readFrameAsNv12(frame.width, frame.height, frame.texId);
        if (bytes == null) {
            return;
        }
        MLFrame.Property.Creator creator = new MLFrame.Property.Creator();
        // The frame property uses the input frame's width and height and quadrant 0. The bytes
        // come from readFrameAsNv12.
        creator.setFormatType(ImageFormat.NV21).setWidth(renderContext.inputVideoFrame.width).setHeight(renderContext.inputVideoFrame.height).setQuadrant(0);
        MLFrame.Property property = creator.create();
        SparseArray<MLImageSegmentation> segment = segmenter.analyseFrame(MLFrame.fromByteArray(bytes, property));
        // With no analyzer result, or no foreground bitmap, the method returns before
        // super.onRender, so this effect draws nothing for that frame.
        if (segment.size() == 0) {
            return;
        }
        Bitmap bitmap = segment.valueAt(0).foreground;
        if (bitmap == null) {
            return;
        }
        // updateTexture receives the previous id (-1 on a run's first frame), and its return value
        // is stored. applyUniforms binds this field, so it is updated before super.onRender.
        maskTexture = MediaUtils2.updateTexture(bitmap, maskTexture);
        super.onRender(renderContext);
    }

    public void startSegmentation(Activity context, String assetPath, String output, SegmentationListener listener) {
        // The dismiss listener routes a user dismissal to the cancel path. The programmatic
        // dismiss helpers clear it first.
        progressDialog = MediaUtils2.buildLoadingDialog(context);
        progressDialog.showProgress(1, 100, "分割中...");
        progressDialog.setOnDismissListener(dialog -> onDialogCancel(dialog));
        outputPath = output;
        this.listener = listener;
        maskTexture = -1;
        // A new analyzer is created for each run, and releaseResources stops it.
        segmenter = MLAnalyzerFactory.getInstance(mlApplication).getImageSegmentationAnalyzer(segmentationSetting);
        MediaAsset asset = new MediaAsset();
        asset.setRealPath(assetPath);
        NvsStreamingContext streamingContext = NvsStreamingContext.getInstance();
        NvsVideoResolution res = new NvsVideoResolution();
        Size size = new Size(640, 640);
        // Scales the source to fit inside 640x640 while keeping its aspect ratio, then rounds each
        // side down to a multiple of 4. For 1920x1080 the ratio is min(640/1920, 640/1080) =
        // 0.333, giving 640x360. For 1280x718 the ratio is 0.5, giving 640x359, which rounds down
        // to 640x356.
        float ratio = Math.min((float) size.getWidth() / asset.getDimension().getWidth(), (float) size.getHeight() / asset.getDimension().getHeight());
        Size compileSize = new Size((int) (asset.getDimension().getWidth() * ratio) / 4 * 4, (int) (asset.getDimension().getHeight() * ratio) / 4 * 4);
        res.imageWidth = compileSize.getWidth();
        res.imageHeight = compileSize.getHeight();
        res.imagePAR = new NvsRational(1, 1);
        NvsRational fps = new NvsRational(30, 1);
        NvsAudioResolution audio = new NvsAudioResolution();
        audio.sampleRate = 44100;
        audio.channelCount = 2;
        timeline = streamingContext.createTimeline(res, fps, audio);
        // Returns before any track or effect is added to a timeline.
        if (timeline == null) {
            dismissDialogOnError();
            listener.onError("分割出错了");
            return;
        }
        NvsVideoTrack track = timeline.appendVideoTrack();
        NvsVideoClip clip = track.appendClip(assetPath);
        // A clip that cannot be appended aborts the run. releaseResources removes the timeline
        // created above.
        if (clip == null) {
            dismissDialogOnError();
            releaseResources();
            listener.onError("分割出错了");
            return;
        }
        streamingContext.setCustomCompileVideoHeight(timeline.getVideoRes().imageHeight);
        // The callback is registered before compileTimeline so that progress, finish and failure
        // reach this object.
        streamingContext.setCompileCallback(SegmentationEffect.this);
        MediaAsset.Metadata metadata = new MediaAsset.Metadata();
        // The flip effect, with flipY set, covers the same range as this filter and is added
        // before it.
        metadata.flipY = true;
        timeline.addCustomTimelineVideoFx(0, asset.getVideoRawDuration(),
                new FlipEffect(metadata));
        timeline.addCustomTimelineVideoFx(0, asset.getVideoRawDuration(), this);
        // Compiles the whole timeline to the output path. Results arrive through the
        // CompileCallback methods above.
        streamingContext.compileTimeline(timeline, 0, timeline.getDuration(), output, 256, 2, 0);
    }

    public interface SegmentationListener {
        void onSuccess(String output);

        void onError(String reason);
    }
}
