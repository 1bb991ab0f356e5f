/*
 * Renders views into ARGB_8888 bitmaps and blends two captures so that the lower one shows only
 * through the drawn parts of the upper one. captureView draws a view into a transparent bitmap of
 * its current size. blendViews captures both views, stretches the bottom capture to the top
 * capture's size, then composites it over the top with SRC_ATOP.
 */
package com.aldatro.video.ui.img.signbg;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;

public class BitmapCapture {

    /**
     * 截取一个view生成bitmap
     *
     * @param view 需要截取的view
     *
     * @return 截取到的bitmap
     */
    public static Bitmap captureView(View view) {
        // Uses the laid-out size, so a view not yet measured gives 0, and Bitmap.createBitmap
        // rejects a zero size with an exception.
        int width = view.getWidth();
        int height = view.getHeight();
        view.setDrawingCacheEnabled(true);//启用绘图缓存
        view.buildDrawingCache();//手动创建绘图缓存
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(bitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        view.draw(canvas);
        view.setDrawingCacheEnabled(false);
        return bitmap;
    }

    @SuppressLint("NewApi")
    public static Bitmap blendViews(View topView, View bottomView) {

        //获取两个view的截图
        Bitmap topBitamp = captureView(topView);
        Bitmap bottomBitamp = captureView(bottomView);

        //获取上层截图的宽高
        int width = topBitamp.getWidth();
        int height = topBitamp.getHeight();

        //获取下层截图的宽高
        int width2 = bottomBitamp.getWidth();
        int height2 = bottomBitamp.getHeight();

        // Width and height are scaled independently, so the aspect ratio is not kept: a 400x400
        // bottom capture under a 200x100 top gets factors 0.5 and 0.25 and becomes 200x100.
        float scalRate = width * 1.0f / width2; //缩放比例
        float scalRate2 = height * 1.0f / height2; //缩放比例

        //先做好缩放矩阵
        Matrix matrix = new Matrix();
        // The scaled copy is painted over the top capture below.
        matrix.postScale(scalRate, scalRate2);

        //画笔
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        //按照缩放矩阵-获取到bottomBitamp缩放到上层截图大小后的Bitmap
        Bitmap scalBottomBitamp = Bitmap.createBitmap(bottomBitamp, 0, 0, width2, height2, matrix, true);

        //清空为透明
        Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        resultBitmap.eraseColor(Color.TRANSPARENT);

        //在resultBitmap上创建画布
        Canvas canvas = new Canvas();
        // Drawing happens in an offscreen layer, so the bottom capture, painted with SRC_ATOP,
        // lands only where the top capture already has pixels and takes their alpha; fully
        // transparent areas of the top stay transparent in the result, which is always the top
        // view's size.
        canvas.setBitmap(resultBitmap);

        //创建一个图层，图层还原之后，下面的其它图层不会受影响
        int saveLayer = canvas.saveLayer(0, 0, width, height, paint);

        //先画上层截图
        canvas.drawBitmap(topBitamp, 0, 0, paint);

        //只在已绘制的区域上叠加
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));

        //再画下层截图
        canvas.drawBitmap(scalBottomBitamp, 0, 0, paint);

        //还原
        paint.setXfermode(null);
        //还原图层
        canvas.restoreToCount(saveLayer);
        return resultBitmap;
    }

}
