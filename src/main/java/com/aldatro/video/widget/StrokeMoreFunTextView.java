/*
 * Draws one centred string in up to three stacked layers, bottom to top: a wide outer stroke in
 * outlineColor2, a narrower outline in outlineColor1, and the fill in textColor. A shadow in
 * shadowColor goes on whichever of those layers is drawn lowest. The fill is then redrawn into an
 * offscreen layer, and when imgName is set an image is blended in with SRC_IN so it shows only
 * inside the glyphs. The setters only store values that onDraw reads on its next pass. Colours are
 * hex strings, and Color.parseColor throws on a malformed one.
 */
package com.aldatro.video.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.aldatro.video.utils.FeatureUtils;

import com.base.basetoolutilsmodule.density.DensityUtils;
import helper.ResourceIdUtils;

public class StrokeMoreFunTextView extends View {

    private String text;
    private int textSize;
    private Rect bounds = new Rect();

    private String textColor;
    private Typeface typeface;
    private float alpha = 1;
    //text stroke color
    private String outlineColor2;

    //img
    private String imgName;

    //shadow
    private String shadowColor;

    private String outlineColor1;

    /**
     * Strokes are centred on the glyph edge. This 10px outline reaches 5px outside the letters and
     * the 20px outer stroke reaches 10px, so a 5px band of outlineColor2 shows around the outline.
     */
    private int outlineWidth = 10;
    private int strokeWidth = 20;
    private float outlineAlpha = 1;
    private String backgroundColor = "#00000000";

    private float imgPadding = 0;
    private float imgOffsetX = 0;
    private float imgOffsetY = 0;
    /**
     * Used as the shadow radius 3 with offsets of 3x and 4x, that is dx 9 and dy 12 pixels.
     */
    private float shadowOffset = 3;

    public StrokeMoreFunTextView(Context context) {
        super(context);
        textSize = 40;
        textColor = "#ffffff";
        backgroundColor = "#00000000";
        initFromContext(context);
    }

