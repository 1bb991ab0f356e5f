/*
 * Reshapes and retouches one detected face. Each frame is downscaled, read back as NV12 and
 * analyzed for key points and shape contours. Points of the chosen face are normalized into
 * keyPoints and the shapeNPoints arrays. The stage filters read these arrays through the point
 * sources built in createEffectStages. The six stages are chained so that each one renders from
 * the previous stage's texture. The last stage's texture is bound as combineTexture, together with
 * a hasFace flag. On frames without a face the chain does not run and hasFace is 0.
 */
package com.aldatro.video.ui.template.thinface;

import android.opengl.GLES20;
import android.util.Size;
import android.util.SparseArray;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.huawei.hms.mlsdk.MLAnalyzerFactory;
import com.huawei.hms.mlsdk.common.MLFrame;
import com.huawei.hms.mlsdk.common.MLPosition;
import com.huawei.hms.mlsdk.face.MLFace;
import com.huawei.hms.mlsdk.face.MLFaceAnalyzer;
import com.huawei.hms.mlsdk.face.MLFaceAnalyzerSetting;
import com.huawei.hms.mlsdk.face.MLFaceKeyPoint;
import com.huawei.hms.mlsdk.face.MLFaceShape;
import com.aldatro.video.ui.edit.imagefix.ImageShaders;
import com.aldatro.video.ui.template.effect.ShaderFilter;
import com.aldatro.video.ui.template.glbase.ShaderEffect;
import com.aldatro.video.ui.template.faceshape.BigEyeFilter;
import com.aldatro.video.ui.template.faceshape.EyeBrowFilter;
import com.aldatro.video.ui.template.faceshape.MouthFilter;
import com.aldatro.video.ui.template.faceshape.NoseFilter;
import com.aldatro.video.ui.template.faceshape.ThinFaceFilter;
import com.aldatro.video.ui.template.faceshape.WhitenessFilter;
import com.aldatro.video.ui.template.model.Rect;
import com.aldatro.video.ui.template.model.VideoEffects;
import com.meicam.sdk.NvsCustomVideoFx;
import com.yuv.tool.YuvTool;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

public class ThinFaceRenderer extends ShaderFilter {
    private int hasFaceLocation;
    /**
     * Sent as hasFace; false both when readback fails and when the analyzer finds no face.
     */
    private boolean faceDetected;
    /**
     * Downscaled copy of the input frame, drawn through a Y-flip shader and read back for
     * detection.
     */
    private final ShaderEffect inputRenderTarget = new ShaderEffect(ImageShaders.Companion.getFlipYShader());
    private MLFaceAnalyzer faceAnalyzer;
    /**
     * Box of the chosen face as 0..1 fractions with a bottom-left origin.
     */
    private Rect faceRect = new Rect(0, 0, 0, 0);
    /**
     * Border of the face picked in the previous frame, in downscaled pixels; null until the first
     * detection.
     */
    private android.graphics.Rect lastBorder;
    private ByteBuffer pixelBuffer;
    private final VideoEffects.ThinFaceBigEye eye;
    /**
     * Stage filters; onRender renders them in the order they are declared here, and the output of
     * mouthStage becomes combineTexture.
     */
    private ThinFaceFilter eyeEnlargeStage;
    private BigEyeFilter faceWarpStage;
    private WhitenessFilter faceSlimStage;
    private int combineTextureLocation ;
    private NoseFilter chinStage;
    private MouthFilter noseStage;
    private EyeBrowFilter mouthStage;
    /**
     * Readback framebuffer; -1 until readPixelsToNV12 creates it, and reset to -1 in onCleanup.
     */
    private int framebuffer = -1;
    /**
     * Key points of the chosen face as x, y pairs in 0..1 with y flipped; four of the point
     * sources return it.
     */
    private float[] keyPoints;
    /**
     * shapeNPoints holds the points of shape type N, in the same layout as keyPoints, filled in
     * onRender.
     */
    private float[] shape1Points;
    private float[] shape2Points;
    private float[] shape3Points;
    private float[] shape4Points;
    private float[] shape5Points;
    private float[] shape6Points;
    private float[] shape7Points;
    private float[] shape8Points;
    private float[] shape9Points;
    private float[] shape10Points;
    private float[] shape11Points;
    private float[] shape12Points;
    private float[] shape13Points;

