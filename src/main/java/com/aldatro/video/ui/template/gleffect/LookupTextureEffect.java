/*
 * Binds a caller-supplied lookup texture to texture unit 2 for a shader effect. onProgramLinked
 * caches the location of the lookupTexture uniform, setTextureId stores the id, and setUniforms
 * binds it on each draw. Once an id is handed over, release deletes that texture and resets the id
 * to -1.
 */
package com.aldatro.video.ui.template.gleffect;

import android.opengl.GLES20;
import android.util.Size;

import com.aldatro.video.ui.template.glbase.ShaderEffect;

public class LookupTextureEffect extends ShaderEffect {
    private int lookupTextureId = -1;
    private int lookupTextureLocation;

    public LookupTextureEffect(String shaderString) {
        super(shaderString);
    }

    @Override
    public void setUniforms(Size frameSize) {
        super.setUniforms(frameSize);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lookupTextureId);
        // The sampler uniform takes the unit number 2, not the texture id, so it must match
        // GL_TEXTURE2 chosen above.
        GLES20.glUniform1i(lookupTextureLocation, 2);
    }

    @Override
    public void release() {
        super.release();
        if (lookupTextureId >= 0) {
            GLES20.glDeleteTextures(1, new int[]{lookupTextureId}, 0);
            lookupTextureId = -1;
        }
    }

    @Override
    public void onProgramLinked(int programId) {
        super.onProgramLinked(programId);
        lookupTextureLocation = GLES20.glGetUniformLocation(programId, "lookupTexture");
    }

    public void setTextureId(int texId) {
        lookupTextureId = texId;
    }
}
