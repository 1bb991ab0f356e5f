/*
 * Shows a panel of rulers and number popups that edit the position, scale and rotation of the
 * selected media asset or text entity, and writes each change back at the playhead time.
 * showEditMenu picks text or asset mode, binds the views, and snapshots the starting values into
 * originalKeyframe. Every edit then goes through applyPosition or applyScaleRotation. These write
 * through KeyframeEditor, reload or refresh the timeline, post events, and enable the confirm
 * button only while hasChanges differs from the snapshot. Values are read through currentPosition
 * and currentScaleRotation, which use the keyframe at the playhead when keyframes exist and
 * otherwise the entity or asset's own properties.
 */
package com.aldatro.video.ui.edit.handler;

import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import android.annotation.SuppressLint;
import android.text.InputType;
import android.util.Size;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldatro.video.R;
import com.aldatro.video.model.RebuildAllKeyframeView;
import com.aldatro.video.model.RefreshRectPositionEvent;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.edit.imagefix.KeyframeEditor;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.template.model.Keyframe;
import com.aldatro.video.ui.template.model.LayerAssetComposition;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.MediaAssetsComposition;
import com.aldatro.video.ui.template.model.MosaicLayer;
import com.aldatro.video.ui.template.model.Point;
import com.aldatro.video.ui.template.model.VideoTextEntity;
import com.aldatro.video.ui.template.model.WordsKeyframe;
import com.aldatro.video.utils.CornerLinearLayout;
import com.aldatro.video.widget.InfinityRulerView;
import com.meicam.sdk.NvsVideoClip;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 关键帧位置 / 缩放 / 旋转的数值编辑面板，同时支持普通素材与文字素材（{@code textMode}）。
 */
public class KeyframeTransformHandler<T extends TimelineHost> extends BaseEditHandler<T> {

    /** Tab：0 平移 / 1 缩放 / 2 旋转。 */
    private static final int TAB_POSITION = 0;
    private static final int TAB_SCALE = 1;
    private static final int TAB_ROTATION = 2;

    /**
     * Fraction of the canvas width and height used for each position ruler's reference mark; 0.5
     * on a 1920×1080 canvas puts marks at 960 and 540.
     */
    private static final double CENTER_DOT_FRACTION_X = 0.5;
    private static final double CENTER_DOT_FRACTION_Y = 0.5;
    /**
     * Multiplies a non-text scale factor into ruler and percent units, so a factor of 1.25 appears
     * as 125 and "125%"; text mode uses pixels instead and skips this factor.
     */
    private static final float SLIDER_INDEX_DISPLAY_FACTOR = 100f;
    /** 旋转值与旋转滑块刻度之间的换算系数。 */
    private static final float ROTATION_DEGREES_TO_SLIDER = 2f;
    /**
     * Prints a whole number with no decimals; it is reused for positions, text font sizes in
     * pixels, and the initial rotation text.
     */
    private static final String POSITION_FORMAT = "%.0f";
    private static final String PERCENT_FORMAT = "%d";

    private RadioGroup modeGroup;
    private ImageView previewImage;
    private LinearLayout positionLayout;
    private LinearLayout scaleLayout;
    private LinearLayout rotationLayout;
    private TextView scaleValueText;
    private TextView xValueText;
    private TextView yValueText;
    private TextView rotationValueText;
    private InfinityRulerView xRuler;
    private InfinityRulerView yRuler;
    private InfinityRulerView scaleRuler;
    private InfinityRulerView rotationRuler;
    private CornerLinearLayout xPositionButton;
    private CornerLinearLayout yPositionButton;
    private CornerLinearLayout scaleButton;
    private CornerLinearLayout rotationButton;
    private TextView confirmButton;

    /**
     * Starts on the position tab; onModeChecked updates it, and refreshForMode and
     * bindScaleRotationRulers branch on it.
     */
    private int mode = TAB_POSITION;
    /**
     * A new popup is created on each showNumberInput call; onPopupInput reads its text back from
     * here.
     */
    private NumberInputHandler<?> numberInputPopup;
    /** 当前被调整的属性按钮，由 {@link #showNumberInput} 写入。 */
    private CornerLinearLayout selectedButton;
    /** 当前是否处于文字素材模式。 */
    private boolean textMode;
    /**
     * Set in showEditMenu; a non-null value is what turns textMode on, and text-mode paths below
     * rely on it not being null.
     */
    private VideoTextEntity textEntity;
    /**
     * Holds center as canvas fractions, scale as a factor (assets) or rounded pixels (text), and
     * rotation as the raw stored value, unconverted.
     */
    private Keyframe originalKeyframe;