    public ThinFaceRenderer(VideoEffects.ThinFaceBigEye eye) {
        super(FilterType.Companion.getThinFaceShader());
        this.eye = eye;
        createEffectStages();
        initFaceAnalyzer();
    }

    private void createEffectStages(){
        // Each source returns the field's current value when it is called, so a stage sees
        // whatever onRender stored last, including null.
        this.eyeEnlargeStage = new ThinFaceFilter(this.eye, new ThinFaceFilter.FacePointsSource() {
            @Override
            public float[] getKeyPoints() {
                return keyPoints;
            }

            @Override
            public float[] getFacePoints() {
                return shape1Points;
            }
        });
        this.faceWarpStage = new BigEyeFilter(this.eye, new BigEyeFilter.EyePointsSource() {
            @Override
            public float[] getRightEyePoints() {
                return shape3Points;
            }

            @Override
            public float[] getLeftEyePoints() {
                return shape2Points;
            }
        });
        // This stage gets only the settings, with no point source.
        this.faceSlimStage = new WhitenessFilter(this.eye);
        this.chinStage = new NoseFilter(this.eye, new NoseFilter.NosePointsSource() {
            @Override
            public float[] getKeyPoints() {
                return keyPoints;
            }

            @Override
            public float[] getNoseBridgePoints() {
                return shape13Points;
            }

            @Override
            public float[] getNosePoints() {
                return shape12Points;
            }
        });
        this.noseStage = new MouthFilter(this.eye, new MouthFilter.MouthPointsSource() {
            @Override
            public float[] getKeyPoints() {
                return keyPoints;
            }

            @Override
            public float[] getTopOfBottomMouthPoints() {
                return shape9Points;
            }

            @Override
            public float[] getTopOfTopMouthPoints() {
                return shape11Points;
            }

            @Override
            public float[] getBottomOfBottomMouthPoints() {
                return shape8Points;
            }

            @Override
            public float[] getBottomOfTopMouthPoints() {
                return shape10Points;
            }
        });
        this.mouthStage = new EyeBrowFilter(this.eye, new EyeBrowFilter.EyeBrowPointsSource() {
            @Override
            public float[] getKeyPoints() {
                return keyPoints;
            }

            @Override
            public float[] getLeftEyeBrowBottomPoints() {
                return shape4Points;
            }

            @Override
            public float[] getRightEyeBrowTopPoints() {
                return shape7Points;
            }

            @Override
            public float[] getRightEyeBrowBottomPoints() {
                return shape5Points;
            }

            @Override
            public float[] getLeftEyeBrowTopPoints() {
                return shape6Points;
            }
        });
    }

    /**
     * Built once from the constructor with fixed settings; onRender reads the key points and
     * shapes it reports, and onCleanup stops it.
     */
    private void initFaceAnalyzer() {
        //设置人脸检测器属性
        MLFaceAnalyzerSetting setting = new MLFaceAnalyzerSetting.Factory()
                .setPerformanceType(2)
                .setKeyPointType(1)
                .setShapeType(2)
                .setPoseDisabled(true) //不关注姿态
                .create();

        //初始化MLFaceAnalyzer
        faceAnalyzer = MLAnalyzerFactory.getInstance()
                .getFaceAnalyzer(setting);
    }

    // stores the points as x, y pairs normalized to the frame, with y flipped
    private void fillNormalizedPoints(float[] points, List<MLPosition> pointViews, Size sourceSize){
        // points must hold at least twice as many floats as pointViews has entries. Example: (240,
        // 67) in a 480x268 frame becomes (0.5, 0.75).
        for (int i = 0; i < pointViews.size(); i++) {
            MLPosition position = pointViews.get(i);
            points[i * 2] = position.getX() / sourceSize.getWidth();
            points[i * 2 + 1] = 1 - position.getY() / sourceSize.getHeight();
        }
    }

