/*
 * Base template property that tracks whether its content differs from another value; signChanged
 * sets the flag and counts null as changed.
 */
package com.aldatro.video.ui.template.base;

import com.aldatro.video.utils.TemplateUtils;

public abstract class AbstractTemplateProperty<T extends TemplateProperty> implements TemplateProperty<T> {
    private static final String TAG = "a";
    /**
     * Starts true; being transient keeps it out of serialized JSON.
     */
    private transient boolean hasChanged = true;

    @Override
    public void copyProperty(T p) {

    }

    public boolean hasChanged() {
        return hasChanged;
    }

    @Override
    public void signChanged(T newConfigurable) {
        if (newConfigurable == null) {
            hasChanged = true;
        } else {
            // 与新配置的 JSON 不一致时视为已变化
            hasChanged = !TemplateUtils.isJsonEqual(newConfigurable,this);
        }
    }
}