    public KeyframeTransformHandler(EditState state, RelativeLayout container, TimelineHandler<T> host) {
        super(state, container, host);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.edit_panel_keyframe;
    }

    @Override
    public void showEditMenu(SelectedAsset asset) {
        super.showEditMenu(asset);
        // textMode is decided once per showEditMenu call, and every later read and write branches
        // on it.
        textEntity = getSelectedTextEntity();
        textMode = textEntity != null;

        // bindViews must run first because every later step dereferences the view fields it
        // assigns.
        bindViews();
        bindModeListener();
        bindPositionRulers();
        // The snapshot must exist before any apply call, because applyPosition and
        // applyScaleRotation end by calling hasChanges, which reads originalKeyframe.
        snapshotKeyframe();
        setConfirmEnabled(false);
        // The confirm button's click handler is onResetClick, which restores the snapshot values.
        bindResetButton();
        bindPositionButtons();
    }

    /** 按当前 Tab 刷新对应滑块的中心与参考点。 */
    public void refreshForMode() {
        // Any other mode value refreshes nothing.
        if (mode == TAB_POSITION) {
            refreshPositionRulers();
        } else if (mode == TAB_SCALE || mode == TAB_ROTATION) {
            refreshScaleRotationRulers();
        }
    }

    private void refreshPositionRulers() {
        Point pos = currentPosition();
        // Centers are rounded to whole pixels; the same rounded value drives both the ruler and
        // its label, so 480.4 shows as 480.
        float centerX = Math.round(pos.x);
        xRuler.setCenterScale(centerX);
        xValueText.setText(String.format(Locale.getDefault(), POSITION_FORMAT, centerX));
        float centerY = Math.round(pos.y);
        yRuler.setCenterScale(centerY);
        yValueText.setText(String.format(Locale.getDefault(), POSITION_FORMAT, centerY));

        Size size = getEditor().getSize();
        int height = size.getHeight(), width = size.getWidth();
        // Reference marks are recomputed from the current editor size on every refresh, so they
        // follow any change in canvas size.
        float midX = Math.round(width * CENTER_DOT_FRACTION_X);
        float midY = Math.round(height * CENTER_DOT_FRACTION_Y);
        List<InfinityRulerView.ReferencePoint> xList = new ArrayList<>();
        xList.add(new InfinityRulerView.ReferencePoint(midX));
        xRuler.setReferencePoint(xList);
        List<InfinityRulerView.ReferencePoint> yList = new ArrayList<>();
        yList.add(new InfinityRulerView.ReferencePoint(midY));
        yRuler.setReferencePoint(yList);
    }

    private void refreshScaleRotationRulers() {
        ScaleRotation sr = currentScaleRotation();
        if (mode == TAB_SCALE) {
            // Text scale is already in pixels, so the factor is 1; an asset factor of 0.8 becomes
            // 80 on the ruler.
            float factor = textMode ? 1f : SLIDER_INDEX_DISPLAY_FACTOR;
            float scale = Math.round(sr.scale * factor);
            scaleRuler.setCenterScale(scale);
            if (textMode) {
                scaleValueText.setText(String.format(Locale.getDefault(), POSITION_FORMAT, sr.scale));
            } else {
                // The cast truncates, while the ruler center above rounds: a factor of 0.807 gives
                // ruler 81 but a label of "80%".
                scaleValueText.setText(String.format(Locale.getDefault(), PERCENT_FORMAT, (int)(sr.scale * SLIDER_INDEX_DISPLAY_FACTOR)) + "%");
            }
            List<InfinityRulerView.ReferencePoint> list = new ArrayList<>();
            // The text reference is the default font size converted to rounded pixels of the
            // canvas width; for assets it marks 100%, the unscaled size.
            float reference = textMode
                    ? percentToPixels(VideoTextEntity.DEFAULT_FONT_SIZE_IN_PERCENT)
                    : SLIDER_INDEX_DISPLAY_FACTOR;
            list.add(new InfinityRulerView.ReferencePoint(reference));
            scaleRuler.setReferencePoint(list);
        } else if (mode == TAB_ROTATION) {
            // The stored rotation is divided by π and multiplied by 90, then doubled here for the
            // ruler, so a stored π/2 gives 45, then 90, shown as "90°".
            float rotation = Math.round(sr.rotation * ROTATION_DEGREES_TO_SLIDER);
            rotationRuler.setCenterScale(rotation);
            rotationValueText.setText(String.format(Locale.getDefault(), "%.0f°", rotation));
            List<InfinityRulerView.ReferencePoint> list = new ArrayList<>();
            list.add(new InfinityRulerView.ReferencePoint(0f));
            rotationRuler.setReferencePoint(list);
        }
    }

