/*
 * Gives Lua effect scripts a set of GL operations: full-screen shader passes (applyShader and
 * pass), depth-tested textured panels (drawQuads), raw FBO, clear and viewport calls, and loading
 * image files into textures. setShaderExecutor must run first, because every GL path reaches the
 * helper through luaShaderExecutor and does nothing or returns early while it is null. It also
 * drops cached ids when the helper instance changes. beginEffectFrame then sets the default output
 * size, resets the pass cursor and picks the output path. With a FrameTextureProvider, output
 * textures come from the provider and are attached to the helper's global FBO; without one, this
 * instance allocates and caches its own textures and FBOs, which release deletes.
 */
package com.pribelio.sdk.lua

import android.graphics.BitmapFactory
import com.pribelio.sdk.core.RenderSize
import com.pribelio.sdk.opengl.OpenGLHelper
import com.pribelio.sdk.opengl.OpenGLShaderExecutor
import com.pribelio.sdk.utils.Logger
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.ConcurrentHashMap
import org.luaj.vm2.LuaValue

/**
 * Exposes GL-backed helpers to Lua effect scripts.
 * FBO/texture ids created here are owned by this instance.
 */
class LuaEffectAPI(private val scriptDir: String) {

    /**
     * Set by setShaderExecutor. While it is null, every GL method here is a no-op or returns 0 or
     * its input id.
     */
    private var luaShaderExecutor: LuaShaderExecutor? = null
    /**
     * These are the render target of applyShader when no provider is set. They are reused across
     * calls while lastWidth and lastHeight match the input size.
     */
    private var outputFboId: Int = 0
    private var outputTextureId: Int = 0
    /**
     * This is the size the applyShader target was allocated at. Zeroing it, or outputTextureId,
     * forces reallocation on the next call.
     */
    private var lastWidth: Int = 0
    private var lastHeight: Int = 0
    // 多 pass：每个 pass 独立缓存中间 FBO，避免 pass1→pass2 时覆盖 pass1 输出。
    private class PassTex(var texId: Int = 0, var fboId: Int = 0, var w: Int = 0, var h: Int = 0)
    /**
     * Indexed by passCursor, so the Nth pass or drawQuads call of each frame reuses the same
     * entry. Entries are only added until invalidateGlCache or release clears the list.
     */
    private val passTexes = ArrayList<PassTex>()
    /**
     * beginEffectFrame resets this to 0. Each pass or drawQuads call that reaches the output
     * choice advances it by one, on both the provider path and the local path.
     */
    private var passCursor = 0
    /**
     * This is the default output size for pass and drawQuads when the Lua table omits width or
     * height.
     */
    private var frameWidth = 0
    private var frameHeight = 0
    // uniform 值为图片文件名时加载出的纹理缓存（文件名 → 纹理 id）。
    private val textureUniformCache = HashMap<String, Int>()
    // 非空时 applyShader / pass / drawQuads 输出到提供方给出的纹理（挂到全局 FBO），否则用本地 FBO。
    private var frameTextureProvider: FrameTextureProvider? = null
    // 标识上一次缓存所属的 GL 上下文
    private var lastGlHelper: OpenGLHelper? = null
    /**
     * applyShader hands this slot index to the provider. pass and drawQuads request passCursor + 1
     * instead.
     */
    private var applyShaderSlot = 0

    companion object {
        // 跨实例共享的纹理尺寸注册表，供 Lua 接口 getTextureWidth/getTextureHeight 使用
        private val textureSizes = ConcurrentHashMap<Int, RenderSize>()

        /**
         * Returns null for ids never registered, or removed by release or by applyShader
         * reallocating its target.
         */
        fun getTextureDimensions(tex: Int): RenderSize? = textureSizes[tex]
    }

    /**
     * A failed load (0) is not cached, so the same file name is tried from disk again on every
     * later use.
     */
    private fun getOrLoadUniformTexture(fileName: String): Int {
        textureUniformCache[fileName]?.let { return it }
        val tex = loadTextureFromFile(fileName)
        if (tex != 0) textureUniformCache[fileName] = tex
        return tex
    }

    /**
     * Ids are only forgotten here, not deleted. The depth RBO fields are zeroed too, so
     * ensureQuadDepth generates a new renderbuffer next time.
     */
    private fun invalidateGlCache() {
        outputTextureId = 0
        outputFboId = 0
        lastWidth = 0
        lastHeight = 0
        passTexes.clear()
        passCursor = 0
        textureUniformCache.clear()
        quadDepthRbo = 0; quadDepthW = 0; quadDepthH = 0
    }

