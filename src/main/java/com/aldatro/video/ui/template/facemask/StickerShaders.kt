/*
 * Provides one GLSL ES fragment shader, as a Kotlin string, that either pastes a sticker image
 * over a region of the video frame or pixelates that region. The region arrives as maskRect in
 * normalized coordinates (x, y, width, height). A positive mosaic value selects pixelation inside
 * the rectangle. Otherwise, a positive scale draws stickerTexture centred on the rectangle, sized
 * from stickerWidth, stickerHeight and scale, and alpha-blended over the frame. Pixels outside the
 * affected area keep the frame's colour.
 */
package com.aldatro.video.ui.template.facemask

/**
 * Only a holder; the shader text lives in the companion object, so it is read without creating an
 * instance.
 */
class StickerShaders {
    companion object {
        /**
         * Sticker path: the anchor is the frame size times the rectangle centre, in pixels, and
         * layerSucaiAlign maps a pixel to sticker UV as (pixel - anchor)/(stickerSize*scale) +
         * 0.5. For a 1000x1000 frame, centre (0.5, 0.5), a 200x100 sticker and scale 2, the
         * sticker covers 400x200 pixels, and pixel (700, 500) lands at UV (1.0, 0.5), its right
         * edge. UVs outside 0..1 keep the frame colour. Inside, V is flipped, and the sticker
         * colour is divided by its alpha and clamped. It is then mixed with the frame by that
         * alpha, while the frame's alpha is kept.
         */
        private val stickerShader =
            "precision highp float;\n" +
                    "\n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    "varying highp vec2 textureCoordinate;\n" +
                    "uniform float inputHeight;\n" +
                    "uniform float inputWidth;\n" +
                    "uniform vec4 maskRect;\n" +
                    "uniform sampler2D stickerTexture;\n" +
                    "uniform float mosaic;\n" +
                    "uniform float scale;\n" +
                    "uniform float stickerHeight;\n" +
                    "uniform float stickerWidth;\n" +
                    "\n" +
                    "vec3 blendNormal(vec3 base, vec3 blend) {\n" +
                    "    return blend;\n" +
                    "}\n" +
                    "\n" +
                    "vec3 blendNormal(vec3 base, vec3 blend, float opacity) {\n" +
                    "    return (blendNormal(base, blend) * opacity + blend * (1.0 - opacity));\n" +
                    "}\n" +
                    "\n" +
                    "vec2 layerSucaiAlign(vec2 videoUV, vec2 videoSize, vec2 sucaiSize, vec2 anchorImageCoord, float sucaiScale)\n" +
                    "{\n" +
                    "    vec2 videoImageCoord = videoUV * videoSize;\n" +
                    "    vec2 sucaiUV= (videoImageCoord - anchorImageCoord)/(sucaiSize * sucaiScale) + vec2(0.5);\n" +
                    "    return sucaiUV;\n" +
                    "}\n" +
                    "\n" +
                    "vec3 blendFunc(vec3 base, vec3 blend, float opacity, int blendMode) {\n" +
                    "    if (blendMode == 0)\n" +
                    "        return (blendNormal(base, blend) * opacity + base * (1.0 - opacity));\n" +
                    "}\n" +
                    "\n" +
                    "vec4 pixelate_square()\n" +
                    "{\n" +
                    "    vec2 p = textureCoordinate;\n" +
                    "    float baseTexWidth = inputWidth;\n" +
                    "    float baseTexHeight = inputHeight;\n" +
                    "    float grid_num = 50.0;\n" +
                    "    if(baseTexWidth<baseTexHeight)\n" +
                    "    {\n" +
                    "        float grid_side = float(baseTexWidth)/grid_num;   \n" +
                    "        float grid_num_vertical = float(baseTexHeight)/grid_side;\n" +
                    "        float y_offset = float(baseTexHeight)-floor(grid_num_vertical)*grid_side;\n" +
                    "        p.y -= y_offset*0.5/float(baseTexHeight);\n" +
                    "        p.x = floor(p.x*grid_num)/grid_num+0.5/grid_num;\n" +
                    "        p.y = floor(p.y*grid_num_vertical)/grid_num_vertical+0.5/grid_num_vertical;\n" +
                    "    }\n" +
                    "    else\n" +
                    "    {\n" +
                    "        float grid_side = float(baseTexHeight)/grid_num;   \n" +
                    "        float grid_num_horizonal = float(baseTexWidth)/grid_side;\n" +
                    "        float x_offset = float(baseTexWidth)-floor(grid_num_horizonal)*grid_side;\n" +
                    "        p.x -= x_offset*0.5/float(baseTexWidth);\n" +
                    "        p.x = floor(p.x*grid_num_horizonal)/grid_num_horizonal+0.5/grid_num_horizonal;\n" +
                    "        p.y = floor(p.y*grid_num)/grid_num+0.5/grid_num;\n" +
                    "    }\n" +
                    "    vec4 resultColor = texture2D(inputImageTexture, p);\n" +
                    "    return resultColor;\n" +
                    "}\n" +
                    "\n" +
                    "void main()\n" +
                    "{\n" +
                    "    vec2 uv = textureCoordinate;\n" +
                    "    gl_FragColor = texture2D(inputImageTexture, uv);\n" +
                    "    \n" +
                    "    if (mosaic <= 0.0) {\n" +
                    "        if (scale <= 0.0) {\n" +
                    "            return;\n" +
                    "        }\n" +
                    "\n" +
                    "        vec4 baseColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                    "        vec4 resultColor = baseColor;\n" +
                    "        float width = inputWidth;\n" +
                    "        float height = inputHeight;\n" +
                    "        \n" +
                    "        float centerX = maskRect.x + maskRect.z/2.0;\n" +
                    "        float centerY = maskRect.y + maskRect.w/2.0;\n" +
                    "        // 外居中对齐\n" +
                    "        vec2 textSize = vec2(stickerWidth, stickerHeight);\n" +
                    "        vec2 baseTexureSize = vec2(inputWidth, inputHeight);\n" +
                    "        vec2 fullBlendAnchor = baseTexureSize * vec2(centerX, centerY);\n" +
                    "        vec2 realCoord = vec2(textureCoordinate.x, textureCoordinate.y);\n" +
                    "        \n" +
                    "        realCoord = layerSucaiAlign(textureCoordinate, baseTexureSize, textSize, fullBlendAnchor, scale);\n" +
                    "        float realY = realCoord.y;\n" +
                    "        if (realCoord.x < 0. || realCoord.x > 1. || realCoord.y < 0. || realCoord.y > 1.) {\n" +
                    "            gl_FragColor = baseColor;\n" +
                    "            return;\n" +
                    "        }\n" +
                    "        \n" +
                    "        realY = 1.0 - realY;\n" +
                    "        vec4 fgColor = texture2D(stickerTexture, vec2(realCoord.x, realY));\n" +
                    "        vec3 color = blendFunc(vec3(resultColor.rgb), vec3(clamp(fgColor.a > 0.0 ? fgColor.rgb * (1.0 / fgColor.a) : vec3(0.0), 0.0, 1.0)), 1.0, 0);\n" +
                    "        resultColor.rgb = baseColor.rgb * (1.0 - fgColor.a) + vec3(color.rgb) * fgColor.a;\n" +
                    "        resultColor.a = baseColor.a;\n" +
                    "        gl_FragColor = resultColor;\n" +
                    "        return;\n" +
                    "    }\n" +
                    "    \n" +
                    "    if (uv.x > maskRect.x && uv.y > maskRect.y && uv.x < maskRect.x + maskRect.z && uv.y < maskRect.y + maskRect.w) {\n" +
                    "        gl_FragColor = pixelate_square();\n" +
                    "    }\n" +
                    "}"
        /**
         * Getter for the shader text. In its mosaic branch, pixels strictly inside maskRect take
         * the colour at the centre of their cell. There are 50 cells across the frame's shorter
         * side, with square cells along the longer one. A 720x1280 frame gets cells 14.4 pixels
         * wide and about 88.9 of them vertically, and the leftover 12.8 pixels are split by
         * shifting samples 6.4 pixels. With mosaic and scale both zero or less, the frame passes
         * through unchanged.
         */
        val stickerFragmentShader: String
            get() = stickerShader
    }
}