    /** 当前画布上的位置换算值（相对坐标乘以画布尺寸）。 */
    private Point currentPosition() {
        // Relative coordinates are multiplied by canvas width and height; a center of (0.25, 0.5)
        // on 1920×1080 yields (480, 540).
        Size s = getEditor().getSize();
        int width = s.getWidth(), height = s.getHeight();
        // Without keyframes the value comes from the entity or asset itself; with keyframes it
        // comes from the keyframe found at the playhead.
        if (currentKeyframes().isEmpty()) {
            if (textMode) {
                // Missing data yields (0, 0) rather than null, so callers never need a null check.
                if (textEntity == null) return new Point(0f, 0f);
                Point p = textEntity.getPosition();
                return new Point((float)p.x * width, (float)p.y * height);
            }
            MediaAsset a = getSelectedMediaAsset();
            if (a == null) return new Point(0f, 0f);
            Point center = a.metadata.center;
            return new Point((float)center.x * width, (float)center.y * height);
        }
        // currentKeyframe can return null even when the list is non-empty, so the fallback is
        // repeated here.
        Keyframe f = currentKeyframe();
        if (null == f) return new Point(0f, 0f);
        return new Point((float)f.center.x * width, (float)f.center.y * height);
    }

    private ScaleRotation currentScaleRotation() {
        if (currentKeyframes().isEmpty()) {
            if (textMode) {
                // textEntity is not null-checked here; this path relies on textMode being true
                // only when an entity was found.
                return new ScaleRotation(percentToPixels(textEntity.getFontSizeInPercent()),
                        (float)(textEntity.getAngle() / Math.PI * 90d));
            }
            MediaAsset a = getSelectedMediaAsset();
            // The fallback is a scale factor of 1 and a rotation of 0.
            if (a == null) return new ScaleRotation(1f, 0f);
            return new ScaleRotation(a.metadata.scale, (float)(a.metadata.rotation / Math.PI) * 90f);
        }
        Keyframe f = currentKeyframe();
        if (null == f) return new ScaleRotation(1f, 0f);
        // For text, the keyframe's font size fraction is turned into rounded pixels so the unit
        // matches the ruler; the cast assumes text keyframes are WordsKeyframe.
        float scale = textMode ? percentToPixels(((WordsKeyframe) f).getFontSizeInPercent()) : f.scale;
        return new ScaleRotation(scale, (float)(f.rotation / Math.PI) * 90f);
    }

    /**
     * The wildcard type lets text and asset lists share the isEmpty checks used across the class.
     */
    private List<? extends Keyframe> currentKeyframes() {
        return textMode ? textKeyframes() : assetKeyframes();
    }

    private List<Keyframe> assetKeyframes() {
        MediaAsset a = getSelectedMediaAsset();
        // An empty list for a missing asset makes callers take the no-keyframe branch.
        return a != null ? a.keyframes : new ArrayList<>();
    }

    private List<WordsKeyframe> textKeyframes() {
        // Only reached in text mode, where textEntity was set by showEditMenu.
        return textEntity.getKeyframes();
    }

    private Keyframe currentKeyframe() {
        if (textMode) {
            // The playhead time is divided by 1,000,000 before the lookup; asset lookups also pass
            // the asset's range.
            return KeyframeEditor.findWordsKeyframeAt((float) getCurrentTime() / 1000000f, textKeyframes());
        }
        MediaAsset a = getSelectedMediaAsset();
        if (null == a) return null;
        return KeyframeEditor.findKeyframeAt((double) getCurrentTime() / 1000000f, assetKeyframes(), a.range);
    }

    /** 像素值 → 相对画布宽度的比例。 */
    private float pixelsToFraction(float px) {
        // The inverse of percentToPixels, apart from rounding: 54 px on a 1080-wide canvas gives
        // 0.05, which is passed to KeyframeEditor as the font size.
        return px / getEditor().getSize().getWidth();
    }

    /**
     * Despite its name, this takes a fraction of the canvas width and returns rounded pixels; 0.05
     * on 1080 gives 54, and 1 gives the full width.
     */
    private float percentToPixels(float fraction) {
        return Math.round(getEditor().getSize().getWidth() * fraction);
    }

