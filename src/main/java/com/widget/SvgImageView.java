package com.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.caverock.androidsvg.RenderOptions;
import com.caverock.androidsvg.SVG;

/**
 * Image view masked by the shapes of an SVG raw resource.
 */
public class SvgImageView extends BaseImageView {
    private int svgRawResource;

    public SvgImageView(Context context) {
        super(context);
    }

    public SvgImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SvgImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSvgRawResource(int svgRawResource) {
        this.svgRawResource = svgRawResource;
        invalidate();
    }

    /**
     * A w by h mask drawn from the SVG, scaled to fit; null when the resource is missing or not
     * an SVG.
     */
    public static Bitmap createSvg(Context context, int w, int h, int svgRawResource) {
        try {
            SVG svg = SVG.getFromResource(context, svgRawResource);
            Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            svg.renderToCanvas(new Canvas(output), RenderOptions.create().viewPort(0, 0, w, h));
            return output;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public Bitmap getBitmap() {
        return createSvg(context, getWidth(), getHeight(), svgRawResource);
    }
}
