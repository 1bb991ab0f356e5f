/*
 * Compiles and drives a GLES 2.0 program that draws subtitle glyph quads from a signed distance
 * field atlas. It also handles two emoji bitmap modes, up to five stacked threshold layers (body
 * and outlines), an optional linear gradient, an optional fill image mapped over the whole text
 * box and an optional screen-space union mask. compile() must run with a current GL context before
 * any other call, and it stores the linked program handle that every later call reads. draw()
 * calls use(), then setUniforms() to bind textures on units 0–2 and upload uniforms, then points
 * five attributes into an interleaved 8-float vertex buffer and issues one indexed triangle draw.
 * release() deletes the program.
 */
package com.pribelio.sdk.subtitle

import android.graphics.Color
import android.opengl.GLES20
import com.pribelio.sdk.opengl.OpenGLHelper
import java.nio.FloatBuffer
import java.nio.ShortBuffer

/**
 * Holds one GL program id; an instance cannot draw until compile() succeeds, and cannot draw after
 * release() until compile() runs again.
 */
class SDFShader {

    companion object {
        /**
         * Must equal the fragment shader's #define MAX_STOPS, because setUniforms sizes the
         * gradient arrays with it and caps colors to it; a 7-color gradient uploads only its first
         * 5 colors.
         */
        const val MAX_STOPS = 5
    }

    /**
     * Passes aPosition.xy through unchanged as vWorldPos, so the fragment shader can normalise it
     * against uTextBounds in the same layout space; z is forced to 0 and w to 1. aIsEmoji acts as
     * a mode selector read against 0.5 and 1.5: 0 means SDF text, 1 a color bitmap, 2 a tinted
     * alpha bitmap.
     */
    private val vertexShaderCode = """
        attribute vec4 aPosition;
        attribute vec2 aTexCoord;
        attribute vec2 aLocalCoord;
        attribute float aIsEmoji;
        attribute float aAlpha;
        varying vec2 vTexCoord;
        varying vec2 vLocalCoord;
        varying vec2 vWorldPos;
        varying float vIsEmoji;
        varying float vAlpha;
        uniform mat4 uMVPMatrix;
        void main() {
            gl_Position = uMVPMatrix * vec4(aPosition.xy, 0.0, 1.0);
            vTexCoord = aTexCoord;
            vLocalCoord = aLocalCoord;
            vWorldPos = aPosition.xy;
            vIsEmoji = aIsEmoji;
            vAlpha = aAlpha;
        }
    """.trimIndent()