    private void bindPositionRulers() {
        // Rulers are centered on the current values before their listeners are attached.
        refreshPositionRulers();
        xRuler.setValueChanged(new InfinityRulerView.RulerValueListener() {
            @Override
            public void onSettled() {
            }

            @Override
            public void onValueChanged(float value) {
                float x = Math.round(value);
                // Only the dragged axis changes; the other axis is reread at the playhead on each
                // drag so the move keeps it.
                Point currentPos = currentPosition();
                applyPosition(x, (float) currentPos.y);
                xValueText.setText(String.format(Locale.getDefault(), POSITION_FORMAT, x));
            }
        });
        yRuler.setValueChanged(new InfinityRulerView.RulerValueListener() {
            @Override
            public void onSettled() {
            }

            @Override
            public void onValueChanged(float value) {
                float y = Math.round(value);
                Point currentPos = currentPosition();
                applyPosition((float) currentPos.x, y);
                yValueText.setText(String.format(Locale.getDefault(), POSITION_FORMAT, y));
            }
        });
    }

    @SuppressLint("NonConstantResourceId")
    private void bindModeListener() {
        // Listeners are bound once in showEditMenu; the scale and rotation rulers are bound lazily
        // when their tab is first chosen, and rebound on each later selection.
        modeGroup.setOnCheckedChangeListener((group, checkedId) -> onModeChecked(group, checkedId));
    }

    private void onModeChecked(RadioGroup group, int checkedId) {
        switch (checkedId) {
            // Button 1 is position; button 2 maps to rotation and button 3 maps to scale.
            case R.id.edit_panel_mode_button1:
                positionLayout.setVisibility(View.VISIBLE);
                scaleLayout.setVisibility(View.INVISIBLE);
                rotationLayout.setVisibility(View.INVISIBLE);
                mode = TAB_POSITION;
                break;
            case R.id.edit_panel_mode_button2:
                positionLayout.setVisibility(View.INVISIBLE);
                scaleLayout.setVisibility(View.INVISIBLE);
                rotationLayout.setVisibility(View.VISIBLE);
                mode = TAB_ROTATION;
                bindScaleRotationRulers();
                break;
            case R.id.edit_panel_mode_button3:
                positionLayout.setVisibility(View.INVISIBLE);
                scaleLayout.setVisibility(View.VISIBLE);
                rotationLayout.setVisibility(View.INVISIBLE);
                mode = TAB_SCALE;
                bindScaleRotationRulers();
                break;
            default:
                break;
        }
    }

    private void bindScaleRotationRulers() {
        // Each listener rereads the value at the playhead on every drag, so the scale listener
        // keeps the current rotation and the rotation listener keeps the current scale.
        if (mode == TAB_SCALE) {
            // Centers the ruler before attaching listeners, so the first callback starts from the
            // current value.
            refreshScaleRotationRulers();
            scaleRuler.setValueChanged(new InfinityRulerView.RulerValueListener() {
                @Override
                public void onSettled() {
                }

                @Override
                public void onValueChanged(float value) {
                    ScaleRotation sr;
                    ScaleRotation cur = currentScaleRotation();
                    // Ruler values are rounded to whole units, either percent or pixels, before
                    // being applied.
                    float scale = Math.round(value);
                    sr = new ScaleRotation(scale, cur.rotation);
                    if (textMode) {
                        scaleValueText.setText(String.format(Locale.getDefault(), POSITION_FORMAT, scale));
                    } else {
                        // Asset ruler percent is turned back into a factor: 150 becomes 1.5; text
                        // mode keeps the rounded pixel value unchanged.
                        sr = new ScaleRotation(scale / 100f, cur.rotation);
                        scaleValueText.setText(String.format(Locale.getDefault(), PERCENT_FORMAT, (int) scale) + "%");
                    }
                    applyScaleRotation(sr);
                }
            });
            scaleRuler.setOnValueHandlerListener(new InfinityRulerView.ValueHandler() {
                @Override
                public InfinityRulerView.ValueResult resolveLower(float start) {
                    // Lower limit is 0 in both modes, since percentToPixels(0) is 0; the flag
                    // reports whether start has reached it.
                    float min = textMode ? percentToPixels(0f) : 0f;
                    return new InfinityRulerView.ValueResult(min, start <= min);
                }

                @Override
                public InfinityRulerView.ValueResult resolveUpper(float target) {
                    // Text font size is capped at the canvas width in pixels, percentToPixels(1);
                    // on a 1080-wide canvas that cap is 1080.
                    if (textMode) {
                        float max = percentToPixels(1f);
                        return new InfinityRulerView.ValueResult(max, target >= max);
                    }
                    // Non-text scale gets null from this method, so the only limit set here is the
                    // lower bound of 0.
                    return null;
                }
            });
        } else if (mode == TAB_ROTATION) {
            refreshScaleRotationRulers();
            rotationRuler.setValueChanged(new InfinityRulerView.RulerValueListener() {
                @Override
                public void onSettled() {
                }

                @Override
                public void onValueChanged(float value) {
                    float v = Math.round(value);
                    // The ruler value is halved to match the stored-unit conversion, so a ruler
                    // value of 90 passes 45 as the angle.
                    ScaleRotation sr = new ScaleRotation(currentScaleRotation().scale, v / ROTATION_DEGREES_TO_SLIDER);
                    applyScaleRotation(sr);
                    rotationValueText.setText(String.format(Locale.getDefault(), "%.0f°", v));
                }
            });
        }
    }

