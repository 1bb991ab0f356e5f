/*
 * Describes one special effect in one of three kinds, chosen by which constructor builds it: a
 * path-based effect, an effect given by colour and mask paths (isMH true), or a shader effect
 * given by a list of shader paths (isShader true). Each constructor sets only its own kind's
 * fields and leaves the others null. The other fields (lsoEffect, lsoLayer, startOfCmp,
 * lanSongFilters) start null or zero and are left for callers to fill.
 */
package com.aldatro.video.model;

import com.lansosdk.box.LSOEffect;
import com.lansosdk.box.LSOLayer;
import media.gl.filter.ImageFilter;

import java.util.List;

public class SpecialEffectsBean {
    public String path;
    public String gifUrl;
    public String name;
    public LSOEffect lsoEffect;
    public boolean isMH = false;
    public String colorPath;
    public String mastPath;
    public LSOLayer lsoLayer;
    public long startOfCmp;
    /**
     * Default length used when no caller sets one; no constructor changes it.
     */
    public long duration = 3000000L;
    public boolean isShader = false;
    public List<String> shaderPaths;
    public List<ImageFilter> lanSongFilters;

    /**
     * Builds the path-based kind; colorPath, mastPath and shaderPaths stay null.
     */
    public SpecialEffectsBean(String path, String gifUrl, String name) {
        this.isMH = false;
        this.path = path;
        this.gifUrl = gifUrl;
        this.name = name;
    }

    @Override
    public String toString() {
        return "SpecialEffectsBean{" +
                "path='" + path + '\'' +
                ", gifUrl='" + gifUrl + '\'' +
                ", name='" + name + '\'' +
                ", lsoEffect=" + lsoEffect +
                ", isMH=" + isMH +
                ", colorPath='" + colorPath + '\'' +
                ", mastPath='" + mastPath + '\'' +
                ", lsoLayer=" + lsoLayer +
                ", startOfCmp=" + startOfCmp +
                ", duration=" + duration +
                ", isShader=" + isShader +
                ", shaderPaths=" + shaderPaths +
                ", lanSongFilters=" + lanSongFilters +
                '}';
    }

    /**
     * Builds the colour-and-mask kind; path stays null, and isShader stays false.
     */
    public SpecialEffectsBean(String gifUrl, String colorPath, String mastPath, String name) {
        this.isMH = true;
        this.gifUrl = gifUrl;
        this.name = name;
        this.colorPath = colorPath;
        this.mastPath = mastPath;
    }

    /**
     * Builds the shader kind; path, gifUrl, colorPath and mastPath stay null, and isMH stays
     * false.
     */
    public SpecialEffectsBean(List<String> shaderPaths, String name) {
        this.isShader = true;
        this.name = name;
        this.shaderPaths = shaderPaths;
    }
}