    // 取第 idx 个中间层 pass 纹理；尺寸变了重建。创建失败返回 null。
    private fun obtainPassTexture(executor: OpenGLShaderExecutor, width: Int, height: Int): PassTex? {
        // Post-increment: the first call after beginEffectFrame uses entry 0, the second uses
        // entry 1, and the list grows with empty entries as needed.
        val idx = passCursor++
        while (passTexes.size <= idx) passTexes.add(PassTex())
        val pt = passTexes[idx]
        // Rebuilds when the entry is empty or its size differs. For example, an entry made at
        // 1280x720 and asked for 640x360 has its FBO and texture deleted before a new pair is
        // made.
        if (pt.texId == 0 || pt.w != width || pt.h != height) {
            if (pt.fboId != 0) executor.glHelper.deleteFBO(pt.fboId)
            if (pt.texId != 0) executor.glHelper.deleteTexture(pt.texId)
            val newTex = executor.glHelper.createTexture(width, height)
            // A null result makes pass return 0 and drawQuads return its input; the cursor has
            // already advanced either way.
            if (newTex == 0) return null
            val newFbo = executor.glHelper.createFBO(newTex, width, height)
            if (newFbo == 0) {
                executor.glHelper.deleteTexture(newTex)
                return null
            }
            pt.texId = newTex; pt.fboId = newFbo; pt.w = width; pt.h = height
        }
        return pt
    }

    fun setShaderExecutor(executor: OpenGLShaderExecutor) {
        // GL 上下文重建（invalidate）后，旧缓存的纹理/FBO id 已失效；
        // 检测到 GlHelper 实例变化时清空缓存，避免跨上下文复用陈旧 id。
        val currentGlHelper = executor.glHelper
        // Compares with equals. The very first call sees null and clears caches that are still
        // empty.
        if (lastGlHelper != currentGlHelper) {
            invalidateGlCache()
            lastGlHelper = currentGlHelper
        }
        // A new wrapper is made on every call, even when the helper is unchanged.
        luaShaderExecutor = LuaShaderExecutor(executor)
    }

    // 记录画面尺寸与纹理提供方，并重置 pass 游标。
    fun beginEffectFrame(frameWidth: Int, frameHeight: Int, frameTextureProvider: FrameTextureProvider?) {
        this.frameWidth = frameWidth
        this.frameHeight = frameHeight
        passCursor = 0
        // A null provider sends pass, drawQuads and applyShader to their locally cached FBOs for
        // this frame.
        this.frameTextureProvider = frameTextureProvider
    }

    fun getShaderExecutor(): LuaShaderExecutor? = luaShaderExecutor

    // 以 input 为 uTexture 执行本 pass shader，输出写到独立纹理并返回其 id（失败返回 0）。
    // 参数：input/shader/vertex/uniforms/textures/width/height。
    fun pass(args: LuaValue): Int {
        // Every early exit in pass returns 0, not the input id, so a failed pass yields no usable
        // texture.
        val executor = luaShaderExecutor?.executor ?: return 0
        if (!args.istable()) return 0
        val input = args.get("input").optint(0)
        val fragShader = args.get("shader").optjstring("") ?: ""
        // Both input and shader are required: input 0 or an empty fragment source aborts before
        // any GL work.
        if (input == 0 || fragShader.isEmpty()) return 0
        // Lua may replace the vertex stage. The default copies aTexCoord.xy into vTexCoord.
        val vertShader = args.get("vertex").optjstring(defaultPassVertex) ?: defaultPassVertex
        // 输出分辨率：Lua 未传入时沿用当前画面尺寸。
        val outW = args.get("width").optint(frameWidth)
        val outH = args.get("height").optint(frameHeight)
        // If beginEffectFrame never ran and Lua passes no size, both values default to 0 and the
        // pass returns 0 here.
        if (outW <= 0 || outH <= 0) return 0
        // 输出纹理：提供方给出的纹理或中间 pass 纹理。
        val provider = frameTextureProvider
        val outRegion: Int
        if (provider != null) {
            // The first pass of a frame asks the provider for slot 1, the second for slot 2, and
            // so on.
            val idx = passCursor + 1
            outRegion = provider.invoke(idx, outW, outH)
            // The cursor advances even when the provider returns 0, so later passes keep their own
            // slot numbers.
            passCursor++
            if (outRegion == 0) return 0
            executor.glHelper.globalFbo.bind(outRegion, RenderSize(outW, outH))
        } else {
            val pass = obtainPassTexture(executor, outW, outH) ?: return 0
            outRegion = pass.texId
            executor.glHelper.bindFBO(pass.fboId)
            executor.glHelper.setViewport(0, 0, outW, outH)
        }
        val shader = executor.getOrCreateProgram(
            "lua_pass_${(vertShader + fragShader).hashCode()}", vertShader, fragShader)
        executor.glHelper.clearColor(0.0f, 0.0f, 0.0f, 0.0f)
        // 关闭混合与背面剔除，绘制后恢复原状态。
        val blendWasEnabled = android.opengl.GLES20.glIsEnabled(android.opengl.GLES20.GL_BLEND)
        val cullWasEnabled = android.opengl.GLES20.glIsEnabled(android.opengl.GLES20.GL_CULL_FACE)
        android.opengl.GLES20.glDisable(android.opengl.GLES20.GL_BLEND)
        android.opengl.GLES20.glDisable(android.opengl.GLES20.GL_CULL_FACE)

        executor.useProgram(shader) { val sh = this
            sh.setUniform("uResolution", outW.toFloat(), outH.toFloat())
            val texturesTable = args.get("textures")
            // Slot 0 is kept for uTexture, which is bound after this loop. Named textures take
            // slots 1, 2 and up in table iteration order; non-string keys, non-number values and
            // id 0 use no slot.
            var nextTextureSlot = 1
            if (texturesTable.istable()) {
                var label = LuaValue.NIL
                while (true) {
                    // next(NIL) starts the iteration, and each call returns the following
                    // key/value pair. A nil key marks the end.
                    val pn = texturesTable.next(label); label = pn.arg1()
                    val v = pn.arg(2)
                    if (label.isnil()) break
                    if (label.isstring() && v.isnumber()) {
                        val tid = v.toint()
                        if (tid != 0) {
                            sh.setTexture(label.tojstring(), nextTextureSlot, tid)
                            nextTextureSlot++
                        }
                    }
                }
            }
            // Image-name uniforms continue from the slot after the named textures.
            setLuaUniforms(sh, args.get("uniforms"), nextTextureSlot)
            // The input is bound last, at slot 0, after all user textures are placed in higher
            // slots.
            sh.setTexture("uTexture", 0, input)
            sh.drawQuad()
        }
        // Only what was enabled before is re-enabled, so the blend and cull state is left as the
        // pass found it.
        if (blendWasEnabled) android.opengl.GLES20.glEnable(android.opengl.GLES20.GL_BLEND)
        if (cullWasEnabled) android.opengl.GLES20.glEnable(android.opengl.GLES20.GL_CULL_FACE)
        // 有提供方时 detach 全局 FBO，否则解绑本地 FBO。
        if (provider != null) {
            executor.glHelper.globalFbo.unbind()
        } else {
            executor.glHelper.unbindFBO()
        }
        // The result is the provider's texture or this pass's cached texture, and can be fed to
        // the next pass as input.
        return outRegion
    }