    /**
     * Bound to the confirm button: it restores the snapshot and then disables the button,
     * overriding the hasChanges result set by the apply calls.
     */
    private void onResetClick(View view) {
        refreshAllViews();
        setConfirmEnabled(false);
    }

    private void onPopupInput(String text) {
        // The callback's text argument is ignored; the value is read from the popup itself.
        applyInputValue(numberInputPopup.getText());
    }

    private void applyInputValue(String t) {
        // Returns without change if no button was chosen or the text is empty; non-numeric text
        // makes Float.parseFloat throw NumberFormatException.
        if (selectedButton == null) return;
        if (t.length() == 0) return;
        float value = Float.parseFloat(t);
        if (selectedButton == xPositionButton) {
            applyPosition(value, (float) currentPosition().y);
            xRuler.setCenterScale(value);
            xValueText.setText(String.format(Locale.getDefault(), POSITION_FORMAT, value));
        } else if (selectedButton == yPositionButton) {
            applyPosition((float) currentPosition().x, value);
            yRuler.setCenterScale(value);
            yValueText.setText(String.format(Locale.getDefault(), POSITION_FORMAT, value));
        } else if (selectedButton == scaleButton) {
            // Text size is clamped to [0, canvas width] in pixels; asset scale is only floored at
            // 0 and has no upper clamp here.
            float min;
            float max;
            if (textMode) {
                min = percentToPixels(0f);
                max = percentToPixels(1f);
                if (value <= min) {
                    value = min;
                } else if (value >= max) {
                    value = max;
                }
            } else if (value <= 0f) {
                value = 0f;
            }
            // Divisor that turns the rounded input into the applied scale: asset input 150 becomes
            // factor 1.5, text input 54 stays 54 px.
            float newScale =  !textMode ? 100f : 1f;
            float rounded = Math.round(value);
            ScaleRotation sr = currentScaleRotation();
            sr = new ScaleRotation(Math.round(rounded)/newScale, sr.rotation);
            applyScaleRotation(sr);
            scaleRuler.setCenterScale(rounded);
            if (textMode) {
                // The text label shows the clamped but unrounded value, while the ruler uses the
                // rounded one.
                scaleValueText.setText(String.format(Locale.getDefault(), POSITION_FORMAT, value));
            } else {
                scaleValueText.setText(String.format(Locale.getDefault(), PERCENT_FORMAT, (int) rounded) + "%");
            }
        } else if (selectedButton == rotationButton) {
            ScaleRotation sr = currentScaleRotation();
            // Typed rotation is in ruler degrees and is halved like the ruler drag; the current
            // scale is kept.
            sr = new ScaleRotation(sr.scale, value / ROTATION_DEGREES_TO_SLIDER);
            applyScaleRotation(sr);
            rotationRuler.setCenterScale(value);
            rotationValueText.setText(String.format(Locale.getDefault(), "%.0f°", value));
        }
    }
    /** 显示数值输入浮窗。 */
    private void showNumberInput(View v) {
        // Only views whose class is exactly CornerLinearLayout open the popup; subclasses are
        // ignored.
        if (v.getClass() != CornerLinearLayout.class) return;
        selectedButton = (CornerLinearLayout) v;
        // The chosen button is stored before the popup is built, because applyInputValue
        // dispatches on selectedButton when the text is confirmed.
        numberInputPopup = new NumberInputHandler<>(this.editState, this.container, createEditCallback(new NumberInputHandler.InputCallback() {
            @Override
            public void onTextConfirmed(String text) {
                onPopupInput(text);
            }
        }));
        // The initial text reflects the value at the playhead, formatted the same way as the
        // panel's labels.
        if (selectedButton == xPositionButton || selectedButton == yPositionButton) {
            numberInputPopup.setInputType(InputType.TYPE_CLASS_NUMBER);
            Point currentPos = currentPosition();
            float xText = Math.round(currentPos.x);
            float yText = Math.round(currentPos.y);
            if (selectedButton == xPositionButton) {
                numberInputPopup.setInitialText(String.format(Locale.getDefault(), POSITION_FORMAT, xText));
            } else {
                numberInputPopup.setInitialText(String.format(Locale.getDefault(), POSITION_FORMAT, yText));
            }
        } else {
            ScaleRotation sr = currentScaleRotation();
            if (selectedButton == rotationButton) {
                numberInputPopup.setInputType(InputType.TYPE_CLASS_NUMBER);
                float rText = Math.round(sr.rotation * ROTATION_DEGREES_TO_SLIDER);
                numberInputPopup.setInitialText(String.format(Locale.getDefault(), POSITION_FORMAT, rText));
            } else {
                // Asset scale starts as truncated percent (factor 0.8 shows "80"); text mode
                // replaces it with whole pixels.
                float scale = sr.scale;
                String sText = String.format(Locale.getDefault(), PERCENT_FORMAT, (int) (100f * scale));
                if (textMode) {
                    sText = String.format(Locale.getDefault(), POSITION_FORMAT, scale);
                }
                numberInputPopup.setInputType(InputType.TYPE_CLASS_NUMBER);
                numberInputPopup.setInitialText(sText);
            }
        }
        // The popup is shown for the same selection this panel is editing.
        numberInputPopup.showEditMenu(getSelection());
    }

