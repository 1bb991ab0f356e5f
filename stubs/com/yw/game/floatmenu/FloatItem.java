// Stand-in for FloatMenu's FloatItem (com.yw.game.floatmenu, not served): one entry of the float menu.
package com.yw.game.floatmenu;

import android.graphics.Bitmap;

public class FloatItem {
    public final String title;
    public final int titleColor;
    public final int bgColor;
    public final Bitmap icon;
    public final String dotNum;

    public FloatItem(String title, int titleColor, int bgColor, Bitmap icon, String dotNum) {
        this.title = title;
        this.titleColor = titleColor;
        this.bgColor = bgColor;
        this.icon = icon;
        this.dotNum = dotNum;
    }
}