    /**
     * Reads the texture as RGBA through a framebuffer made on the first call, then converts it to
     * NV12. pixelBuffer holds width*height*4 bytes and is reallocated when that size changes.
     */
    public byte[] readPixelsToNV12(int width, int height, int textureId) {
        if (framebuffer < 0) {
            int[] framebufferIds = new int[1];
            GLES20.glGenFramebuffers(1, framebufferIds, 0);
            framebuffer = framebufferIds[0];
        }

        // Attaches the texture so glReadPixels reads from it; the framebuffer is still bound when
        // the method returns.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D,
                textureId, 0);

        if (pixelBuffer == null || pixelBuffer.capacity() != width * height * 4) {
            pixelBuffer = ByteBuffer.wrap(new byte[width * height * 4]);
        }
        // read output buffer data
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
        // Moves the position back to zero for the next reuse of the buffer.
        pixelBuffer.rewind();
        // onRender passes this array to the analyzer and treats null as no face.
        return YuvTool.ARGBToNV12(pixelBuffer.array(), width, height);
    }

    @Override
    public void applyUniforms(NvsCustomVideoFx.RenderContext context) {
        super.applyUniforms(context);
        // Sends the boolean as an int uniform, 1 for a face and 0 otherwise.
        GLES20.glUniform1i(hasFaceLocation, faceDetected ? 1 : 0);
        // Binds the texture of mouthStage to unit 25 on every call, including frames where the
        // stage chain did not run.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE25);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mouthStage.getTextureId());
        GLES20.glUniform1i(combineTextureLocation, 25);
    }

    @Override
    public void fetchUniformLocations(int program) {
        super.fetchUniformLocations(program);
        // Names must match the thin-face shader; a missing name gives location -1, and setting it
        // does nothing.
        hasFaceLocation = GLES20.glGetUniformLocation(program, "hasFace");
        combineTextureLocation = GLES20.glGetUniformLocation(program, "combineTexture");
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

        // clear only resets position and limit; the byte array stays allocated.
        if (pixelBuffer != null){
            pixelBuffer.clear();
        }
        // Releases the downscale texture and the texture of each of the six stages.
        inputRenderTarget.releaseTexture();
        eyeEnlargeStage.releaseTexture();
        faceWarpStage.releaseTexture();
        faceSlimStage.releaseTexture();
        chinStage.releaseTexture();
        noseStage.releaseTexture();
        mouthStage.releaseTexture();
    }

    @Override
    public void onInit() {
        super.onInit();
        inputRenderTarget.initBuffer();
        eyeEnlargeStage.initBuffer();
        faceWarpStage.initBuffer();
        faceSlimStage.initBuffer();
        chinStage.initBuffer();
        noseStage.initBuffer();
        mouthStage.initBuffer();
    }

    @Override
    public void onPreloadResources() {
        super.onPreloadResources();
        inputRenderTarget.initialize();
        eyeEnlargeStage.initialize();
        faceWarpStage.initialize();
        faceSlimStage.initialize();
        chinStage.initialize();
        noseStage.initialize();
        mouthStage.initialize();
    }

    @Override
    public void onRender(NvsCustomVideoFx.RenderContext context){
        Size sourceSize = new Size(context.inputVideoFrame.width, context.inputVideoFrame.height);
        // face detection runs on a copy scaled to fit 480x480, with sides a multiple of 4
        Size targetSize = new Size(480, 480);
        // Example: a 1920x1080 frame gives scaleMin 0.25, so the size is 480x270, rounded down to
        // 480x268.
        float scaleMin = Math.min((float) targetSize.getWidth() / sourceSize.getWidth(), (float) targetSize.getHeight()/sourceSize.getHeight());
        int target_width = (int) ((float) sourceSize.getWidth() * scaleMin );
        int target_height = (int)((float) sourceSize.getHeight() * scaleMin);
        targetSize = new Size(target_width / 4 * 4, target_height/4 * 4);

        // The analyzer sees only targetSize pixels, so borders and points below are in downscaled
        // coordinates.
        inputRenderTarget.ensureTexture(targetSize.getWidth(), targetSize.getHeight());
        inputRenderTarget.render(context.inputVideoFrame.texId, inputRenderTarget.getTextureId(), sourceSize, targetSize);
        byte[] bytes = readPixelsToNV12(targetSize.getWidth(), targetSize.getHeight(), inputRenderTarget.getTextureId());
        // A failed readback is handled like a frame with no face: hasFace becomes 0 and the frame
        // still renders.
        if (bytes == null) {
            faceRect = new Rect(0, 0, 0, 0);
            faceDetected = false;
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
            faceDetected = false;
            faceRect = new Rect(0, 0, 0, 0);
            super.onRender(context);
            return;
        }
        // currentFace and currentRect start at face 0 and change together, so the points read
        // below belong to the face whose border was picked.
        MLFace currentFace;
        faceDetected = true;
        currentFace = faces.get(0);
        android.graphics.Rect rect;
        android.graphics.Rect currentRect = faces.get(0).getBorder();
        // Switches only when a face's center is strictly closer to the previous center; for
        // example, a last center of (100,100) keeps a face at (110,100) rather than one at
        // (300,50).
        if (lastBorder != null){
            // keep following the face closest to the one found in the previous frame
            for (int i = 0; i < faces.size(); i++) {
                MLFace face = faces.get(i);
                android.graphics.Rect r = faces.get(i).getBorder();
                if (Math.sqrt(Math.pow(r.centerX() - lastBorder.centerX(),2 ) + Math.pow(r.centerY() - lastBorder.centerY(),2)) < Math.sqrt(Math.pow(currentRect.centerX() - lastBorder.centerX(),2) + Math.pow(currentRect.centerY() - lastBorder.centerY(),2))){
                    currentRect = r;
                    currentFace = face;
                }
            }
        }
        rect = currentRect;
        lastBorder = rect;
        // Normalizes and flips the box; for example top 67 and height 134 of 268 give y = 1 - 0.25
        // - 0.5 = 0.25.
        faceRect.x = (float) rect.left / targetSize.getWidth();
        faceRect.y = (float) rect.top / targetSize.getHeight();
        faceRect.width = (float) rect.width() / targetSize.getWidth();
        faceRect.height = (float) rect.height() / targetSize.getHeight();
        faceRect.y = 1 - faceRect.y - faceRect.height;

        // Shapes 1 to 3 are cleared first, so for a face that lacks them the eye and face sources
        // return null.
        shape1Points = null;
        shape2Points = null;
        shape3Points = null;
        if (currentFace != null){
            // Each shape type number chooses the field it fills; a type outside 1..13 is ignored,
            // and a repeated type overwrites the earlier one.
            for (MLFaceShape shape:currentFace.getFaceShapeList()) {
                List<MLPosition> pointsView = shape.getPoints();
                if (shape.getFaceShapeType() == 1) {
                    shape1Points = new float[pointsView.size()*2];
                    fillNormalizedPoints(shape1Points, pointsView, targetSize);
                }

                if (shape.getFaceShapeType() == 2) {
                    shape2Points = new float[pointsView.size()*2];
                    fillNormalizedPoints(shape2Points, pointsView, targetSize);
                }

                if (shape.getFaceShapeType() == 3) {
                    shape3Points = new float[pointsView.size()*2];
                    fillNormalizedPoints(shape3Points, pointsView, targetSize);
                }

                if (shape.getFaceShapeType() == 4) {
                    shape4Points = new float[pointsView.size()*2];
                    fillNormalizedPoints(shape4Points, pointsView, targetSize);
                }

                if (shape.getFaceShapeType() == 5) {
                    shape5Points = new float[pointsView.size()*2];
                    fillNormalizedPoints(shape5Points, pointsView, targetSize);
                }

                if (shape.getFaceShapeType() == 6) {
                    shape6Points = new float[pointsView.size()*2];
                    fillNormalizedPoints(shape6Points, pointsView, targetSize);
                }

                if (shape.getFaceShapeType() == 7) {
                    shape7Points = new float[pointsView.size()*2];
                    fillNormalizedPoints(shape7Points, pointsView, targetSize);
                }

                if (shape.getFaceShapeType() == 8) {
                    shape8Points = new float[pointsView.size()*2];
                    fillNormalizedPoints(shape8Points, pointsView, targetSize);
                }

                if (shape.getFaceShapeType() == 9) {
                    shape9Points = new float[pointsView.size()*2];
                    fillNormalizedPoints(shape9Points, pointsView, targetSize);
                }

                if (shape.getFaceShapeType() == 10) {
                    shape10Points = new float[pointsView.size()*2];
                    fillNormalizedPoints(shape10Points, pointsView, targetSize);
                }

                if (shape.getFaceShapeType() == 11) {
                    shape11Points = new float[pointsView.size()*2];
                    fillNormalizedPoints(shape11Points, pointsView, targetSize);
                }

                if (shape.getFaceShapeType() == 12) {
                    shape12Points = new float[pointsView.size()*2];
                    fillNormalizedPoints(shape12Points, pointsView, targetSize);
                }

                if (shape.getFaceShapeType() == 13) {
                    shape13Points = new float[pointsView.size()*2];
                    fillNormalizedPoints(shape13Points, pointsView, targetSize);
                }
            }

            // Key points are rebuilt each frame with the same normalization and y flip that
            // fillNormalizedPoints uses.
            List<MLFaceKeyPoint> keyPointPoints = currentFace.getFaceKeyPoints();
            keyPoints = new float[keyPointPoints.size()*2];
            for (int i = 0; i < keyPointPoints.size(); i++) {
                MLPosition point = keyPointPoints.get(i).getPoint();
                keyPoints[i * 2] = point.getX() / targetSize.getWidth();
                keyPoints[i * 2 + 1] = 1 - point.getY() / targetSize.getHeight();
            }

            // Each stage renders at full source size, and the normalized points stay valid because
            // they do not depend on resolution. The first stage reads the input frame and each
            // later stage reads its predecessor's texture, so reordering these calls changes how
            // the effects stack.
            eyeEnlargeStage.ensureTexture(sourceSize.getWidth(), sourceSize.getHeight());
            eyeEnlargeStage.render(context.inputVideoFrame.texId, eyeEnlargeStage.getTextureId(), sourceSize, sourceSize);
            faceWarpStage.ensureTexture(sourceSize.getWidth(), sourceSize.getHeight());
            faceWarpStage.render(eyeEnlargeStage.getTextureId(), faceWarpStage.getTextureId(), sourceSize, sourceSize);
            faceSlimStage.ensureTexture(sourceSize.getWidth(), sourceSize.getHeight());
            faceSlimStage.render(faceWarpStage.getTextureId(), faceSlimStage.getTextureId(), sourceSize, sourceSize);
            chinStage.ensureTexture(sourceSize.getWidth(), sourceSize.getHeight());
            chinStage.render(faceSlimStage.getTextureId(), chinStage.getTextureId(), sourceSize, sourceSize);
            noseStage.ensureTexture(sourceSize.getWidth(), sourceSize.getHeight());
            noseStage.render(chinStage.getTextureId(), noseStage.getTextureId(), sourceSize, sourceSize);
            mouthStage.ensureTexture(sourceSize.getWidth(), sourceSize.getHeight());
            mouthStage.render(noseStage.getTextureId(), mouthStage.getTextureId(), sourceSize, sourceSize);
        }
        // Runs whether or not a face was found, so every frame is drawn.
        super.onRender(context);
    }
}
