package com.aldatro.video.ui.template.thinface

import com.aldatro.video.ui.template.effect.RenderConfig

/**
 * Shader sources of the face beauty passes. The shaping passes get face landmarks as x, y pairs in
 * 0..1 of the frame (y up, as in texture coordinates); unused array entries are 0 and skipped.
 * Each shaping pass finds the centre and extent of its region from the points and scales the
 * picture inside it about the centre, strongest at the centre and fading out at the edge.
 */
class FilterType {
    companion object {
        private const val HEADER = """
            precision highp float;
            varying highp vec2 textureCoordinate;
            uniform sampler2D inputImageTexture;
            uniform float aspectRatio;
        """

        private fun region(index: Int, arrays: List<Pair<String, Int>>): String {
            val loops = arrays.joinToString("\n") { (name, size) ->
                """
                for (int i = 0; i < ${size / 2}; i++) {
                    vec2 p = vec2($name[2 * i], $name[2 * i + 1]);
                    if (p.x > 0.0 || p.y > 0.0) {
                        sum$index += p;
                        n$index += 1.0;
                        lo$index = min(lo$index, p);
                        hi$index = max(hi$index, p);
                    }
                }
                """
            }
            return """
                vec2 sum$index = vec2(0.0);
                float n$index = 0.0;
                vec2 lo$index = vec2(1.0);
                vec2 hi$index = vec2(0.0);
                $loops
                if (n$index > 0.0) {
                    uv = warp(uv, sum$index / n$index, hi$index - lo$index);
                }
            """
        }

        /**
         * horizontal squeezes only across (a slimmer face); otherwise the region scales evenly.
         * A positive delta enlarges the region when grow is set and shrinks it otherwise.
         */
        private fun shaping(delta: String, grow: Boolean, horizontal: Boolean, regions: List<List<Pair<String, Int>>>): String {
            val uniforms = regions.flatten().joinToString("\n") { (name, size) -> "uniform float $name[$size];" }
            val sign = if (grow) "1.0" else "-1.0"
            val amount = if (horizontal) "vec2(k, 0.0)" else "vec2(k)"
            return """
                $HEADER
                uniform float $delta;
                $uniforms

                vec2 warp(vec2 uv, vec2 centre, vec2 extent) {
                    vec2 d = (uv - centre) * vec2(aspectRatio, 1.0);
                    float radius = max(length(extent * vec2(aspectRatio, 1.0)) * 0.75, 0.0001);
                    float dist = length(d);
                    if (dist >= radius) {
                        return uv;
                    }
                    float weight = 1.0 - (dist * dist) / (radius * radius);
                    float k = $sign * clamp($delta, -1.0, 1.0) * 0.3 * weight;
                    return centre + (uv - centre) / (vec2(1.0) + $amount);
                }

                void main() {
                    vec2 uv = textureCoordinate;
                    ${regions.mapIndexed { i, arrays -> region(i, arrays) }.joinToString("\n")}
                    gl_FragColor = texture2D(inputImageTexture, uv);
                }
            """.trimIndent()
        }

        /** Shows the reshaped face (combineTexture) when a face was found, else the input. */
        val thinFaceShader = """
            precision mediump float;
            varying highp vec2 textureCoordinate;
            uniform sampler2D inputImageTexture;
            uniform sampler2D combineTexture;
            uniform int hasFace;
            void main() {
                if (hasFace == 1) {
                    gl_FragColor = texture2D(combineTexture, textureCoordinate);
                } else {
                    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);
                }
            }
        """.trimIndent()

        /**
         * Mixes the input towards its blur by params (the smooth factor, 0..1), less where the
         * edge pass found detail, so skin softens and features stay sharp.
         */
        val smoothFaceShader = """
            precision mediump float;
            varying highp vec2 textureCoordinate;
            uniform sampler2D inputImageTexture;
            uniform sampler2D blurTexture;
            uniform sampler2D edgeDetectionTexture;
            uniform float params;
            uniform vec2 resolution;
            void main() {
                vec4 color = texture2D(inputImageTexture, textureCoordinate);
                vec4 blur = texture2D(blurTexture, textureCoordinate);
                float edge = texture2D(edgeDetectionTexture, textureCoordinate).r;
                float amount = clamp(params, 0.0, 1.0) * (1.0 - edge);
                gl_FragColor = vec4(mix(color.rgb, blur.rgb, amount), color.a);
            }
        """.trimIndent()

        fun thinFace(): String = shaping("thinFaceDelta", false, true, listOf(listOf("facePoints" to 72)))

        fun bigEye(): String = shaping("bigEyeDelta", true, false,
            listOf(listOf("leftEyePoint" to 32), listOf("rightEyePoint" to 32)))

        fun nose(): String = shaping("noseDelta", false, false,
            listOf(listOf("nosePoints" to 24, "noseBridgePoints" to 24)))

        fun mouth(): String = shaping("mouthDelta", true, false,
            listOf(listOf("topOfTopMouthPoints" to 24, "bottomOfTopMouthPoints" to 24,
                "topOfBottomMouthPoints" to 24, "bottomOfBottomMouthPoints" to 24)))

        fun eyeBrow(): String = shaping("eyeBrowsDelta", true, false,
            listOf(listOf("leftEyeBrowTopPoints" to 24, "leftEyeBrowBottomPoints" to 24),
                listOf("rightEyeBrowTopPoints" to 24, "rightEyeBrowBottomPoints" to 24)))

        /** Whitening through a colour lookup table, mixed in by intensity. */
        fun whiteness(): String = RenderConfig.defaultLutShader

        /**
         * One direction of a box blur: nine taps stepOffsetX, stepOffsetY pixels apart, scaled
         * by factor.
         */
        fun blurStep(): String = """
            precision mediump float;
            varying highp vec2 textureCoordinate;
            uniform sampler2D inputImageTexture;
            uniform float factor;
            uniform float stepOffsetX;
            uniform float stepOffsetY;
            uniform float frameWidth;
            uniform float frameHeight;
            void main() {
                vec2 step = vec2(stepOffsetX / frameWidth, stepOffsetY / frameHeight) * max(factor, 0.0);
                vec4 sum = vec4(0.0);
                for (int i = -4; i <= 4; i++) {
                    sum += texture2D(inputImageTexture, textureCoordinate + step * float(i));
                }
                gl_FragColor = sum / 9.0;
            }
        """.trimIndent()

        /** Edge strength (0..1 in every channel): luminance change to the four neighbours. */
        fun intensity(): String = """
            precision mediump float;
            varying highp vec2 textureCoordinate;
            uniform sampler2D inputImageTexture;
            uniform float intensity;
            uniform float frameWidth;
            uniform float frameHeight;
            float luma(vec2 uv) {
                return dot(texture2D(inputImageTexture, uv).rgb, vec3(0.299, 0.587, 0.114));
            }
            void main() {
                vec2 px = vec2(1.0 / frameWidth, 1.0 / frameHeight);
                float c = luma(textureCoordinate);
                float edge = abs(luma(textureCoordinate + vec2(px.x, 0.0)) - c)
                        + abs(luma(textureCoordinate - vec2(px.x, 0.0)) - c)
                        + abs(luma(textureCoordinate + vec2(0.0, px.y)) - c)
                        + abs(luma(textureCoordinate - vec2(0.0, px.y)) - c);
                float e = clamp(edge * 4.0 * intensity, 0.0, 1.0);
                gl_FragColor = vec4(vec3(e), 1.0);
            }
        """.trimIndent()
    }
}
