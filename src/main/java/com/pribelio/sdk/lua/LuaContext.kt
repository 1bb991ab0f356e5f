/*
 * Runs one Lua script per instance. init builds a private environment table whose missing keys
 * fall through to the shared globals, puts the Effect API object and platform values in it, and
 * then loads and runs the script text. After that, the host reads flags the script left as globals
 * (outputAlpha, inputMode, requiresFace) and calls the optional hooks onEffect, onColorText,
 * onUpdateText and onLayout. Each hook does nothing, or returns a fallback, when env is null, the
 * hook is absent or the script throws. Glyph lists become Lua tables on every call, while caption
 * tables are cached by list identity until release clears them and releases the effect API.
 */
package com.pribelio.sdk.lua

import com.pribelio.sdk.opengl.OpenGLShaderExecutor
import com.pribelio.sdk.subtitle.SubtitleCaption
import com.pribelio.sdk.utils.Logger

import java.io.File
import java.io.StringReader
import java.util.IdentityHashMap

import kotlin.math.abs
import kotlin.math.floor

import org.luaj.vm2.LuaTable
import org.luaj.vm2.LuaValue
import org.luaj.vm2.Varargs
import org.luaj.vm2.lib.TwoArgFunction
import org.luaj.vm2.lib.VarArgFunction
import org.luaj.vm2.lib.jse.CoerceJavaToLua

