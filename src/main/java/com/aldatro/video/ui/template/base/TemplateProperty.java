/*
 * Contract: copy from another instance, mark change, produce JSON.
 */
package com.aldatro.video.ui.template.base;

import com.google.gson.JsonElement;

public interface TemplateProperty<T> {

    void copyProperty(T p);

    void signChanged(T p);

    JsonElement toJson();
}
