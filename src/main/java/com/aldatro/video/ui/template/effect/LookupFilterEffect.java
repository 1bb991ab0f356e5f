/*
 * Applies a colour lookup table to each frame, using a fragment shader chosen by the caller.
 * fetchUniformLocations finds the base texture, lookup texture, blend and table size uniforms.
 * applyUniforms binds the input frame to unit 10 and the table texture to unit 22, then sends the
 * table's blend value, width and height.
 */
package com.aldatro.video.ui.template.effect;

import android.opengl.GLES20;

import com.meicam.sdk.NvsCustomVideoFx;

public class LookupFilterEffect extends ShaderFilter {

    /**
     * May be null; applyUniforms then skips every lookup uniform.
     */
    private LookupTable lookupTable;

    private int baseTextureLocation;
    private int lookupTextureLocation;
    private int blendIdLocation;
    private int lookupTextureWidthLocation;
    private int lookupTextureHeightLocation;

    public LookupFilterEffect(String frgfileName,LookupTable table) {
        super(EffectRegistry.Companion.getDefaultVertexShader(), frgfileName);
        this.lookupTable = table;
    }

    @Override
    public void applyUniforms(NvsCustomVideoFx.RenderContext renderContext) {
        super.applyUniforms(renderContext);
        // A texture id of 0 counts as not yet loaded, so frames render with only the superclass
        // uniforms until the table has a texture.
        if (lookupTable != null && lookupTable.getTextureId() != 0) {
            // 启用纹理单元10
            GLES20.glActiveTexture(GLES20.GL_TEXTURE10);
            // 绑定输入纹理
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, renderContext.inputVideoFrame.texId);
            //传递输入纹理的映射单元
            GLES20.glUniform1i(baseTextureLocation, 10);

            // 启用纹理单元22
            GLES20.glActiveTexture(GLES20.GL_TEXTURE22);
            // 绑定查找表纹理
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lookupTable.getTextureId());
            GLES20.glUniform1i(lookupTextureLocation, 22);
            GLES20.glUniform1f(blendIdLocation, lookupTable.getBlendId());
            // Multiplying by 1.0f turns the int size into a float for glUniform1f.
            GLES20.glUniform1f(lookupTextureHeightLocation, 1.0f * lookupTable.getHeight());
            GLES20.glUniform1f(lookupTextureWidthLocation, 1.0f * lookupTable.getWidth());
        }
    }

    @Override
    public void fetchUniformLocations(int programid) {
        super.fetchUniformLocations(programid);
        lookupTextureHeightLocation = GLES20.glGetUniformLocation(programid, "lookupTextureHeight");
        lookupTextureWidthLocation = GLES20.glGetUniformLocation(programid, "lookupTextureWidth");
        blendIdLocation = GLES20.glGetUniformLocation(programid, "blendId");
        baseTextureLocation = GLES20.glGetUniformLocation(programid, "baseTexture");
        lookupTextureLocation = GLES20.glGetUniformLocation(programid, "lookupTexture");
    }

    /**
     * Source of the table texture: its GL texture id, its pixel size and a blend value that is
     * passed on unchanged.
     */
    public interface LookupTable {

        int getHeight();

        float getBlendId();

        int getWidth();

        int getTextureId();
    }
}
