/*
 * Lets Lua scripts use OpenGLShaderExecutor. Program lookup is passed straight through, and
 * useProgram coerces the executor's shader context into a Lua value, hands it to the script
 * callback and returns the callback's result.
 */
package com.pribelio.sdk.lua

import com.pribelio.sdk.opengl.OpenGLShaderExecutor
import org.luaj.vm2.LuaValue
import org.luaj.vm2.lib.jse.CoerceJavaToLua

class LuaShaderExecutor(val executor: OpenGLShaderExecutor) {

    fun getOrCreateProgram(key: String, vertexShader: String, fragmentShader: String): Int {
        return executor.getOrCreateProgram(key, vertexShader, fragmentShader)
    }

    fun useProgram(programId: Int, callback: LuaValue): LuaValue {
        return executor.useProgram(programId) { val shaderContext = this
            val luaContext = CoerceJavaToLua.coerce(shaderContext)
            callback.call(luaContext)
        }
    }
}
