/*
 * Applies a whitening pass that samples a lookup-table texture built from a bitmap resource,
 * scaled by the whiteness factor from shared effect parameters. onProgramLinked decodes and
 * uploads that texture and caches the uniform locations. setUniforms binds the texture on every
 * call, and releaseTexture deletes it.
 */
package com.aldatro.video.ui.template.faceshape;

import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.util.Size;

import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.ui.template.model.VideoEffects;
import com.aldatro.video.ui.template.glbase.ShaderEffect;
import com.aldatro.video.ui.template.thinface.FilterType;
import com.aldatro.video.utils.MediaUtils2;

public class WhitenessFilter extends ShaderEffect {
    private int whitenessLoc;
    private int textureId8;
    private int lookupTextureLoc;
    private VideoEffects.ThinFaceBigEye effectParams;

    public WhitenessFilter(VideoEffects.ThinFaceBigEye effectParams) {
        super(FilterType.Companion.whiteness());
        this.effectParams = effectParams;
    }

    @Override
    public void setUniforms(Size frameSize) {
        super.setUniforms(frameSize);
        // The whiteness factor goes to the shader uniform named intensity, which is looked up in
        // onProgramLinked.
        GLES20.glUniform1f(whitenessLoc, effectParams.getWhitenessFactor());
        // GL_TEXTURE25, matches the sampler unit below
        GLES20.glActiveTexture(34009);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureId8);
        GLES20.glUniform1i(lookupTextureLoc, 25);
    }

    @Override
    public void releaseTexture() {
        super.releaseTexture();
        // After deletion the id is reset to -1, so a repeated release skips the delete call.
        if (this.textureId8 >= 0) {
            GLES20.glDeleteTextures(1, new int[]{this.textureId8}, 0);
            this.textureId8 = -1;
        }
    }

    @Override
    public void onProgramLinked(int program) {
        super.onProgramLinked(program);
        // 美白查找表图片
        textureId8 = MediaUtils2.updateTexture(BitmapFactory.decodeResource(JFTBaseApplication.instance.getResources(), 2131231144), textureId8);
        whitenessLoc = GLES20.glGetUniformLocation(program, "intensity");
        lookupTextureLoc = GLES20.glGetUniformLocation(program, "lookupTexture");
    }
}