    fun createTexture(width: Int, height: Int): Int {
        val glHelper = luaShaderExecutor?.executor?.glHelper ?: return 0
        val tex = glHelper.createTexture(width, height)
        // Only ids above 0 are registered in the shared size table that getTextureWidth and
        // getTextureHeight read.
        if (tex > 0) textureSizes[tex] = RenderSize(width, height)
        return tex
    }

    /**
     * Returns 0 for ids that createTexture or loadTextureFromFile never registered.
     */
    fun getTextureWidth(tex: Int): Int = textureSizes[tex]?.width ?: 0
    fun getTextureHeight(tex: Int): Int = textureSizes[tex]?.height ?: 0

    /** Default vertex shader for pass(): full-screen quad with vTexCoord varying. */
    private val defaultPassVertex = """
        attribute vec4 aPosition;
        attribute vec4 aTexCoord;
        varying vec2 vTexCoord;
        void main() {
          gl_Position = aPosition;
          vTexCoord = aTexCoord.xy;
        }
    """.trimIndent()

    // -------- FBO -------------------------------------------------------------

    fun bindFBO(fbo: Int) {
        // These pass-throughs serve scripts that manage their own targets. They all do nothing
        // until setShaderExecutor has run.
        luaShaderExecutor?.executor?.glHelper?.bindFBO(fbo)
    }

    fun unbindFBO() {
        luaShaderExecutor?.executor?.glHelper?.unbindFBO()
    }

    fun createFBO(tex: Int, width: Int, height: Int): Int {
        // Returns 0 when no executor is set, the same value the helper gives for a failed
        // allocation.
        return luaShaderExecutor?.executor?.glHelper?.createFBO(tex, width, height) ?: 0
    }

    // -------- 清屏 / 视口 -------------------------------------------------------

    fun clear(r: Float, g: Float, b: Float, a: Float) {
        luaShaderExecutor?.executor?.glHelper?.clearColor(r, g, b, a)
    }

    fun setViewport(width: Int, height: Int) {
        // The origin is always 0,0; scripts set only the size.
        luaShaderExecutor?.executor?.glHelper?.setViewport(0, 0, width, height)
    }

