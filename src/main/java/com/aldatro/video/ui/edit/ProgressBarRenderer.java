/*
 * Renders a progress-bar overlay as one bitmap the size of the video. It draws four layers in
 * order: the track with its progress fill, separators between ranges, a text label for each range,
 * and a pendant image at the current position. renderFrame stores baseTime first, and each layer
 * method passes it to the range start and end getters. Every layer takes the end of the last range
 * as the total duration and places points at marginLeft + rangeWidth × time / total. Each layer
 * runs in its own try block, so an exception in one is logged and the later layers still draw.
 */
package com.aldatro.video.ui.edit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Size;

import com.base.basetoolutilsmodule.density.DensityUtils;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.template.model.ProgressLayer;
import com.aldatro.video.ui.template.model.ProgressStyleBean;
import com.aldatro.video.ui.template.model.VideoTextEntity;

import java.io.File;
import java.util.List;

/**
 * 进度条渲染器，负责将 ProgressLayer 绘制为 Bitmap。
 */
public class ProgressBarRenderer {

    private static final String TAG = "";

    /**
     * Volatile, so the double-checked lock in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile ProgressBarRenderer instance;

    private ProgressBarRenderer() {}

    public static ProgressBarRenderer getInstance() {
        if (instance == null) {
            synchronized (ProgressBarRenderer.class) {
                if (instance == null) {
                    instance = new ProgressBarRenderer();
                }
            }
        }
        return instance;
    }


    /** 绘制所有元素并返回位图 */
    public Bitmap  renderFrame(ProgressLayer layer, Size videoSize,
                                long currentTimeUs,long baseTime) {
        // Must be set before any draw method runs, because all four read this field when resolving
        // range times.
        this.baseTime = baseTime;

        // A new bitmap is made for each frame; pixels that no layer draws on stay transparent.
        Bitmap bitmap = Bitmap.createBitmap(videoSize.getWidth(), videoSize.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);


        // The layers use separate try blocks so that, for example, a bad colour string in the bar
        // still lets the separators, texts and pendant draw.
        try {
                // 1. 进度条
               drawProgressBar(canvas, layer, currentTimeUs);

        }catch (Exception e){
            LogUtils.e(TAG, e.getMessage());
        }

        try {
            // 2. 分割符
            drawSeparators(canvas, layer);

        }catch (Exception e){
            LogUtils.e(TAG, e.getMessage());
        }
        try {



            // 3. 文案
            drawTexts(canvas, layer);

        }catch (Exception e){
            LogUtils.e(TAG, e.getMessage());
        }

        try {


            // 4. 挂件
            drawPendant(canvas, layer, currentTimeUs);

        }catch (Exception e){
            LogUtils.e(TAG, e.getMessage());
        }

        return bitmap;

    }

    /**
     * Stays -1 until the first renderFrame call overwrites it.
     */
    private long baseTime = -1;

    // ===================== 1. 进度条 =====================

