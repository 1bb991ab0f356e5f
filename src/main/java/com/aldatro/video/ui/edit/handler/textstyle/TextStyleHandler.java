/*
 * Drives one shared panel, a color picker plus a slider, that edits a text entity's shadow,
 * border, font color, mask or background, depending on the style type passed to bindStyle. Picker
 * choices go to applyColor and slider moves go to the seek listener. Both change the entity, then
 * either push the attached-music texts to the editor or update the single entity and post a
 * selection or emphasize event. alphaValue is shared state: the slider sets it for font and
 * background colors, and applyColor reuses it so a newly picked color keeps the chosen
 * transparency. bindStyle sets up the views, type and entity that both callbacks read.
 */
package com.aldatro.video.ui.edit.handler.textstyle;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.R;
import com.base.basetoolutilsmodule.density.DensityUtils;
import com.aldatro.video.model.EmphasizeTextEvent;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.model.VEditorStyleSetHeaderModel;
import com.aldatro.video.adapter.SeekBarAdapter;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.ui.edit.handler.BaseEditHandler;
import com.aldatro.video.ui.edit.imagefix.KeyframeEditor;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.template.model.MediaAssetsComposition;
import com.aldatro.video.ui.template.model.TextMask;
import com.aldatro.video.ui.template.model.VideoTextEntity;
import com.aldatro.video.utils.ColorUtils2;
import com.aldatro.video.widget.color.CustomColorPickerView;
import com.meicam.sdk.NvsColor;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.SeekParams;

import java.util.List;

public class TextStyleHandler extends BaseEditHandler<TimelineHost> {
    /**
     * Entity being edited: the selected text, or the first music text when attached music has any.
     * When it is null, both callbacks return without changing anything.
     */
    private VideoTextEntity selectedEntity;

    private TextView valueLabel;
    private IndicatorSeekBar progressBar;
    private LinearLayout sliderContainer;
    /**
     * Last slider alpha on a 0–255 scale for font and background colors. It is reset to 255 in
     * each bindStyle, and in applyColor any value below 255 overrides the picked color's own
     * alpha.
     */
    private int alphaValue;
    private VEditorStyleSetHeaderModel.TextStyleType styleType;
    /**
     * When true, the non-music paths post EmphasizeTextEvent instead of updating the editor, and
     * the slider stays hidden for font and background colors.
     */
    private boolean emphasizeMode = false;

    public TextStyleHandler(EditState editState, RelativeLayout panelView, TimelineHandler<TimelineHost> timelineHandler) {
        super(editState, panelView, timelineHandler);
        showLoadingAnimation = false;
    }

    private boolean hasAttachedMusic() {
        return getAttachedMusic2() != null;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_text_style_set;
    }

    /**
     * Sets the stroke color and alpha in two forms: the entity-level alpha on a 0–1 scale and the
     * config stroke alpha as the raw 0–255 value, so alpha 128 gives about 0.502 and 128. Only the
     * last entry of mStrokes is changed, and an empty list gets one new stroke at zero offset. The
     * config is left alone when mColorTextConfig is null.
     */
    private void applyStroke(VideoTextEntity entity, int alpha, String hexcolor) {
        entity.setStrokeColor(hexcolor);
        entity.setStrokeAlpha(alpha / 255f);
        if (null != entity.mColorTextConfig) {
            if (entity.mColorTextConfig.mStrokes.size() > 0) {
                List<VideoTextEntity.ColorTextConfig.Stroke> mStrokes = entity.mColorTextConfig.mStrokes;
                VideoTextEntity.ColorTextConfig.Stroke stroke = mStrokes.get(mStrokes.size() - 1);
                stroke.color = hexcolor;
                stroke.alpha = alpha;
            } else {
                VideoTextEntity.ColorTextConfig.Stroke stroke = new VideoTextEntity.ColorTextConfig.Stroke();
                stroke.offsetX = 0.0d;
                stroke.offsetY = 0.0d;
                stroke.color = hexcolor;
                stroke.alpha = alpha;
                entity.mColorTextConfig.mStrokes.add(stroke);
            }
        }
    }