    /**
     * Apply a fragment shader to the input texture, rendering to an output texture.
     * Returns the output texture ID.
     */
    fun applyShader(
        context: LuaEffectContext,
        vertexShader: String,
        fragmentShader: String,
        uniforms: LuaValue,
    ): Int {
        // Every failure path returns the unchanged input id, so a chain of applyShader calls skips
        // the effect instead of breaking. pass returns 0 in the same situations.
        val executor = luaShaderExecutor?.executor ?: return context.textureId
        val width = context.textureWidth
        val height = context.textureHeight

        // The size comes from the context, not from beginEffectFrame. A zero width or height
        // leaves nothing to render into.
        if (width == 0 || height == 0) return context.textureId

        // 有纹理提供方时不用本地 FBO 缓存：渲染到提供方返回的纹理并 attach 到全局 FBO；
        // 否则走下方本地 FBO 分配路径。
        val provider = frameTextureProvider
        var outC: Int
        if (provider != null) {
            val outRegion = provider.invoke(applyShaderSlot, width, height)
            if (outRegion == 0) return context.textureId
            // 离屏渲染到目标纹理：保持全局 FBO，attach 输出纹理
            executor.glHelper.globalFbo.bind(outRegion, RenderSize(width, height))
            outC = outRegion
        } else {
            // 丢弃过期 FBO（尺寸变化），重新分配
            if (outputTextureId == 0 || width != lastWidth || height != lastHeight) {
                outputFboId.let { if (it != 0) { executor.glHelper.deleteFBO(it); outputFboId = 0 } }
                // The old id is also dropped from the shared size registry.
                outputTextureId.let { if (it != 0) { executor.glHelper.deleteTexture(it); textureSizes.remove(it); outputTextureId = 0 } }
                val tex = executor.glHelper.createTexture(width, height)
                // Both ids are already zero at this point, so a failed allocation leaves no stale
                // target and the next call retries.
                if (tex == 0) return context.textureId
                val fbo = executor.glHelper.createFBO(tex, width, height)
                if (fbo == 0) { executor.glHelper.deleteTexture(tex); return context.textureId }
                outputTextureId = tex
                outputFboId = fbo
                lastWidth = width
                lastHeight = height
            }

            if (outputFboId == 0) return context.textureId
            outC = outputTextureId

            // Bind output FBO
            executor.glHelper.bindFBO(outputFboId)
            executor.glHelper.setViewport(0, 0, width, height)
        }

        // Create or get shader program
        val programKey = "lua_${(vertexShader + fragmentShader).hashCode()}"
        val shader = executor.getOrCreateProgram(programKey, vertexShader, fragmentShader)

        // Clear output
        executor.glHelper.clearColor(0f, 0f, 0f, 0f)

        // Set uniforms and draw
        executor.useProgram(shader) { val sh = this
            sh.setUniform("uResolution", width.toFloat(), height.toFloat())
            // The input takes slot 0, so image uniforms below start at slot 1.
            sh.setTexture("uTexture", 0, context.textureId)

            // Set Lua-provided uniforms
            if (uniforms.istable()) {
                var key = LuaValue.NIL
                // One slot is used per image name that loaded; names that fail to load use no
                // slot.
                var nextTextureSlot = 1
                while (true) {
                    val pn = uniforms.next(key)
                    key = pn.arg1()
                    val v = pn.arg(2)
                    if (key.isnil()) break
                    val name = key.tojstring()
                    when {
                        v.isnumber() -> sh.setUniform(name, v.tofloat())
                        v.isstring() -> {
                            // 图片名 → 加载为纹理，绑定到 slot
                            val tex = getOrLoadUniformTexture(v.tojstring())
                            if (tex != 0) {
                                sh.setTexture(name, nextTextureSlot, tex)
                                nextTextureSlot++
                            }
                        }
                        // The table length picks the setter: 2, 3 or 4 values give a vector, 16
                        // gives a matrix, and any other positive length gives a float array. For
                        // example, {0.1, 0.2, 0.3} sets a vec3, while {1, 2, 3, 4, 5} goes to
                        // setUniformFloatArray.
                        v.istable() -> {
                            val tbl = v.checktable()
                            val n = tbl.length()
                            // An empty table (length 0) sets nothing.
                            when (n) {
                                2 -> sh.setUniform(name, tbl.get(1).tofloat(), tbl.get(2).tofloat())
                                3 -> sh.setUniform(name, tbl.get(1).tofloat(), tbl.get(2).tofloat(), tbl.get(3).tofloat())
                                4 -> sh.setUniform(name, tbl.get(1).tofloat(), tbl.get(2).tofloat(), tbl.get(3).tofloat(), tbl.get(4).tofloat())
                                16 -> {
                                    val mat = FloatArray(16) { i -> tbl.get(i + 1).tofloat() }
                                    sh.setUniform(name, mat)
                                }
                                else -> {
                                    // Float array for uniform1fv
                                    if (n >= 1) {
                                        val arr = FloatArray(n) { i -> tbl.get(i + 1).tofloat() }
                                        sh.setUniformFloatArray(name, arr)
                                    }
                                }
                            }
                        }
                    }
                }
            }

            sh.drawQuad()
        }

        // 有提供方时 detach 全局 FBO，否则解绑本地 FBO。
        if (provider != null) {
            executor.glHelper.globalFbo.unbind()
        } else {
            executor.glHelper.unbindFBO()
        }

        // The result is the provider's texture or outputTextureId, both sized to the input.
        return outC
    }

