package com.aldatro.video.ui.template.effect;

import android.opengl.GLES20;

import com.aldatro.video.ui.template.model.MediaAsset;
import com.meicam.sdk.NvsCustomVideoFx;

/**
 * Lays the current frame of a texture sequence (a GIF layer or image frames) over the frame by
 * the source's blend mode. The texture follows the clip time, in microseconds since the start of
 * the effect. With metadata, flipX and flipY turn the texture over.
 */
public class LookupTableFilter extends ShaderFilter {
    private final MediaAsset.Metadata metadata;
    private final LutSource source;
    private int lookupTextureLocation;
    private int blendModeLocation;
    private int hasLookupLocation;
    private int flipXLocation;
    private int flipYLocation;

    public LookupTableFilter(String fragmentShader, MediaAsset.Metadata metadata, LutSource source) {
        super(fragmentShader);
        this.metadata = metadata;
        this.source = source;
    }

    @Override
    public void applyUniforms(NvsCustomVideoFx.RenderContext context) {
        super.applyUniforms(context);
        boolean enabled = source != null && source.isEnabled();
        int texture = enabled ? source.getTexture(context.effectTime - context.effectStartTime) : 0;
        GLES20.glActiveTexture(GLES20.GL_TEXTURE22);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(lookupTextureLocation, 22);
        GLES20.glUniform1i(hasLookupLocation, texture > 0 ? 1 : 0);
        GLES20.glUniform1i(blendModeLocation, source != null ? source.getBlendMode() : 0);
        if (metadata != null) {
            GLES20.glUniform1i(flipXLocation, Boolean.TRUE.equals(metadata.flipX) ? 1 : 0);
            GLES20.glUniform1i(flipYLocation, Boolean.TRUE.equals(metadata.flipY) ? 1 : 0);
        }
    }

    @Override
    public void fetchUniformLocations(int program) {
        super.fetchUniformLocations(program);
        lookupTextureLocation = GLES20.glGetUniformLocation(program, "lookupTexture");
        blendModeLocation = GLES20.glGetUniformLocation(program, "blendMode");
        hasLookupLocation = GLES20.glGetUniformLocation(program, "hasLookup");
        flipXLocation = GLES20.glGetUniformLocation(program, "flipX");
        flipYLocation = GLES20.glGetUniformLocation(program, "flipY");
    }

    @Override
    public void onCleanup() {
        if (source != null) {
            source.cleanup();
        }
        super.onCleanup();
    }

    /**
     * The texture sequence. getTexture gets the time since the effect start in microseconds;
     * cleanup runs on the GL thread when the effect is removed.
     */
    public interface LutSource {
        int getHeight();

        int getBlendMode();

        int getWidth();

        int getTexture(long clipTime);

        void cleanup();

        boolean isEnabled();
    }
}