    /** 把位置写回视频 / 文字关键帧。 */
    private void applyPosition(float x, float y) {
        // Returns silently when there is nothing to edit, before any editor or timeline work.
        if (textMode) {
            if (textEntity == null) return;
        } else if (getSelectedMediaAsset() == null) {
            return;
        }
        Size size = getEditor().getSize();
        if (textMode) {
            // x and y are canvas pixels; the returned flag is true when a keyframe was added,
            // which triggers a full keyframe view rebuild instead of a refresh.
            boolean add = KeyframeEditor.setTextPosition(getEditor().getTextFx(textEntity), getCurrentTime(), textEntity, getComposition2(), x, y, new Size(size.getWidth(), size.getHeight()));
            if (add) {
                getEventBus().post(new RebuildAllKeyframeView());
            } else {
                timeline.refreshKeyFrameView();
            }
        } else {
            MediaAsset asset = getSelectedMediaAsset();
            // A clip is tried first and a mosaic only if there is no clip; with neither, nothing
            // moves, add stays false, and the asset is still reloaded.
            NvsVideoClip clip = getEditor().getClipOfAsset(asset);
            MosaicLayer mosaic = getEditor().getMosaicForAsset(asset);
            boolean add = false;
            if (clip != null) {
                add = KeyframeEditor.moveClipTo(clip, getCurrentTime(), asset, x, y, new Size(size.getWidth(), size.getHeight()), findAssetSize(asset));
            } else if (mosaic != null) {
                add = KeyframeEditor.moveMosaicTo(mosaic, getCurrentTime(), x, y, new Size(size.getWidth(), size.getHeight()), findAssetSize(asset));
            }
            // Reloads the asset after the write so its changes are picked up, before the timeline
            // is updated.
            getEditor().reloadAsset(asset);
            if (add) {
                timeline.updateKeyFrameForAsset(asset);
                getEventBus().post(new RebuildAllKeyframeView());
            } else {
                timeline.refreshKeyFrameView();
            }
        }
        // Runs for both modes after the write, followed by a rect position refresh event and a
        // recheck of the confirm button.
        finishEdit();
        getActivity2().getEventBus().post(new RefreshRectPositionEvent());
        setConfirmEnabled(hasChanges());
    }

    /** 把缩放 / 旋转写回视频 / 文字关键帧。 */
    private void applyScaleRotation(ScaleRotation sr) {
        if (textMode) {
            if (textEntity == null) return;
        } else if (getSelectedMediaAsset() == null) {
            return;
        }
        // scale is a factor for assets and pixels for text; angle is in stored units divided by π
        // times 90.
        float scale = sr.scale;
        float angle = sr.rotation;
        if (textMode) {
            // Text size is turned from pixels back into a width fraction before writing, so 54 on
            // a 1080-wide canvas writes 0.05.
            boolean add = KeyframeEditor.setTextAngleAndSize(getEditor().getTextFx(textEntity), getCurrentTime(), textEntity, getComposition2(), pixelsToFraction(scale), angle);
            if (add) {
                getEventBus().post(new RebuildAllKeyframeView());
            } else {
                timeline.refreshKeyFrameView();
            }
        } else {
            MediaAsset asset = getSelectedMediaAsset();
            NvsVideoClip clip = getEditor().getClipOfAsset(asset);
            MosaicLayer mosaic = getEditor().getMosaicForAsset(asset);
            boolean add = false;
            if (clip != null) {
                // The same scale is passed for both axes, so the panel scales uniformly.
                add = KeyframeEditor.setClipScaleRotation(clip, getCurrentTime(), asset, scale, scale, angle, findAssetSize(asset));
            } else if (mosaic != null) {
                // Mosaics receive only the scale; the angle is not passed on this path.
                add = KeyframeEditor.setMosaicScale(mosaic, getCurrentTime(), scale, scale);
            }
            getEditor().reloadAsset(asset);
            if (add) {
                timeline.updateKeyFrameForAsset(asset);
                getEventBus().post(new RebuildAllKeyframeView());
            } else {
                timeline.refreshKeyFrameView();
            }
        }
        finishEdit();
        getActivity2().getEventBus().post(new RefreshRectPositionEvent());
        setConfirmEnabled(hasChanges());
    }