    /**
     * 按 MVP 把若干 panel（每个 panel 一个矩形 = 一张纹理）画到输出纹理上，开深度测试。
     * 返回输出纹理 id（下一 pass 的输入）；没有 panel 或分配失败时返回 input。
     *
     * 参数：input(tex)/shader(frag,可选)/panels(list)/uniforms/textures/width/height。
     * panel: { tex=纹理 id 或 textures 中的名字, mvp=16 floats, uv=4 floats(可选,默认全图) }
     */
    fun drawQuads(args: LuaValue): Int {
        // Returns 0 for a missing executor, a non-table argument or a missing input. After those
        // checks, every failure returns input so the frame passes through unchanged.
        val executor = luaShaderExecutor?.executor ?: return 0
        if (!args.istable()) return 0
        val input = args.get("input").optint(0)
        if (input == 0) return 0
        val frag = args.get("shader").optjstring("") ?: ""
        val panels = args.get("panels")
        if (!panels.istable()) return input
        // length() counts the array part, so panels must sit at indices 1..n. A non-table entry in
        // that range is skipped in the loop.
        val n = panels.length()
        if (n <= 0) return input
        // 输出分辨率：优先 Lua 传入，否则沿用当前画面尺寸（与 pass 一致）。
        val outW = args.get("width").optint(frameWidth)
        val outH = args.get("height").optint(frameHeight)
        if (outW <= 0 || outH <= 0) return input

        // 输出到中间纹理 FBO，避免在源 FBO 上采样自身造成读写冲突。
        // 输出纹理：提供方给出的纹理或中间 pass 纹理。
        val provider = frameTextureProvider
        val outRegion: Int
        if (provider != null) {
            val idx = passCursor + 1                  // 槽位 0 由 applyShader 使用，pass 从 1 起
            outRegion = provider.invoke(idx, outW, outH)
            // This cursor is shared with pass, so pass and drawQuads calls in one frame get
            // consecutive slots.
            passCursor++
            if (outRegion == 0) return input
            executor.glHelper.globalFbo.bind(outRegion, RenderSize(outW, outH))
        } else {
            val pass = obtainPassTexture(executor, outW, outH) ?: return input
            outRegion = pass.texId
            executor.glHelper.bindFBO(pass.fboId)
            executor.glHelper.setViewport(0, 0, outW, outH)
        }

        // An empty or missing shader selects the passthrough fragment. A custom fragment still
        // runs behind QUAD_MVP_VERTEX and receives its vTexCoord.
        val fragSrc = frag.ifEmpty { QUAD_MVP_FRAGMENT }
        val progKey = "luaquad_${(QUAD_MVP_VERTEX + fragSrc).hashCode()}"
        val shader = executor.getOrCreateProgram(progKey, QUAD_MVP_VERTEX, fragSrc)

        // 深度：开深度测试 + LESS，让 z 决定遮挡。每帧 clear 同时清 color 与 depth（透明合成）。
        val blendWasEnabled = android.opengl.GLES20.glIsEnabled(android.opengl.GLES20.GL_BLEND)
        // 挂上深度 RBO（随后与颜色一起清除）。
        ensureQuadDepth(outW, outH)
        android.opengl.GLES20.glEnable(android.opengl.GLES20.GL_DEPTH_TEST)
        // With GL_LESS, a later panel at exactly the same depth as an earlier one fails the test,
        // so the first one drawn wins ties.
        android.opengl.GLES20.glDepthFunc(android.opengl.GLES20.GL_LESS)
        // glClear only writes depth while the depth mask is true, so it is set before the clear
        // below.
        android.opengl.GLES20.glDepthMask(true)
        if (blendWasEnabled) android.opengl.GLES20.glDisable(android.opengl.GLES20.GL_BLEND)
        val cullWasEnabled = android.opengl.GLES20.glIsEnabled(android.opengl.GLES20.GL_CULL_FACE)
        android.opengl.GLES20.glDisable(android.opengl.GLES20.GL_CULL_FACE)
        android.opengl.GLES20.glClearColor(0f, 0f, 0f, 0f)
        android.opengl.GLES20.glClear(android.opengl.GLES20.GL_COLOR_BUFFER_BIT or android.opengl.GLES20.GL_DEPTH_BUFFER_BIT)

        executor.useProgram(shader) { val sh = this
            sh.setUniform("uResolution", outW.toFloat(), outH.toFloat())
            // 纹理登记表：name -> 绑定槽递增。slot0 留给"按 panel 动态填充的内容纹理"。
            val texMap = HashMap<String, Int>()
            var nextSlot = 1
            val texArg = args.get("textures")
            if (texArg.istable()) {
                var k = LuaValue.NIL
                while (true) {
                    val pn = texArg.next(k); k = pn.arg1(); val v = pn.arg(2)
                    if (k.isnil()) break
                    if (k.isstring() && v.isnumber()) {
                        val tid = v.toint()
                        val name = k.tojstring()
                        // The name is recorded even when the id is 0. A panel naming it then gets
                        // texture 0 rather than falling back to input.
                        texMap[name] = tid
                        if (tid != 0) { sh.setTexture(name, nextSlot, tid); nextSlot++ }
                    }
                }
            }
            // 用户 uniform。
            setLuaUniforms(sh, args.get("uniforms"), nextSlot)
            // 逐 panel：MVP + uv + 纹理源 全部每次按值写入，保证离散 panel 不互相污染。
            for (i in 1..n) {
                val p = panels.get(i)
                if (!p.istable()) continue
                // A missing or short mvp leaves the identity matrix.
                val mvp = readMat16(p.get("mvp"))
                // For example, uv = {0, 0, 0.5, 1} maps the quad onto the first half of the
                // texture along u.
                val uv = readVec4(p.get("uv"), 0f, 0f, 1f, 1f)   // (umin,vmin,umax,vmax)
                val ptex = p.get("tex")
                // A number is used directly as an id. A string is looked up in textures and falls
                // back to input if unknown. Anything else uses input.
                var texId = input
                if (ptex.isnumber()) {
                    texId = ptex.toint()
                } else if (ptex.isstring()) {
                    texId = texMap[ptex.tojstring()] ?: input
                }
                sh.setUniform("uMVP", mvp)
                sh.setUniform("uUVRect", uv[0], uv[1], uv[2], uv[3])
                // Slot 0 is rebound for every panel, while the textures from the table keep slots
                // 1 and up for all panels.
                sh.setTexture("uTexture", 0, texId)
                sh.drawQuad()
            }
        }

        // The depth test is switched off here without checking whether it was on before the call.
        android.opengl.GLES20.glDisable(android.opengl.GLES20.GL_DEPTH_TEST)
        if (blendWasEnabled) android.opengl.GLES20.glEnable(android.opengl.GLES20.GL_BLEND)
        if (cullWasEnabled) android.opengl.GLES20.glEnable(android.opengl.GLES20.GL_CULL_FACE)
        // 卸下深度 RBO。
        android.opengl.GLES20.glFramebufferRenderbuffer(
            android.opengl.GLES20.GL_FRAMEBUFFER, android.opengl.GLES20.GL_DEPTH_ATTACHMENT,
            android.opengl.GLES20.GL_RENDERBUFFER, 0)
        // 有提供方时 detach 全局 FBO，否则解绑本地 FBO。
        if (provider != null) {
            executor.glHelper.globalFbo.unbind()
        } else {
            executor.glHelper.unbindFBO()
        }
        // The result is the provider's texture or this call's cached pass texture.
        return outRegion
    }

