/*
 * Builds the preset watermarks offered for a given output resolution. Sizes are stored as
 * fractions of the resolution: pixel values are divided by the width for font sizes and width, and
 * by the height for height. Each preset starts from the createTemplate defaults and then overrides
 * its type and, where needed, background image, rotation, sizes or animation duration. The list
 * keeps the order in which presets are added. Example: at 1080 by 1920 the default font size is
 * 40/1080, about 0.037, and the default height is 100/1920, about 0.052.
 */
package com.aldatro.video.ui.edit.handler.water;

import android.util.Size;

import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.ui.template.model.WatermarkingEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WatermarkingTemplates {
    /**
     * Gives every preset the same text, a 200 by 100 box, a 40 and 20 font pair and a 3 second
     * range starting at 0.
     */
    private static WatermarkingEntity createTemplate(Size resolution, String... texts) {
        WatermarkingEntity template = new WatermarkingEntity();
        // A resolution with zero width or height would make these divisions infinite, since they
        // are float divisions.
        template.setFontSize(40f / resolution.getWidth());
        template.setWidth(200f / resolution.getWidth());
        template.setHeight(100f / resolution.getHeight());
        template.setSubFontSize(20f / resolution.getWidth());
        template.setText("我的水印");
        // 3,000,000 microseconds, which is 3 seconds.
        template.setRange(TimeRange.fromMicrosecond(0, 3000000L));
        // Varargs: a call with no texts passes an empty array, not null, so those presets get an
        // empty sub-text list.
        if (texts != null) {
            template.setSubTexts(Arrays.asList(texts));
        }
        return template;
    }

    /**
     * Returns 16 new entities on every call; reusing the template variable is fine because each
     * preset is a fresh object.
     */
    public static List<WatermarkingEntity> createTemplates(Size resolution) {
        List<WatermarkingEntity> templates = new ArrayList<>();
        WatermarkingEntity template = createTemplate(resolution, "Watermarking");
        template.setType(WatermarkingEntity.WatermarkingType.Watermarking01);
        templates.add(template);

        template = createTemplate(resolution);
        template.setBgPath("watermarking/watermarking_2.png");
        template.setType(WatermarkingEntity.WatermarkingType.Watermarking02);
        // Rotation is in the same units that the control view's angle steps adjust.
        template.setWatermarkingRotation(-45);

        // Overrides the default after createTemplate, so this preset uses 35 instead of 40.
        template.setFontSize(35f / resolution.getWidth());
        templates.add(template);

        template = createTemplate(resolution, "Watermarking");
        template.setType(WatermarkingEntity.WatermarkingType.Watermarking03);
        // A taller box with a smaller sub-text font than the defaults.
        template.setHeight(150f / resolution.getHeight());
        template.setSubFontSize(14f / resolution.getWidth());
        templates.add(template);

        template = createTemplate(resolution);
        template.setType(WatermarkingEntity.WatermarkingType.Watermarking04);
        templates.add(template);

        template = createTemplate(resolution);
        template.setType(WatermarkingEntity.WatermarkingType.Watermarking06);
        template.setBgPath("watermarking/watermarking_5.png");
        template.setFontSize(20f / resolution.getWidth());
        // Set as a field rather than through a setter; its unit is not given here.
        template.animationDuration = 12;
        templates.add(template);

        template = createTemplate(resolution, "Watermarking");
        template.setType(WatermarkingEntity.WatermarkingType.Watermarking07);
        template.setFontSize(30f / resolution.getWidth());
        template.animationDuration = 10;
        templates.add(template);

        template = createTemplate(resolution);
        template.setType(WatermarkingEntity.WatermarkingType.Watermarking08);
        // A narrow, tall box of 100 by 300 pixels.
        template.setWidth(100f / resolution.getWidth());
        template.setHeight(300f / resolution.getHeight());
        template.animationDuration = 12;
        templates.add(template);

        template = createTemplate(resolution);
        template.setType(WatermarkingEntity.WatermarkingType.Watermarking09);
        template.setWidth(100f / resolution.getWidth());
        template.setHeight(200f / resolution.getHeight());
        templates.add(template);

        template = createTemplate(resolution);
        template.setBgPath("watermarking/watermarking_10.png");
        template.setType(WatermarkingEntity.WatermarkingType.Watermarking10);
        template.setWatermarkingRotation(90);
        template.setFontSize(35f / resolution.getWidth());
        templates.add(template);

        // Two sub-texts, the only preset with more than one.
        template = createTemplate(resolution, "Water", "Water");
        template.setType(WatermarkingEntity.WatermarkingType.Watermarking12);
        template.setBgPath("watermarking/watermarking_12.png");
        template.setWidth(200f / resolution.getWidth());
        template.setFontSize(35f / resolution.getWidth());
        template.setHeight(200f / resolution.getHeight());
        templates.add(template);

        template = createTemplate(resolution);
        template.setBgPath("watermarking/watermarking_2.png");
        template.setType(WatermarkingEntity.WatermarkingType.Watermarking13);
        template.setFontSize(35f / resolution.getWidth());
        templates.add(template);

        template = createTemplate(resolution, "Watermarking");
        template.setType(WatermarkingEntity.WatermarkingType.Watermarking14);
        template.setWidth(200f / resolution.getWidth());
        template.setHeight(120f / resolution.getHeight());
        template.setFontSize(35f / resolution.getWidth());
        template.setWatermarkingRotation(45);
        templates.add(template);

        template = createTemplate(resolution);
        template.setBgPath("watermarking/watermarking_15.png");
        template.setType(WatermarkingEntity.WatermarkingType.Watermarking15);
        template.setWidth(200f / resolution.getWidth());
        template.setHeight(200f / resolution.getHeight());
        template.setFontSize(22f / resolution.getWidth());
        templates.add(template);

        template = createTemplate(resolution);
        template.setBgPath("watermarking/watermarking_18.png");
        template.setType(WatermarkingEntity.WatermarkingType.Watermarking18);
        template.setWidth(200f / resolution.getWidth());
        template.setHeight(200f / resolution.getHeight());
        template.setFontSize(22f / resolution.getWidth());
        templates.add(template);

        template = createTemplate(resolution);
        template.setBgPath("watermarking/watermarking_19.png");
        template.setType(WatermarkingEntity.WatermarkingType.Watermarking19);
        template.setWidth(200f / resolution.getWidth());
        template.setHeight(200f / resolution.getHeight());
        template.setFontSize(22f / resolution.getWidth());
        templates.add(template);

        template = createTemplate(resolution, "Watermarking");
        template.setType(WatermarkingEntity.WatermarkingType.Watermarking20);
        templates.add(template);
        return templates;
    }
}