    // A color of 1 means the color was cleared
    private void applyColor(int color) {
        // Turns the picked color, or the cleared marker, into an alpha (0–255) and a hex string,
        // then writes them into the part chosen by styleType. Any exception is logged and dropped,
        // and whatever was written before it stays.
        try {
            if (null == selectedEntity) {
                return;
            }
            selectedEntity.isValid = false;
            // Defaults used when the color was cleared: alpha 0 and white.
            int alpha = 0;
            String hexcolor = "#FFFFFF";
            if (color != 1) {
                alpha = Color.alpha(color);
                // Inserts FF right after the '#', so a string such as #3366CC becomes #FF3366CC;
                // the picked alpha is carried separately in alpha.
                hexcolor = ColorUtils2.toHexColor(color).replace("#", "#FF");
                // After a real color the slider reappears, but only outside emphasize mode.
                if (!emphasizeMode) {
                    sliderContainer.setVisibility(View.VISIBLE);
                }
            } else {
                // INVISIBLE hides the slider but keeps its layout space.
                sliderContainer.setVisibility(View.INVISIBLE);
            }
            if (styleType == VEditorStyleSetHeaderModel.TextStyleType.ShadowColor) {
                // With music attached, every music text gets the color and alpha (0 when cleared)
                // in its shadow config and in its first mShadows entry, which is created at zero
                // offset if missing. The early return skips the single-entity update and events at
                // the end.
                if (hasAttachedMusic()) {
                    MediaAssetsComposition.AttachedMusic music = getAttachedMusic2();
                    if (music == null) {
                        return;
                    }
                    List<VideoTextEntity> videoTextEntities = music.musicText.videoTextEntities;
                    if (videoTextEntities.isEmpty()) {
                        return;
                    }
                    for (VideoTextEntity entity : videoTextEntities) {
                        entity.getShadowConfig().color = hexcolor;
                        entity.getShadowConfig().opacity = alpha / 255f;
                        if (null != entity.mColorTextConfig) {
                            if (entity.mColorTextConfig.mShadows.size() > 0) {
                                entity.mColorTextConfig.mShadows.get(0).color = hexcolor;
                                entity.mColorTextConfig.mShadows.get(0).alpha = alpha;
                            } else {
                                VideoTextEntity.ColorTextConfig.Shadow shadow = new VideoTextEntity.ColorTextConfig.Shadow();
                                shadow.offsetX = 0.0f;
                                shadow.offsetY = 0.0f;
                                shadow.color = hexcolor;
                                shadow.alpha = alpha;
                                entity.mColorTextConfig.mShadows.add(shadow);
                            }
                        }
                    }
                    getEditor().updateAttachedMusic(music);
                    return;
                } else {
                    // Same writes as the music branch, applied to the selected entity alone,
                    // followed by the shared update at the end of the method.
                    selectedEntity.getShadowConfig().color = hexcolor;
                    selectedEntity.getShadowConfig().opacity = alpha / 255f;
                    if (null != selectedEntity.mColorTextConfig) {
                        if (selectedEntity.mColorTextConfig.mShadows.size() > 0) {
                            selectedEntity.mColorTextConfig.mShadows.get(0).color = hexcolor;
                            selectedEntity.mColorTextConfig.mShadows.get(0).alpha = alpha;
                        } else {
                            VideoTextEntity.ColorTextConfig.Shadow shadow = new VideoTextEntity.ColorTextConfig.Shadow();
                            shadow.offsetX = 0.0f;
                            shadow.offsetY = 0.0f;
                            shadow.color = hexcolor;
                            shadow.alpha = alpha;
                            selectedEntity.mColorTextConfig.mShadows.add(shadow);
                        }
                    }
                }
            } else if (styleType == VEditorStyleSetHeaderModel.TextStyleType.BorderColor) {
                // With music, every music text gets the stroke, and the method returns before the
                // single-entity update and events at the end.
                if (hasAttachedMusic()) {
                    MediaAssetsComposition.AttachedMusic music = getAttachedMusic2();
                    if (music == null) {
                        return;
                    }
                    List<VideoTextEntity> videoTextEntities = music.musicText.videoTextEntities;
                    if (videoTextEntities.isEmpty()) {
                        return;
                    }
                    for (VideoTextEntity entity : videoTextEntities) {
                        applyStroke(entity, alpha, hexcolor);
                    }
                    getEditor().updateAttachedMusic(music);
                    return;
                } else {
                    applyStroke(selectedEntity, alpha, hexcolor);
                }
            } else if (styleType == VEditorStyleSetHeaderModel.TextStyleType.FontColor) {
                // The entity's current color is parsed only for its alpha channel and the new hex
                // only for its RGB. Each NvsColor channel is multiplied by 255 and cast to an int
                // to rebuild the string.
                NvsColor selectedcolor = KeyframeEditor.parseColor(selectedEntity.getColor());
                NvsColor colorcolor = KeyframeEditor.parseColor(hexcolor);
                // A slider value below 255 replaces the picked alpha; after the slider set 127,
                // picking any color gives text alpha 127/255 ≈ 0.498. At the reset value of 255
                // the picked alpha is used, which is 0 for a cleared color.
                if (alphaValue < 255) {
                    alpha = alphaValue;
                }
                if (hasAttachedMusic()) {
                    MediaAssetsComposition.AttachedMusic music = getAttachedMusic2();
                    if (music == null) {
                        return;
                    }
                    List<VideoTextEntity> videoTextEntities = music.musicText.videoTextEntities;
                    if (videoTextEntities.isEmpty()) {
                        return;
                    }
                    // Every music text takes the RGB of the new color but the alpha channel of
                    // selectedEntity's color, which is the first music text.
                    for (VideoTextEntity entity : videoTextEntities) {
                        entity.setTextAlpha(alpha * 1.0f / 255);
                        entity.setColor(ColorUtils2.argbToHex((int) (selectedcolor.a * 255),
                                (int) (colorcolor.r * 255),
                                (int) (colorcolor.g * 255),
                                (int) (colorcolor.b * 255)));
                    }
                    getEditor().updateAttachedMusic(music);
                    return;
                } else {
                    // The color string keeps its existing alpha channel, and the transparency goes
                    // to the text alpha instead.
                    selectedEntity.setTextAlpha(alpha * 1.0f / 255);
                    selectedEntity.setColor(ColorUtils2.argbToHex((int) (selectedcolor.a * 255),
                            (int) (colorcolor.r * 255),
                            (int) (colorcolor.g * 255),
                            (int) (colorcolor.b * 255)));
                }
            } else if (styleType == VEditorStyleSetHeaderModel.TextStyleType.Mask) {
                // Clearing removes the mask; a real color creates a mask if needed and sets only
                // its color, leaving its alpha as it was.
                if (color == 1) {
                    selectedEntity.setTextMask(null);
                } else {
                    TextMask mask = selectedEntity.getTextMask();
                    if (mask == null) {
                        mask = new TextMask();
                        selectedEntity.setTextMask(mask);
                    }
                    mask.setColor(hexcolor);
                }
                // GONE hides the slider and its label without keeping their space, so both follow
                // whether a mask now exists.
                progressBar.setVisibility(selectedEntity.getTextMask() == null ? View.GONE : View.VISIBLE);
                valueLabel.setVisibility(selectedEntity.getTextMask() != null ? View.VISIBLE : View.GONE);
            } else if (styleType == VEditorStyleSetHeaderModel.TextStyleType.BackgroundColor) {
                // With no background yet, a picked color is stored as the opaque hex, and clearing
                // does nothing. An existing background instead gets the new RGB with the slider
                // alpha when that is below 255.
                if (TextUtils.isEmpty(selectedEntity.getBackgroundColor())) {
                    if (color != 1) {
                        selectedEntity.setBackgroundColor(hexcolor);
                    }
                } else {
                    NvsColor colorcolor = KeyframeEditor.parseColor(hexcolor);
                    if (alphaValue < 255) {
                        alpha = alphaValue;
                    }
                    // Clearing an existing background leaves it as transparent white, because
                    // hexcolor is #FFFFFF in that case.
                    if (color == 1) {
                        alpha = 0;
                    }
                    selectedEntity.setBackgroundColor(ColorUtils2.argbToHex(alpha,
                            (int) (colorcolor.r * 255),
                            (int) (colorcolor.g * 255),
                            (int) (colorcolor.b * 255)));
                }
            }
            // Reached by mask and background edits in every case, and by shadow, border and font
            // edits only without music. It updates the entity returned by getSelectedTextEntity.
            // In emphasize mode it posts an event with cache set to false instead.
            if (!emphasizeMode) {
                getEditor().updateTextEntity(getSelectedTextEntity(), false);
                getEventBus().post(new SelectedAsset(getSelectedTextEntity()));
            } else {
                EmphasizeTextEvent emTextEvent = new EmphasizeTextEvent(getSelectedTextEntity());
                emTextEvent.cache = false;
                getEventBus().post(emTextEvent);
            }
        } catch (Exception e) {
            LogUtils.error("FontColorSet", e.getMessage());
        }
    }

