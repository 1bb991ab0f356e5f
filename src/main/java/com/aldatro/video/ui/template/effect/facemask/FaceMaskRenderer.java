/*
 * Overlays a sticker or mosaic on one face in the video. Each frame is drawn into a small
 * offscreen texture, read back as NV12 and passed to a face analyzer. The box and scale of the
 * chosen face become shader uniforms. onPreloadResources and onInit prepare the offscreen effect
 * and load the sticker from imagePath joined with the mask's imageUri. onRender stores maskRect
 * and faceScale and then calls super.onRender, and applyUniforms sends the stored values. A frame
 * with no face sets both to zero, and onCleanup stops the analyzer and frees the framebuffer and
 * textures.
 */
package com.aldatro.video.ui.template.effect.facemask;

import android.opengl.GLES20;
import android.util.Size;
import android.util.SparseArray;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.basetoolutilsmodule.text.StringUtils2;
import com.huawei.hms.mlsdk.MLAnalyzerFactory;
import com.huawei.hms.mlsdk.common.MLFrame;
import com.huawei.hms.mlsdk.face.MLFace;
import com.huawei.hms.mlsdk.face.MLFaceAnalyzer;
import com.huawei.hms.mlsdk.face.MLFaceAnalyzerSetting;
import com.aldatro.video.ui.template.facemask.StickerShaders;
import com.aldatro.video.ui.edit.imagefix.ImageShaders;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.template.effect.ShaderFilter;
import com.aldatro.video.ui.template.glbase.ShaderEffect;
import com.aldatro.video.ui.template.model.Rect;
import com.aldatro.video.ui.template.model.VideoEffects;
import com.aldatro.video.utils.MediaUtils2;
import com.meicam.sdk.NvsCustomVideoFx;
import com.yuv.tool.YuvTool;

import java.io.IOException;
import java.nio.ByteBuffer;

public class FaceMaskRenderer extends ShaderFilter {
    /**
     * Mask settings: isMosaic sets the mosaic uniform and imageUri names the sticker image file.
     */
    private final VideoEffects.FaceMask mask;
    private final String imagePath;
    /**
     * GL id of the sticker texture, or -1 when none is loaded; applyUniforms and onCleanup skip it
     * in that case.
     */
    private int stickerTexture = -1;
    private int maskRectLocation;
    /**
     * Face box as 0..1 fractions of the frame with a bottom-left origin; rewritten each frame and
     * all zeros when no face is found.
     */
    private Rect maskRect = new Rect(0,0,0,0);
    private int stickerTextureLocation;
    private int mosaicLocation;
    private int scaleLocation;
    /**
     * Sticker-to-face scale measured at source resolution; set to zero on frames without a face.
     */
    private float faceScale;
    /**
     * Sticker image size in pixels, 0x0 until onInit loads one; a zero side stops faceScale from
     * being computed.
     */
    private Size stickerSize = new Size(0,0);
    private int stickerWidthLocation;
    private int stickerHeightLocation;
    /**
     * Draws the input frame through a Y-flip shader into the small texture that face detection
     * reads.
     */
    private final ShaderEffect stickerRenderer = new ShaderEffect(ImageShaders.Companion.getFlipYShader());
    private MLFaceAnalyzer faceAnalyzer;
    /**
     * Border of the face picked in the previous frame, in downscaled pixels; null until the first
     * detection.
     */
    private android.graphics.Rect lastBorder;
    private ByteBuffer pixelBuffer;
    /**
     * Framebuffer used for readback; -1 until readPixelsToNV12 creates it, and reset to -1 after
     * deletion in onCleanup.
     */
    private int framebuffer = -1;

    public FaceMaskRenderer(VideoEffects.FaceMask mask, String imagePath) {
        super(StickerShaders.Companion.getStickerFragmentShader());
        this.imagePath = imagePath;
        this.mask = mask;
        initFaceAnalyzer();
    }

    /**
     * Builds the analyzer once from the constructor with fixed settings; onCleanup stops it.
     */
    private void initFaceAnalyzer(){
        //设置人脸检测器属性
         MLFaceAnalyzerSetting setting = new MLFaceAnalyzerSetting.Factory()
                .setFeatureType(2)
                .setPerformanceType(2)
                 .setKeyPointType(0)
                 .setShapeType(3)
                .setPoseDisabled(true) //不关注姿态
                .create();

        //初始化MLFaceAnalyzer
         faceAnalyzer = MLAnalyzerFactory.getInstance()
                .getFaceAnalyzer(setting);
    }

