package com.aldatro.video.ui.editor.shader

// Fragment shader that keeps the frame where a mask texture (the first mask pass's output, whose
// alpha is the mask) is set, and clears it elsewhere.
class TextureBlendShader {
    companion object {
        /** Frame colour times the mask's alpha at the same point (premultiplied). */
        val source = """
precision mediump float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform sampler2D lookupTexture;

void main()
{
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    float alpha = texture2D(lookupTexture, textureCoordinate).a;
    gl_FragColor = color * alpha;
}
"""
    }
}