class LuaContext(
    val scriptPath: String,
) {
    /**
     * Assigned early in init, before the script is read, so it is non-null even when the script
     * turns out empty or fails to run; the hooks then find no function and take their fallback.
     */
    private var env: LuaTable? = null

    /**
     * The effect API is rooted at the script's directory; a path with no parent gives an empty
     * string.
     */
    val effectAPI: LuaEffectAPI = LuaEffectAPI(File(scriptPath).parent ?: "")

    /**
     * Keyed by identity, not equals, so only the same list instance reuses its table; an equal but
     * new list builds a fresh one.
     */
    private val captionTables = IdentityHashMap<List<SubtitleCaption>, LuaTable>()
    private fun captionsToLuaTable(captions: List<SubtitleCaption>): LuaTable {
        captionTables[captions]?.let { return it }
        val table = LuaTable()
        captions.forEachIndexed { i, cap ->
            val capTable = LuaTable()
            capTable.set("text", cap.text)
            capTable.set("startTime", LuaValue.valueOf(cap.startTime))
            capTable.set("endTime", LuaValue.valueOf(cap.endTime))
            capTable.set("startIndex", cap.startIndex)
            capTable.set("endIndex", cap.endIndex)
            // Lua arrays are 1-based, so caption 0 is stored at key 1.
            table.set(i + 1, capTable)
        }
        // Bounds the cache by wiping it whole: a ninth distinct list clears the eight cached
        // tables and becomes the only entry.
        if (captionTables.size >= 8) captionTables.clear()
        captionTables[captions] = table
        return table
    }

    fun init() {
        try {
            val globals = LuaGlobalsManager.globals
            val e = LuaTable()
            env = e
            val mt = LuaTable()
            // Reads of names the script has not set resolve through the shared globals, while the
            // script's own global assignments are stored in e, since the metatable has no
            // __newindex.
            mt.set(LuaValue.INDEX, globals)
            e.setmetatable(mt)
            e.set("Effect", CoerceJavaToLua.coerce(effectAPI))
            e.set("platform", LuaValue.valueOf(0))
            val args = LuaTable()
            args.set("platform", LuaValue.valueOf(0))
            e.set("args", args)
            val scriptContent = LuaScriptDecryptor.read(scriptPath)
            // An empty read leaves env set but without hooks, so later calls take their fallbacks.
            if (scriptContent.isEmpty()) {
                Logger.e("LuaContext", "Empty/undecryptable script: $scriptPath")
                return
            }
            StringReader(scriptContent).use { reader ->
                val chunk = globals.load(reader, "", e)
                chunk.call()
            }
        } catch (e: Exception) {
            Logger.e("LuaContext", "Failed to init Lua context for path: $scriptPath", e)
        }
    }

    fun outputAlphaPremultiplied(): Boolean {
        val e = this.env ?: return false
        val value = e.get("outputAlpha")
        // True only for the exact string "premult"; a missing value or any other string gives
        // false.
        return !value.isnil() && value.isstring() && value.tojstring() == "premult"
    }

    fun usesContentInput(): Boolean {
        val e = this.env ?: return true
        val value = e.get("inputMode")
        // The default is true, even before init; only inputMode == "canvas" turns it off.
        return !(!value.isnil() && value.isstring() && value.tojstring() == "canvas")
    }

    fun requiresFace(): Boolean {
        val e = this.env ?: return false
        val value = e.get("requiresFace")
        // Uses Lua truthiness, so any value except nil and false counts, including 0.
        return !value.isnil() && value.toboolean()
    }

    fun setCanvasSize(canvasWidth: Int, canvasHeight: Int) {
        val e = this.env ?: return
        // Stored as doubles in env, so the script sees them as the globals canvas_width and
        // canvas_height; before init this is a no-op.
        e.set("canvas_width", LuaValue.valueOf(canvasWidth.toDouble()))
        e.set("canvas_height", LuaValue.valueOf(canvasHeight.toDouble()))
    }

    fun setShaderExecutor(executor: OpenGLShaderExecutor) {
        effectAPI.setShaderExecutor(executor)
    }

    fun onEffect(effectContext: LuaEffectContext): Int {
        try {
            // Returning the input texture id means the frame passes through unchanged.
            if (env == null) return effectContext.textureId

            val fn = env!!.get("onEffect")
            if (fn == null || fn.isnil()) return effectContext.textureId

            // The frame size and texture provider are handed to the Effect API before the hook
            // runs, so the script's Effect calls see this frame.
            effectAPI.beginEffectFrame(
                effectContext.textureWidth,
                effectContext.textureHeight,
                effectContext.textureProvider,
            )
            val result = fn.call(CoerceJavaToLua.coerce(effectContext))
            if (!result.isnil()) {
                // A non-nil result is taken as the output texture id; nil, or a thrown error,
                // falls through to the input id.
                return result.toint()
            }
        } catch (e: Exception) {
            Logger.e("LuaContext", "Error in onEffect", e)
        }
        return effectContext.textureId
    }

    fun release() {
        // Cleared before the guarded release, so the cached tables are dropped even if
        // effectAPI.release throws.
        captionTables.clear()
        try {
            effectAPI.release()
        } catch (e: Exception) {
            Logger.e("LuaContext", "Error releasing LuaContext for $scriptPath", e)
        }
    }

    private fun glyphsToLuaTable(
        glyphs: List<LuaGlyph>,
        captionAware: Boolean = false,
    ): LuaTable {
        // In the default mode every glyph is coerced up front into the array slots. In
        // caption-aware mode the array part stays empty and __index coerces each glyph on first
        // access.
        val count = glyphs.size
        // The table always reports the glyph count as its length, so `#glyphs` stays
        // correct even when glyphs are resolved lazily through __index.
        val table: LuaTable = object : LuaTable() {
            override fun length(): Int = count

            override fun rawlen(): Int = count
        }
        // Exactly one of the two caches is non-null, chosen by mode, and it matches the glyphAt
        // overload called for that mode.
        val accessedGlyphs: HashMap<Int, LuaValue>? = if (captionAware) HashMap() else null
        val coercedGlyphs: Array<LuaValue?>? = if (captionAware) null else arrayOfNulls(count)
        if (!captionAware) {
            for (i in 0 until count) {
                table.set(i + 1, glyphAt(coercedGlyphs, glyphs, i))
            }
        } else {
            val meta = LuaTable()
            meta.set(
                LuaValue.INDEX,
                object : TwoArgFunction() {
                    override fun call(
                        self: LuaValue,
                        key: LuaValue,
                    ): LuaValue =
                        if (key.isinttype()) {
                            // Lua's 1-based key is shifted to the 0-based list index; non-integer
                            // keys give nil.
                            glyphAt(accessedGlyphs, glyphs, key.toint() - 1)
                        } else {
                            LuaValue.NIL
                        }
                },
            )
            table.setmetatable(meta)
        }
        // size and get are stored under string keys on the same table, so in caption-aware mode a
        // plain lookup finds them without reaching __index.
        table.set(
            "size",
            object : VarArgFunction() {
                override fun invoke(args: Varargs): Varargs = LuaValue.valueOf(count)
            },
        )
        table.set(
            "get",
            object : VarArgFunction() {
                override fun invoke(args: Varargs): Varargs {
                    // Accepts both glyphs:get(i), where self is argument 1, and glyphs.get(i). The
                    // index is 0-based here, so glyphs:get(0) returns the same cached value as
                    // glyphs[1].
                    val idx =
                        if (args.narg() >= 2) {
                            args.arg(2).toint()
                        } else {
                            args.arg1().toint()
                        }
                    return if (captionAware) {
                        glyphAt(accessedGlyphs, glyphs, idx)
                    } else {
                        glyphAt(coercedGlyphs, glyphs, idx)
                    }
                }
            },
        )
        return table
    }

    private fun glyphAt(
        cache: Array<LuaValue?>?,
        glyphs: List<LuaGlyph>,
        i: Int,
    ): LuaValue {
        // Out-of-range indices give nil; with 3 glyphs, i = 3 or i = -1 returns NIL.
        if (i < 0 || i >= glyphs.size) return LuaValue.NIL
        val existing = cache?.get(i)
        // The cached value is reused, so repeated reads of one glyph yield the same Lua object.
        if (existing != null) return existing
        val value = CoerceJavaToLua.coerce(glyphs[i])
        cache?.set(i, value)
        return value
    }

    private fun glyphAt(
        cache: HashMap<Int, LuaValue>?,
        glyphs: List<LuaGlyph>,
        i: Int,
    ): LuaValue {
        if (i < 0 || i >= glyphs.size) return LuaValue.NIL
        // The caller passes a non-null map only in caption-aware mode; coerced glyphs are memoized
        // per index on first read.
        return cache!!.getOrPut(i) { CoerceJavaToLua.coerce(glyphs[i]) }
    }

    fun resolveDisplayText(
        baseText: String,
        grabbed: Float,
        recognized: Float,
        confidence: Float,
        stable: Float,
    ): String {
        val updated = onUpdateText(grabbed, recognized, confidence, stable)
        // A null or empty override keeps baseText.
        if (!updated.isNullOrEmpty()) return updated
        return baseText
    }

    fun onColorText(
        glyphs: List<LuaGlyph>,
        subtitle: LuaSubtitle,
    ) {
        try {
            if (env == null) return

            val fn = env!!.get("onColorText")
            if (fn == null || fn.isnil()) return

            // Always uses the eagerly built glyph table, and the hook's return value is ignored.
            fn.call(glyphsToLuaTable(glyphs), CoerceJavaToLua.coerce(subtitle))
        } catch (e: Exception) {
            Logger.e("LuaContext", "Error in onColorText", e)
        }
    }

    /**
     * Returns override text from the script's `onUpdateText`, or null for no change.
     */
    fun onUpdateText(
        grabbed: Float,
        recognized: Float,
        confidence: Float,
        stable: Float,
    ): String? {
        try {
            if (env == null) return null

            val fn = env!!.get("onUpdateText")
            if (fn == null || fn.isnil()) return null

            // invoke is used instead of call so that the full Varargs comes back; only the first
            // value is used.
            val result =
                fn.invoke(
                    LuaValue.varargsOf(
                        arrayOf(
                            LuaValue.valueOf(grabbed.toDouble()),
                            LuaValue.valueOf(recognized.toDouble()),
                            LuaValue.valueOf(confidence.toDouble()),
                            LuaValue.valueOf(stable.toDouble()),
                        ),
                    ),
                ) // Returns Varargs
            val returnValue = result.arg1() // Get first return value
            // Only a real string is accepted; a returned number or table means no override.
            return if (returnValue.type() == LuaValue.TSTRING) {
                returnValue.tojstring()
            } else {
                null
            }
        } catch (e: Exception) {
            Logger.e("LuaContext", "Error in onUpdateText", e)
        }
        return null
    }

    fun hasOnEffect(): Boolean {
        val e = this.env ?: return false
        val value = e.get("onEffect")
        // Only reports whether the hook exists; it does not check that the value is callable.
        return value != null && !value.isnil()
    }

    /**
     * Fills in no layout args, so with no captions either the hook gets exactly five arguments.
     */
    fun onLayout(
        glyphs: List<LuaGlyph>,
        viewX: Float,
        viewY: Float,
        viewWidth: Float,
        viewHeight: Float,
    ): LuaLayoutResult? = onLayout(glyphs, viewX, viewY, viewWidth, viewHeight, emptyMap())

    /**
     * Adds an empty caption list, which keeps the glyph table eager and skips the caption result
     * parsing.
     */
    fun onLayout(
        glyphs: List<LuaGlyph>,
        viewX: Float,
        viewY: Float,
        viewWidth: Float,
        viewHeight: Float,
        layoutArgs: Map<String, String>,
    ): LuaLayoutResult? = onLayout(glyphs, viewX, viewY, viewWidth, viewHeight, layoutArgs, emptyList())

    fun onLayout(
        glyphs: List<LuaGlyph>,
        viewX: Float,
        viewY: Float,
        viewWidth: Float,
        viewHeight: Float,
        layoutArgs: Map<String, String>,
        captions: List<SubtitleCaption>,
    ): LuaLayoutResult? {
        try {
            if (env == null) return null

            val fn = env!!.get("onLayout")
            if (fn == null || fn.isnil()) return null

            // Captions ride a 6th arg so the 5-arg call stays unchanged when no
            // caption data or layout args are present.
            val useCaptionAware = captions.isNotEmpty()
            val glyphArrayTable = glyphsToLuaTable(glyphs, useCaptionAware)

            val args = mutableListOf<LuaValue>(glyphArrayTable)
            args.add(LuaValue.valueOf(viewX.toDouble()))
            args.add(LuaValue.valueOf(viewY.toDouble()))
            args.add(LuaValue.valueOf(viewWidth.toDouble()))
            args.add(LuaValue.valueOf(viewHeight.toDouble()))

            // 6th argument: optional layout args table (`args.sub_anchor`, ...).
            // Only passed when layout args or captions are present.
            if (layoutArgs.isNotEmpty() || useCaptionAware) {
                val argsTable = LuaTable()
                for ((k, v) in layoutArgs) {
                    argsTable.set(k, v)
                }
                // Tell Lua the y axis is screen-down (y=0 = top, y grows downward).
                argsTable.set("layoutYDown", LuaValue.TRUE)
                if (useCaptionAware) {
                    argsTable.set("captions", captionsToLuaTable(captions))
                }
                args.add(argsTable)
            }

            val result = fn.invoke(LuaValue.varargsOf(args.toTypedArray()))
            val returnValue = result.arg1()

            // A result is built only when captions were supplied and the hook returned a table; in
            // every other case this returns null, even if the script returned layout data.
            if (useCaptionAware && returnValue.istable()) {
                val vgVal = returnValue.get("visibleGlyphs")
                val visibleGlyphs =
                    if (vgVal.istable()) {
                        val indices = mutableListOf<Int>()
                        // Walks the Lua length of the table, keys 1..n.
                        for (i in 1..vgVal.length()) {
                            val element = vgVal.get(i)
                            val number = element.todouble()
                            // Entries are 0-based glyph indices. Non-numbers, fractions, NaN,
                            // infinities, negatives and values at or above the glyph count are
                            // dropped silently; with 5 glyphs, {0, 2.5, 4, 7, "x"} yields [0, 4].
                            if (
                                !element.isnumber() || number.isInfinite() || number.isNaN() ||
                                number < 0.0 || number >= glyphs.size || number != floor(number)
                            ) {
                                continue
                            }
                            indices.add(number.toInt())
                        }
                        indices.toList()
                    } else {
                        // A missing or non-table visibleGlyphs gives null, which is distinct from
                        // an empty list of indices.
                        null
                    }
                // `bounds` must be a 4-entry table of finite numbers with positive
                // width and height (entries 3 and 4).
                val boundsVal = returnValue.get("bounds")
                val bounds =
                    if (boundsVal.istable() && boundsVal.length() == 4) {
                        // Every entry must also lie within ±1e7; for example, {10, 20, 0, 50} is
                        // rejected because entry 3 is zero.
                        val b = FloatArray(4) { boundsVal.get(it + 1).tofloat() }
                        val numeric = (1..4).all { boundsVal.get(it).isnumber() }
                        if (numeric &&
                            b.all { !it.isInfinite() && !it.isNaN() && abs(it) <= 1e7f } &&
                            b[2] > 0f &&
                            b[3] > 0f
                        ) {
                            b
                        } else {
                            null
                        }
                    } else {
                        null
                    }
                // Either field may be null on its own when its value failed validation.
                return LuaLayoutResult(visibleGlyphs, bounds)
            }
        } catch (e: Exception) {
            // Script errors are logged and swallowed, giving a null layout result.
            Logger.e("LuaContext", "Error in onLayout", e)
        }
        return null
    }
}