    private void drawProgressBar(Canvas canvas, ProgressLayer layer,  long currentTimeUs) {
        List<ProgressLayer.ProgressRange> ranges = layer.getProgressRanges();
        // With no ranges there is no total duration, so nothing is drawn.
        if (ranges.isEmpty())return;
        int W = canvas.getWidth();
        int H = canvas.getHeight();
        long totalDuration = ranges.get(ranges.size()-1).getEndTime(baseTime);
        ProgressStyleBean styleBean = layer.getStyleBean();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // In each colour pair, second paints the unfilled track and first paints the progress
        // fill.
        ProgressStyleBean.ProgressColor colors = styleBean.colorList.get((int) styleBean.colorIndex);

        float itemRadius = DensityUtils.dp2px(styleBean.layout.transform.topLeftRadius);

        float transformHeight = DensityUtils.dp2px(styleBean.layout.transform.height);
        float transformMarginBottom = DensityUtils.dp2px(styleBean.layout.transform.marginBottom);
        float transformMarginLeft = DensityUtils.dp2px(styleBean.layout.transform.marginLeft);
        float transformMarginRight = DensityUtils.dp2px(styleBean.layout.transform.marginRight);
        // Horizontal span between the margins that all positions are scaled into.
        float rangeWidth = W - transformMarginLeft - transformMarginRight;

        // Y of the bar's bottom edge; the bar extends upward from here by transformHeight.
        int top = (int) (H - transformMarginBottom);

        // With separators enabled, the bar is a single continuous track. For example, with W=1080,
        // margins of 40, a current time of 2.5 and a total of 10, the fill's right edge is 40 +
        // 1000 × 0.25 = 290.
        if (styleBean.layout.separator.hasSeparator){


            paint.setColor(Color.parseColor(colors.second));
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRoundRect(transformMarginLeft, top - transformHeight, W - transformMarginRight, top, itemRadius, itemRadius, paint);


            paint.setColor(Color.parseColor(colors.first));
            paint.setStyle(Paint.Style.FILL);
            // The fill is shorter than the track by frontMarginTop and shares the track's bottom
            // edge.
            canvas.drawRoundRect(transformMarginLeft, top - DensityUtils.dp2px(styleBean.layout.transform.height - styleBean.layout.transform.frontMarginTop),

                    transformMarginLeft + (W - transformMarginLeft - transformMarginRight) * ((float) currentTimeUs / totalDuration), top, itemRadius, itemRadius, paint);

            if (styleBean.layout.transform.border>0) {
                float ww =  DensityUtils.dp2px(styleBean.layout.transform.border);
                paint.setStrokeWidth(ww);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.parseColor(styleBean.layout.transform.borderColor));
                // The stroke rect is inset by half the stroke width, so the border stays within
                // the track's bounds.
                canvas.drawRoundRect(transformMarginLeft + ww/2, top - transformHeight, W - transformMarginRight - ww/2, top - ww/2, itemRadius, itemRadius, paint);
            }


        }else{
            // Without separators, each range is drawn as its own rounded segment, with its own
            // fill and border.
            for (ProgressLayer.ProgressRange range : ranges) {
                long st = range.getStartTime(baseTime);
                long et = range.getEndTime(baseTime);
                // 起止与进度比例按左右边距之间的宽度折算，并已包含左边距
                float startRatio = (transformMarginLeft + rangeWidth * st / totalDuration) / W;
                float endRatio = (transformMarginLeft + rangeWidth * et / totalDuration) / W;

                float progressRatio = (transformMarginLeft + rangeWidth * currentTimeUs / totalDuration) / W;

                paint.setColor(Color.parseColor(colors.second));
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRoundRect(W * startRatio, top - transformHeight, W * endRatio, top, itemRadius, itemRadius, paint);


                // Segments the progress has not reached get no fill. A segment the progress has
                // passed is filled to its end, and the current segment is filled up to the
                // progress point.
                if (progressRatio > startRatio) {
                    paint.setColor(Color.parseColor(colors.first));
                    paint.setStyle(Paint.Style.FILL);
                    float fillHeight =   DensityUtils.dp2px(styleBean.layout.transform.height - styleBean.layout.transform.frontMarginTop);


                    if (progressRatio > endRatio) {

                        canvas.drawRoundRect(W * startRatio, top - fillHeight, W * endRatio, top, itemRadius, itemRadius, paint);

                    } else {

                        canvas.drawRoundRect(W * startRatio, top - fillHeight, W * progressRatio, top, itemRadius, itemRadius, paint);

                    }

                }



                if (styleBean.layout.transform.border>0) {
                    float ww =  DensityUtils.dp2px(styleBean.layout.transform.border);
                    paint.setStrokeWidth(ww);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(Color.parseColor(styleBean.layout.transform.borderColor));
                    canvas.drawRoundRect(W * startRatio + ww/2, top - transformHeight, W * endRatio - ww/2, top - ww/2, itemRadius, itemRadius, paint);
                }

            }
        }



    }

    // ===================== 2. 分割符 =====================

    private void drawSeparators(Canvas canvas, ProgressLayer layer) {
        List<ProgressLayer.ProgressRange> ranges = layer.getProgressRanges();
        if (ranges.isEmpty())return;
        int W = canvas.getWidth();
        int H = canvas.getHeight();
        long totalDuration = ranges.get(ranges.size()-1).getEndTime(baseTime);


        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ProgressStyleBean styleBean = layer.getStyleBean();

        float transformHeight = DensityUtils.dp2px(styleBean.layout.transform.height);
        float transformMarginBottom = DensityUtils.dp2px(styleBean.layout.transform.marginBottom);
        float transformMarginLeft = DensityUtils.dp2px(styleBean.layout.transform.marginLeft);
        float transformMarginRight = DensityUtils.dp2px(styleBean.layout.transform.marginRight);

        // 计算分割符的位置
        int progressY =  (int) (H - transformMarginBottom);

        int rangeWidth = (int) (W - (transformMarginLeft+transformMarginRight));


        for (ProgressLayer.ProgressRange range : ranges) {
            // The loop stops before the last range, so n ranges give n−1 separators, placed at the
            // inner boundaries.
            if (ranges.indexOf(range) == ranges.size()-1)break;

            long et = range.getEndTime(baseTime);

            // The ratio leaves out the margin; the left margin is added back when the separator's
            // x is computed.
            float endRatio = (float) et / totalDuration;

            if(styleBean.layout.separator.hasSeparator){

                int separatorWidth = DensityUtils.dp2px(styleBean.layout.separator.width);
                int separatorHeight = DensityUtils.dp2px(styleBean.layout.separator.height);
                int separatorMarginBottom = DensityUtils.dp2px(styleBean.layout.separator.centerYOffset);

                if (styleBean.layout.separator.isPicture){
                    String separatorPath = getSeparatorPath(styleBean);
                    if(!TextUtils.isEmpty(separatorPath)){

                        Bitmap bitmap = BitmapFactory.decodeFile(separatorPath);
                        if(bitmap != null){
                            // The image is centred horizontally on the boundary and vertically on
                            // the bar's middle, then moved down by centerYOffset.
                            canvas.drawBitmap(bitmap,new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                                    new RectF(transformMarginLeft + rangeWidth*endRatio - separatorWidth/2f, progressY - transformHeight/2f - separatorHeight/2f+separatorMarginBottom, transformMarginLeft + rangeWidth*endRatio + separatorWidth/2f, progressY - transformHeight/2f + separatorHeight/2f+separatorMarginBottom), paint);
                        }



                    }

                }else{
                    paint.setColor(Color.parseColor(styleBean.layout.separator.color));
                    // A plain colour separator sits on the bar's bottom edge and extends upward by
                    // separatorHeight.
                    canvas.drawRect(transformMarginLeft + rangeWidth*endRatio - separatorWidth/2f, progressY - separatorHeight,  transformMarginLeft + rangeWidth*endRatio+separatorWidth/2f, progressY, paint);
                }

            }
        }




    }

    // ===================== 3. 文案 =====================

    private void drawTexts(Canvas canvas, ProgressLayer layer) {
        List<ProgressLayer.ProgressRange> ranges = layer.getProgressRanges();
        if (ranges.isEmpty())return;
        int W = canvas.getWidth();
        int H = canvas.getHeight();
        long totalDuration = ranges.get(ranges.size()-1).getEndTime(this.baseTime);



        ProgressStyleBean styleBean = layer.getStyleBean();

        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        TextPaint paint2 = new TextPaint(Paint.ANTI_ALIAS_FLAG);

        float transformHeight = DensityUtils.dp2px(styleBean.layout.transform.height);
        float transformMarginBottom = DensityUtils.dp2px(styleBean.layout.transform.marginBottom);

        float textMarginBottom = DensityUtils.dp2px(styleBean.layout.text.marginBottom);

        float transformFrontHeight = DensityUtils.dp2px(styleBean.layout.transform.frontHeight);


        int rangeWidth = (W - (DensityUtils.dp2px(styleBean.layout.transform.marginLeft)+DensityUtils.dp2px(styleBean.layout.transform.marginRight)));



        for (ProgressLayer.ProgressRange range : ranges) {

            VideoTextEntity text = range.getEntity();

            // Ranges with no entity or empty text get no label but still count towards the layout.
            if(text == null)continue;
            if(TextUtils.isEmpty(text.getText()))continue;

            paint.setColor(Color.parseColor(text.getColor()));
            // The font size is a fraction of the bar width, passed through sp2px, so labels scale
            // with the video width.
            paint.setTextSize(DensityUtils.sp2px(JFTBaseApplication.instance,  text.getFontSizeInPercent()*rangeWidth));

            // paint2 is a 4-pixel black outline, drawn first so the coloured fill at the end is
            // laid on top of it.
            paint2.setStyle(Paint.Style.FILL_AND_STROKE);
            paint2.setStrokeWidth(4);
            paint2.setTextSize(DensityUtils.sp2px(JFTBaseApplication.instance,  text.getFontSizeInPercent()*rangeWidth));
            paint2.setColor(Color.BLACK);



            long st = range.getStartTime(baseTime);
            long et = range.getEndTime(baseTime);
            float startRatio = (float) st / totalDuration;


            // The width of one CJK glyph is the unit used to estimate how many characters fit in a
            // segment.
            PointF size = measureText("字", paint);


            float qqq = (et - st);
            float rangelength = qqq / totalDuration * rangeWidth;
            // For example, a segment 200 wide with 40-wide glyphs gives maxCount = 5 − 1 = 4.
            int maxCount = (int) (rangelength / size.x) - 1;
            String str = text.getText();
            // With maxCount=4, a 6-character text keeps 2 characters and gets "..". A maxCount of
            // exactly 2 fails both branches and leaves the text unchanged.
            if (str.length() > maxCount && maxCount-2>0){
                str = str.substring(0, maxCount-2) +"..";
            }else if (maxCount < 2 && str.length() > maxCount){
                // With maxCount=1, the text keeps 2 characters; with maxCount=0, it keeps 1.
                str = str.substring(0, maxCount+1);
            }

            PointF textSize = measureText(str, paint);
            // The label is centred horizontally within its range's segment of the bar.
            float x = DensityUtils.dp2px(styleBean.layout.transform.marginLeft) + rangeWidth * startRatio  + (rangelength / 2 - textSize.x / 2);

            float y = 0;

            // If the text margin reaches the bar height, the label is lifted above the bar top;
            // otherwise it is placed relative to the bar bottom. Both cases subtract half the text
            // height and frontHeight, and the result is used as the drawText baseline.
            if (textMarginBottom>=transformHeight){
                y = (H - transformMarginBottom - transformHeight) - textSize.y/2f - transformFrontHeight;
            }else{
                y = (H - transformMarginBottom) - textSize.y/2f - transformFrontHeight;
            }

            canvas.drawText(str, x,  y, paint2);
            canvas.drawText(str, x,  y, paint);

        }



    }

    // ===================== 4. 挂件 =====================

    private void drawPendant(Canvas canvas, ProgressLayer layer, long currentTimeUs) {

        List<ProgressLayer.ProgressRange> ranges = layer.getProgressRanges();
        if (ranges.isEmpty())return;
        int W = canvas.getWidth();
        int H = canvas.getHeight();
        long totalDuration = ranges.get(ranges.size()-1).getEndTime(baseTime);


        ProgressStyleBean styleBean = layer.getStyleBean();

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);


        float transformHeight = DensityUtils.dp2px(styleBean.layout.transform.height);
        float transformMarginBottom = DensityUtils.dp2px(styleBean.layout.transform.marginBottom);
        float transformMarginLeft = DensityUtils.dp2px(styleBean.layout.transform.marginLeft);
        float transformMarginRight = DensityUtils.dp2px(styleBean.layout.transform.marginRight);


        int top = (int) (H - transformMarginBottom);

        int rangeWidth = (int) (W - (transformMarginLeft+transformMarginRight));

        ProgressStyleBean.PendantData pendant = styleBean.layout.pendant;
        // The pendant layer is skipped when there is no pendant data or hasPendant is false.
        if (pendant == null) return;

        if (!pendant.hasPendant)return;



        float progressRatio = (float) currentTimeUs / totalDuration;

        String pendantPath = getPendantPath(styleBean);
        // getPendantPath returns an empty string when the file is missing; decodeFile then yields
        // null and the method returns here.
        Bitmap bitmap = BitmapFactory.decodeFile(pendantPath);
        if (bitmap == null) return;


        int width = DensityUtils.dp2px(pendant.width);
        int height = DensityUtils.dp2px(pendant.height);



        // A middle pendant is centred both on the progress point and on the bar's vertical middle.
        if (pendant.panelIsMiddle){
            canvas.drawBitmap(bitmap,
                    new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new RectF(rangeWidth * progressRatio - width / 2f + transformMarginLeft, (top - transformHeight / 2f) - height / 2f, rangeWidth * progressRatio + width / 2f + transformMarginLeft, (top - transformHeight / 2f) +  height / 2f), paint);

        }else{



              int marginBottom = DensityUtils.dp2px(pendant.marginBottom);


            // Otherwise the pendant is centred horizontally on the progress point, with its bottom
            // edge marginBottom above the bar's bottom edge.
            canvas.drawBitmap(bitmap,
                    new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new RectF(rangeWidth * progressRatio - width / 2f + transformMarginLeft,    top - height - marginBottom,  rangeWidth * progressRatio + width / 2f + transformMarginLeft , top - marginBottom), paint);
        }



    }

    // ===================== 辅助方法 =====================

    /** 根据样式、挂件序号、配色拼出挂件资源图路径，文件不存在时返回空串 */
    private String getPendantPath(ProgressStyleBean styleBean) {
        String fileName = "";

        // A negative pendantIndex selects an image by style and the first colour of the active
        // colour pair.
        if (styleBean.pendantIndex < 0) {
            // 无挂件序号时按配色取图
            ProgressStyleBean.ProgressColor maxColor = styleBean.colorList.get((int) styleBean.colorIndex);
            fileName = (int)styleBean.style + "_" + maxColor.first + ".png";


        } else {
            // 按挂件序号取图

            int p = (int)(styleBean.pendantIndex+1);

            String aa;
            if(p<10){
                aa = "0"+p;
            }else{
                aa = ""+p;
            }

            fileName = (int)styleBean.style + "_pedant_" + aa + ".png";

        }
        // Images are looked up in the jy_progress folder under the app's external files directory.
        String str =  MediaFileHelper.getExternalFilesDirPath(JFTBaseApplication.instance) + "/jy_progress/" + fileName ;

        File file = new File(str);

        // A missing file gives an empty string rather than a path, which callers treat as "no
        // image".
        if (file.exists()) {

            return str;
        }else{
            return "";
        }
    }

    private String getSeparatorPath(ProgressStyleBean styleBean){

        // Each style has one separator image, named by the integer style number.
        String fileName = (int)styleBean.style + "_separator.png";

        String str =  MediaFileHelper.getExternalFilesDirPath(JFTBaseApplication.instance) + "/jy_progress/" + fileName ;

        File file = new File(str);

        if (file.exists()) {

            return str;
        }else{
            return "";
        }
    }

    /**
     * Returns the advance width as x and, as y, the line height from the font metrics: bottom −
     * top + leading.
     */
    private PointF measureText(String text, TextPaint textPaint) {
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float descent = metrics.descent;
        return new PointF(textPaint.measureText(text),
                (metrics.bottom - metrics.top + metrics.leading));
    }
}