    // ---- drawQuads 跨帧/pass 复用的深度 RBO -----------------------------------
    private var quadDepthRbo = 0
    /**
     * This is the size the depth storage was last allocated at. invalidateGlCache and release zero
     * it, which forces new storage on the next call.
     */
    private var quadDepthW = 0
    private var quadDepthH = 0

    // 深度 RBO 一次分配、跨 pass 复用；尺寸变化时重新分配存储，并挂到当前 FBO。
    private fun ensureQuadDepth(w: Int, h: Int) {
        // The renderbuffer is generated once and kept across calls; only its storage is
        // reallocated.
        if (quadDepthRbo == 0) {
            val ids = IntArray(1); android.opengl.GLES20.glGenRenderbuffers(1, ids, 0)
            quadDepthRbo = ids[0]
        }
        // For example, drawQuads at 1280x720 and then at 640x360 reallocates the storage. A
        // following call at 640x360 only reattaches it.
        if (quadDepthW != w || quadDepthH != h) {
            android.opengl.GLES20.glBindRenderbuffer(
                android.opengl.GLES20.GL_RENDERBUFFER, quadDepthRbo)
            android.opengl.GLES20.glRenderbufferStorage(
                android.opengl.GLES20.GL_RENDERBUFFER, android.opengl.GLES20.GL_DEPTH_COMPONENT16, w, h)
            android.opengl.GLES20.glBindRenderbuffer(
                android.opengl.GLES20.GL_RENDERBUFFER, 0)
            quadDepthW = w; quadDepthH = h
        }
        // Attached on every call, because each pass target is a different framebuffer.
        android.opengl.GLES20.glFramebufferRenderbuffer(
            android.opengl.GLES20.GL_FRAMEBUFFER, android.opengl.GLES20.GL_DEPTH_ATTACHMENT,
            android.opengl.GLES20.GL_RENDERBUFFER, quadDepthRbo)
    }

    // drawQuads 的 vertex shader 固定为 MVP + uv；fragment 由 Lua 给，未给时用透传默认
    // （采 uTexture 直接上色）。
    private val QUAD_MVP_VERTEX = """
        attribute vec4 aPosition;
        attribute vec4 aTexCoord;
        uniform mat4 uMVP;
        uniform vec4 uUVRect;
        varying vec2 vTexCoord;
        void main() {
          gl_Position = uMVP * vec4(aPosition.xy, 0.0, 1.0);
          vTexCoord = vec2(mix(uUVRect.x, uUVRect.z, aTexCoord.x), mix(uUVRect.y, uUVRect.w, aTexCoord.y));
        }
    """.trimIndent()

