/*
 * Lazily builds one shared LuaJ Globals and runs a Lua prelude on it once. The prelude defines
 * clamped easing curves, clamp/mix/smoothstep, a fade envelope and 4x4 matrix builders. If the
 * prelude fails to load or run, the error is logged and the standard globals are returned without
 * those helpers. Matrices are flat 16-entry Lua arrays in column-major order, with entry (row,
 * col) at index col*4+row+1, which is why translation sits in entries 13 to 15.
 */
package com.pribelio.sdk.lua

import com.pribelio.sdk.utils.Logger
import org.luaj.vm2.Globals
import org.luaj.vm2.lib.jse.JsePlatform

object LuaGlobalsManager {
    /**
     * Kotlin's default lazy is synchronized, so every access returns the same instance and the
     * prelude runs at most once.
     */
    val globals: Globals by lazy {
        val g = JsePlatform.standardGlobals()
        try {
            val chunk = g.load(PRELUDE, "ve_prelude")
            chunk.call()
        } catch (e: Exception) {
            Logger.e("LuaGlobalsManager", "prelude load failed", e)
        }
        g
    }

    /**
     * Every ease function first clamps t to 0..1. In envInOut, a fin or fout that is nil or zero
     * means no fade on that side, because smoothstep is skipped and 1 is used. For example, p=0.05
     * with fin=fout=0.1 gives smoothstep(0,0.1,0.05)=0.5 for the fade-in and 1 for the fade-out,
     * so the result is 0.5. mat.mul(a,b) returns the product a·b, so b acts first on a column
     * vector.
     */
    private const val PRELUDE = """
ease = ease or {}
local function _c(t) if t<0 then return 0 elseif t>1 then return 1 else return t end end
function ease.linear(t) return _c(t) end
function ease.inQuad(t) t=_c(t) return t*t end
function ease.outQuad(t) t=_c(t) return 1-(1-t)*(1-t) end
function ease.inOutQuad(t) t=_c(t) if t<0.5 then return 2*t*t else return 1-(-2*t+2)^2/2 end end
function ease.outCubic(t) t=_c(t) return 1-(1-t)^3 end
function ease.inOutCubic(t) t=_c(t) if t<0.5 then return 4*t*t*t else return 1-(-2*t+2)^3/2 end end
function ease.outBack(t) t=_c(t) local c1=1.70158 local c3=c1+1 return 1+c3*(t-1)^3+c1*(t-1)^2 end
function ease.outElastic(t)
  t=_c(t) if t==0 then return 0 elseif t==1 then return 1 end
  local c4=(2*math.pi)/3
  return 2^(-10*t)*math.sin((t*10-0.75)*c4)+1
end
function ease.inCubic(t) t=_c(t) return t*t*t end
function ease.outBounce(t)
  t=_c(t) local n1=7.5625 local d1=2.75
  if t<1/d1 then return n1*t*t
  elseif t<2/d1 then t=t-1.5/d1 return n1*t*t+0.75
  elseif t<2.5/d1 then t=t-2.25/d1 return n1*t*t+0.9375
  else t=t-2.625/d1 return n1*t*t+0.984375 end
end
function clamp(x,a,b) if x<a then return a elseif x>b then return b else return x end end
function mix(a,b,t) return a+(b-a)*t end
function smoothstep(e0,e1,x) local t=clamp((x-e0)/(e1-e0),0,1) return t*t*(3-2*t) end
-- 作用强度包络:进度 p(0..1)→强度(0..1)，两端淡入/淡出(fin/fout 占比)，中间满。
-- 特效区间两端与原视频平滑衔接:final = mix(原帧, 特效, env)。
function envInOut(p, fin, fout)
  fin = fin or 0 fout = fout or 0
  local a = (fin>0) and smoothstep(0,fin,p) or 1
  local b = (fout>0) and smoothstep(0,fout,1-p) or 1
  return a*b
end

mat = mat or {}
function mat.identity() return {1,0,0,0, 0,1,0,0, 0,0,1,0, 0,0,0,1} end
function mat.translate(x,y,z) return {1,0,0,0, 0,1,0,0, 0,0,1,0, x,y,z,1} end
function mat.scale(x,y,z) return {x,0,0,0, 0,y,0,0, 0,0,z,0, 0,0,0,1} end
function mat.rotateX(a) local c=math.cos(a) local s=math.sin(a)
  return {1,0,0,0, 0,c,s,0, 0,-s,c,0, 0,0,0,1} end
function mat.rotateY(a) local c=math.cos(a) local s=math.sin(a)
  return {c,0,-s,0, 0,1,0,0, s,0,c,0, 0,0,0,1} end
function mat.rotateZ(a) local c=math.cos(a) local s=math.sin(a)
  return {c,s,0,0, -s,c,0,0, 0,0,1,0, 0,0,0,1} end
function mat.perspective(fovy, aspect, near, far)
  local f = 1.0 / math.tan(fovy * 0.5)
  local nf = 1.0 / (near - far)
  return {f/aspect,0,0,0, 0,f,0,0, 0,0,(far+near)*nf,-1, 0,0,(2*far*near)*nf,0}
end
function mat.mul(a, b)
  local c = {}
  for col = 0, 3 do
    for row = 0, 3 do
      local s = 0.0
      for k = 0, 3 do s = s + a[k*4 + row + 1] * b[col*4 + k + 1] end
      c[col*4 + row + 1] = s
    end
  end
  return c
end
"""
}
