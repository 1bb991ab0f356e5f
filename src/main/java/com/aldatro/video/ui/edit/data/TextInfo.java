/*
 * Holds text styling and renders a string into an ARGB bitmap, recording width, height and mText
 * as it goes. textAsBitmap draws a filled, shadowed layout and, when a border is set, an outlined
 * layout on top. Both layouts are centered in the same width.
 */
package com.aldatro.video.ui.edit.data;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.aldatro.video.base.JFTBaseApplication;
import com.base.basetoolutilsmodule.density.DensityUtils;

public class TextInfo {
    public float spacingMult = 1.0f;
    public float spacingAdd = 0.0f;
    public int textAlpha = 255;
    public int textColor = -1;
    public float textSize = 64;
    public int shadowColor = 0;
    public int borderColor = 0;
    public int backgroundColor = 0;
    public int borderSize = 2;
    public int shadowSize = 8;
    public float textDx = 0;
    public float textDy = 0;
    //宽度
    public float width;
    //高度
    public float height;
    public String fontFile;
    public Typeface typeface;
    public String mText = "";
    public static final Layout.Alignment CENTER = Layout.Alignment.ALIGN_CENTER;

    /**
     * 生成文字Bitmap
     *
     * @param text 文字
     */
    public Bitmap textAsBitmap(String text) {
        this.mText = text;
        // textSize is overwritten with 24dp on every call, so any value set on the field
        // beforehand does not affect the result.
        textSize = DensityUtils.dp2px(JFTBaseApplication.instance, 24);
        TextPaint textPaint1 = new TextPaint();
        textPaint1.setAntiAlias(true);
        textPaint1.setColor(textColor);
        textPaint1.setTextSize(textSize);
        // A non-empty fontFile is loaded again on each call and replaces typeface. Otherwise a
        // previously set typeface is used, if there is one.
        if (!TextUtils.isEmpty(fontFile)) {
            typeface = Typeface.createFromFile(fontFile);
        }
        if (typeface != null) {
            textPaint1.setTypeface(typeface);
        }
        textPaint1.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint1.setShadowLayer(shadowSize, 5, 5, shadowColor);
        TextPaint textPaint2 = new TextPaint();
        textPaint2.setAntiAlias(true);
        textPaint2.setColor(borderColor);
        textPaint2.setTextSize(textSize);
        textPaint2.setStrokeWidth(borderSize);
        if (typeface != null) {
            textPaint2.setTypeface(typeface);
        }
        textPaint2.setStyle(Paint.Style.STROKE);
        // Width is a rough estimate of one textSize per character plus 20. With textSize 72px and
        // three characters it is 236, the layout width is 246 and the bitmap width is 256.
        width = (int) (text.length() * textSize + 20);

        //绘制文字部分
        StaticLayout layout1 = new StaticLayout(text, textPaint1, (int) width + 10, CENTER, spacingMult, spacingAdd, true);
        StaticLayout layout2 = new StaticLayout(text, textPaint2, (int) width + 10, CENTER, spacingMult, spacingAdd, true);
        // Height is never below textSize, even when the laid-out text is shorter.
        height = (int) Math.max(layout1.getHeight(), textSize);
        Bitmap bitmap = Bitmap.createBitmap((int) width + 20, (int) height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(textDx, textDy);

        int bkColor = this.backgroundColor;
        // A non-zero background is painted with textAlpha as its alpha, so the background color's
        // own alpha is ignored.
        if (bkColor == 0) {
            canvas.drawColor(bkColor);
        } else {
            canvas.drawARGB(this.textAlpha, Color.red(bkColor), Color.green(bkColor), Color.blue(bkColor));
        }

        layout1.draw(canvas);

        // The outline layout is drawn only when both a border color and a border size are
        // non-zero.
        if (borderColor != 0 && borderSize != 0) {
            canvas.drawColor(0);
            layout2.draw(canvas);
        }

        return bitmap;

    }

}
