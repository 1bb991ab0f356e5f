/*
 * Draws a half-length portrait guide: a dashed outline of a face oval joined to neck and
 * shoulders, with a translucent dark mask outside it. Both paths are built from the view size in
 * onSizeChanged and only drawn in onDraw, so nothing shows before the first layout.
 */
package com.aldatro.video.ui.img.idphoto;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * 半身人像引导：脸部椭圆连同肩颈轮廓，轮廓外为半透明遮罩。
 */
public class IdPhotoGuideView extends View {
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path facePath = new Path();
    private final Path maskPath = new Path();

    public IdPhotoGuideView(Context context) {
        this(context, null);
    }

    public IdPhotoGuideView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        float dp = getResources().getDisplayMetrics().density;
        // The mask is black at alpha 0x88; the border is a 2dp dashed white stroke, 10dp on and
        // 6dp off.
        maskPaint.setColor(0x88000000);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(0xE6FFFFFF);
        borderPaint.setStrokeWidth(2.0f * dp);
        borderPaint.setPathEffect(new DashPathEffect(new float[]{10.0f * dp, 6.0f * dp}, 0));
    }

    /**
     * Proportions follow the view size: at 1000x1400 the oval spans x 290–710 and y 196–742, being
     * 42% of the width wide and 1.3 times that tall.
     */
    private void buildGuidePath(float w, float h) {
        facePath.reset();
        float cx = w / 2.0f;
        float faceW = w * 0.42f;
        float top = h * 0.14f;
        float faceH = faceW * 1.3f;
        RectF faceRect = new RectF(cx - faceW / 2, top, cx + faceW / 2, top + faceH);
        facePath.addOval(faceRect, Path.Direction.CW);

        // 连肩
        float jawY = faceRect.bottom - faceH * 0.06f;
        // The neck starts a little above the oval's bottom so the union forms one outline; each
        // shoulder sits 40% of the width from center, then flares 4% further out to the bottom
        // edge.
        float neckW = faceW * 0.24f;
        float shoulderY = jawY + faceH * 0.28f;
        float shoulderW = w * 0.40f;
        Path shoulders = new Path();
        shoulders.moveTo(cx - neckW, jawY);
        shoulders.cubicTo(
                cx - neckW, shoulderY - faceH * 0.08f,
                cx - shoulderW * 0.8f, shoulderY,
                cx - shoulderW, shoulderY + faceH * 0.18f);
        shoulders.lineTo(cx - shoulderW - w * 0.04f, h);
        shoulders.lineTo(cx + shoulderW + w * 0.04f, h);
        shoulders.lineTo(cx + shoulderW, shoulderY + faceH * 0.18f);
        shoulders.cubicTo(
                cx + shoulderW * 0.8f, shoulderY,
                cx + neckW, shoulderY - faceH * 0.08f,
                cx + neckW, jawY);
        shoulders.close();
        facePath.op(shoulders, Path.Op.UNION);

        // 遮罩镂空
        maskPath.reset();
        maskPath.addRect(0, 0, w, h, Path.Direction.CW);
        // Subtracting the silhouette from the full rectangle leaves the person area unshaded.
        maskPath.op(facePath, Path.Op.DIFFERENCE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        buildGuidePath(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(maskPath, maskPaint);
        canvas.drawPath(facePath, borderPaint);
    }
}
