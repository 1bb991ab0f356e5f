/*
 * Compares two template properties by the string form of their toJson() results; a null argument
 * gives false.
 */
package com.aldatro.video.utils;

import com.aldatro.video.ui.template.base.TemplateProperty;

public class TemplateUtils {
    public static <T extends TemplateProperty> boolean isJsonEqual(T me1, T me2) {
        if (me1 == null || me2 == null)
            return false;
        Object json1 = me1.toJson();
        Object json2 = me2.toJson();
        if (!json1.toString().equals(json2.toString()))
            return false;
        return true;
    }
}
