package com.pribelio.sdk.lua

import com.pribelio.sdk.vision.FaceResult
import org.luaj.vm2.LuaTable
import org.luaj.vm2.LuaValue

/**
 * LuaEffectContext
 *
 * Mutable carrier of per-frame rendering information for a Lua effect.
 */
class LuaEffectContext(
    @JvmField var textureId: Int,
    @JvmField var time: Float,
    @JvmField var startTime: Float,
    @JvmField var endTime: Float,
    @JvmField var duration: Float
) {
    @JvmField var progress: Float = 0f
    @JvmField var rotation: Float = 0f
    @JvmField var textWidth: Int = 0
    @JvmField var textHeight: Int = 0
    @JvmField var textTextureId: Int = 0
    /** Text center position, defaults to the middle (0.5, 0.5). */
    @JvmField var textCenterX: Float = 0.5f
    @JvmField var textCenterY: Float = 0.5f
    /** Clip arguments as a string table. */
    @JvmField var args: LuaTable = LuaTable()
    /** Resource bag: source = textureId, plus any textures set by name. */
    @JvmField var textures: LuaTable = LuaTable()
    /** Face bindings built by LuaFaceData. Default empty. */
    @JvmField var faces: LuaTable = LuaFaceData.build(emptyList())

    init {
        // Set once from the constructor value. Later writes to textureId do not update
        // textures["source"]; setTexture("source", id) does.
        textures.set("source", LuaValue.valueOf(textureId))
    }

    @JvmField var textureWidth: Int = 0
    @JvmField var textureHeight: Int = 0

    @JvmField var textureProvider: FrameTextureProvider? = null

    /**
     * A missing key gives "" rather than null.
     */
    fun arg(key: String): String {
        val v = args.get(key)
        return if (v.isnil()) "" else v.tojstring()
    }

    /**
     * Replaces the whole table, so keys from earlier calls are dropped.
     */
    fun setArgs(map: Map<String, String>) {
        val t = LuaTable()
        for ((k, v) in map) t.set(k, LuaValue.valueOf(v))
        args = t
    }

    /**
     * Builds a fresh table. A faces table obtained earlier keeps the old faces.
     */
    fun setFaces(list: List<FaceResult>) {
        this.faces = LuaFaceData.build(list)
    }

    fun setTexture(name: String, id: Int) {
        textures.set(name, LuaValue.valueOf(id))
    }

    fun setTextureProvider(p: FrameTextureProvider?) { this.textureProvider = p }
}
