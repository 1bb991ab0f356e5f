/*
 * Item for an animation list holding a local path, preview URL, name, type, shader list and
 * loading progress. The name-based constructors leave type at 0 unless one is passed. The
 * AnimationType constructor copies that type's url and title, sets type to 1 and keeps the type in
 * filterType.
 */
package com.aldatro.video.model;

import com.aldatro.video.ui.editor.animation.AnimationManager;

import java.util.List;

public class AnimationBean {
    public String path;
    public String gifUrl;
    public String name;
    public int type = 0;

    public AnimationManager.AnimationType filterType = AnimationManager.AnimationType.none;

    public float progress;
    public boolean showLoading;

    public List<String> shaders;

    public AnimationBean(String path, String url, String name) {
        this.path = path;
        this.gifUrl = url;
        this.name = name;
    }

    public AnimationBean(String path, String url, String name, int type) {
        this.path = path;
        this.gifUrl = url;
        this.name = name;
        this.type = type;
    }

    public AnimationBean(String path, AnimationManager.AnimationType filterType) {
        this.path = path;
        this.gifUrl = filterType.url;
        this.name = filterType.title;
        this.type = 1;
        this.filterType = filterType;
    }
}