    public StrokeMoreFunTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        textSize = 40;
        textColor = "#ffffff";
        backgroundColor = "#00000000";
        initFromContext(context);
    }

    public StrokeMoreFunTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textSize = 40;
        textColor = "#ffffff";
        backgroundColor = "#00000000";
        initFromContext(context);
    }

    private void initFromContext(Context context) {
        imgOffsetX = DensityUtils.dp2px(context, 3);
        imgOffsetY = DensityUtils.dp2px(context, 5);
        imgPadding = DensityUtils.dp2px(context, 0);

        // Loaded once per view from the assets folder; Typeface.createFromAsset throws if the font
        // file is absent.
        typeface = Typeface.createFromAsset(context.getAssets(), "SHRIMP.ttf");
    }


    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getImgName() {
        return imgName;
    }

    public String getOutlineColor1() {
        return outlineColor1;
    }

    public String getOutlineColor2() {
        return outlineColor2;
    }

    public String getShadowColor() {
        return shadowColor;
    }


    public String getText() {
        return text;
    }

    public String getTextColor() {
        return textColor;
    }

    public int getTextSize() {
        return textSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A null text draws nothing, while an empty string still runs every step below.
        if (text == null) {
            return;
        }
        // A missing colour falls back to fully transparent white, so only the outlines and the
        // shadow stay visible.
        if (TextUtils.isEmpty(textColor)) {
            textColor = "#00ffffff";
        }
        int width = canvas.getWidth();
        int height = canvas.getHeight();


        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setLetterSpacing(0);
        textPaint.setAlpha((int) (alpha * 255));
        textPaint.setTextSize(textSize);

        if (typeface != null) {
            textPaint.setTypeface(typeface);
        }

        float textWidth = 0;

        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        try {
            // Measures each newline-separated segment and keeps the widest one for centring.
            for (String s : text.split("\n")) {
                float measureText = textPaint.measureText(s);
                if (measureText > textWidth) {
                    textWidth = measureText;
                }
            }
        } catch (Exception e) {
            // Fallback estimate of one full textSize per character plus 20; for example, 5
            // characters at size 40 give 220.
            textWidth = text.length() * textSize + 20;
        }

        // The left start that centres the measured width. width / 2 is integer division, so a
        // 301px-wide view centres on 150.
        float x = width / 2 - (textWidth / 2f);
        // The baseline is half a text size below the vertical centre, raised by 20px. With height
        // 100 and textSize 40 this gives 50 + 20 - 20 = 50.
        float y = (height / 2) + (textSize / 2) - 20;

        textPaint.setColor(Color.parseColor(textColor));

        TextPaint textPaint1 = new TextPaint();
        if (outlineWidth > 0 && !TextUtils.isEmpty(outlineColor1)) {
            textPaint1.setAntiAlias(true);
            textPaint1.setColor(Color.parseColor(outlineColor1));
            // The alpha is set after the colour, so outlineAlpha replaces whatever alpha
            // outlineColor1 carried.
            textPaint1.setAlpha((int) (outlineAlpha * 255));
            textPaint1.setTextSize(textSize);
            textPaint1.setLetterSpacing(0);
            textPaint1.setTextAlign(textPaint.getTextAlign());
            textPaint1.setStrokeWidth(outlineWidth);
            textPaint1.setLetterSpacing(0);
            if (typeface != null) {
                textPaint1.setTypeface(typeface);
            }
            textPaint1.setStyle(Paint.Style.STROKE);
        }

        TextPaint textPaint2 = new TextPaint();
        if (strokeWidth > 0 && !TextUtils.isEmpty(outlineColor2)) {
            textPaint2.setAntiAlias(true);
            textPaint2.setColor(Color.parseColor(outlineColor2));
            textPaint2.setAlpha((int) (outlineAlpha * 255));
            textPaint2.setTextSize(textSize);
            textPaint2.setLetterSpacing(0);
            textPaint2.setTextAlign(textPaint.getTextAlign());
            textPaint2.setStrokeWidth(strokeWidth);
            textPaint2.setLetterSpacing(0);
            if (typeface != null) {
                textPaint2.setTypeface(typeface);
            }
            textPaint2.setStyle(Paint.Style.STROKE);
        }

        // Both branches fill with zero alpha, which under the default source-over blending leaves
        // the canvas as it was.
        if (!TextUtils.isEmpty(backgroundColor)) {
            canvas.drawARGB(Color.alpha(0), Color.red(0), Color.green(0), Color.blue(0));
        } else {
            canvas.drawColor(Color.TRANSPARENT);
        }
        // The outer stroke is drawn first so the narrower outline and the fill cover its inner
        // part.
        if (!TextUtils.isEmpty(outlineColor2)) {

            if (!TextUtils.isEmpty(shadowColor)) {
                int shadowColor = Color.parseColor(this.shadowColor);
                // Only opaque white counts as no shadow; any other value, including translucent
                // white, still casts one.
                if (shadowColor != Color.WHITE) {
                    textPaint2.setShadowLayer(shadowOffset, 3 * shadowOffset, 4 * shadowOffset, /*这里是阴影颜色*/shadowColor);
                }
            }
            // Only the exact value 0 (#00000000) counts as transparent here, so #00ffffff still
            // takes this branch.
            if (Color.parseColor(outlineColor2) != Color.TRANSPARENT && this.strokeWidth != 0) {
                canvas.drawColor(Color.TRANSPARENT);


                // Both routes start the text at (x, y); the path route turns the glyphs into
                // outlines before drawing them.
                if (FeatureUtils.shouldDrawTextAsPath(getContext())) {
                    Path path = new Path();

                    textPaint2.getTextPath(text, 0, text.length(), x, y, path);
                    canvas.drawPath(path, textPaint2);
                } else {
                    canvas.drawText(text, x, y, textPaint2);
                }
            }
        }

        if (!TextUtils.isEmpty(outlineColor1)) {

            // The inner outline takes the shadow only when there is no outer stroke, so the shadow
            // is cast once, by the lowest layer.
            if (TextUtils.isEmpty(outlineColor2) && !TextUtils.isEmpty(shadowColor)) {
                int shadowColor = Color.parseColor(this.shadowColor);
                if (shadowColor != Color.WHITE) {
                    textPaint1.setShadowLayer(shadowOffset, 3 * shadowOffset, 4 * shadowOffset, /*这里是阴影颜色*/shadowColor);
                }
            }

            if (Color.parseColor(outlineColor1) != Color.TRANSPARENT && this.outlineWidth != 0) {
                canvas.drawColor(Color.TRANSPARENT);

                if (FeatureUtils.shouldDrawTextAsPath(getContext())) {
                    Path path = new Path();

                    textPaint1.getTextPath(text, 0, text.length(), x, y, path);
                    canvas.drawPath(path, textPaint1);
                } else {
                    canvas.drawText(text, x, y, textPaint1);
                }
            }
        }

        // With neither outline set, the fill itself carries the shadow.
        if (TextUtils.isEmpty(outlineColor1) && TextUtils.isEmpty(outlineColor2) && !TextUtils.isEmpty(shadowColor)) {
            int shadowColor = Color.parseColor(this.shadowColor);
            if (shadowColor != Color.WHITE) {
                textPaint.setShadowLayer(shadowOffset, 3 * shadowOffset, 4 * shadowOffset, /*这里是阴影颜色*/shadowColor);
            }
        }


        // The fill is drawn last in this first pass so it sits on top of both outlines.
        if (FeatureUtils.shouldDrawTextAsPath(getContext())) {
            Path path = new Path();
            textPaint.getTextPath(text, 0, text.length(), x, y, path);
            canvas.drawPath(path, textPaint);
        } else {
            canvas.drawText(text, x, y, textPaint);
        }


        int saveFlags = Canvas.ALL_SAVE_FLAG;
        // Everything drawn until restoreToCount goes into an offscreen layer the size of the
        // canvas. The SRC_IN image then blends only with this layer's content, not with the
        // outlines already on the canvas.
        int saveCount = canvas.saveLayer(0, 0, width,
                height, null, saveFlags);


        // The fill is redrawn inside the layer to serve as the mask for the image.
        if (FeatureUtils.shouldDrawTextAsPath(getContext())) {
            Path path = new Path();
            textPaint.getTextPath(text, 0, text.length(), x, y, path);
            canvas.drawPath(path, textPaint);
        } else {
            canvas.drawText(text, x, y, textPaint);
        }

        // ResourceIdUtils turns the name into a resource id. If the image cannot be decoded,
        // decodeResource returns null and the image step is skipped.
        if (!TextUtils.isEmpty(imgName)){
            int resId = ResourceIdUtils.getResId(imgName);
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
            if (bitmap != null) {
                // A mutable ARGB_8888 copy of the decoded bitmap is what gets drawn.
                Bitmap bitmapMask = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                if (bitmapMask != null){
                    Paint imgPaint = textPaint;
                    // imgPaint is the same object as textPaint. SRC_IN keeps the image only where
                    // the layer already has text pixels, with alpha taken from those pixels.
                    imgPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    // The left edge sits 3dp left of the text start. The top is a fixed 5dp from
                    // the top of the view, not tied to the baseline.
                    canvas.drawBitmap(bitmapMask, x - imgOffsetX, imgOffsetY, imgPaint);
                }
            }
        }


        /**Keep at the end*/
        textPaint.setXfermode(null);
        // Blends the layer, now either the glyph-shaped image or the plain fill, back onto the
        // canvas over the outlines.
        canvas.restoreToCount(saveCount);


    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setImgName(String imgName) {
        this.imgName = imgName;
    }

    public void setOutlineColor1(String outlineColor1) {
        this.outlineColor1 = outlineColor1;
    }

    public void setOutlineColor2(String outlineColor2) {
        this.outlineColor2 = outlineColor2;
    }

    public void setShadowColor(String shadowColor) {
        this.shadowColor = shadowColor;
    }

    /**
     * Like the other setters, this only stores the value, which takes effect the next time the
     * view draws.
     */
    public void setText(String text) {
        this.text = text;
    }


    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

}