    /**
     * Used when drawQuads gets no shader: it samples uTexture at the uv-mapped coordinate and
     * changes nothing else.
     */
    private val QUAD_MVP_FRAGMENT = """
        precision highp float;
        varying vec2 vTexCoord;
        uniform sampler2D uTexture;
        void main() { gl_FragColor = texture2D(uTexture, vTexCoord); }
    """.trimIndent()

    /** 16 个数（可能短）→ 16 floats，按表中顺序；不足 16 个保持单位矩阵。 */
    private fun readMat16(v: LuaValue): FloatArray {
        val out = floatArrayOf(1f,0f,0f,0f, 0f,1f,0f,0f, 0f,0f,1f,0f, 0f,0f,0f,1f)
        if (!v.istable()) return out
        // Entries beyond the 16th are ignored. A short table is ignored entirely rather than
        // filled in part.
        if (v.length() >= 16) for (i in 0 until 16) out[i] = v.get(i + 1).tofloat()
        return out
    }

    private fun readVec4(v: LuaValue, dx: Float, dy: Float, dz: Float, dw: Float): FloatArray {
        val out = floatArrayOf(dx, dy, dz, dw)
        if (!v.istable()) return out
        // Fewer than four entries keeps all four defaults; more than four uses only the first
        // four.
        if (v.length() >= 4) for (i in 0 until 4) out[i] = v.get(i + 1).tofloat()
        return out
    }

    /**
     * 把 Lua table uniform 写到 shader 上（数字=float，字符串=加载纹理，数组按长度写 vecN/mat4/float[]）。
     * 返回下一个空闲纹理槽。
     */
    private fun setLuaUniforms(sh: OpenGLShaderExecutor.ShaderContext, uniforms: LuaValue, startSlot: Int): Int {
        // A non-table value sets nothing and hands back the slot it was given.
        if (!uniforms.istable()) return startSlot
        var nextTextureSlot = startSlot
        var key = LuaValue.NIL
        while (true) {
            val pn = uniforms.next(key)
            key = pn.arg1()
            val v = pn.arg(2)
            if (key.isnil()) break
            val name = key.tojstring()
            when {
                v.isnumber() -> sh.setUniform(name, v.tofloat())
                v.isstring() -> {
                    // 图片名 → 加载为纹理，绑定到 slot（在内容纹理之后）
                    val tex = getOrLoadUniformTexture(v.tojstring())
                    // A failed load uses no slot, so the next image takes the same slot number.
                    if (tex != 0) { sh.setTexture(name, nextTextureSlot, tex); nextTextureSlot++ }
                }
                v.istable() -> {
                    val tbl = v.checktable()
                    val n = tbl.length()
                    when (n) {
                        2 -> sh.setUniform(name, tbl.get(1).tofloat(), tbl.get(2).tofloat())
                        3 -> sh.setUniform(name, tbl.get(1).tofloat(), tbl.get(2).tofloat(), tbl.get(3).tofloat())
                        4 -> sh.setUniform(name, tbl.get(1).tofloat(), tbl.get(2).tofloat(), tbl.get(3).tofloat(), tbl.get(4).tofloat())
                        16 -> sh.setUniform(name, FloatArray(16) { i -> tbl.get(i + 1).tofloat() })
                        else -> {
                            // Any length other than 2, 3, 4 or 16 lands here. A length of 0 sets
                            // nothing.
                            if (n >= 1) sh.setUniformFloatArray(name, FloatArray(n) { i -> tbl.get(i + 1).tofloat() })
                        }
                    }
                }
            }
        }
        // Callers in this file ignore the returned slot, because setLuaUniforms is the last to
        // bind textures before drawing.
        return nextTextureSlot
    }