    /**
     * Stores the style type and mode before calling super.showEditMenu, and only then looks up
     * views in contentView; it takes the place of showEditMenu for this panel. It then sets the
     * label, sets the slider's starting value from the edited entity, and installs the slider and
     * picker listeners.
     */
    public void bindStyle(SelectedAsset data, VEditorStyleSetHeaderModel.TextStyleType styleType, boolean emphasize) {
        this.styleType = styleType;
        this.emphasizeMode = emphasize;
        super.showEditMenu(data);
        CustomColorPickerView colorPickerView = contentView.findViewById(R.id.selector_color_picker);
        progressBar = contentView.findViewById(R.id.text_alpha_progressBar);
        sliderContainer = contentView.findViewById(R.id.slider_container);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) sliderContainer.getLayoutParams();
        // Lifts the slider 50dp above the bottom of its parent, converted to pixels for the screen
        // density.
        lp.bottomMargin = DensityUtils.dp2px(getActivity2(), 50f);
        sliderContainer.setLayoutParams(lp);
        valueLabel = contentView.findViewById(R.id.text_color_title);
        // Resets the shared slider alpha, so a value from an earlier binding does not carry into
        // applyColor.
        alphaValue = 255;
        if (styleType == VEditorStyleSetHeaderModel.TextStyleType.ShadowColor) {
            valueLabel.setText("阴影");
        } else if (styleType == VEditorStyleSetHeaderModel.TextStyleType.BorderColor) {
            valueLabel.setText("粗细");
        } else if (styleType == VEditorStyleSetHeaderModel.TextStyleType.FontColor) {
            // Only the font color type calls loadColors on the picker.
            colorPickerView.loadColors(false);
            valueLabel.setText("透明度");
            // In emphasize mode the slider is hidden only for font and background colors.
            if (emphasize) {
                sliderContainer.setVisibility(View.INVISIBLE);
            }
        } else if (styleType == VEditorStyleSetHeaderModel.TextStyleType.Mask) {
            valueLabel.setText("透明度");
        } else if (styleType == VEditorStyleSetHeaderModel.TextStyleType.BackgroundColor) {
            valueLabel.setText("透明度");
            if (emphasize) {
                sliderContainer.setVisibility(View.INVISIBLE);
            }
        }
        selectedEntity = getSelectedTextEntity();
        // Same precedence as in TextAlphaHandler: the first music text, if there is one, becomes
        // the edited entity.
        MediaAssetsComposition.AttachedMusic music = getAttachedMusic2();
        if (music != null) {
            List<VideoTextEntity> videoTextEntities = music.musicText.videoTextEntities;
            if (!videoTextEntities.isEmpty()) {
                selectedEntity = videoTextEntities.get(0);
            }
        }
        if (null != selectedEntity) {
            // The slider scale differs by type. Shadow distance is shown raw, while stroke width,
            // text alpha and mask alpha are multiplied by 100, and a background's alpha channel is
            // shown as a percent: #80FF0000 gives 128/255·100 ≈ 50.2. With no mask or no
            // background, the slider is not set.
            if (styleType == VEditorStyleSetHeaderModel.TextStyleType.ShadowColor) {
                progressBar.setProgress(selectedEntity.getShadowConfig().distance);
            } else if (styleType == VEditorStyleSetHeaderModel.TextStyleType.BorderColor) {
                progressBar.setProgress(selectedEntity.getStrokeWidth() * 100);
            } else if (styleType == VEditorStyleSetHeaderModel.TextStyleType.FontColor) {
                progressBar.setProgress(selectedEntity.getTextAlpha() * 100);
            } else if (styleType == VEditorStyleSetHeaderModel.TextStyleType.Mask) {
                TextMask mask = selectedEntity.getTextMask();
                progressBar.setVisibility(mask == null ? View.GONE : View.VISIBLE);
                valueLabel.setVisibility(mask == null ? View.GONE : View.VISIBLE);
                if (mask != null) {
                    progressBar.setProgress(mask.getAlpha() * 100);
                }
            } else if (styleType == VEditorStyleSetHeaderModel.TextStyleType.BackgroundColor) {
                if (!TextUtils.isEmpty(selectedEntity.getBackgroundColor())) {
                    progressBar.setProgress((Color.alpha(Color.parseColor(selectedEntity.getBackgroundColor())) / 255f) * 100);
                }
            }
        }
        progressBar.setOnSeekChangeListener(new SeekBarAdapter() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                try {
                    if (null == selectedEntity) {
                        return;
                    }
                    // progress is the integer position and progressFloat the fractional one; the
                    // style type decides which is used.
                    float progress = seekParams.progress;
                    float alpha = seekParams.progressFloat;
                    selectedEntity.isValid = false;
                    if (styleType == VEditorStyleSetHeaderModel.TextStyleType.ShadowColor) {
                        // Shadow distance takes the slider position unscaled.
                        selectedEntity.getShadowConfig().distance = progress;
                    } else if (styleType == VEditorStyleSetHeaderModel.TextStyleType.BorderColor) {
                        // Stroke width is the position divided by 100, so 35 becomes 0.35. It is
                        // stored on the entity and on the last mStrokes entry, or on a new stroke
                        // when that list is empty.
                        progress = progress / 100;
                        selectedEntity.setStrokeWidth(progress);
                        if (null != selectedEntity.mColorTextConfig) {
                            if (selectedEntity.mColorTextConfig.mStrokes.size() > 0) {
                                selectedEntity.mColorTextConfig.mStrokes.get(selectedEntity.mColorTextConfig.mStrokes.size() - 1).width = progress;
                            } else {
                                VideoTextEntity.ColorTextConfig.Stroke stroke = new VideoTextEntity.ColorTextConfig.Stroke();
                                stroke.width = progress;
                                selectedEntity.mColorTextConfig.mStrokes.add(stroke);
                            }
                        }
                    } else if (styleType == VEditorStyleSetHeaderModel.TextStyleType.FontColor) {
                        if (!TextUtils.isEmpty(selectedEntity.getColor())) {
                            // Converts slider alpha to 0–255 and truncates it, so 50.0 gives 127.
                            // The text alpha gets 0.5, and the color string is rebuilt with that
                            // alpha and its existing RGB. This is skipped when the entity has no
                            // color.
                            alphaValue = (int) (alpha / 100 * 255);
                            NvsColor selectedcolor = KeyframeEditor.parseColor(selectedEntity.getColor());
                            selectedEntity.setTextAlpha(alpha / 100);
                            selectedEntity.setColor(ColorUtils2.argbToHex(alphaValue,
                                    (int) (selectedcolor.r * 255),
                                    (int) (selectedcolor.g * 255),
                                    (int) (selectedcolor.b * 255)));
                        }
                    } else if (styleType == VEditorStyleSetHeaderModel.TextStyleType.Mask) {
                        TextMask mask = selectedEntity.getTextMask();
                        if (mask != null) {
                            // Mask alpha uses a 0–1 scale; with no mask, the slider changes
                            // nothing here.
                            mask.setAlpha(alpha / 100);
                        }
                    } else if (styleType == VEditorStyleSetHeaderModel.TextStyleType.BackgroundColor) {
                        // Rewrites only the alpha channel of an existing background and keeps its
                        // RGB. The 0–255 value stays in alphaValue for the next picked color.
                        if (!TextUtils.isEmpty(selectedEntity.getBackgroundColor())) {
                            NvsColor selectedcolor = KeyframeEditor.parseColor(selectedEntity.getBackgroundColor());
                            alphaValue = (int) (alpha / 100 * 255);
                            selectedEntity.setBackgroundColor(ColorUtils2.argbToHex(alphaValue,
                                    (int) (selectedcolor.r * 255),
                                    (int) (selectedcolor.g * 255),
                                    (int) (selectedcolor.b * 255)));
                        }
                    }
                    // With music, whatever the style type, stroke width, text alpha, color and
                    // shadow distance are copied from selectedEntity to every music text,
                    // including itself as the first. Mask and background are not copied, and no
                    // event is posted.
                    if (hasAttachedMusic()) {
                        MediaAssetsComposition.AttachedMusic music = getAttachedMusic2();
                        if (music == null) {
                            return;
                        }
                        List<VideoTextEntity> videoTextEntities = music.musicText.videoTextEntities;
                        if (videoTextEntities.isEmpty()) {
                            return;
                        }
                        for (VideoTextEntity entity : videoTextEntities) {
                            entity.setStrokeWidth(selectedEntity.getStrokeWidth());
                            if (null != entity.mColorTextConfig) {
                                if (entity.mColorTextConfig.mStrokes.size() > 0) {
                                    entity.mColorTextConfig.mStrokes.get(entity.mColorTextConfig.mStrokes.size() - 1).width = selectedEntity.getStrokeWidth();
                                } else {
                                    VideoTextEntity.ColorTextConfig.Stroke stroke = new VideoTextEntity.ColorTextConfig.Stroke();
                                    stroke.width = selectedEntity.getStrokeWidth();
                                    entity.mColorTextConfig.mStrokes.add(stroke);
                                }
                            }
                            entity.setTextAlpha(selectedEntity.getTextAlpha());
                            entity.setColor(selectedEntity.getColor());
                            entity.getShadowConfig().distance = selectedEntity.getShadowConfig().distance;
                        }
                        getEditor().updateAttachedMusic(music);
                    } else {
                        // emphasize is the bindStyle parameter captured by the listener. Unlike
                        // applyColor, this path updates selectedEntity itself, and the emphasize
                        // event is posted without setting cache.
                        if (!emphasize) {
                            getEditor().updateTextEntity(selectedEntity, false);
                            getEventBus().post(new SelectedAsset(selectedEntity));
                        } else {
                            getEventBus().post(new EmphasizeTextEvent(selectedEntity));
                        }
                    }
                } catch (Exception e) {
                    LogUtils.error("FontColorSet", e.getMessage());
                }
            }
        });
        // Both picker events go through applyColor, with clearing passed in as 1.
        colorPickerView.setIColorChangedCallbackListener(new CustomColorPickerView.ColorChangedCallback() {
            @Override
            public void onColorChanged(int color) {
                applyColor(color);
            }

            @Override
            public void onClear() {
                applyColor(1);
            }
        });
    }
}