    @Override
    public void applyUniforms(NvsCustomVideoFx.RenderContext context){
        super.applyUniforms(context);
        // Face box sent as one vec4 holding x, y, width and height, all in 0..1.
        GLES20.glUniform4f(maskRectLocation,
                maskRect.x,
                maskRect.y,
                maskRect.width,
                maskRect.height);

        GLES20.glUniform1f(mosaicLocation, mask.isMosaic() ? 1f : 0);
        GLES20.glUniform1f(scaleLocation, faceScale);
        GLES20.glUniform1f(stickerWidthLocation, stickerSize.getWidth());
        GLES20.glUniform1f(stickerHeightLocation, stickerSize.getHeight());
        // Binds the sticker to texture unit 2 and points the sampler at that unit; when no sticker
        // was loaded the sampler is left unset.
        if (stickerTexture >= 0){
            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, stickerTexture);
            GLES20.glUniform1i(stickerTextureLocation, 2);
        }
    }

    @Override
    public void fetchUniformLocations(int program) {
        super.fetchUniformLocations(program);
        // Names must match the sticker fragment shader; a name it lacks gives location -1, and the
        // matching glUniform call then does nothing.
        maskRectLocation = GLES20.glGetUniformLocation(program, "maskRect");
        stickerTextureLocation = GLES20.glGetUniformLocation(program, "stickerTexture");
        mosaicLocation = GLES20.glGetUniformLocation(program, "mosaic");
        scaleLocation = GLES20.glGetUniformLocation(program, "scale");
        stickerWidthLocation = GLES20.glGetUniformLocation(program, "stickerWidth");
        stickerHeightLocation = GLES20.glGetUniformLocation(program, "stickerHeight");
    }

    @Override
    public void onCleanup() {
        super.onCleanup();
        // A failed stop is only logged, so the GL resources below are still released.
        try {
            faceAnalyzer.stop();
        } catch (IOException e) {
            LogUtils.exception(tag, e);
        }
        if (framebuffer >= 0){
            GLES20.glDeleteFramebuffers(1, new int[]{framebuffer}, 0);
            framebuffer = -1;
        }

        if (stickerTexture >= 0){
            GLES20.glDeleteTextures(1, new int[]{stickerTexture}, 0);
            stickerTexture = -1;
        }
        // clear only resets position and limit; the byte array stays allocated.
        if (pixelBuffer != null){
            pixelBuffer.clear();
        }
        stickerRenderer.releaseTexture();
    }

    @Override
    public void onInit() {
        super.onInit();
        stickerRenderer.initBuffer();
        // An empty imageUri skips loading, which leaves stickerTexture at -1 and stickerSize at
        // 0x0.
        if (StringUtils2.isNotEmpty(mask.imageUri)){
            String filePath = FileUtils.joinPaths(imagePath, mask.imageUri);
            stickerTexture = MediaUtils2.loadTexture(filePath, stickerTexture);
            stickerSize = MediaUtils2.getImageSize(filePath);
        }
    }

    @Override
    public void onPreloadResources() {
        super.onPreloadResources();
        stickerRenderer.initialize();
    }

    @Override
    public void onRender(NvsCustomVideoFx.RenderContext context){
        Size sourceSize = new Size(context.inputVideoFrame.width, context.inputVideoFrame.height);
        // face detection runs on a copy scaled to fit 480x480, with sides a multiple of 4
        Size targetSize = new Size(480, 480);
        // Example: a 1920x1080 frame gives scaleMin = min(0.25, 0.444) = 0.25, so the size is
        // 480x270, rounded down to 480x268.
        float scaleMin = Math.min((float) targetSize.getWidth() / sourceSize.getWidth(), (float) targetSize.getHeight()/sourceSize.getHeight());
        int target_width = (int) ((float) sourceSize.getWidth() * scaleMin );
        int target_height = (int)((float) sourceSize.getHeight() * scaleMin);
        targetSize = new Size(target_width / 4 * 4, target_height/4 * 4);

        // The detector only ever sees targetSize pixels, so every border below is in downscaled
        // coordinates.
        stickerRenderer.ensureTexture(targetSize.getWidth(), targetSize.getHeight());
        stickerRenderer.render(context.inputVideoFrame.texId, stickerRenderer.getTextureId(), sourceSize, targetSize);
        byte[] bytes = readPixelsToNV12(targetSize.getWidth(), targetSize.getHeight(), stickerRenderer.getTextureId());
       // A failed readback is handled like a frame with no face: the mask is cleared and the frame
       // still renders.
       if (bytes == null) {
           faceScale = 0;
           maskRect = new Rect(0, 0, 0, 0);
           super.onRender(context);
           return;
       }
        // Describes the NV12 bytes to the analyzer using the downscaled width and height.
        MLFrame.Property.Creator creator = new MLFrame.Property.Creator();
        MLFrame.Property property= creator.setFormatType(17)
                .setWidth(targetSize.getWidth())
                .setHeight(targetSize.getHeight())
                .setQuadrant(0).create();
        MLFrame frame = MLFrame.fromByteArray(bytes, property);
        SparseArray<MLFace> faces = faceAnalyzer.analyseFrame(frame);
        if (faces.size() == 0) {
            faceScale = 0;
            maskRect = new Rect(0, 0, 0, 0);
            super.onRender(context);
            return;
        }

        android.graphics.Rect rect;
        android.graphics.Rect currentRect = faces.get(0).getBorder();
        // Starts from face 0 and switches only when a face's center is strictly closer to the
        // previous center, so on a tie the earlier face is kept. Example: a last center of
        // (100,100) with faces at (110,100) and (300,50) gives distances 10 and about 206, so the
        // first face stays.
        if (lastBorder != null){
            // keep following the face closest to the one found in the previous frame
            for (int i = 0; i < faces.size(); i++) {
                android.graphics.Rect r = faces.get(i).getBorder();
                if (Math.sqrt(Math.pow(r.centerX() - lastBorder.centerX(),2 ) + Math.pow(r.centerY() - lastBorder.centerY(),2)) < Math.sqrt(Math.pow(currentRect.centerX() - lastBorder.centerX(),2) + Math.pow(currentRect.centerY() - lastBorder.centerY(),2))){
                    currentRect = r;
                }
            }
        }
        rect = currentRect;
        lastBorder = rect;

        // Pixel values divided by targetSize give fractions; for example left 120 of width 480
        // gives x = 0.25.
        maskRect.x = (float) rect.left / targetSize.getWidth();
        maskRect.y = (float) rect.top / targetSize.getHeight();
        maskRect.width = (float) rect.width() / targetSize.getWidth();
        maskRect.height = (float) rect.height() / targetSize.getHeight();
        // Flips to a bottom-left origin: top 67 and height 134 of 268 give y = 0.25 and height
        // 0.5, so y becomes 1 - 0.25 - 0.5 = 0.25.
        maskRect.y = 1 - maskRect.y - maskRect.height;
        if (stickerSize.getWidth() > 0 && stickerSize.getHeight() > 0){
            // The larger ratio makes the sticker cover the whole box, and dividing by scaleMin
            // brings the value back to source scale. Example: a 120x134 box and a 200x200 sticker
            // give max(0.6, 0.67) = 0.67, and 0.67 / 0.25 gives about 2.68.
            faceScale = Math.max((float) rect.width() / (float) stickerSize.getWidth(), (float) rect.height() / (float) stickerSize.getHeight());
            faceScale = faceScale / scaleMin;
        }

        // Runs on every path, so the frame is always drawn with the latest uniforms.
        super.onRender(context);
    }

    /**
     * Reads the texture as RGBA through a framebuffer made on the first call and reused after
     * that, then converts it to NV12. pixelBuffer is sized at width*height*4 bytes and
     * reallocated whenever that size changes.
     */
    public byte[] readPixelsToNV12(int width, int height, int textureId) {
        if (framebuffer < 0) {
            int[] framebufferIds = new int[1];
            GLES20.glGenFramebuffers(1, framebufferIds, 0);
            framebuffer = framebufferIds[0];
        }

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        // Attaches the texture so glReadPixels reads from it; the framebuffer is still bound when
        // the method returns.
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D,
                textureId, 0);

        if (pixelBuffer == null || pixelBuffer.capacity() != width * height * 4) {
            pixelBuffer = ByteBuffer.wrap(new byte[width * height * 4]);
        }
        // read output buffer data
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
        // Moves the position back to zero so the reused buffer starts clean on the next call.
        pixelBuffer.rewind();
        // onRender passes this array to the analyzer and treats null as no face.
        return YuvTool.ARGBToNV12(pixelBuffer.array(), width, height);
    }
}