    /**
     * Load a texture from an image file in the script directory.
     * Returns an OpenGL texture handle.
     */
    fun loadTextureFromFile(fileName: String): Int {
        val executor = luaShaderExecutor?.executor ?: return 0
        val glHelper = executor.glHelper ?: return 0

        try {
            // Resolve path: try absolute first, then relative to script dir
            val file = if (File(fileName).isAbsolute) File(fileName)
                       else File(scriptDir, fileName)

            // Missing paths and directories are rejected with a log line and 0.
            if (!file.exists() || !file.isFile) {
                Logger.e("LuaEffectAPI", "Image file not found: ${file.absolutePath}")
                return 0
            }

            // Use BitmapFactory to decode, then upload via glTexImage2D
            // inPremultiplied=false 避免 Android 自动做 Alpha 预乘
            val options = BitmapFactory.Options()
            options.inPremultiplied = false
            // ARGB_8888 is 4 bytes per pixel, which matches the w * h * 4 buffers and the GL_RGBA
            // / GL_UNSIGNED_BYTE upload below.
            options.inPreferredConfig = android.graphics.Bitmap.Config.ARGB_8888
            val bitmap = BitmapFactory.decodeFile(file.absolutePath, options)
            if (bitmap == null) {
                Logger.e("LuaEffectAPI", "Failed to decode image: ${file.absolutePath}")
                return 0
            }

            val w = bitmap.width
            val h = bitmap.height
            if (w <= 0 || h <= 0) {
                Logger.e("LuaEffectAPI", "Invalid image dimensions: ${w}x$h")
                bitmap.recycle()
                return 0
            }
            // Sized at 4 bytes per pixel; for example, a 512x256 image needs 524288 bytes.
            val rawBuf = ByteBuffer.allocateDirect(w * h * 4).order(ByteOrder.nativeOrder())
            bitmap.copyPixelsToBuffer(rawBuf)
            bitmap.recycle()

            // 垂直翻转：glTexImage2D 的 data[0] 对应纹理底行(t=0)，
            // Android Bitmap 像素顺序 data[0]=顶行(t=1)，需要翻转。
            val flippedBuf = ByteBuffer.allocateDirect(w * h * 4).order(ByteOrder.nativeOrder())
            val rowBytes = ByteArray(w * 4)
            // Rows are copied from bottom to top: for h = 3, the new buffer receives source rows
            // 2, 1 and 0 in that order.
            for (y in h - 1 downTo 0) {
                // Each source row starts at y * w * 4, so the bitmap's pixels must be tightly
                // packed.
                rawBuf.position(y * w * 4)
                rawBuf.get(rowBytes)
                flippedBuf.put(rowBytes)
            }
            // Rewinds the buffer so glTexImage2D reads from the first written row.
            flippedBuf.position(0)

            val tex = glHelper.createTexture(w, h)
            if (tex == 0) {
                Logger.e("LuaEffectAPI", "Failed to create texture")
                return 0
            }
            glHelper.bindTexture(tex)
            // The upload respecifies level 0 at w x h with the flipped pixels, replacing whatever
            // createTexture gave the texture.
            android.opengl.GLES20.glTexImage2D(
                android.opengl.GLES20.GL_TEXTURE_2D, 0,
                android.opengl.GLES20.GL_RGBA, w, h, 0,
                android.opengl.GLES20.GL_RGBA, android.opengl.GLES20.GL_UNSIGNED_BYTE,
                flippedBuf)
            glHelper.unbindTexture()

            Logger.d("LuaEffectAPI", "Loaded texture from file: ${file.absolutePath}, size=${w}x$h, tex=$tex")
            // Registered so getTextureWidth, getTextureHeight and textureUniformBytes can report
            // this texture.
            textureSizes[tex] = RenderSize(w, h)
            return tex
        } catch (e: Exception) {
            Logger.e("LuaEffectAPI", "Error loading texture from file: $fileName", e)
            return 0
        }
    }

    fun release() {
        // GL objects are deleted only while an executor is attached. The bookkeeping below is
        // reset in either case.
        val executor = luaShaderExecutor?.executor
        val glHelper = executor?.glHelper
        if (glHelper != null) {
            if (outputFboId != 0) glHelper.deleteFBO(outputFboId)
            if (outputTextureId != 0) glHelper.deleteTexture(outputTextureId)
            // 缓存的 uniform 纹理也带入 release，避免脚本卸载后 GL 资源泄漏。
            for (tex in textureUniformCache.values) {
                if (tex != 0) {
                    glHelper.deleteTexture(tex)
                    // Each deleted uniform texture is also dropped from the shared size registry.
                    textureSizes.remove(tex)
                }
            }
            // 多 pass：所有中间层 FBO/纹理一并清理。
            for (rt in passTexes) {
                if (rt.fboId != 0) glHelper.deleteFBO(rt.fboId)
                if (rt.texId != 0) glHelper.deleteTexture(rt.texId)
            }
            if (quadDepthRbo != 0) {
                android.opengl.GLES20.glDeleteRenderbuffers(1, intArrayOf(quadDepthRbo), 0)
                quadDepthRbo = 0; quadDepthW = 0; quadDepthH = 0
            }
        }
        // With every id zeroed, the next applyShader or pass allocates fresh targets, so the
        // instance stays usable.
        passTexes.clear(); passCursor = 0
        // Runs before outputTextureId is zeroed, so it removes the id just deleted.
        textureSizes.remove(outputTextureId)
        outputFboId = 0
        outputTextureId = 0
        lastWidth = 0
        lastHeight = 0
        textureUniformCache.clear()
    }

    /**
     * 诊断：所有 uniform 纹理占用的总字节数（宽 × 高 × 4）。
     */
    fun textureUniformBytes(): Long {
        // Counts only cached textures whose size is still registered; for example, one 1024x512
        // image gives 2097152 bytes.
        var total = 0L
        for (tex in textureUniformCache.values) {
            textureSizes[tex]?.let { total += it.width.toLong() * it.height * 4 }
        }
        return total
    }
}
