/*
 * Draws text watermarks into bitmaps for the video editor. renderWatermarkBitmap sizes a canvas
 * from the watermark entity scaled to the composition's preview video size. It draws the
 * type-specific decoration first and the text on top, then pads the result by per-type margins.
 * Last, it either tiles the result into a horizontal strip (type 02) or rotates it by the entity's
 * rotation. getPreviewBitmap renders at a fixed 160x160 viewport and arranges copies of that
 * render into a per-type tiled thumbnail, which it caches on the entity. The one shared instance
 * holds no drawing state, so the only state written is that cache.
 */
package com.aldatro.video.ui.edit.handler.water;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Size;

import androidx.annotation.NonNull;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.networkmodule.request.BitmapUtils2;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.ui.template.model.WatermarkingEntity;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class WatermarkRenderer {
    /**
     * Volatile so that a thread reading a non-null reference outside the lock also sees a fully
     * constructed object; double-checked locking depends on this.
     */
    private static volatile WatermarkRenderer instance;
    private static final String logTag="";
    private WatermarkRenderer(){}
    /**
     * Double-checked lazy creation: the outer check skips locking once the instance exists, and
     * the inner check stops two threads that both saw null from each creating one.
     */
    public static WatermarkRenderer getInstance(){
        if (instance==null){
            synchronized (WatermarkRenderer.class){
                if (instance==null){
                    instance=new WatermarkRenderer();
                }
            }
        }
        return instance;
    }
    @NonNull
    private TextPaint createTextPaint(WatermarkingEntity watermark, float fontSize) {
        TextPaint paint = new TextPaint();
        try {
            paint.setAntiAlias(true);
            if (TextUtils.isEmpty(watermark.getTextColor())) {
                paint.setColor(Color.parseColor(""));
            } else {
                paint.setColor(Color.parseColor(watermark.getTextColor()));
            }
            paint.setTextSize(fontSize);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            Typeface typeface=null;
            String filepath=watermark.getFontPath();
            // Checking that the file exists before createFromFile keeps a missing font file from
            // reaching the loader and lets the default typeface apply instead.
            if (!TextUtils.isEmpty(filepath) && new File(filepath).exists()){
                typeface=Typeface.createFromFile(filepath);
            }
            if (typeface!=null){
                paint.setTypeface(typeface);
            }
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
        }catch (Exception exception){
            LogUtils.error(logTag,exception.getMessage());
        }
        return paint;
    }
    /**
     * Returns the tight pixel bounds of the glyphs actually drawn, not the advance width, so a
     * character with a descender yields a taller box. Callers centre text with width() and
     * height() of this rect.
     */
    private Rect measureText(String pText, TextPaint paint) {
        Rect rect = new Rect();
        paint.getTextBounds(pText, 0, pText.length(), rect);
        return rect;
    }
    /**
     * Returns a new ARGB bitmap larger by twice each pad with the source drawn at (padX, padY).
     * For example, a 200x100 image with pads 30 and 40 becomes 260x180, with the image occupying
     * (30,40)-(230,140). The source bitmap is left as it is.
     */
    private Bitmap padBitmap(int padX, int padY, Bitmap image, TextPaint paint) {
        Bitmap extendedImage = Bitmap.createBitmap(padX * 2 + image.getWidth(),
                padY * 2 + image.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(extendedImage);
        Rect dest = new Rect(padX, padY, padX + image.getWidth(), padY + image.getHeight());
        canvas.drawBitmap(image, null, dest, null);
        return extendedImage;
    }



    // 给水印图片添加装饰
    private void drawDecoration(WatermarkingEntity watermark, Canvas canvas, TextPaint paint){
        // Runs before drawWatermarkText on the same canvas, so whatever is drawn here sits beneath
        // the text. Types without a case get no decoration.
        WatermarkingEntity.WatermarkingType type = watermark.getType();
        switch (type) {
            case Watermarking09:{
                Bitmap backgroundImage=loadBackgroundBitmap(watermark);
                if (backgroundImage!=null){
                    // The whole asset bitmap is scaled to the full canvas, so its aspect ratio
                    // follows the canvas rather than its own; a null background (no path or failed
                    // decode) draws nothing.
                    canvas.drawBitmap(backgroundImage,new Rect(0,0,backgroundImage.getWidth(),backgroundImage.getHeight()),new RectF(0,0,canvas.getWidth(),canvas.getHeight()),null);
                }
            }
            break;
            case Watermarking11:{
                Bitmap backgroundImage=loadBackgroundBitmap(watermark);
                if (backgroundImage!=null){
                    canvas.drawBitmap(backgroundImage,new Rect(0,0,backgroundImage.getWidth(),backgroundImage.getHeight()),new RectF(0,0,canvas.getWidth(),canvas.getHeight()),null);
                }
            }
            break;
            case Watermarking12:{
                Bitmap backgroundImage=loadBackgroundBitmap(watermark);
                if (backgroundImage!=null){
                    canvas.drawBitmap(backgroundImage,new Rect(0,0,backgroundImage.getWidth(),backgroundImage.getHeight()),new RectF(0,0,canvas.getWidth(),canvas.getHeight()),null);
                }
            }
            break;
            case Watermarking17:{
                Bitmap backgroundImage=loadBackgroundBitmap(watermark);
                if (backgroundImage!=null){
                    canvas.drawBitmap(backgroundImage,new Rect(0,0,backgroundImage.getWidth(),backgroundImage.getHeight()),new RectF(0,0,canvas.getWidth(),canvas.getHeight()),null);
                }

            }
            break;
            case Watermarking05:
            {
                Bitmap backgroundImage=loadBackgroundBitmap(watermark);
                if (backgroundImage!=null){
                    // Inset destination: a fifth is trimmed from each side, so a 300x200 canvas
                    // receives the background in (60,40)-(240,160), the middle three fifths in
                    // each direction.
                    canvas.drawBitmap(backgroundImage,new Rect(0,0,backgroundImage.getWidth(),backgroundImage.getHeight()),new RectF(canvas.getWidth()/5.0f,canvas.getHeight()/5.0f,canvas.getWidth()-canvas.getWidth()/5.0f,canvas.getHeight()-canvas.getHeight()/5.0f),null);
                }
            }
            break;
            case Watermarking18:
            {
                Bitmap backgroundImage=loadBackgroundBitmap(watermark);
                if (backgroundImage!=null){
                    canvas.drawBitmap(backgroundImage,new Rect(0,0,backgroundImage.getWidth(),backgroundImage.getHeight()),new RectF(0,0,canvas.getWidth(),canvas.getHeight()),null);
                }
            }
            break;
            case Watermarking16:
            {
                Bitmap backgroundImage=loadBackgroundBitmap(watermark);
                if (backgroundImage!=null){
                    canvas.drawBitmap(backgroundImage,new Rect(0,0,backgroundImage.getWidth(),backgroundImage.getHeight()),new RectF(0,0,canvas.getWidth(),canvas.getHeight()),null);
                }
            }
            break;
            case Watermarking04:
            {
                // save/restore brackets the translations made while drawing the dashes, so the
                // rotation below starts from the untranslated canvas.
                canvas.save();
                Paint pain=new Paint();
                pain.setAntiAlias(true);
                // Stroke width is a twentieth of the text size, for example 2px for 40px text; the
                // colour is copied from the text paint so the dashes match the text.
                float lineWidth = paint.getTextSize() / 20;
                pain.setColor(paint.getColor());
                pain.setStrokeWidth(lineWidth);
                pain.setStyle(Paint.Style.FILL_AND_STROKE);
                pain.setStyle(Paint.Style.FILL_AND_STROKE);
                // Moves the origin to the vertical centre plus half a stroke, so the dashes run
                // along the middle of the canvas.
                canvas.translate(0, (lineWidth/2)+canvas.getHeight()/2.0f);
                float[] pts = { 0, 0, 10, 0 };
                // Each pass draws a 10px segment from the current origin and then shifts the
                // origin 15px right, giving 10px dashes with 5px gaps. On a 300px-wide canvas, i
                // takes the values 0, 15, ..., 300, which draws 21 dashes.
                for (float i = 0; i <= canvas.getWidth(); i += 15) {
                    canvas.drawLines(pts, pain);
                    canvas.translate(15, 0);
                }
                canvas.restore();

                canvas.save();
                // Rotates -45 degrees about the canvas centre, so the inset background is drawn
                // diagonally.
                canvas.rotate(-45F, canvas.getWidth() / 2.0f,
                        canvas.getHeight() / 2.0f);
                Bitmap backgroundImage=loadBackgroundBitmap(watermark);

                Paint paintBackground=new Paint();
                paintBackground.setAntiAlias(true);
                // With DST_ATOP, within the bitmap's area the pixels already on the canvas (the
                // dashes) stay on top where the background is opaque, and the background fills in
                // beneath them.
                paintBackground.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));

                if (backgroundImage!=null){
                    canvas.drawBitmap(backgroundImage,new Rect(0,0,backgroundImage.getWidth(),backgroundImage.getHeight()),new RectF(canvas.getWidth()/5.0f,canvas.getHeight()/5.0f,canvas.getWidth()-canvas.getWidth()/5.0f,canvas.getHeight()-canvas.getHeight()/5.0f),paintBackground);
                }

                canvas.restore();

            }
                break;
            case Watermarking14:{
                Bitmap backgroundImage=loadBackgroundBitmap(watermark);
                if (backgroundImage!=null){
                    canvas.drawBitmap(backgroundImage,new Rect(0,0,backgroundImage.getWidth(),backgroundImage.getHeight()),new RectF(0,0,canvas.getWidth(),canvas.getHeight()),null);
                }
            }
            break;
            case Watermarking01:
            {
                Bitmap backgroundImage=loadBackgroundBitmap(watermark);
                if (backgroundImage!=null){
                    canvas.drawBitmap(backgroundImage,new Rect(0,0,backgroundImage.getWidth(),backgroundImage.getHeight()),new RectF(0,0,canvas.getWidth(),canvas.getHeight()),null);
                }

            }
            break;
            case Watermarking02:
            {
                // Draws a rectangular frame inset by a fortieth of the text size, plus one
                // horizontal rule. With 40px text, the inset is 1px and the stroke is 2px.
                Paint pain=new Paint();
                pain.setAntiAlias(true);
                float lineWidth = paint.getTextSize() / 20;
                float marge= paint.getTextSize() / 40;
                pain.setColor(paint.getColor());
                pain.setStrokeWidth(lineWidth);
                pain.setStyle(Paint.Style.FILL_AND_STROKE);
                canvas.drawLine(marge,marge,canvas.getWidth()-marge,marge,pain);
                canvas.drawLine(marge,marge,marge,canvas.getHeight()-marge,pain);
                canvas.drawLine(marge,canvas.getHeight()-marge,canvas.getWidth()-marge,canvas.getHeight()-marge,pain);
                canvas.drawLine(canvas.getWidth()-marge,canvas.getHeight()-marge,canvas.getWidth()-marge,marge,pain);
                // The rule sits at three fifths of the height and spans from a tenth of the width
                // to nine tenths, for example y=120 from x=30 to x=270 on a 300x200 canvas.
                canvas.drawLine(canvas.getWidth()/10.0f,(canvas.getHeight()*3/5.0f),canvas.getWidth()-(canvas.getWidth()/10.0f),(canvas.getHeight()*3/5.0f),pain);
            }
            break;
            default:
                break;
        }
    }
    /**
     * The background path is read from the application's assets, not from the file system. It
     * returns null for an empty path, for a failed decode or after an IOException, and callers
     * skip the draw when they get null. Each call decodes the asset afresh.
     */
    private Bitmap loadBackgroundBitmap(WatermarkingEntity watermark){
        if (TextUtils.isEmpty(watermark.getBgPath())){
            return null;
        }
        try {
            Bitmap backgroundImage= BitmapFactory.decodeStream(JFTBaseApplication.instance.getAssets().open(watermark.getBgPath()));
            return backgroundImage;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
    // 在水印图片画文字
    private void drawWatermarkText(TemplateMediaAssetsComposition composition,WatermarkingEntity watermark, Canvas canvas,
                                   TextPaint paint) {
        // Shared positions for most cases below. textX centres the main text horizontally and
        // centeredTop centres its bounds vertically. baselineY puts the baseline at 80% of the
        // bounds height, because drawText's y is a baseline and the bounds include descenders.
        // Example: on a 300x200 canvas with 120x40 text bounds, textX=90, centeredTop=80 and
        // baselineY=112.
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        String pText = watermark.getText();
        Rect textSize = measureText(pText, paint);
        List<String> subTexts = watermark.getSubTexts();

        WatermarkingEntity.WatermarkingType type = watermark.getType();
        //获取视频尺寸
        Size videoSize = composition.getVideoPreviewSize();
        float textX = (width - textSize.width()) / 2.0f; //x居中
        float centeredTop = (height - textSize.height()) / 2.0f;//y居中
        float baselineY = centeredTop + textSize.height() * 0.8f;

        switch (type) {
            // Splits the canvas into an upper area three fifths high and a lower area holding the
            // first sub-text, which must exist. With height 200, areaHeight=120 and startY=60. The
            // main baseline is then 60 plus half the text height, for example 80 for 40px text.
            case Watermarking03: {

                String all_text = watermark.getText();
                //第三个样式  需要画两个区域
                String subText = subTexts.get(0);

                float areaHeight = 3 * canvas.getHeight() / 5.0f;
                float startY = areaHeight / 2.0f; //初始y
                canvas.drawText(all_text, textX, startY + textSize.height() / 2f, paint);


                // The sub-text gets its own paint, sized from the video width, so the shared main
                // paint is not altered for later drawing.
                TextPaint textpaint = createTextPaint(watermark, watermark.getSubFontSize(videoSize.getWidth()));
                Rect rect = measureText(subText, textpaint);
                float subTextX = (width - rect.width()) / 2.0f;//求居中
                // The sub-text baseline is areaHeight + (height/2 - startY) + half the sub-text
                // height. With height 200 and 20px sub-text, that is 120 + 40 + 10 = 170.
                canvas.drawText(subText, subTextX, areaHeight + (canvas.getHeight() / 2f - startY + rect.height() / 2f), textpaint);
            }

            break;
            case Watermarking05: {
                // The text is drawn rotated -45 degrees about the canvas centre. restore undoes
                // the rotation so later drawing is unaffected.
                canvas.save();
                canvas.rotate(-45F, canvas.getWidth() / 2.0f,
                        canvas.getHeight() / 2.0f);

                // The baseline is moved below the centre by 1.2 times the text height, for example
                // 100 + 48 = 148 on a 200px canvas with 40px text.
                baselineY = (canvas.getHeight() / 2f) + (textSize.height() * 1.2f);

                canvas.drawText(watermark.getText(), textX, baselineY, paint);

                canvas.restore();
            }

            break;
            case Watermarking06: {

                baselineY = (canvas.getHeight() / 2f) + (textSize.height() * 1.2f);

                canvas.drawText(watermark.getText(), textX, baselineY, paint);

            }

            break;
            case Watermarking08: {
                String text = watermark.getText();

                // The bounds of one fixed reference character give a uniform cell for the vertical
                // column, so every character shares the same x and steps down by the same height.
                Rect textSizeSymbol = measureText("字", paint);
                char[] charList = text.toCharArray();
                float columnX = (width - textSizeSymbol.width()) / 2.0f;
                // The starting baseline is the centre minus a quarter of the column height (cell
                // height × count / 2 / 2). With height 200, a 30px cell and 4 characters, it
                // starts at 70, and the characters land at 70, 100, 130 and 160.
                float textTop = height / 2.0f - textSizeSymbol.height() * charList.length / 2.0f / 2.0f;

                for (char textChar : charList) {
                    String s = "" + textChar;
                    canvas.drawText(s, columnX, textTop, paint);
                    textTop = textTop + textSizeSymbol.height();
                }
            }
            break;
            case Watermarking09: {
                String text = watermark.getText();

                Rect textSizeSymbol = measureText("字", paint);
                char[] charList = text.toCharArray();
                float columnX = (width - textSizeSymbol.width()) / 2.0f;
                float textTop = height / 2.0f - textSizeSymbol.height() * charList.length / 2.0f / 2.0f;

                for (char textChar : charList) {
                    String s = "" + textChar;
                    canvas.drawText(s, columnX, textTop, paint);
                    textTop = textTop + textSizeSymbol.height();
                }

            }

            break;
            case Watermarking11: {

                String text = watermark.getText();

                Rect textSizeSymbol = measureText("字", paint);
                char[] charList = text.toCharArray();
                float columnX = (width - textSizeSymbol.width()) / 2.0f;
                float textTop = height / 2.0f - textSizeSymbol.height() * charList.length / 2.0f / 2.0f;

                for (char textChar : charList) {
                    String s = "" + textChar;
                    canvas.drawText(s, columnX, textTop, paint);
                    textTop = textTop + textSizeSymbol.height();
                }

            }

            break;
            case Watermarking12: {

                // The first sub-text follows an arc from the default start angle, and a second, if
                // present, is turned a further 180 degrees to the opposite side. The main text is
                // then centred on top.
                if (subTexts != null && !subTexts.isEmpty()) {
                    //区域1
                    drawCircularText(canvas,composition,watermark, subTexts.get(0), 0);

                    if (subTexts.size() > 1) {
                        //区域2
                        drawCircularText(canvas,composition,watermark, subTexts.get(1), 180);
                    }
                }

                canvas.drawText(watermark.getText(), textX, baselineY, paint);
            }
            break;
            case Watermarking14: {

                if (subTexts != null && !subTexts.isEmpty()) {
                    canvas.save();
                    // The pivot is the centre of a height-sized square at the right end of the
                    // canvas, and the sub-text characters are spaced around it.
                    float pivotX = canvas.getWidth() - canvas.getHeight() / 2.0f;
                    String subText = subTexts.get(0);
                    //顺时针,比例270
                    float fl = 270.0f / subText.length();

                    TextPaint textpaint = createTextPaint(watermark, watermark.getSubFontSize(videoSize.getWidth()));

                    // Starts 22.5 degrees (270/12) counter-clockwise before placing the first
                    // character.
                    canvas.rotate(-270.0f / 12, canvas.getWidth() - canvas.getHeight() / 2.0f,
                            canvas.getHeight() / 2.0f);

                    for (char textChar : subText.toCharArray()) {
                        String s = "" + textChar;
                        Rect rect = measureText(s, textpaint);
                        // Every character is drawn at the same position, right-aligned to the
                        // pivot x near the top, and the rotation after each draw moves it around
                        // the pivot.
                        float charX = pivotX - rect.width();
                        float charY = rect.height();
                        canvas.drawText(s, charX, charY, textpaint);
                        canvas.rotate(fl, canvas.getWidth() - canvas.getHeight() / 2.0f,
                                canvas.getHeight() / 2.0f);
                    }

                    canvas.restore();

                }

                // The main text ends at the pivot x, so it sits immediately left of the circular
                // sub-text area.
                canvas.drawText(watermark.getText(), width - canvas.getHeight() / 2.0f - textSize.width(), baselineY, paint);

            }
            break;
            case Watermarking15: {
                // Adding 0.2 times the height makes the baseline centeredTop plus the full text
                // height; for 40px text on a 200px canvas, that gives 120 instead of 112.
                canvas.drawText(watermark.getText(), textX, baselineY + (textSize.height() * 0.2f), paint);
            }

            break;
            case Watermarking17: {

                canvas.drawText(watermark.getText(), textX, baselineY + (textSize.height() * 0.2f), paint);

            }
            break;
            case Watermarking18: {

                canvas.drawText(watermark.getText(), textX, baselineY + (textSize.height() * 0.2f), paint);

            }
            break;
            case Watermarking19: {

                canvas.drawText(watermark.getText(), textX, baselineY + (textSize.height() * 0.2f), paint);
            }
            break;
            default:
                // With a sub-text, the main baseline is raised by half the sub-text height and the
                // sub-text is drawn one sub-text height below it. Example: baselineY 112 and 20px
                // sub-text put the main text at 102 and the sub-text at 122. Without a sub-text,
                // the main text uses the plain centred baseline.
                if (subTexts != null && !subTexts.isEmpty()) {
                    //副标题
                    TextPaint textpaint = createTextPaint(watermark, watermark.getSubFontSize(videoSize.getWidth()));
                    Rect rect = measureText(subTexts.get(0), textpaint);

                    float dex = baselineY - rect.height() / 2f;
                    //绘制主标题
                    canvas.drawText(watermark.getText(), textX, dex, paint);
                    //绘制副标题
                    float subTextX = (width - rect.width()) / 2.0f;//求居中
                    float subTextY = dex + rect.height();//求行高
                    canvas.drawText(subTexts.get(0), subTextX, subTextY, textpaint);
                } else {
                    canvas.drawText(watermark.getText(), textX, baselineY, paint);
                }

                break;
        }

    }

    /**
     * 圆形文字
     */
    private void drawCircularText(Canvas canvas, TemplateMediaAssetsComposition composition,WatermarkingEntity watermark, String text, float offet_rotate) {
        //1/4园弧
        //1、取出文字中字符宽度的最大值
        //2、整个圆弧长度，L=6.28 * r * 1/4  r为半径的长度
        //3、转动角度差值x°，总文字宽度 / 整个圆弧的长度 * 360
        Size videoSize = composition.getVideoPreviewSize();
        TextPaint textpaint = createTextPaint(watermark, watermark.getSubFontSize(videoSize.getWidth()));

        //1/4圆弧长度
        float r = (float) ((watermark.getWidth(videoSize.getWidth()) * 2 * Math.PI) / 4);

        char[] charList = text.toCharArray();

        //最大宽度
        int max_width = 0;
        int max_height = 0;

        for (char textChar : charList) {
            String s = "" + textChar;
            Rect rect = measureText(s, textpaint);
            if (rect.width() > max_width) {
                max_width = rect.width();
            }



            if (rect.height() > max_height) {
                max_height = rect.height();
            }
        }


        // The total length assumes every character is as wide as the widest one, which gives even
        // spacing.
        int len = text.length() * max_width;//获取所有字符长度
        int w = canvas.getWidth();
        int h = canvas.getHeight();

        canvas.save();

        //起始偏转角度 = -文字总宽度 / r * 360 / 2.8
        float xdeg = -len / r * 360.0f / 2.8f;

        // The rotation and the per-character turns are undone by the restore below, so the second
        // call with offset 180 starts from the unrotated canvas.
        canvas.rotate(xdeg+offet_rotate, canvas.getWidth() / 2.0f,
                canvas.getHeight() / 2.0f);
        //将文字顺时针
        for (char textChar : text.toCharArray()) {
            String s = "" + textChar;
            Rect rect = measureText(s, textpaint);

            float charX = (w - rect.width()) / 2.0f;//求居中
            float charTop = h / 5.0f;//求y点高度
            canvas.drawText(s, charX, charTop + rect.height(), textpaint);
            //转动,每次旋转的角度为最大字符宽度 / r * 360
            canvas.rotate(max_width / r * 360.0f, canvas.getWidth() / 2.0f, canvas.getHeight() / 2.0f);

        }
        canvas.restore();
    }

    /**
     * 获取水印图片预览图
     */
    public Bitmap getPreviewBitmap(TemplateMediaAssetsComposition composition,WatermarkingEntity watermark) {
        // Returns the bitmap cached on the entity. This method never clears the cache, so after
        // the first call, later changes to the entity do not affect what it returns.
        if (watermark.cachePreviewBitmap!=null){
            return watermark.cachePreviewBitmap;
        }
        Bitmap newPreview = null;
        int margin = 5;
        // The preview always renders with a 160x160 viewport; it only affects type 02, whose strip
        // length becomes the diagonal, √(160²+160²) ≈ 226.
        Bitmap originPreview = renderWatermarkBitmap(composition,watermark, new Size(160, 160));
        Size videoSize = composition.getVideoPreviewSize();

        switch (watermark.getType()) {
            case Watermarking01: {
                // Three copies side by side on a canvas three entity widths wide, then cropped by
                // half a width on each side. With width 200, the 600px canvas is cut to x
                // 100..500.
                newPreview = Bitmap.createBitmap(watermark.getWidth(videoSize.getWidth()) * 3, watermark.getHeight(videoSize.getHeight()), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(newPreview);
                canvas.drawBitmap(originPreview, 0f, 0f, null);
                canvas.drawBitmap(originPreview, originPreview.getWidth(), 0f, null);
                canvas.drawBitmap(originPreview, originPreview.getWidth() * 2, 0f, null);
                newPreview = Bitmap.createBitmap(newPreview, watermark.getWidth(videoSize.getWidth()) / 2, 0, newPreview.getWidth() - watermark.getWidth(videoSize.getWidth()), newPreview.getHeight());
            }
            break;
            case Watermarking02:{
                // Type 02's render is an unrotated strip, so it is rotated here instead.
                newPreview=BitmapUtils2.rotateBitmap(originPreview, watermark.getWatermarkingRotation());
            }
            break;
            case Watermarking03:
            case Watermarking04:
            case Watermarking05:
            case Watermarking12:
            case Watermarking13:
            case Watermarking20:
            {
                // Staggered grid: three copies in the top row, two offset copies in the middle and
                // three in the bottom row. The canvas is 4W+10 by 4H+10, where the 10 is the 5px
                // margin on each side. It is then cropped by half a width on the left and right,
                // and rotated only when the rotation is positive.
                newPreview = Bitmap.createBitmap(4 * watermark.getWidth(videoSize.getWidth()) + margin * 2, 4 * watermark.getHeight(videoSize.getHeight()) + margin * 2, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(newPreview);
                canvas.drawBitmap(originPreview, 0f + margin, watermark.getHeight(videoSize.getHeight()) / 4f, null);
                canvas.drawBitmap(originPreview, watermark.getWidth(videoSize.getWidth()) + watermark.getWidth(videoSize.getWidth()) / 2f, watermark.getHeight(videoSize.getHeight()) / 4f, null);
                canvas.drawBitmap(originPreview, watermark.getWidth(videoSize.getWidth()) * 3, watermark.getHeight(videoSize.getHeight()) / 4f, null);
                canvas.drawBitmap(originPreview, watermark.getWidth(videoSize.getWidth()) * 2 / 3f, watermark.getHeight(videoSize.getHeight()) + watermark.getHeight(videoSize.getHeight()) / 2f, null);
                canvas.drawBitmap(originPreview, watermark.getWidth(videoSize.getWidth()) * 4 / 3f + watermark.getWidth(videoSize.getWidth()), watermark.getHeight(videoSize.getHeight()) + watermark.getHeight(videoSize.getHeight()) / 2f, null);
                canvas.drawBitmap(originPreview, 0f + margin, newPreview.getHeight() - watermark.getHeight(videoSize.getHeight()) / 4f - watermark.getHeight(videoSize.getHeight()), null);
                canvas.drawBitmap(originPreview, watermark.getWidth(videoSize.getWidth()) + watermark.getWidth(videoSize.getWidth()) / 2f, newPreview.getHeight() - watermark.getHeight(videoSize.getHeight()) / 4f - watermark.getHeight(videoSize.getHeight()), null);
                canvas.drawBitmap(originPreview, watermark.getWidth(videoSize.getWidth()) * 3, newPreview.getHeight() - watermark.getHeight(videoSize.getHeight()) / 4f - watermark.getHeight(videoSize.getHeight()), null);
                newPreview = Bitmap.createBitmap(newPreview, watermark.getWidth(videoSize.getWidth()) / 2, 0, newPreview.getWidth() - watermark.getWidth(videoSize.getWidth()), newPreview.getHeight());

                if (watermark.getWatermarkingRotation()>0){
                    newPreview = BitmapUtils2.rotateBitmap(newPreview,  watermark.getWatermarkingRotation());
                }
            }
            break;
            case Watermarking11:{
                // Four copies in a descending diagonal, at x 0, 1.5W, 2.5W and 3.5W and y 0, 2H/3,
                // 4H/3 and 2H, on a 4.5W by 4H canvas. The bottom H is then cropped away.
                newPreview = Bitmap.createBitmap((int) (4.5 * watermark.getWidth(videoSize.getWidth())), 4 * watermark.getHeight(videoSize.getHeight()), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(newPreview);
                canvas.drawBitmap(originPreview, 0f, 0f, null);
                canvas.drawBitmap(originPreview, watermark.getWidth(videoSize.getWidth()) + watermark.getWidth(videoSize.getWidth()) / 2f, watermark.getHeight(videoSize.getHeight()) * 2 / 3f, null);
                canvas.drawBitmap(originPreview, watermark.getWidth(videoSize.getWidth()) * 2 + watermark.getWidth(videoSize.getWidth()) / 2f, watermark.getHeight(videoSize.getHeight()) * 4 / 3f, null);
                canvas.drawBitmap(originPreview, watermark.getWidth(videoSize.getWidth()) * 3 + watermark.getWidth(videoSize.getWidth()) / 2f, watermark.getHeight(videoSize.getHeight()) * 6 / 3f, null);

                newPreview = Bitmap.createBitmap(newPreview, 0, 0, newPreview.getWidth(), newPreview.getHeight() - watermark.getHeight(videoSize.getHeight()));
            }break;
            case Watermarking09:{
                // Three copies stacked vertically, cropped by half a height at the top and the
                // bottom. With H=100, the 300px-tall canvas becomes y 50..250.
                newPreview = Bitmap.createBitmap(watermark.getWidth(videoSize.getWidth()), watermark.getHeight(videoSize.getHeight()) * 3, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(newPreview);
                canvas.drawBitmap(originPreview, 0f, 0f, null);
                canvas.drawBitmap(originPreview, 0f, watermark.getHeight(videoSize.getHeight()), null);
                canvas.drawBitmap(originPreview, 0f, watermark.getHeight(videoSize.getHeight()) * 2, null);
                newPreview = Bitmap.createBitmap(newPreview, 0, watermark.getHeight(videoSize.getHeight()) / 2, newPreview.getWidth(), newPreview.getHeight() - watermark.getHeight(videoSize.getHeight()));
            }
            break;
            case Watermarking10:{
                        // The stacking step uses the rendered bitmap's own height, which includes
                        // padding and any rotation growth, but the crop uses the entity height.
                        // offet_x centres each copy, and it becomes negative when the render is
                        // wider than the entity width.
                        int marsing=originPreview.getHeight();
                newPreview = Bitmap.createBitmap(watermark.getWidth(videoSize.getWidth()),marsing * 3, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(newPreview);
                float offet_x=(newPreview.getWidth()-originPreview.getWidth())/2.0f; //X居中
                canvas.drawBitmap(originPreview, offet_x, 0f, null);
                canvas.drawBitmap(originPreview, offet_x, marsing, null);
                canvas.drawBitmap(originPreview, offet_x, marsing * 2, null);
                newPreview = Bitmap.createBitmap(newPreview, 0, watermark.getHeight(videoSize.getHeight()) / 2, newPreview.getWidth(), newPreview.getHeight() - watermark.getHeight(videoSize.getHeight()));
            }break;
            case Watermarking14:{
                // A canvas three renders wide and three renders high, holding two rows of three
                // copies at 0.33 and 1.66 render heights.
                newPreview = Bitmap.createBitmap(originPreview.getWidth() * 3, originPreview.getHeight() * 3, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(newPreview);
                //间隔是0.33
                canvas.drawBitmap(originPreview, 0f, originPreview.getHeight() * 0.33f, null);
                canvas.drawBitmap(originPreview, originPreview.getWidth(), originPreview.getHeight() * 0.33f, null);
                canvas.drawBitmap(originPreview, originPreview.getWidth() * 2, originPreview.getHeight() * 0.33f, null);

                canvas.drawBitmap(originPreview, 0f, originPreview.getHeight() * 1.66f, null);
                canvas.drawBitmap(originPreview, originPreview.getWidth(), originPreview.getHeight() * 1.66f, null);
                canvas.drawBitmap(originPreview, originPreview.getWidth() * 2, originPreview.getHeight() * 1.66f, null);
            }
            break;
            case Watermarking15:
            case Watermarking17:
            case Watermarking18:
            case Watermarking19:
            {
                    // A 2x2 grid stepped by the entity width and height, with no cropping.
                    newPreview = Bitmap.createBitmap(2 * watermark.getWidth(videoSize.getWidth()), 2 * watermark.getHeight(videoSize.getHeight()), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(newPreview);
                    canvas.drawBitmap(originPreview, 0f, 0f, null);
                    canvas.drawBitmap(originPreview, 0f + watermark.getWidth(videoSize.getWidth()), 0f, null);
                    canvas.drawBitmap(originPreview, 0f, 0f + watermark.getHeight(videoSize.getHeight()), null);
                    canvas.drawBitmap(originPreview, 0f + watermark.getWidth(videoSize.getWidth()), 0f + watermark.getHeight(videoSize.getHeight()), null);

            }
            break;
            default:
                // Types without a tiling case use the single render as their preview.
                newPreview = originPreview;
                break;
        }
        // Stores the result on the entity; the next call returns it at once.
        watermark.cachePreviewBitmap=newPreview;
        return watermark.cachePreviewBitmap;
    }


    /**
     * 渲染
     */
    public Bitmap renderWatermarkBitmap(TemplateMediaAssetsComposition composition, WatermarkingEntity watermark, Size viewportSize) {
        //获取视频尺寸
        Size videoSize = composition.getVideoPreviewSize();

        //创建画布
        Bitmap watermarkImage = Bitmap.createBitmap(watermark.getWidth(videoSize.getWidth()),
                watermark.getHeight(videoSize.getHeight()), Bitmap.Config.ARGB_8888);

        //生成绘制文本的paint
        TextPaint paint = createTextPaint(watermark, watermark.getFontSize(videoSize.getWidth()));
        float margin_w = 10;
        float margin_h = 40;
        Canvas canvas = new Canvas(watermarkImage);

        //在画布上生成装饰效果
        drawDecoration(watermark, canvas, paint);
        //在画布上绘制文字
        drawWatermarkText(composition,watermark, canvas, paint);
        switch (watermark.getType()) {
            case Watermarking03:
            case Watermarking04:
            case Watermarking05:
            case Watermarking12:
            case Watermarking13:
            case Watermarking20:
                margin_w=30;
                margin_h=40;
                break;
            case Watermarking15:
                margin_w=0;
                margin_h=0;
                break;
            case Watermarking18:
                margin_w=0;
                margin_h=0;
                break;
            case Watermarking19:
                margin_w=0;
                margin_h=0;
                break;
            default:
                margin_w=10;
                margin_h=0;
                break;
        }
        //不同类型的预览图进行不同的处理
        Bitmap image = padBitmap((int) margin_w, (int) margin_h, watermarkImage, paint);

        switch (watermark.getType()) {
            case Watermarking02:{
                //横向平铺到视口对角线长度
                int matrix=(int) (Math.sqrt(viewportSize.getWidth()*viewportSize.getWidth()+viewportSize.getHeight()*viewportSize.getHeight()));
                Bitmap newturn = Bitmap.createBitmap(matrix, image.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas newcanvas = new Canvas(newturn);
                int dex = 0;
                // Copies are laid end to end and the last one is clipped at the strip's edge.
                // do-while guarantees at least one copy is drawn.
                do {
                    newcanvas.drawBitmap(image, dex, 0f, null);
                    dex += image.getWidth();
                } while (dex < matrix);
                // Only the strip is returned, so the padded image is recycled and must not be used
                // after this point.
                image.recycle();
               return newturn;
            }
            default:
                break;
        }

        //默认是旋转
        return BitmapUtils2.rotateBitmap(image, watermark.getWatermarkingRotation());
    }
}
