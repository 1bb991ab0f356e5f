/*
 * Reads a JSON file at the given path and builds a LuaSubtitle around the given Subtitle, setting
 * only the top-level style keys that are present. Shadow, gradient, outline and layer objects go
 * through parseOutline and parseGradient, which fill missing numbers with zero. Any exception,
 * including a bad file or a key of the wrong type, is logged and makes the result null, so a
 * half-parsed style is never returned.
 */
package com.pribelio.sdk.lua

import com.pribelio.sdk.subtitle.Gradient
import com.pribelio.sdk.subtitle.Subtitle
import com.pribelio.sdk.subtitle.SubtitleOutline
import com.pribelio.sdk.utils.Logger

import java.io.File

import org.json.JSONObject

/**
 * Parses ColorText JSON configuration files into a [LuaSubtitle].
 *
 * JSON defines the visual composition: strokes, layers, gradient, shadow.
 */
object ColorTextJsonParser {

    fun parse(subtitle: Subtitle, path: String): LuaSubtitle? {
        return try {
            val file = File(path)
            // A missing file returns null without logging anything, unlike a parse failure.
            if (!file.exists()) return null
            val jsonContent = file.readText()
            val root = JSONObject(jsonContent)

            val luaSubtitle = LuaSubtitle(subtitle)

            // Present keys are read with get* rather than opt*, so a key holding the wrong type
            // throws and turns the whole parse into null.
            if (root.has("color")) luaSubtitle.color = root.getInt("color")
            if (root.has("isItalic")) luaSubtitle.isItalic = root.getBoolean("isItalic")
            if (root.has("opacity")) luaSubtitle.opacity = root.getDouble("opacity").toFloat()
            if (root.has("maskPath")) luaSubtitle.maskPath = root.getString("maskPath")
            if (root.has("letterSpacing")) luaSubtitle.letterSpacing = root.getDouble("letterSpacing").toFloat()
            if (root.has("lineSpacing")) luaSubtitle.lineSpacing = root.getDouble("lineSpacing").toFloat()
            if (root.has("shadow")) {
                val shadow = root.getJSONObject("shadow")
                // Missing shadow fields become a zero color and zero angle, distance and blur.
                luaSubtitle.setShadow(
                    shadow.optInt("color", 0),
                    shadow.optDouble("angle", 0.0).toFloat(),
                    shadow.optDouble("distance", 0.0).toFloat(),
                    shadow.optDouble("blur", 0.0).toFloat()
                )
            }

            if (root.has("gradient")) {
                val grad = root.getJSONObject("gradient")
                val g = parseGradient(grad)
                // A gradient object without a colors array gives null here, and the subtitle's
                // existing gradient is left as it was.
                if (g != null) luaSubtitle.gradient = g
            }

            if (root.has("outlines")) {
                // A present outlines key replaces all existing outlines, even when the array is
                // empty; each element then adds one outline in array order.
                luaSubtitle.clearOutlines()
                val outlinesArray = root.getJSONArray("outlines")
                for (i in 0 until outlinesArray.length()) {
                    val olObj = outlinesArray.getJSONObject(i)
                    parseOutline(olObj)?.let { luaSubtitle.addOutline(it) }
                }
            }

            if (root.has("layers")) {
                // Layers are cleared and rebuilt, one addLayer call per element, with distance and
                // offsets defaulting to 0 when absent.
                luaSubtitle.clearLayers()
                val layersArray = root.getJSONArray("layers")
                for (i in 0 until layersArray.length()) {
                    val layerObj = layersArray.getJSONObject(i)
                    val layer = luaSubtitle.addLayer()
                    layer.distance = layerObj.optDouble("distance", 0.0).toFloat()
                    layer.offsetX = layerObj.optDouble("offsetX", 0.0).toFloat()
                    layer.offsetY = layerObj.optDouble("offsetY", 0.0).toFloat()

                    if (layerObj.has("color")) layer.color = layerObj.getInt("color")
                    if (layerObj.has("shadow")) {
                        val shadow = layerObj.getJSONObject("shadow")
                        layer.setShadow(
                            shadow.optInt("color", 0),
                            shadow.optDouble("angle", 0.0).toFloat(),
                            shadow.optDouble("distance", 0.0).toFloat(),
                            shadow.optDouble("blur", 0.0).toFloat()
                        )
                    }

                    // Layer outlines are added without clearing the new layer's outlines first.
                    if (layerObj.has("outlines")) {
                        val olArray = layerObj.getJSONArray("outlines")
                        for (j in 0 until olArray.length()) {
                            val olObj = olArray.getJSONObject(j)
                            parseOutline(olObj)?.let { layer.addOutline(it) }
                        }
                    }
                }
            }

            luaSubtitle
        } catch (e: Exception) {
            Logger.e("ColorTextJsonParser", "Failed to parse ColorText JSON: $path", e)
            null
        }
    }

    private fun parseOutline(obj: JSONObject): SubtitleOutline {
        val color = obj.optInt("color", 0)
        val width = obj.optDouble("width", 0.0).toFloat()
        // maskPath and gradient stay null when their keys are absent, and gradient is also null
        // when it has no colors array.
        val maskPath = if (obj.has("maskPath")) obj.getString("maskPath") else null
        val gradient = if (obj.has("gradient")) parseGradient(obj.getJSONObject("gradient")) else null
        return SubtitleOutline(color, width, maskPath, gradient)
    }

    private fun parseGradient(obj: JSONObject): Gradient? {
        val colorsArray = obj.optJSONArray("colors") ?: return null
        val positionsArray = obj.optJSONArray("positions")
        val angle = obj.optDouble("angle", 0.0).toFloat()

        val colors = IntArray(colorsArray.length()) { colorsArray.getInt(it) }
        // Given positions are used as they are, and their count is not checked against the colors
        // count.
        val positions: FloatArray? = if (positionsArray != null && positionsArray.length() > 0) {
            FloatArray(positionsArray.length()) { positionsArray.getDouble(it).toFloat() }
        } else if (colors.isNotEmpty()) {
            // Evenly spaced stops, last one pinned to 1
            if (colors.size == 1) {
                floatArrayOf(0f)
            } else {
                // For example, three colors without positions give a step of 0.5 and stops 0, 0.5,
                // 1. Pinning the last stop to exactly 1 guards against float rounding, as with
                // four colors where 3 × (1/3) may not equal 1.
                val step = 1f / (colors.size - 1)
                FloatArray(colors.size) { it * step }.also { it[colors.size - 1] = 1f }
            }
        } else {
            // An empty colors array with no positions yields a Gradient with no colors and null
            // positions.
            null
        }

        return Gradient(colors, positions, angle)
    }
}
