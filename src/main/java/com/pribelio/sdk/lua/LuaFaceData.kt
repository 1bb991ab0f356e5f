package com.pribelio.sdk.lua

import com.pribelio.sdk.vision.FaceResult
import org.luaj.vm2.LuaTable
import org.luaj.vm2.LuaValue
import org.luaj.vm2.Varargs
import org.luaj.vm2.lib.VarArgFunction

/**
 * LuaFaceData
 *
 * Lua-side bindings for a list of FaceResult. Provides:
 *   faces.count()                  — number of faces
 *   faces.get(i)                   — 0-based, returns face table or nil
 *   faces[i]                       — 1-based array entries
 *
 * Per-face API:
 *   f.point(i)                     — 0-based landmark index → x,y,z  (3 return values)
 *   f.box()                        — 4 box values, or nil if the box is shorter
 *   f.score()                      — float
 *   f.trackId()                    — int
 *   f.count()                      — landmark count
 */
object LuaFaceData {

    /**
     * Ignores its arguments, so f.count() and f:count() return the same value.
     */
    private fun constFn(v: LuaValue): LuaValue = object : VarArgFunction() {
        override fun invoke(args: Varargs) = v
    }

    /** Supports both `obj.method(x)` and `obj:method(x)` call syntax.
     *  When invoked with colon syntax, arg1 is the object table and arg(2) is the first real param.
     *  With dot syntax arg1 is the first real param.  Take the LAST argument in both cases. */
    private fun lastIntArg(varargs: Varargs): Int =
        if (varargs.narg() >= 2) varargs.arg(varargs.narg()).toint()
        else varargs.arg1().toint()

    private fun wrapFace(r: FaceResult): LuaTable {
        val t = LuaTable()
        val lm = r.landmarks
        // Landmarks are stored as flat x,y,z triples. Landmark i reads lm[i*3] to lm[i*3+2], so i
        // = 2 reads indices 6, 7 and 8.
        val n  = r.landmarkCount

        t.set("count", constFn(LuaValue.valueOf(n)))
        t.set("score", constFn(LuaValue.valueOf(r.score.toDouble())))
        t.set("trackId", constFn(LuaValue.valueOf(r.trackId)))
        t.set("point", object : VarArgFunction() {
            override fun invoke(args: Varargs): Varargs {
                val i = lastIntArg(args)
                // An index outside 0 until landmarkCount returns a single nil instead of three
                // values.
                if (i < 0 || i >= n) return LuaValue.NIL
                val base = i * 3
                return LuaValue.varargsOf(
                    LuaValue.valueOf(lm[base    ].toDouble()),
                    LuaValue.valueOf(lm[base + 1].toDouble()),
                    LuaValue.valueOf(lm[base + 2].toDouble())
                )
            }
        })
        t.set("box", object : VarArgFunction() {
            override fun invoke(args: Varargs): Varargs {
                val b = r.box
                // Entries beyond the first four are ignored.
                if (b.size < 4) return LuaValue.NIL
                return LuaValue.varargsOf(
                    arrayOf<LuaValue>(
                        LuaValue.valueOf(b[0].toDouble()),
                        LuaValue.valueOf(b[1].toDouble()),
                        LuaValue.valueOf(b[2].toDouble()),
                        LuaValue.valueOf(b[3].toDouble())
                    )
                )
            }
        })
        return t
    }

    fun build(faces: List<FaceResult>): LuaTable {
        val t = LuaTable()
        // Each face table is built once, so faces.get(0) and faces[1] return the same table.
        val arr = Array(faces.size) { wrapFace(faces[it]) }
        // Integer keys start at 1 so # and ipairs see every face. The string keys count and get do
        // not change #faces.
        for ((idx, ft) in arr.withIndex()) t.set(idx + 1, ft)

        // faces.count & faces.get (0-based)
        val cnt = faces.size
        t.set("count", constFn(LuaValue.valueOf(cnt)))
        t.set("get", object : VarArgFunction() {
            override fun invoke(args: Varargs): Varargs {
                val i = lastIntArg(args)
                // cnt and arr are captured at build time, so the table does not follow later
                // changes to the list.
                return if (i in 0 until cnt) arr[i] else LuaValue.NIL
            }
        })
        return t
    }
}