    /**
     * 记录编辑前的位置、缩放与旋转，供重置与比对使用。
     */
    private void snapshotKeyframe() {
        // Captures the value at the playhead when keyframes exist, otherwise the entity or asset's
        // own properties.
        originalKeyframe = new Keyframe();
        if (currentKeyframes().isEmpty()) {
            if (textMode) {
                // Rotation is stored raw here and converted only when it is shown or restored in
                // refreshAllViews.
                originalKeyframe.center = textEntity.getPosition();
                originalKeyframe.scale = percentToPixels(textEntity.getFontSizeInPercent());
                originalKeyframe.rotation = textEntity.getAngle();
            } else {
                MediaAsset selectedAsset = getSelectedMediaAsset();
                // If data is missing, the snapshot keeps whatever values the Keyframe constructor
                // gives it.
                if (selectedAsset == null) return;
                originalKeyframe.center = new Point(selectedAsset.metadata.center.x, selectedAsset.metadata.center.y);
                originalKeyframe.scale = selectedAsset.metadata.scale;
                originalKeyframe.rotation = selectedAsset.metadata.rotation;
            }
        } else {
            Keyframe k = currentKeyframe();
            if (k == null) return;
            originalKeyframe.center = new Point(k.center.x, k.center.y);
            if (textMode) {
                originalKeyframe.scale = percentToPixels(((WordsKeyframe) k).getFontSizeInPercent());
            } else {
                originalKeyframe.scale = k.scale;
            }
            originalKeyframe.rotation = k.rotation;
        }
    }

    /**
     * Restores the snapshot: the center fractions become pixels, the rotation is converted to
     * stored units divided by π times 90, and the rulers and labels are reset.
     */
    private void refreshAllViews() {
        final Size size = getEditor().getSize();
        int h = size.getHeight();
        int w = size.getWidth();
        final float x = Math.round((float) originalKeyframe.center.x * w);
        final float y = Math.round((float) originalKeyframe.center.y * h);
        final float scale = originalKeyframe.scale;
        final float rotation = originalKeyframe.rotation;
        // Position and scale or rotation are written as two separate apply calls, and each can add
        // a keyframe at the playhead.
        applyPosition(x, y);
        applyScaleRotation(new ScaleRotation(scale, (float)(rotation / Math.PI) * 90f));
        xRuler.setCenterScale(x);
        xValueText.setText(String.format(Locale.getDefault(), POSITION_FORMAT, x));
        yRuler.setCenterScale(y);
        yValueText.setText(String.format(Locale.getDefault(), POSITION_FORMAT, y));
        // Text scale is already in pixels; asset scale 1.2 becomes ruler 120.
        scaleRuler.setCenterScale(textMode ? scale : Math.round(scale * SLIDER_INDEX_DISPLAY_FACTOR));
        if (textMode) {
            scaleValueText.setText(String.format(Locale.getDefault(), POSITION_FORMAT, originalKeyframe.scale));
        } else {
            scaleValueText.setText(String.format(Locale.getDefault(), PERCENT_FORMAT, (int) (scale * 100f)) + "%");
        }
        // Same conversion as the rotation tab: a stored π/4 gives 22.5, then 45 on the ruler.
        float sliderRotation = Math.round((float)(rotation / Math.PI) * 90f * ROTATION_DEGREES_TO_SLIDER);
        rotationRuler.setCenterScale(sliderRotation);
        rotationValueText.setText(String.format(Locale.getDefault(), "%.0f°", sliderRotation));
    }

    private void setConfirmEnabled(boolean enabled) {
        confirmButton.setEnabled(enabled);
        // A disabled button is also dimmed to half opacity.
        confirmButton.setAlpha(enabled ? 1.0f : 0.5f);
    }