    /**
     * Emoji modes return early; otherwise the distance comes from the glyph atlas or the union
     * mask, and values under 0.01 are zeroed. Each layer below uLayerCount gets alpha
     * smoothstep(edge−smoothing, edge+smoothing, dist), using the alpha SDF for edges under 0.4
     * and max(msdf, sdf) otherwise. For example, edge 0.5, smoothing 0.1 and dist 0.55 give
     * t=0.75, so alpha=0.84375. Later layers are mixed over earlier ones by their alpha, and the
     * output is premultiplied. With a gradient at angle 0, t equals the x fraction across the text
     * box.
     */
    private val fragmentShaderCode = """
        precision mediump float;
        varying vec2 vTexCoord;
        varying vec2 vLocalCoord;
        varying vec2 vWorldPos;
        varying float vIsEmoji;
        varying float vAlpha;
        uniform sampler2D uTexture;
        uniform sampler2D uMaskTexture;
        uniform int uHasMask;
        uniform vec2 uScreenSize;
        // 并集描边：从「全字形 SDF 并集 mask」按屏幕坐标采样，相邻字描边在并集里天然连通(融合)。
        uniform sampler2D uUnionTex;
        uniform int uUseUnionMask;
        uniform vec4 uTextBounds; // (minX, minY, width, height) in FBO 坐标，花字贴图按整段文字映射
        uniform float uImageAspect; // 填充图宽高比(w/h)，aspect-fill 保宽高比用；<=0 表示退化为拉伸
        uniform float uGlobalAlpha; // Global Opacity

        // aspect-fill：把填充图按宽高比铺满文字包围盒(裁切而非拉伸)，并把布局坐标(Y下)翻成纹理 v(Y上)。
        // 对齐 HM ve_subtitle_sdf_shader.aspectFillUV。
        vec2 aspectFillUV(vec2 local, float boxAspect, float imageAspect) {
            vec2 uv = vec2(local.x, 1.0 - local.y);
            if (boxAspect <= 0.0001 || imageAspect <= 0.0001) {
                return uv;
            }
            if (imageAspect > boxAspect) {
                float scale = boxAspect / imageAspect;
                uv.x = (uv.x - 0.5) / scale + 0.5;
            } else {
                float scale = imageAspect / boxAspect;
                uv.y = (uv.y - 0.5) / scale + 0.5;
            }
            return clamp(uv, vec2(0.0), vec2(1.0));
        }

        // Arrays for multi-layer rendering
        // GLES 2.0 requires constant integral expressions for loops in some implementations.
        // We will loop a fixed amount and check index.
        #define MAX_LAYERS 5
        #define MAX_STOPS 5

        uniform vec4 uLayerColors[MAX_LAYERS];
        uniform float uLayerThresholds[MAX_LAYERS];
        uniform int uLayerCount;

        // Gradient Support (Per Layer - Currently we only support ONE active gradient setting per draw call)
        // Ideally we would have gradient array per layer, but that blows up uniforms.
        // WE WILL ASSUME: The draw call is either using Global Uniform Gradient (if specific uUseGradient > 0)
        // OR standard uLayerColors.
        
        uniform int uUseGradient; // 0 = No, 1 = Yes
        uniform vec4 uGradientColors[MAX_STOPS];
        uniform float uGradientStops[MAX_STOPS]; // 0.0 to 1.0
        uniform int uGradientStopCount;
        uniform float uGradientAngle; // Radians
        
        uniform float uSmoothing;

        // Range mode: if uNextThreshold > 0, only draw between current threshold and next threshold
        uniform float uNextThreshold;

        // --- Gradient Helper ---
        vec4 getGradientColor(vec2 uv) {
            // Unpack angle
            float angle = uGradientAngle;
            float c = cos(angle);
            float s = sin(angle);
            
            // Texture UV is 0..1. 
            // 0,0 is Bottom-Left (in our setup earlier). 
            // Rotation center 0.5, 0.5
            
            vec2 center = vec2(0.5, 0.5);
            vec2 p = uv - center;
            
            // Project point onto gradient direction vector
            // Gradient Direction Vector D = (cos(angle), sin(angle))
            // Projection: dot(p, D) gives the distance along the gradient direction
            float proj = dot(p, vec2(c, s));
            
            // Normalize projection to [0, 1] range
            // For a unit square [0,1]x[0,1], the maximum projection distance from center (0.5, 0.5)
            // depends on the angle. For horizontal (0°): max = 0.5, for vertical (90°): max = 0.5
            // For diagonal (45°): max = sqrt(2)/2 ≈ 0.707
            // We calculate the actual max distance based on the gradient direction
            // maxDist = max(|cos|, |sin|) * 0.5, which gives the half-width/half-height
            // maxDist = max(|cos|, |sin|) * 0.5, which gives the half-width/half-height
            // WRONG: float maxDist = max(abs(c), abs(s)) * 0.5;
            // CORRECT: The extent of a box [-0.5, 0.5] along direction (c, s) is 0.5 * (|c| + |s|)
            float maxDist = (abs(c) + abs(s)) * 0.5;
            // Ensure we don't divide by zero (shouldn't happen, but safety check)
            if (maxDist < 0.001) maxDist = 0.5;
            
            // Map projection range [-maxDist, maxDist] to [0, 1]
            float t = (proj + maxDist) / (2.0 * maxDist);
            
            // Clamp t to ensure it's in [0, 1] range
            t = clamp(t, 0.0, 1.0);
            
            // Interpolate color
            // Iterate stops
            // If count < 2, return first color
            if (uGradientStopCount < 2) return uGradientColors[0];
            
            if (t <= uGradientStops[0]) return uGradientColors[0];
            if (t >= uGradientStops[uGradientStopCount-1]) return uGradientColors[uGradientStopCount-1];
            
            for (int i = 0; i < MAX_STOPS - 1; i++) {
                if (i >= uGradientStopCount - 1) break;
                
                float t0 = uGradientStops[i];
                float t1 = uGradientStops[i+1];
                
                if (t >= t0 && t <= t1) {
                    float localT = (t - t0) / (t1 - t0);
                    return mix(uGradientColors[i], uGradientColors[i+1], localT);
                }
            }
            return uGradientColors[uGradientStopCount-1];
        }

        float median(float r, float g, float b) {
            return max(min(r, g), min(max(r, g), b));
        }

        void main() {
            // EMOJI SUPPORT
            // 模式 2：Android 原生位图兜底字(白色 alpha 蒙版)。用 body 颜色(uLayerColors[0])着色，
            // 位图 alpha 作覆盖 → 跟随字幕文字色/透明度，而非恒白。渐变/描边对兜底字不适用(极少数)。
            if (vIsEmoji > 1.5) {
                float cov = texture2D(uTexture, vTexCoord).a;
                vec4 bodyCol = uLayerColors[0];
                gl_FragColor = vec4(bodyCol.rgb * bodyCol.a, bodyCol.a) * cov * uGlobalAlpha * vAlpha;
                return;
            }
            // 模式 1：彩色 emoji，直接采样位图 RGB。
            if (vIsEmoji > 0.5) {
                vec4 texColor = texture2D(uTexture, vTexCoord);
                gl_FragColor = texColor * uGlobalAlpha * vAlpha;
                return;
            }

            // MTSDF logic: Use alpha channel for true signed distance field
            // RGB channels contain MSDF for error correction, alpha contains true distance
            vec4 mtsdf;
            if (uUseUnionMask > 0) {
                // 并集 mask 只存 true SDF(.a)；按屏幕坐标采样(与并集 FBO 同视口，gl_FragCoord 对齐)。
                highp vec2 unionUV = gl_FragCoord.xy / uScreenSize;
                float us = texture2D(uUnionTex, unionUV).a;
                mtsdf = vec4(us, us, us, us); // RGB=A → median()==sdf，body/描边都用并集距离
            } else {
                mtsdf = texture2D(uTexture, vTexCoord);
            }
            
            // 【核心修复】：取 MSDF 和 True SDF 的最大值
            // 当笔画交汇导致 MSDF 误判为外部（负值/镂空）时，Alpha 通道的 True SDF 会将其补全
            float msdf = median(mtsdf.r, mtsdf.g, mtsdf.b);
            float sdf = mtsdf.a;
            
            // Hard cutoff for background to prevent bleeding when thresholds are low
            // Note: We check 'sdf' here as it's the safe outer bound
            if (sdf < 0.01) {
                msdf = 0.0;
                sdf = 0.0;
            }
            
            float smoothing = uSmoothing;

            // Initialize final color as transparent
            vec4 finalColor = vec4(0.0);
            
            vec4 maskColor = vec4(1.0);
            if (uHasMask > 0) {
                 // 花字贴图：整张填充图按宽高比铺满整段文字(aspect-fill,不拉伸)。
                 vec2 local = (vWorldPos - uTextBounds.xy) / uTextBounds.zw;
                 float boxAspect = uTextBounds.z / max(uTextBounds.w, 0.0001);
                 vec2 maskUV = aspectFillUV(local, boxAspect, uImageAspect);
                 maskColor = texture2D(uMaskTexture, maskUV);
            }
            
            // Gradient Calculation (done once per pixel if needed)
            // 渐变按「整段文字包围盒」归一化坐标计算(与花字贴图同口径)，而非逐字 vLocalCoord——
            // 否则每个字都重复整条渐变(逐字色 character_color 会变成每字一道彩虹)。对齐 iOS：
            // 逐字色/填充渐变都横跨整段文字分布(水平 angle=0 左→右，竖直 angle=90 上→下)。
            vec4 gradColor = vec4(1.0);
            if (uUseGradient > 0) {
                vec2 gradUV = (vWorldPos - uTextBounds.xy) / max(uTextBounds.zw, vec2(0.0001));
                gradColor = getGradientColor(gradUV);
            }
            
            for (int i = 0; i < MAX_LAYERS; i++) {
                if (i >= uLayerCount) break;
                
                float edge = uLayerThresholds[i];
                vec4 color = uLayerColors[i];
                
                // If Gradient Enabled, OVERRIDE solid color with Gradient Color
                // NOTE: This applies gradient to ALL layers in this draw call if enabled.
                // SubtitleVideoDecoder manages this by grouping.
                if (uUseGradient > 0) {
                    // Compose Gradient with Layer Info?
                    // Usually Gradient replaces RGB, keeps A?
                    // Or Gradient is fully opaque and we multiply by layer alpha?
                    // Let's assume Gradient provides RGB, and Layer Color provides Alpha and potentially Tint.
                    // For now: Replace RGB, multiply Alpha.
                    color = gradColor;
                }
                
                // 填充图叠在本体色之上(OVER)：图不透明处显示图、透明处漏出本体色(对齐 HM 7ce3db5)。
                if (uHasMask > 0) {
                    color = vec4(mix(color.rgb, maskColor.rgb, maskColor.a), color.a);
                }
                
                // Hybrid Distance Logic
                // For Outlines (threshold < 0.4): Use True SDF (Alpha) for smoothness and valid outer distance
                // For Body (threshold >= 0.4): Use Max(MSDF, SDF) for sharpness (MSDF) and hole filling (SDF)
                float dist;
                if (edge < 0.4) {
                    dist = sdf;
                } else {
                    dist = max(msdf, sdf); 
                }

                float alphaFactor;
                
                // Range mode: if uNextThreshold > 0, clip to range [edge, uNextThreshold]
                if (uNextThreshold > 0.0 && i == 0) {
                    // For range mode, only draw between current threshold and next threshold
                    float nextEdge = uNextThreshold;
                    float lowerAlpha = smoothstep(edge - smoothing, edge + smoothing, dist);
                    float upperAlpha = 1.0 - smoothstep(nextEdge - smoothing, nextEdge + smoothing, dist);
                    alphaFactor = lowerAlpha * upperAlpha;
                } else {
                    // Normal mode: draw from threshold to edge
                    alphaFactor = smoothstep(edge - smoothing, edge + smoothing, dist);
                }
                
                // Pre-multiply alpha for correct blending
                float srcAlpha = color.a * alphaFactor;
                
                if (i == 0) {
                    finalColor = vec4(color.rgb, srcAlpha);
                } else {
                    finalColor = vec4(mix(finalColor.rgb, color.rgb, srcAlpha), max(finalColor.a, srcAlpha));
                }
            }
            
            // Convert to Premultiplied Alpha for correct blending with background
            // Output: (R*A, G*A, B*A, A)
            // Apply Global Alpha
            gl_FragColor = vec4(finalColor.rgb * finalColor.a, finalColor.a) * uGlobalAlpha * vAlpha;
        }
    """.trimIndent()

