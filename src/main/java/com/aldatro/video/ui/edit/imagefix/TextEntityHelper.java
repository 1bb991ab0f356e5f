/*
 * Static helpers that prepare the text and styling of a VideoTextEntity. wrapTextToWidth measures
 * the text with a TextPaint built from the entity's font and size, and inserts line breaks so each
 * line fits 82% of the canvas width. copyStyle copies every style attribute from one entity to
 * another and leaves the target's id, source tag and text in place. The two loaders parse a
 * ColorTextLocalBean from JSON with Gson and pass it to applyLocalBean, which fills the entity's
 * mColorTextConfig. The loaders call resetToDefault first because applyLocalBean only appends to
 * the config lists, and resetToDefault replaces that config with an empty one.
 */
package com.aldatro.video.ui.edit.imagefix;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Size;

import com.google.gson.Gson;

import com.base.basetoolutilsmodule.file.FileUtils;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.basetoolutilsmodule.text.StringUtils2;
import com.aldatro.video.model.ColorTextListBean;
import com.aldatro.video.model.ColorTextLocalBean;
import com.aldatro.video.ui.template.model.VideoTextEntity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TextEntityHelper {
    /**
     * Tag passed to LogUtils.exception when a font cannot be loaded or a canonical path cannot be
     * resolved.
     */
    private final static String LOG_TAG = "q1";


    /**
     * 文字换行
     *
     * @param texts                 获取字体路径所用的参数
     * @param entity                文字
     * @param context               上下文
     * @param canvasTextureSize     纹理大小
     */
    public static void wrapTextToWidth(String texts, VideoTextEntity entity, Context context, Size canvasTextureSize) {
        // A null entity, an entity that has a textDecorator, or empty text is left unchanged.
        if(entity == null){
            return;
        }
        if(entity.textDecorator != null){
            return;
        }
        if (TextUtils.isEmpty(entity.getText())) {
            return;
        }
        // The wrap limit is 82% of the canvas width, so a 1000 px wide canvas gives 820 px.
        float wrapWidth = (float) (canvasTextureSize.getWidth() * 0.82);
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        // If the font path is empty or Typeface.createFromFile throws, the paint keeps its default
        // typeface and wrapping still runs.
        String font = entity.getFontPath(texts);
        if(!TextUtils.isEmpty(font)){
            try {
                Typeface typeface = Typeface.createFromFile(font);
                textPaint.setTypeface(typeface);
            }catch (Exception e){
                LogUtils.exception(LOG_TAG, e);
            }
        }
        textPaint.setTextSize(entity.getFontSize(-1, canvasTextureSize));
        String text = entity.getText();
        // The whole string, including any existing newlines, is measured once, and the text is
        // rewritten only when it is wider than the limit.
        float textWidth = textPaint.measureText(text);
        if (textWidth > wrapWidth) {
            List<String> lines = new ArrayList<>();

            // Each line that already ends at a newline is handled on its own, so existing breaks
            // are kept.
            String[] splits = text.split("\n");
            for (String line : splits) {
                // The test is strict, so a line exactly as wide as the limit goes to the else
                // branch, finds no prefix wider than the limit, and is added whole.
                if (textPaint.measureText(line) < wrapWidth) {
                    lines.add(line);
                } else {
                    // measureText(line, 0, i) measures the first i characters. When that prefix
                    // first goes over the limit, the first i - 1 characters become a line. For
                    // example, if 11 characters are too wide, 10 are kept and the remainder is
                    // scanned again from the start.
                    for (int i = 0; i < line.length(); i++) {
                        float width = textPaint.measureText(line, 0, i);
                        if (width > wrapWidth) {
                            // Math.max keeps at least one character per cut, so a single glyph
                            // wider than the limit still moves the loop forward instead of looping
                            // forever.
                            int cut = Math.max(1, i - 1);
                            lines.add(line.substring(0, cut));
                            line = line.substring(cut);
                            // The index goes back to 0 and the loop increment then makes it 1, so
                            // the shortened remainder is measured from its first character.
                            i = 0;
                        }
                    }
                    // Whatever is left after the last cut becomes the final line of this segment.
                    if (!StringUtils2.isEmpty(line)) {
                        lines.add(line);
                    }
                }
            }
            String merge = null;
            // String.join is used from API 26 up. The older branch joins by hand and strips the
            // trailing newline, so both branches give the same string.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                merge = String.join("\n", lines);
            } else {
                StringBuilder builder = new StringBuilder();
                for (String line : lines) {
                    builder.append(line).append("\n");
                }
                merge = builder.toString();
                if (merge.endsWith("\n")) {
                    merge = merge.substring(0, merge.length() - 1);
                }
            }
            // The text changes only on this path, so short text keeps its original form.
            entity.setText(merge);
        }
    }

    /**
     * 复制文本样式
     */
    public static void copyStyle(VideoTextEntity entity, VideoTextEntity other){
        entity.isValid = false;
        // The id, srcTag and current text are read and written back so that only the style fields
        // below come from other.
        String id = entity.id;
        String srcTag = entity.srcTag;
        String currentText = entity.getText();
        entity.id = id;
        entity.srcTag = srcTag;
        entity.setText(currentText);

        // These scalar and string style fields are assigned directly from the source entity.
        entity.setColor(other.getColor());
        entity.setBackgroundColor(other.getBackgroundColor());
        entity.setFontSizeInPercent(other.getFontSizeInPercent());
        entity.setFont(other.getFont());
        entity.setFontName(other.getFontName());
        entity.setTextSpace(other.getTextSpace());
        entity.setTextAlpha(other.getTextAlpha());
        entity.setLineSpace(other.getLineSpace());
        entity.setStrokeWidth(other.getStrokeWidth());
        entity.setStrokeColor(other.getStrokeColor());
        entity.setStrokeAlpha(other.getStrokeAlpha());
        entity.setStrokeOutColor(other.getStrokeOutColor());

        entity.imageName = other.imageName;
        entity.setAngle(other.getAngle());
        entity.setItalic(other.isItalic());
        entity.setAlignment(other.getAlignment());

        // Shadow values are copied field by field into the target's own shadow config; the object
        // itself is not replaced.
        entity.getShadowConfig().color = other.getShadowConfig().color;
        entity.getShadowConfig().opacity = other.getShadowConfig().opacity;
        entity.getShadowConfig().shadowBlur = other.getShadowConfig().shadowBlur;
        entity.getShadowConfig().distance = other.getShadowConfig().distance;
        entity.getShadowConfig().angle = other.getShadowConfig().angle;


        // When the source has no color-text config, the target's existing mColorTextConfig is left
        // as it was.
        if (other.mColorTextConfig == null) {
            return;
        }
        if (entity.mColorTextConfig == null) {
            entity.mColorTextConfig = new VideoTextEntity.ColorTextConfig();
        }
        // The target's gradient color list is cleared and refilled, so it holds the source's
        // elements in a list of its own.
        VideoTextEntity.ColorTextConfig.FillContent fillContent = entity.mColorTextConfig.mFillContent;
        fillContent.fillImage = other.mColorTextConfig.mFillContent.fillImage;
        fillContent.fillGradients.colors.clear();
        VideoTextEntity.ColorTextConfig.FillGradient gradient = other.mColorTextConfig.mFillContent.fillGradients;
        if (gradient != null && gradient.colors.size() > 0) {
            entity.mColorTextConfig.mFillContent.fillGradients.colors.addAll(other.mColorTextConfig.mFillContent.fillGradients.colors);
        }
        // Each list below is cleared and rebuilt from new element objects, so editing the copy's
        // layers, shadows, strokes or colors does not touch the source's elements.
        entity.mColorTextConfig.mCharColors.clear();
        if (other.mColorTextConfig.mCharColors != null && other.mColorTextConfig.mCharColors.size() > 0) {
            for (VideoTextEntity.ColorTextConfig.Color color : other.mColorTextConfig.mCharColors) {
                VideoTextEntity.ColorTextConfig.Color charColor = new VideoTextEntity.ColorTextConfig.Color();
                charColor.color = color.color;
                entity.mColorTextConfig.mCharColors.add(charColor);
            }
        }
        entity.mColorTextConfig.mMultiTextLayers.clear();
        if (other.mColorTextConfig.mMultiTextLayers != null && other.mColorTextConfig.mMultiTextLayers.size() > 0) {
            for(VideoTextEntity.ColorTextConfig.TextLayer textLayer : other.mColorTextConfig.mMultiTextLayers){
                VideoTextEntity.ColorTextConfig.TextLayer newLayer = new VideoTextEntity.ColorTextConfig.TextLayer();
                newLayer.offsetY = textLayer.offsetY;
                newLayer.offsetX = textLayer.offsetX;
                newLayer.alpha = textLayer.alpha;
                newLayer.color = textLayer.color;
                entity.mColorTextConfig.mMultiTextLayers.add(newLayer);
            }
        }

        entity.mColorTextConfig.mShadows.clear();
        if (other.mColorTextConfig.mShadows != null && other.mColorTextConfig.mShadows.size() > 0) {
            for(VideoTextEntity.ColorTextConfig.Shadow shadow : other.mColorTextConfig.mShadows){
                VideoTextEntity.ColorTextConfig.Shadow shadow1 = new VideoTextEntity.ColorTextConfig.Shadow();
                shadow1.offsetY = shadow.offsetY;
                shadow1.offsetX = shadow.offsetX;
                shadow1.alpha = shadow.alpha;
                shadow1.color = shadow.color;
                entity.mColorTextConfig.mShadows.add(shadow1);
            }
        }
        entity.mColorTextConfig.mStrokes.clear();
        if (other.mColorTextConfig.mStrokes != null && other.mColorTextConfig.mStrokes.size() > 0) {
            for(VideoTextEntity.ColorTextConfig.Stroke stroke : other.mColorTextConfig.mStrokes){
                VideoTextEntity.ColorTextConfig.Stroke stroke1 = new VideoTextEntity.ColorTextConfig.Stroke();
                stroke1.offsetY = stroke.offsetY;
                stroke1.offsetX = stroke.offsetX;
                stroke1.alpha = stroke.alpha;
                stroke1.color = stroke.color;
                stroke1.width = stroke.width;
                entity.mColorTextConfig.mStrokes.add(stroke1);
            }
        }
        entity.mColorTextConfig.mColorGradients.clear();
        if (other.mColorTextConfig.mColorGradients != null && other.mColorTextConfig.mColorGradients.size() > 0) {
            // Gradients are copied two levels deep: each ColorGradient gets a new list of new
            // LinearGradient objects, and a null source list becomes an empty one.
            for(VideoTextEntity.ColorTextConfig.ColorGradient colorGradient : other.mColorTextConfig.mColorGradients){
                VideoTextEntity.ColorTextConfig.ColorGradient newGradient = new VideoTextEntity.ColorTextConfig.ColorGradient();
                List<VideoTextEntity.ColorTextConfig.LinearGradient> linearGradient = new ArrayList<>();
                if (colorGradient.linearGradient != null) {
                    for (VideoTextEntity.ColorTextConfig.LinearGradient linear : colorGradient.linearGradient) {
                        VideoTextEntity.ColorTextConfig.LinearGradient newLinear = new VideoTextEntity.ColorTextConfig.LinearGradient();
                        newLinear.color = linear.color;
                        linearGradient.add(newLinear);
                    }
                }
                newGradient.linearGradient = linearGradient;
                entity.mColorTextConfig.mColorGradients.add(newGradient);
            }
        }
    }

    /**
     * 应用ColorText配置
     * @param entity    实体
     * @param bean      配置
     */
    private static void applyLocalBean(VideoTextEntity entity, ColorTextLocalBean bean){
        // This changes the bean itself. A size of 0 becomes 100 and any other size is halved, so a
        // bean must not be applied twice. The result is the divisor that makes the offsets and
        // widths below relative to the text size.
        if(bean.text_size == 0){
            bean.text_size = 100;
        }else {
            bean.text_size /=2;
        }
        entity.isValid = false;
        // Falls back to white when the config has no text color.
        entity.setColor(TextUtils.isEmpty(bean.text_color)?"#ffffff":bean.text_color);


        List<ColorTextLocalBean.Stroke> stroke_shadows = bean.stroke;
        // Strokes with no color are skipped. An alpha under 10 is treated as fully opaque (255).
        if(stroke_shadows != null){
            for (ColorTextLocalBean.Stroke strokes : stroke_shadows) {
                if (TextUtils.isEmpty(strokes.color)) {
                    continue;
                }
                VideoTextEntity.ColorTextConfig.Stroke stroke = new VideoTextEntity.ColorTextConfig.Stroke();
                if (strokes.alpha < 10) {
                    stroke.alpha = 255;
                } else {
                    stroke.alpha = strokes.alpha;
                }
                stroke.color = strokes.color;
                stroke.width = strokes.width / bean.text_size;
                stroke.offsetY = strokes.offset_y / bean.text_size;
                stroke.offsetX = strokes.offset_x / bean.text_size;
                entity.mColorTextConfig.mStrokes.add(stroke);
            }
            // The whole stroke list is reversed, which puts the strokes in the opposite of config
            // order. After resetToDefault the list holds only these strokes.
            Collections.reverse(entity.mColorTextConfig.mStrokes);
        }
        ColorTextLocalBean.FillContent fill_content = bean.fill_content;
        if(fill_content != null) {
            // A missing fill image is stored as an empty string.
            if(TextUtils.isEmpty(fill_content.fill_image)){
                entity.mColorTextConfig.mFillContent.fillImage = "";
            }else {
                entity.mColorTextConfig.mFillContent.fillImage = bean.fill_content.fill_image;
            }
            ColorTextLocalBean.FillGradient fill_gradients = bean.fill_content.fill_gradients;
            if (fill_gradients != null) {
                // The bean's color list object is assigned directly, not copied. A missing
                // gradient gives a new empty list.
                entity.mColorTextConfig.mFillContent.fillGradients.colors = fill_gradients.colors;
            } else {
                entity.mColorTextConfig.mFillContent.fillGradients.colors = new ArrayList<>();
            }
        }


        List<ColorTextLocalBean.TextLayer> multi_text_layer = bean.multi_text_layer;
        if(multi_text_layer != null){
            for(ColorTextLocalBean.TextLayer textLayer : multi_text_layer){
                VideoTextEntity.ColorTextConfig.TextLayer mMultiTextLayers = new VideoTextEntity.ColorTextConfig.TextLayer();
                mMultiTextLayers.alpha = textLayer.alpha;
                // An alpha of 0 is read as unset and becomes fully opaque.
                if(mMultiTextLayers.alpha == 0){
                    mMultiTextLayers.alpha = 255;
                }
                mMultiTextLayers.color = textLayer.color;
                mMultiTextLayers.offsetY = textLayer.offset_y / bean.text_size;
                mMultiTextLayers.offsetX = textLayer.offset_x / bean.text_size;
                entity.mColorTextConfig.mMultiTextLayers.add(mMultiTextLayers);
            }
            // Layers from multi_text_layer are stored in reverse config order.
            Collections.reverse(entity.mColorTextConfig.mMultiTextLayers);
        }


        // The single text_layer is appended after the reversal, so it is always the last entry in
        // mMultiTextLayers.
        if(bean.text_layer != null){
            VideoTextEntity.ColorTextConfig.TextLayer mMultiTextLayers = new VideoTextEntity.ColorTextConfig.TextLayer();
            mMultiTextLayers.alpha = bean.text_layer.alpha;
            if(mMultiTextLayers.alpha == 0){
                mMultiTextLayers.alpha = 255;
            }
            mMultiTextLayers.color = bean.text_layer.color;
            mMultiTextLayers.offsetX = bean.text_layer.offset_x / bean.text_size;
            mMultiTextLayers.offsetY = bean.text_layer.offset_y / bean.text_size;
            entity.mColorTextConfig.mMultiTextLayers.add(mMultiTextLayers);
        }


        List<ColorTextLocalBean.Shadow> shadows = bean.shadows;
        if(shadows != null) {
            for (ColorTextLocalBean.Shadow shadow : shadows) {
                VideoTextEntity.ColorTextConfig.Shadow mShadow = new VideoTextEntity.ColorTextConfig.Shadow();
                mShadow.alpha = shadow.alpha;
                mShadow.color = shadow.color;
                ColorTextLocalBean.Shift shift = shadow.shift;
                if (shift != null) {
                    // The cast makes this a float division. With text_size 80, halved to 40, a
                    // shift of 20 becomes 0.5.
                    mShadow.offsetX = (float)shift.x / bean.text_size;
                    mShadow.offsetY = (float)shift.y / bean.text_size;
                }
                // Each shadow entry sets the shared shadow distance to 5. With no shadow entries
                // it stays at the reset value of 0. A shadow without a shift keeps the default
                // offsets of a new Shadow.
                entity.getShadowConfig().distance = 5;
                entity.mColorTextConfig.mShadows.add(mShadow);
            }
        }

        List<ColorTextLocalBean.ColorGradient> colorgradient = bean.colorgradient;
        if(colorgradient != null) {
            for (ColorTextLocalBean.ColorGradient colorGradient : colorgradient) {
                VideoTextEntity.ColorTextConfig.ColorGradient gradient = new VideoTextEntity.ColorTextConfig.ColorGradient();
                List<VideoTextEntity.ColorTextConfig.LinearGradient> linearGradient = new ArrayList<>();
                for (ColorTextLocalBean.LinearGradient linear : colorGradient.lineargradient) {
                    VideoTextEntity.ColorTextConfig.LinearGradient mLinearGradient = new VideoTextEntity.ColorTextConfig.LinearGradient();
                    mLinearGradient.color = linear.color;
                    linearGradient.add(mLinearGradient);
                }
                gradient.linearGradient = linearGradient;
                entity.mColorTextConfig.mColorGradients.add(gradient);
            }
        }

        // Per-character colors are appended in config order.
        List<ColorTextLocalBean.Color> character_color = bean.character_color;
        if(character_color != null) {
            for (ColorTextLocalBean.Color colorText : character_color) {
                VideoTextEntity.ColorTextConfig.Color mColor = new VideoTextEntity.ColorTextConfig.Color();
                mColor.color = colorText.color;
                entity.mColorTextConfig.mCharColors.add(mColor);
            }
        }
    }

    /**
     * 重置
     */
    private static void resetToDefault(VideoTextEntity entity) {
        // Resets stroke, spacing, background and color to fixed defaults. The new ColorTextConfig
        // gives applyLocalBean empty lists to append to.
        if(entity == null){
            return;
        }
        entity.setStrokeOutColor("");
        entity.setStrokeColor("");
        entity.setStrokeAlpha(1.0f);
        entity.imageName = "";
        entity.setLineSpace(1.0f);
        entity.setTextSpace(0.08f);
        entity.setBackgroundColor("");
        entity.setColor("#ffffff");
        entity.getShadowConfig().distance = 0;
        entity.getShadowConfig().color = "#ffffff";
        entity.mColorTextConfig = new VideoTextEntity.ColorTextConfig();
    }

    /**
     * 从配置文件中加载
     */
    public static void loadFromConfigFile(VideoTextEntity entity, File fontPath, String outputDir, ColorTextListBean.Data data) {
        // fontPath points to a file in the unpacked style folder, and config.json is expected
        // beside it in the same parent directory.
        if(entity == null){
            return;
        }
        if (fontPath == null) {
            return;
        }
        String unzipPath = fontPath.getParent();

        // When config.json is missing, the whole parent folder is deleted and the entity is
        // returned untouched, without a reset.
        if (!new File(unzipPath + "/config.json").exists()) {
            if (!TextUtils.isEmpty(unzipPath)) {
                File file = new File(unzipPath);
                FileUtils.deleteDirectory(file);
                if (file.exists()) {
                    file.delete();
                }
            }
            return;
        }
        // The reset happens only after config.json is known to exist, so a missing config never
        // clears existing styling.
        resetToDefault(entity);

        String config = com.aldatro.video.ui.editor.file.FileUtils.readTextFile(unzipPath + "/config.json");
        ColorTextLocalBean bean = new Gson().fromJson(config, ColorTextLocalBean.class);

        // The fill image is copied to outputDir/colorText/<data id>/<image name>, and the bean is
        // rewritten to that relative name, so the entity stores the copied location.
        if(bean.fill_content != null && !TextUtils.isEmpty(bean.fill_content.fill_image)) {
            String inputImageName = bean.fill_content.fill_image;
            String outputImageName = com.aldatro.video.ui.editor.file.FileUtils.joinPaths("colorText", data.getId(), inputImageName);
            File inputImage = new File(fontPath.getParent() + "/" + inputImageName);
            File outputImage = new File(outputDir + "/" + outputImageName);
            // Both the source inside the unpacked folder and the destination inside outputDir must
            // resolve under their base folder. A name that leaves either folder, for example
            // through "..", clears the fill image and nothing is copied.
            if (isWithinDirectory(new File(unzipPath + "/"), inputImage)
                    && isWithinDirectory(new File(outputDir + "/"), outputImage)) {
                bean.fill_content.fill_image = outputImageName;
                com.aldatro.video.ui.editor.file.FileUtils.copyFile(fontPath.getParent() + "/" + inputImageName, outputDir + "/" + outputImageName);
            } else {
                bean.fill_content.fill_image = "";
            }
        }
        applyLocalBean(entity, bean);
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the prefix test. For example, base
     * /x/out and target /x/out/../y resolve to /x/out and /x/y, so the result is false.
     */
    private static boolean isWithinDirectory(File baseDir, File target) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            // The added separator stops a sibling such as /x/outer from matching base /x/out. The
            // base folder itself is not counted as inside, and a resolution error counts as
            // outside.
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.startsWith(prefix);
        } catch (IOException e) {
            LogUtils.exception(LOG_TAG, e);
            return false;
        }
    }

    /**
     * Unlike loadFromConfigFile, this reads the JSON straight from the given path: it does not
     * check that the file exists, copies no fill image, and always resets the entity first.
     */
    public static void loadFromConfigPath(VideoTextEntity entity, String config) {
        if(entity == null){
            return;
        }
        resetToDefault(entity);
        String configLocal = com.aldatro.video.ui.editor.file.FileUtils.readTextFile(config);
        ColorTextLocalBean bean = new Gson().fromJson(configLocal, ColorTextLocalBean.class);
        applyLocalBean(entity, bean);
    }
}