    /** 当前的位置、缩放或旋转是否与 {@link #originalKeyframe} 不同。 */
    private boolean hasChanges() {
        boolean changed;
        if (!currentKeyframes().isEmpty()) {
            Keyframe k = currentKeyframe();
            if (k == null) return false;
            // Text sizes are compared as rounded pixels, so a font change under half a pixel (54.3
            // vs 54 px) does not count as a change.
            float scale = textMode ? percentToPixels(((WordsKeyframe) k).getFontSizeInPercent()) : k.scale;
            changed = k.center.x != originalKeyframe.center.x
                    || k.center.y != originalKeyframe.center.y
                    || scale != originalKeyframe.scale
                    || k.rotation != originalKeyframe.rotation;
        } else if (textMode) {
            // The position is compared with != on the Point objects, which checks identity; scale
            // and angle compare as numbers.
            changed = textEntity.getPosition() != originalKeyframe.center
                    || percentToPixels(textEntity.getFontSizeInPercent()) != originalKeyframe.scale
                    || textEntity.getAngle() != originalKeyframe.rotation;
        } else {
            MediaAsset a = getSelectedMediaAsset();
            if (a == null) return false;
            MediaAsset.Metadata metadata = a.getMetadata();
            // Every comparison is an exact float match against the snapshot.
            changed = metadata.center.x != originalKeyframe.center.x
                    || metadata.center.y != originalKeyframe.center.y
                    || metadata.scale != originalKeyframe.scale
                    || metadata.rotation != originalKeyframe.rotation;
        }
        return changed;
    }

    /**
     * Finds the layer or mosaic entry whose asset is the same object, checking layers first, and
     * returns its size for the clip and mosaic writes.
     */
    private Point findAssetSize(MediaAsset asset) {
        MediaAssetsComposition composition = getEditor().composition;
        for (LayerAssetComposition assetComposition : composition.getLayers()) {
            if (assetComposition.asset == asset) return assetComposition.size;
        }
        for (LayerAssetComposition assetComposition : composition.getMosaics()) {
            if (assetComposition.asset == asset) return assetComposition.size;
        }
        // Returns (1, 1) when the asset is in neither list.
        return new Point(1.0, 1.0);
    }

    /**
     * All four value buttons share showNumberInput, which tells them apart by the clicked view.
     */
    private void bindPositionButtons() {
        xPositionButton.setClickable(true);
        yPositionButton.setClickable(true);
        scaleButton.setClickable(true);
        rotationButton.setClickable(true);
        xPositionButton.setOnClickListener(v -> showNumberInput(v));
        yPositionButton.setOnClickListener(v -> showNumberInput(v));
        scaleButton.setOnClickListener(v -> showNumberInput(v));
        rotationButton.setOnClickListener(v -> showNumberInput(v));
    }

    private void bindResetButton() {
        // Despite the method name, this wires the confirm button, since that is the view with the
        // reset handler.
        confirmButton.setOnClickListener(v -> onResetClick(v));
    }

    /**
     * Looks up every view in the inflated panel; call it before any method that touches these
     * fields.
     */
    private void bindViews() {
        confirmButton = contentView.findViewById(R.id.edit_panel_ok);
        modeGroup = contentView.findViewById(R.id.edit_panel_mode_group);
        previewImage = contentView.findViewById(R.id.edit_panel_image_view);
        positionLayout = contentView.findViewById(R.id.position_button_layout);
        xValueText = contentView.findViewById(R.id.x_value_text);
        yValueText = contentView.findViewById(R.id.y_value_text);
        xRuler = contentView.findViewById(R.id.x_position_ruler);
        yRuler = contentView.findViewById(R.id.y_position_ruler);
        scaleLayout = contentView.findViewById(R.id.scale_value_text_holder);
        scaleValueText = contentView.findViewById(R.id.scale_value_text);
        scaleRuler = contentView.findViewById(R.id.scale);
        rotationLayout = contentView.findViewById(R.id.rotation_button_layout);
        rotationValueText = contentView.findViewById(R.id.rotation_text);
        rotationRuler = contentView.findViewById(R.id.rotation_ruler);
        xPositionButton = contentView.findViewById(R.id.edit_panel_position_x_text_holder);
        yPositionButton = contentView.findViewById(R.id.edit_panel_position_y_text_holder);
        scaleButton = contentView.findViewById(R.id.edit_panel_scale_text_holder);
        rotationButton = contentView.findViewById(R.id.edit_panel_rotation_text_holder);
    }

    /**
     * Carries one scale and rotation pair between readers and writers: scale is a factor for
     * assets and rounded pixels for text, and rotation is the stored value divided by π times 90,
     * which is half the ruler value.
     */
    public static class ScaleRotation {
        float scale;
        float rotation;
        ScaleRotation(float scale, float rotation) {
            this.scale = scale;
            this.rotation = rotation;
        }
    }
}