    /**
     * Zero until compile() succeeds and again after release(); every uniform, attribute and draw
     * call reads it.
     */
    var program: Int = 0

    /**
     * Used only inside compile(); the handles are deleted right after linking, so they are not
     * valid afterwards.
     */
    private var vertexShader: Int = 0
    private var fragmentShader: Int = 0

    // Helper to load and compile shader
    private fun loadShader(type: Int, shaderCode: String): Int {
        // Returns the shader handle only if compilation succeeds; on failure it deletes the shader
        // and throws, so callers never receive a failed handle.
        return GLES20.glCreateShader(type).also { shader ->
            GLES20.glShaderSource(shader, shaderCode)
            GLES20.glCompileShader(shader)
            // Check compilation status
            val compileStatus = IntArray(1)
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compileStatus, 0)
            // A status of 0 is GL_FALSE, meaning the driver rejected the source; the info log
            // carries its message.
            if (compileStatus[0] == 0) {
                val error = GLES20.glGetShaderInfoLog(shader)
                GLES20.glDeleteShader(shader)
                // The message includes the numeric GL shader type constant, so a failure can be
                // traced to the vertex or the fragment stage.
                throw RuntimeException("SDFShader compilation failed (type=$type): $error")
            }
        }
    }

    // Compile shader
    fun compile() {
        // Vertex compiles first; if it throws, the fragment shader is never created and the
        // program field keeps its previous value.
        vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode)
        fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode)

        // The result of apply is assigned only after the whole block finishes, so a link failure
        // leaves the program field unchanged.
        program = GLES20.glCreateProgram().apply {
            GLES20.glAttachShader(this, vertexShader)
            GLES20.glAttachShader(this, fragmentShader)
            GLES20.glLinkProgram(this)
            // Deleting attached shaders after linking only marks them; GL frees them when the
            // program itself is deleted.
            GLES20.glDeleteShader(vertexShader)
            GLES20.glDeleteShader(fragmentShader)
            // Check link status
            val linkStatus = IntArray(1)
            GLES20.glGetProgramiv(this, GLES20.GL_LINK_STATUS, linkStatus, 0)
            if (linkStatus[0] == 0) {
                val error = GLES20.glGetProgramInfoLog(this)
                // The failed program is deleted before throwing, so no half-linked handle
                // survives.
                GLES20.glDeleteProgram(this)
                throw RuntimeException("SDFShader program link failed: $error")
            }
        }
    }
    
    /**
     * Direct draw method: Complete Drawing Protocol
     * Binds shader, sets uniforms, configures vertex attributes, and draws
     */
    fun draw(
        mvpMatrix: FloatArray,
        texture: Int,
        vertexBuffer: FloatBuffer,
        indexBuffer: ShortBuffer,
        indexCount: Int,
        layerColors: FloatArray,
        layerThresholds: FloatArray,
        layerCount: Int,
        smoothing: Float = 0.1f, // Default if not specified
        nextThreshold: Float = -1f,
        maskTexture: Int = 0,
        screenWidth: Float = 1f,
        screenHeight: Float = 1f,
        gradient: Gradient? = null,
        globalAlpha: Float = 1f,
        textBounds: FloatArray = floatArrayOf(0f, 0f, 1f, 1f),
        imageAspect: Float = 0f,
        useUnionMask: Boolean = false,
        unionTexture: Int = 0
    ) {
        // Binding comes first because glUniform* writes to the currently used program; setUniforms
        // is then called with the screen size packed as a two-float array.
        use()

        // Pass parameters to setUniforms
        setUniforms(mvpMatrix, texture, layerColors, layerThresholds, layerCount, smoothing, nextThreshold, maskTexture, floatArrayOf(screenWidth, screenHeight), gradient, globalAlpha, textBounds, imageAspect, useUnionMask, unionTexture)

        // Attribute locations are looked up on every draw; GL returns -1 for an attribute that is
        // not active, so each enable, pointer and disable below is guarded.
        val positionLoc = GLES20.glGetAttribLocation(program, "aPosition")
        val texCoordLoc = GLES20.glGetAttribLocation(program, "aTexCoord")
        val localCoordLoc = GLES20.glGetAttribLocation(program, "aLocalCoord")
        val isEmojiLoc = GLES20.glGetAttribLocation(program, "aIsEmoji")
        val alphaLoc = GLES20.glGetAttribLocation(program, "aAlpha")

        // Every array enabled here is disabled again after the draw, so later draws do not read
        // these client pointers.
        if (positionLoc >= 0) GLES20.glEnableVertexAttribArray(positionLoc)
        if (texCoordLoc >= 0) GLES20.glEnableVertexAttribArray(texCoordLoc)
        if (localCoordLoc >= 0) GLES20.glEnableVertexAttribArray(localCoordLoc)
        if (isEmojiLoc >= 0) GLES20.glEnableVertexAttribArray(isEmojiLoc)
        if (alphaLoc >= 0) GLES20.glEnableVertexAttribArray(alphaLoc)

        // Interleaved: [x, y, u, v, localX, localY, isEmoji, alpha] = 8 floats per vertex
        if (positionLoc >= 0) {
            // FloatBuffer position counts floats, not bytes. Each vertex is 8 floats, a stride of
            // 32 bytes, and position sits at offset 0.
            vertexBuffer.position(0)
            // With a client-side buffer, GL reads from the buffer's current position, so
            // position() must be set right before each pointer call.
            GLES20.glVertexAttribPointer(positionLoc, 2, GLES20.GL_FLOAT, false, 8 * 4, vertexBuffer)
        }
        if (texCoordLoc >= 0) {
            // Texture coordinates start at float 2, which is byte 8, of each vertex.
            vertexBuffer.position(2)
            GLES20.glVertexAttribPointer(texCoordLoc, 2, GLES20.GL_FLOAT, false, 8 * 4, vertexBuffer)
        }
        if (localCoordLoc >= 0) {
            // Local coordinates start at float 4, which is byte 16.
            vertexBuffer.position(4)
            GLES20.glVertexAttribPointer(localCoordLoc, 2, GLES20.GL_FLOAT, false, 8 * 4, vertexBuffer)
        }
        if (isEmojiLoc >= 0) {
            // The emoji mode flag is a single float at index 6, which is byte 24.
            vertexBuffer.position(6)
            GLES20.glVertexAttribPointer(isEmojiLoc, 1, GLES20.GL_FLOAT, false, 8 * 4, vertexBuffer)
        }
        if (alphaLoc >= 0) {
            // Per-vertex alpha is a single float at index 7, which is byte 28; the shader
            // multiplies it into the final color.
            vertexBuffer.position(7)
            GLES20.glVertexAttribPointer(alphaLoc, 1, GLES20.GL_FLOAT, false, 8 * 4, vertexBuffer)
        }

        // indexCount counts quads, with 6 indices (two triangles) each, so 10 glyphs draw 60
        // unsigned-short indices starting at index 0.
        indexBuffer.position(0)
        // draw indexCount quads
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexCount * 6, GLES20.GL_UNSIGNED_SHORT, indexBuffer)

        // Disabling restores the attribute arrays so another program's draw does not pick up these
        // stale pointers.
        if (positionLoc >= 0) GLES20.glDisableVertexAttribArray(positionLoc)
        if (texCoordLoc >= 0) GLES20.glDisableVertexAttribArray(texCoordLoc)
        if (localCoordLoc >= 0) GLES20.glDisableVertexAttribArray(localCoordLoc)
        if (isEmojiLoc >= 0) GLES20.glDisableVertexAttribArray(isEmojiLoc)
        if (alphaLoc >= 0) GLES20.glDisableVertexAttribArray(alphaLoc)
    }

    // 设置 Shader 统一变量
    // layerColors: RGBA 数组，每层 4 个 float
    fun setUniforms(
        mvpMatrix: FloatArray,
        texture: Int,
        layerColors: FloatArray,
        layerThresholds: FloatArray,
        layerCount: Int,
        smoothing: Float = 0.02f,
        nextThreshold: Float = -1f,
        maskTexture: Int = 0,
        screenSize: FloatArray = floatArrayOf(1f, 1f),
        gradient: Gradient? = null,
        globalAlpha: Float = 1f,
        textBounds: FloatArray = floatArrayOf(0f, 0f, 1f, 1f),
        imageAspect: Float = 0f,
        useUnionMask: Boolean = false,
        unionTexture: Int = 0
    ) {
        // MVP Matrix
        val mvpLoc = GLES20.glGetUniformLocation(program, "uMVPMatrix")
        // Column-major with transpose false; GLES 2.0 accepts only false here.
        GLES20.glUniformMatrix4fv(mvpLoc, 1, false, mvpMatrix, 0)
        
        // Texture (SDF Atlas)
        val texLoc = GLES20.glGetUniformLocation(program, "uTexture")
        // The glyph atlas goes on unit 0; both emoji modes also sample this unit.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture)
        // Sampler uniforms take the unit index (0), not the texture name.
        GLES20.glUniform1i(texLoc, 0)
        
        // Smoothing
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uSmoothing"), smoothing)

        // Set layer count
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uLayerCount"), layerCount)

        // Set Colors array
        val colorLoc = GLES20.glGetUniformLocation(program, "uLayerColors")
        // Uploads layerCount RGBA quadruples, so layerColors needs at least 4×layerCount floats.
        // For example, an outline at threshold 0.3 in layer 0 and a body at 0.5 in layer 1 use 8
        // floats, and the body is mixed over the outline.
        GLES20.glUniform4fv(colorLoc, layerCount, layerColors, 0)

        // Set Thresholds array
        val thresholdLoc = GLES20.glGetUniformLocation(program, "uLayerThresholds")
        // One threshold per layer in the atlas's normalised distance units. nextThreshold,
        // uploaded next, enables range mode for layer 0 only when it is above 0, so the default of
        // -1 leaves it off.
        GLES20.glUniform1fv(thresholdLoc, layerCount, layerThresholds, 0)

        // Set Next Threshold for range mode
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uNextThreshold"), nextThreshold)

        // Set Global Alpha
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uGlobalAlpha"), globalAlpha)
        
        // --- Gradient PACK ---
        val useGradientLoc = GLES20.glGetUniformLocation(program, "uUseGradient")
        // A non-null gradient replaces the solid color of every layer in this draw, not just one
        // layer.
        if (gradient != null) {
            GLES20.glUniform1i(useGradientLoc, 1)
            
            val gColorsLoc = GLES20.glGetUniformLocation(program, "uGradientColors")
            val gStopsLoc = GLES20.glGetUniformLocation(program, "uGradientStops")
            val gCountLoc = GLES20.glGetUniformLocation(program, "uGradientStopCount")
            val gAngleLoc = GLES20.glGetUniformLocation(program, "uGradientAngle")
            
            // Colors beyond MAX_STOPS are dropped, and the stop count sent to the shader matches
            // this capped value.
            val count = gradient.colors.size.coerceAtMost(MAX_STOPS)
            // Both arrays are sized to the full MAX_STOPS; slots past count stay zero and the
            // shader never reads them.
            val colorsData = FloatArray(MAX_STOPS * 4)
            val stopsData = FloatArray(MAX_STOPS)
            
            // Fill Data
            val posList = gradient.positions

            for (i in 0 until count) {
                val color = gradient.colors[i]
                // Splits the packed ARGB int into channels and scales each to 0..1.
                val a = Color.alpha(color) / 255.0f
                val r = Color.red(color) / 255.0f
                val g = Color.green(color) / 255.0f
                val b = Color.blue(color) / 255.0f

                // Written as RGBA to match the vec4 layout of uGradientColors.
                colorsData[i * 4 + 0] = r
                colorsData[i * 4 + 1] = g
                colorsData[i * 4 + 2] = b
                colorsData[i * 4 + 3] = a
                
                // stopsData handling
                if (posList != null && i < posList.size) {
                    // Explicit positions are used per index while the list lasts. The shader
                    // assumes the stops ascend, since it searches for the segment with t0 ≤ t ≤
                    // t1.
                    stopsData[i] = posList[i]
                } else {
                    // Missing positions are spaced evenly: 3 colors give 0, 0.5 and 1. A single
                    // color gets 0, and the shader then returns that color because count < 2.
                    stopsData[i] = if (count > 1) i / (count - 1).toFloat() else 0f
                }
            }
            
            // All 5 slots are uploaded whatever the count; the shader limits its reads with
            // uGradientStopCount.
            GLES20.glUniform4fv(gColorsLoc, 5, colorsData, 0)
            GLES20.glUniform1fv(gStopsLoc, 5, stopsData, 0)
            // The angle is then negated and converted to radians, so 90 degrees becomes −π/2 in
            // uGradientAngle.
            GLES20.glUniform1i(gCountLoc, count)
            // Negated angle, degrees to radians
            GLES20.glUniform1f(gAngleLoc, Math.toRadians(-gradient.angle.toDouble()).toFloat())
        } else {
            // Zero makes the shader keep each layer's own solid color.
            GLES20.glUniform1i(useGradientLoc, 0)
        }
        
        // The gradient and the fill image both map over the whole text box.
        if (gradient != null || maskTexture > 0) GLES20.glUniform4fv(GLES20.glGetUniformLocation(program, "uTextBounds"), 1, textBounds, 0)

        // --- Custom Mask Texture ---
        val hasMaskLoc = GLES20.glGetUniformLocation(program, "uHasMask")
        // uTextBounds has been uploaded only if a gradient or fill image needs it; otherwise it
        // keeps the value last set on this program, and the shader does not read it.
        val maskTexLoc = GLES20.glGetUniformLocation(program, "uMaskTexture")
        // uScreenSize is set only in the fill-image and union branches below; the shader reads it
        // only when sampling the union mask.
        val screenSizeLoc = GLES20.glGetUniformLocation(program, "uScreenSize")

        // Texture name 0 means no fill image. The aspect is only needed when the image is mapped
        // over the whole text box.
        if (maskTexture > 0) {
            // Turns on aspect-fill sampling of the fill image and its OVER blend onto every
            // layer's color.
            GLES20.glUniform1i(hasMaskLoc, 1)
            // The fill image goes on unit 1; after this call the active texture unit stays at 1,
            // or at 2 if the union mask is bound.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTexture)
            GLES20.glUniform1i(maskTexLoc, 1)
            // The screen size is also uploaded here, although the fill-image path itself maps by
            // uTextBounds.
            GLES20.glUniform2fv(screenSizeLoc, 1, screenSize, 0)
            // 花字贴图映射：整段文字包围盒 + 填充图宽高比(aspect-fill)。
            // A value of 0 or less makes aspectFillUV stretch the image instead of cropping it.
            GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uImageAspect"), imageAspect)
        } else {
            // With the flag at 0, the shader leaves maskColor at white and the layer colors
            // untouched.
            GLES20.glUniform1i(hasMaskLoc, 0)
        }

        // 并集描边 mask(unit2，不占 unit1 花字槽)。useUnionMask 时 shader 改从并集采样。
        val useUnionLoc = GLES20.glGetUniformLocation(program, "uUseUnionMask")
        // Both the flag and a nonzero texture are required; useUnionMask=true with texture 0 falls
        // back to the per-glyph atlas.
        if (useUnionMask && unionTexture > 0) {
            GLES20.glUniform1i(useUnionLoc, 1)
            // The union mask uses unit 2, so it does not displace the fill image on unit 1.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE2)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, unionTexture)
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uUnionTex"), 2)
            // The shader computes gl_FragCoord.xy / uScreenSize, so this must match the viewport
            // used for the union texture. For example, 1080×1920 maps pixel (540, 960) to (0.5,
            // 0.5).
            GLES20.glUniform2fv(screenSizeLoc, 1, screenSize, 0)
        } else {
            // At 0, the shader reads distances per glyph from uTexture using vTexCoord.
            GLES20.glUniform1i(useUnionLoc, 0)
        }
    }
    
    /**
     * draw() calls this itself; a caller using setUniforms alone must call use() first so the
     * uniforms reach this program.
     */
    fun use() {
        // Runs on every bind, before the program is made current.
        OpenGLHelper.ensureDefaultVertexState("SDFShader")
        GLES20.glUseProgram(program)
    }

    fun release() {
        // Resetting to 0 makes a second release() do nothing and lets compile() build a new
        // program later.
        if (program != 0) { GLES20.glDeleteProgram(program); program = 0 }
    }
}
