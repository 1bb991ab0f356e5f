/*
 * Plain holder for one speed choice: texts, an icon, a type code and a label getter.
 */
package com.aldatro.video.ui.edit.helper.Speed;

import android.graphics.drawable.Drawable;

public class SpeedOption {
    public String name;
    public String description;
    public String hint;
    public String label;
    public Drawable icon;
    public int type;

    public String getLabel() {
        return label;
    }
}
