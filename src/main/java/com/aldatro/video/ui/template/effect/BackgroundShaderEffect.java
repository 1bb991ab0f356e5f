/*
 * Draws a background through a fragment shader, either as a flat RGBA colour (type 0) or from an
 * image file turned into a texture (type 1). The image constructor checks the file's rotation.
 * fetchUniformLocations creates the texture and reads its size once a program id is given.
 * applyUniforms binds that texture to unit 27 and sends colour, mode, orientation, pattern flag
 * and size as uniforms.
 */
package com.aldatro.video.ui.template.effect;

import android.opengl.GLES20;
import android.text.TextUtils;
import android.util.Size;

import com.aldatro.video.utils.MediaUtils2;
import com.meicam.sdk.NvsCustomVideoFx;

public class BackgroundShaderEffect extends ShaderFilter {

    private float colorR, colorG, colorB, colorA;
    private String imagePath;
    private int bgTextureId;
    /**
     * Sent as upSideDown: 1 when the image is stored rotated by 90 or 270 degrees, else 0.
     */
    private int rotation = 0;
    private int type;
    private boolean isPatternImage;
    /**
     * Stays 0x0 in colour mode or for an empty path, so bgWidth and bgHeight are then sent as 0.
     */
    private Size bgSize = new Size(0, 0);

    private int bgImageTextureLocation;
    private int upSideDownLocation;
    private int colorRLocation;
    private int colorGLocation;
    private int colorBLocation;
    private int colorALocation;
    private int typeLocation;
    private int isPatternImageLocation;
    private int bgWidthLocation;
    private int bgHeightLocation;

    public BackgroundShaderEffect(String imagePath,boolean isPatternImage) {
        super(EffectRegistry.Companion.getDefaultVertexShader(), EffectRegistry.Companion.getBackgroundFragmentShader());
        this.isPatternImage=isPatternImage;
        this.imagePath = imagePath;
        // Example: a rotation of 90 sets rotation to 1, while 0 or 180 leave it at 0. The colour
        // fields stay 0 in this mode.
        int rotationAngle = MediaUtils2.getImageRotation(imagePath);
        type = 1;
        if (rotationAngle == 90 || rotationAngle == 270) {
            rotation = 1;
        }
    }

    @Override
    public void applyUniforms(NvsCustomVideoFx.RenderContext context) {
        super.applyUniforms(context);
        // 启用纹理单元27
        GLES20.glActiveTexture(GLES20.GL_TEXTURE27);
        // 绑定背景图纹理
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, bgTextureId);
        // The sampler reads from unit 27, the unit the texture was just bound to.
        GLES20.glUniform1i(bgImageTextureLocation, 27);

        //纹理上下相反
        GLES20.glUniform1i(upSideDownLocation, rotation);
        GLES20.glUniform1f(colorRLocation, colorR);
        GLES20.glUniform1f(colorGLocation, colorG);
        GLES20.glUniform1f(colorBLocation, colorB);
        GLES20.glUniform1f(colorALocation, colorA);
        GLES20.glUniform1i(typeLocation, type);
        GLES20.glUniform1i(isPatternImageLocation, isPatternImage?1:0);
        GLES20.glUniform1f(bgWidthLocation, bgSize.getWidth());
        GLES20.glUniform1f(bgHeightLocation, bgSize.getHeight());
    }

    @Override
    public void fetchUniformLocations(int program) {
        super.fetchUniformLocations(program);
        if (!TextUtils.isEmpty(imagePath)) {
            // Texture creation needs a current GL context, as the uniform lookups below do; with
            // an empty path bgTextureId stays 0.
            bgTextureId = MediaUtils2.createTexture(imagePath);
            bgSize = MediaUtils2.getImageSize(imagePath);
        }
        bgImageTextureLocation = GLES20.glGetUniformLocation(program, "bgImgTexture");
        upSideDownLocation = GLES20.glGetUniformLocation(program, "upSideDown");
        colorRLocation = GLES20.glGetUniformLocation(program, "colorR");
        colorGLocation = GLES20.glGetUniformLocation(program, "colorG");
        colorBLocation = GLES20.glGetUniformLocation(program, "colorB");
        colorALocation = GLES20.glGetUniformLocation(program, "colorA");
        typeLocation = GLES20.glGetUniformLocation(program, "type");
        isPatternImageLocation=GLES20.glGetUniformLocation(program, "isPattenImage");
        bgWidthLocation = GLES20.glGetUniformLocation(program, "bgWidth");
        bgHeightLocation = GLES20.glGetUniformLocation(program, "bgHeight");
    }

    /**
     * Colour mode: imagePath stays null, so no texture is created and rotation remains 0.
     */
    public BackgroundShaderEffect(float r, float g, float b, float a) {
        super(EffectRegistry.Companion.getDefaultVertexShader(), EffectRegistry.Companion.getBackgroundFragmentShader());
        this.colorR = r;
        this.colorG = g;
        this.colorB = b;
        this.colorA = a;

        this.type = 0;
    }
}
