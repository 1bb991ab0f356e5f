/*
 * Draws one timeline text item over a video frame as a GL texture blended by TextBlendShader. Each
 * frame, onRender either turns the text into a bitmap through TextRenderer, pads and flips it and
 * uploads it, or, when the text has a PAG decorator, renders the PAG composition into its own
 * texture with replaced strings, fonts and colours. The chosen texture id then runs through the
 * in, out and loop animator lists, each mapper turning one texture id into the next, before the
 * base class renders. applyUniforms reads the state onRender leaves behind (outputTextureId, text
 * size and the output transform) to place, scale and rotate the text, using locations found by
 * fetchUniformLocations.
 */
package com.aldatro.video.ui.template.effect;

import static android.opengl.GLES20.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.opengl.GLUtils;
import android.util.Size;

import com.base.basetoolutilsmodule.text.StringUtils2;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.effect.BaseEffect;
import com.aldatro.video.effect.Effect.Input;
import com.aldatro.video.effect.Effect.Output;
import com.aldatro.video.effect.PagEffect;
import com.aldatro.video.ui.edit.data.AnimCategoryType;
import com.aldatro.video.ui.edit.imagefix.EditModels.CallbackBundle;
import com.aldatro.video.ui.edit.imagefix.TextRenderer;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.ui.template.model.VideoTextEntity;
import com.aldatro.video.ui.template.shader.TextBlendShader;
import com.aldatro.video.utils.ColorUtils2;
import com.meicam.sdk.NvsCustomVideoFx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.libpag.PAGFile;
import org.libpag.PAGPlayer;
import org.libpag.PAGSurface;
import org.libpag.PAGTextLayer;

/**
 * Bitmaps handed to padBitmap, padAndFlip and uploadTexture are consumed: each recycles its input,
 * so a caller must only use the returned bitmap or handle afterwards.
 */
public class PagTextEffect extends ShaderFilter {

    // ── Model
    private final TemplateMediaAssetsComposition composition;
    private final VideoTextEntity entity;

    // ── Textures
    private int textureId10 = -1;
    /**
     * sourceWidth/sourceHeight hold the rendered bitmap size before padding; textWidth/textHeight
     * hold the size actually shown (padded bitmap or scaled PAG surface) and are sent to the
     * shader.
     */
    private int textWidth, textHeight, sourceWidth = 0, sourceHeight = 0;
    /**
     * Animators run in list order, and each mapper receives the texture id produced by the
     * previous one, so the insertion order in the constructor is the chain order.
     */
    private final List<BaseEffect> inAnimators = new ArrayList<>();
    private final List<BaseEffect> outAnimators = new ArrayList<>();
    private final List<BaseEffect> loopAnimators = new ArrayList<>();
    /**
     * Transform from TextRenderer's successCallback; set to null in PAG mode and when the cached
     * texture is reused, which makes applyUniforms use the keyframe position and rotation alone.
     */
    private Output output;
    /**
     * Whether the previous frame had an active animator, so the text is rendered once more after
     * an animation ends instead of keeping its last animated bitmap.
     */
    private boolean hadAnimator;

    private PAGFile pagFile;
    private PAGPlayer pagPlayer;
    private int pagTextureId = -1;

    /**
     * State from TextRenderer's failCallback; when non-null, createAnimState returns it unchanged
     * for every animation category.
     */
    public Input animState;

    /**
     * Texture bound by applyUniforms; onRender resets it each frame and the animator mappers may
     * replace it.
     */
    private int outputTextureId = 0;
    private int textTextureLocation, textWidthLocation, textHeightLocation, centerXLocation, centerYLocation,
            textScaleLocation, rotationLocation, rotationCenterOffsetXLocation, rotationCenterOffsetYLocation;

    /**
     * Returns a bitmap larger by padSize on every side with src drawn at the offset. Example:
     * 200x100 with pad 100x50 gives 400x200 with src at (100, 50).
     */
    private Bitmap padBitmap(Bitmap src, Size padSize) {
        var padded = Bitmap.createBitmap(src.getWidth() + padSize.getWidth() * 2, src.getHeight() + padSize.getHeight() * 2, src.getConfig());
        var canvas = new Canvas(padded);
        canvas.drawBitmap(src, padSize.getWidth(), padSize.getHeight(), null);
        src.recycle();
        return padded;
    }

    /**
     * Padding per side is the bitmap size times animationEdgeScale, e.g. 200x100 with scale
     * 0.5/0.5 pads 100x50 per side; with no animation or no edge scale the bitmap is only flipped.
     */
    private Bitmap padAndFlip(Bitmap src, boolean flipH, boolean flipV) {

        var edge = new Size(0, 0);
        if (this.entity.animation != null && this.entity.animation.animationEdgeScale != null) {
            edge = new Size((int) (src.getWidth() * this.entity.animation.animationEdgeScale.w), (int) (src.getHeight() * this.entity.animation.animationEdgeScale.h));
        }
        if (edge.getWidth() > 0 || edge.getHeight() > 0)
            src = this.padBitmap(src, edge);
        var matrix = new Matrix();
        // Scaling by -1 about the bitmap centre mirrors it in place, so the flipped image keeps
        // the same bounds.
        matrix.postScale(flipH ? -1f : 1f, flipV ? -1f : 1f, src.getWidth() / 2f, src.getHeight() / 2f);
        var result = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        src.recycle();
        return result;
    }

    /**
     * Builds the Input handed to an animator, or returns null when the effect is outside its
     * window. Time is elapsed seconds since the effect start, and the duration passed in is the
     * clip length.
     */
    private Input createAnimState(NvsCustomVideoFx.RenderContext context, AnimCategoryType animCategoryType) {
        if (this.animState != null) {
            return this.animState;
        }
        var effectTime = ((context.effectTime - context.effectStartTime) / 1000000.0f);
        var state = new Input(Collections.emptyList(), new Size(this.textWidth, this.textHeight),
                effectTime, (float) this.entity.getTimeRange().getDuration());
        // startIndex/endIndex carry the unpadded bitmap width and height, as onRender also sets
        // them.
        state.startIndex = sourceWidth;
        state.endIndex = sourceHeight;
        state.label = this.entity.animation.karaokeColor;
        if (animCategoryType == AnimCategoryType.LOOP) {
            // Loop animators get the loop duration through fraction; no range check is done for
            // them.
            state.fraction = (float)this.entity.animation.loopDuration;
        } else {
            state.fraction = 0f;
            var timeRange = this.entity.getTimeRange();
            // Before the start or past the clip end, no in or out state is produced.
            if (effectTime < 0 || effectTime > timeRange.getDuration()) {
                return null;
            } else if (effectTime < this.entity.animation.animationDuration) {
                state.duration = (float) this.entity.animation.animationDuration;
            } else {
                // Out window: outDuration = min(clip - in duration, out duration); e.g. clip 5, in
                // 1, out 0.8 gives 0.8, and at time 4.6 progress is 0.8 - 0.4 = 0.4, fraction 0.5.
                // At time 3 the fraction is negative, so null is returned.
                var clipDuration = timeRange.getDuration();
                var outDuration = Math.min((clipDuration - this.entity.animation.animationDuration), this.entity.animation.outAnimationDuration);
                var progress = (float) (outDuration - (timeRange.getDuration() - effectTime));
                var fraction = progress / (float) outDuration;
                if (fraction < 0f || fraction > 1f) {
                    return null;
                }
                state.progress = progress;
                state.duration = (float)outDuration;
            }
        }
        return state;
    }

    /**
     * Uploads bitmap into texture, or into a newly generated one when texture is negative, and
     * returns the handle. Returns 0 if generation gave 0; a null bitmap deletes the handle and
     * returns 0.
     */
    private int uploadTexture(Bitmap bitmap, int texture) {
        var handles = new int[1];
        if (texture < 0)
            glGenTextures(1, handles, 0);
        else
            handles[0] = texture;
        if (handles[0] == 0) {
            return 0;
        }
        if (bitmap == null) {
            glDeleteTextures(1, handles, 0);
            return 0;
        }
        glBindTexture(GL_TEXTURE_2D, handles[0]);
        glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_NEAREST);
        glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_NEAREST);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
        // Allocates the RGBA storage at the bitmap size; GLUtils.texImage2D then fills it with the
        // pixels.
        glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA, bitmap.getWidth(), bitmap.getHeight(), 0, GL_RGBA, GL_UNSIGNED_BYTE, null);
        GLUtils.texImage2D(GL_TEXTURE_2D, 0, bitmap, 0);
        glGenerateMipmap(GL_TEXTURE_2D);
        bitmap.recycle();
        glBindTexture(GL_TEXTURE_2D, 0);
        return handles[0];
    }

    /**
     * Collects the animators for each category and loads the decorator's PAG file, all paths
     * resolved against the composition's editor directory.
     */
    public PagTextEffect(TemplateMediaAssetsComposition composition, VideoTextEntity entity) {
        super(TextBlendShader.Companion.getSource());
        this.composition = composition;
        this.entity = entity;

        if (this.entity.animation != null) {
            var e = this.entity;
            var ss = e.animation.incomingShaderUris;
            if (ss != null && !ss.isEmpty()) {
                for (var t : e.animation.incomingShaderUris) {
                    this.inAnimators.add(new BaseEffect(this.composition.editorDirectory, t));
                }
            }
            ss = e.animation.outgoingShaderUris;
            if (ss != null && !ss.isEmpty()) {
                for (var t : e.animation.outgoingShaderUris) {
                    this.outAnimators.add(new BaseEffect(this.composition.editorDirectory, t));
                }
            }
            ss = e.animation.loopShaderUris;
            if (ss != null && !ss.isEmpty()) {
                for (var t : e.animation.loopShaderUris) {
                    this.loopAnimators.add(new BaseEffect(this.composition.editorDirectory, t));
                }
            }

            // PAG animators are appended after the shader ones, so they run later in each chain.
            if (!StringUtils2.isEmpty(e.animation.incomingPagUri)) {
                this.inAnimators.add(new PagEffect(this.composition.editorDirectory, e.animation.incomingPagUri));
            }
            if (!StringUtils2.isEmpty(e.animation.outgoingPagUri)) {
                this.outAnimators.add(new PagEffect(this.composition.editorDirectory, e.animation.outgoingPagUri));
            }
            if (!StringUtils2.isEmpty(e.animation.loopPagUri)) {
                this.loopAnimators.add(new PagEffect(this.composition.editorDirectory, e.animation.loopPagUri));
            }

            // Animators created by the entity itself run last; only BaseEffect results are kept,
            // with their asset path set so they can find their files.
            var transform = entity.createAnimator(AnimCategoryType.IN);
            if (transform instanceof BaseEffect) {
                var p = (BaseEffect) transform;
                p.assetPath = this.composition.editorDirectory;
                this.inAnimators.add(p);
            }
            transform = entity.createAnimator(AnimCategoryType.LOOP);
            if (transform instanceof BaseEffect) {
                var p = (BaseEffect) transform;
                p.assetPath = this.composition.editorDirectory;
                this.loopAnimators.add(p);
            }
            transform = entity.createAnimator(AnimCategoryType.OUT);
            if (transform instanceof BaseEffect) {
                var p = (BaseEffect) transform;
                p.assetPath = this.composition.editorDirectory;
                this.outAnimators.add(p);
            }
        }

        // pagFile is only set here, and only when textDecorator exists; its presence selects PAG
        // mode in onRender and lets renderPagFrame use the decorator without a null check.
        if (this.entity.textDecorator != null) {
            var decorator = this.entity.textDecorator;
            if (!StringUtils2.isEmpty(decorator.pagUri))
                this.pagFile = PAGFile.Load(FileUtils.joinPaths(this.composition.editorDirectory, this.entity.textDecorator.pagUri));
        }
    }

    /**
     * Renders the PAG composition for the current time into pagTextureId, sized so that its text
     * matches the entity's font size; does nothing without a PAG file.
     */
    private void renderPagFrame(NvsCustomVideoFx.RenderContext context) {
        if (pagFile == null) return;

        if (pagPlayer == null)
            pagPlayer = new PAGPlayer();
        var w = context.inputVideoFrame.width;
        // Base font size: the first PAG text's size, overridden by pagBaseFontSize when positive,
        // and the width-based default if the result is below 1.
        var defaultFontSize = VideoTextEntity.DEFAULT_FONT_SIZE_IN_PERCENT * w;
        var originSize = new Size(pagFile.width(), pagFile.height());
        var fontSize = defaultFontSize;
        if (pagFile.numTexts() > 0) {
            fontSize = pagFile.getTextData(0).fontSize;
        }
        var decorator = entity.textDecorator;
        if (decorator.pagBaseFontSize > 0) {
            fontSize = decorator.pagBaseFontSize;
        }
        if (fontSize < 1) {
            fontSize = defaultFontSize;
        }
        // Example: PAG 400x200 with base size 40 and entity font size 60 gives scale 1.5 and a
        // 600x300 surface.
        var scale = entity.getFontSize(context.effectTime, new Size(w, 0)) / fontSize;
        var size = new Size((int) (originSize.getWidth() * scale), (int) (originSize.getHeight() * scale));
        // The GL context is made current before bindPagSurface may create or delete textures.
        DraftManager.getInstance().makeCurrent();
        bindPagSurface(pagPlayer, pagFile, size.getWidth(), size.getHeight());
        // fillTextInfo runs once per entity and must follow bindPagSurface, because it measures
        // layer bounds through the player's composition.
        if (!entity.isValid) {
            entity.isValid = true;
            fillTextInfo(decorator, pagFile);
        }
        applyTextReplacements(decorator, w);
        var progress = 0f;
        switch (decorator.pagPlayMode) {
            case once:
                // Elapsed time and PAG duration are both in microseconds here, so the ratio is the
                // fraction of one play-through.
                progress = (float) (context.effectTime - context.effectStartTime) / pagPlayer.duration();
                break;
            case stretch:
                // Stretch maps the whole clip onto the whole PAG animation, elapsed seconds over
                // clip seconds.
                progress = (float) ((context.effectTime - context.effectStartTime) / 1000000.0f / entity.getTimeRange().getDuration());
                break;
            case loop:
                // play the intro part once, then loop the range between x and y, and play the outro at the end
                var time = ((context.effectTime - context.effectStartTime) / 1000000f);
                var duration = (float) entity.getTimeRange().getDuration();
                var pagDuration = (float) ((double) pagPlayer.duration() / 1000000.0);
                // Example: PAG 4 s with range 0.25..0.75 gives start 1 s and end 1 s; on a 10 s
                // clip, time 0.5 gives 0.125, time 9.5 gives 0.875, and time 4.5 gives 0.625.
                var start = (float) (decorator.pagLoopRange.x * pagDuration);
                var end = (float) ((1.0 - decorator.pagLoopRange.y) * pagDuration);
                if (start > 0 && time <= start) {
                    progress = time / start * (float) decorator.pagLoopRange.x;
                } else if (end > 0 && duration - time < end) {
                    progress = (float) (1.0 - (float) ((duration - time) / end * (1.0 - decorator.pagLoopRange.y)));
                } else {
                    // Middle part: time past the intro wraps over the loop span, e.g. (4.5 - 1) %
                    // 2 = 1.5, fraction 0.75 of the range.
                    time = time - start;
                    var playDuration = (float) ((decorator.pagLoopRange.y - decorator.pagLoopRange.x) * pagDuration);
                    time %= playDuration;
                    var loopFraction = time / playDuration;
                    progress = (float) (decorator.pagLoopRange.x + (decorator.pagLoopRange.y - decorator.pagLoopRange.x) * loopFraction);
                }
                break;
        }
        // Progress is clamped into [0, 0.999] before it is handed to the player.
        progress = Math.max(0, Math.min(0.999f, progress));
        pagPlayer.setProgress(progress);
        pagPlayer.setScaleMode(3);
        pagPlayer.flush();

        // In PAG mode the PAG surface texture replaces the bitmap texture, and the shown size
        // becomes the scaled surface size.
        outputTextureId = pagTextureId;
        textWidth = size.getWidth();
        textHeight = size.getHeight();
    }

    /**
     * Writes the strings and fonts into every editable text of the PAG file; with no custom texts
     * it first adds one holding the entity text.
     */
    private void applyTextReplacements(VideoTextEntity.TextDecorator decorator, int containerWidth) {
        if (decorator.pagCustomTexts == null || decorator.pagCustomTexts.size() == 0) {
            decorator.pagCustomTexts = new ArrayList<>();
            var textInfo = new VideoTextEntity.PagTextInfo();
            textInfo.text = entity.getText();
            // The default entry targets the last editable text; with no texts this index is -1.
            textInfo.index = this.pagFile.numTexts() - 1;
            decorator.pagCustomTexts.add(textInfo);
        }
        var fontPath = entity.getFontPath(this.composition.editorDirectory);
        var numTexts = this.pagFile.numTexts();
        var template = decorator.pagCustomTexts.get(0);
        for (var i = 0; i < numTexts; i++) {
            // With replaceAll, the first entry's text and the entity font go into every text;
            // otherwise each index uses its own font name and string, falling back to the first
            // entry's text.
            if (decorator.pagReplaceAll) {
                replaceTextAt(pagFile, template.text, i, fontPath, decorator, containerWidth);
            } else {
                var custom = decorator.getPageTextInfoByIndex(i);
                var targetFont = fontPath;
                if (custom != null && StringUtils2.isNotEmpty(custom.fontName)) {
                    targetFont = entity.getFontPath(this.composition.editorDirectory, custom.fontName);
                }
                var content = decorator.getCustomStringByIndex(i, template.text);
                replaceTextAt(pagFile, content, i, targetFont, decorator, containerWidth);
            }

        }
    }


    /**
     * Fills pagCustomTexts with one entry per editable text layer and its bounds as fractions of
     * the PAG size; does nothing when the list already has entries.
     */
    private void fillTextInfo(VideoTextEntity.TextDecorator decorator, PAGFile file) {
        if (decorator == null || (decorator.pagCustomTexts != null && !decorator.pagCustomTexts.isEmpty())) {
            return;
        }
        var numTexts = file.numTexts();
        var w = file.width();
        var h = file.height();
        // Bounds are measured at the final frame of the composition.
        pagPlayer.setProgress(1.0);
        decorator.pagCustomTexts = new ArrayList<>();
        for (var i = 0; i < numTexts; ++i) {
            // Only the first layer at each editable index is measured, and indexes without a text
            // layer get no entry.
            var layers = file.getLayersByEditableIndex(i, 3);
            if (layers.length <= 0 || !(layers[0] instanceof PAGTextLayer)) {
                continue;
            }
            PAGTextLayer layer = (PAGTextLayer)layers[0];
            var custom = decorator.getPageTextInfoByIndex(i);
            if (custom == null) {
                custom = new VideoTextEntity.PagTextInfo();
                custom.text = file.getTextData(i).text;
                if (decorator.pagReplaceAll || numTexts == 1) {
                    custom.text = entity.getText();
                }
                custom.index = i;
                decorator.pagCustomTexts.add(custom);
            }
            var rect = pagPlayer.getBounds(layer);
            // A rect with no width is widened to 1.1 times its left edge, e.g. left 100 gives
            // right 110.
            if (rect.left >= rect.right) {
                rect.right = rect.left * 1.1f;
            }
            // Normalising by file size makes the bounds independent of the surface scale, e.g.
            // left 100 in a 400 wide file gives 0.25.
            custom.bounds = new RectF(rect.left / w, rect.top / h, rect.right / w, rect.bottom / h);
        }
    }

    /**
     * Sets text, font, fill and stroke for one editable text; skipped when the file has no text
     * data at index, and styling is skipped when the font can't be resolved.
     */
    private void replaceTextAt(PAGFile file, String text, int index, String fontPath, VideoTextEntity.TextDecorator decorator, int containerWidth) {
        var textData = file.getTextData(index);
        if (textData == null) {
            return;
        }
        textData.text = text;
        if (!StringUtils2.isEmpty(fontPath)) {
            var font = DraftManager.getInstance().getFont(fontPath);
            if (font != null) {
                textData.fontStyle = font.fontStyle;
                textData.fontFamily = font.fontFamily;
                if (StringUtils2.isNotEmpty(decorator.pagFillColor)) {
                    textData.fillColor = ColorUtils2.parseColor(decorator.pagFillColor);
                }
                if (decorator.pagStroke != null) {
                    textData.applyStroke = true;
                    var fontSize = entity.getFontSize(0, new Size(containerWidth, 0));
                    textData.strokeColor = ColorUtils2.parseColor(decorator.pagStroke.color);
                    // Stroke width follows the font size at time 0: size 80 with stroke width 2
                    // gives 80 / 10 * 2 / 4 = 4.
                    textData.strokeWidth = (fontSize / 10.0f) * decorator.pagStroke.width / 4.0f;
                }
            }
        }
        // The layer gets the text directly as well as through replaceText with the edited text
        // data.
        var layers = file.getLayersByEditableIndex(index, 3);
        if (layers.length > 0 && layers[0] instanceof PAGTextLayer) {
            PAGTextLayer layer = (PAGTextLayer)layers[0];
            layer.setText(text);
        }
        file.replaceText(index, textData);
    }

    @Override
    public void applyUniforms(NvsCustomVideoFx.RenderContext context) {
        super.applyUniforms(context);

        // The text texture uses unit 2, leaving the lower units to the base class.
        glActiveTexture(GL_TEXTURE2);
        glBindTexture(GL_TEXTURE_2D, outputTextureId);
        glUniform1i(textTextureLocation, 2);

        glUniform1f(textWidthLocation, textWidth);
        glUniform1f(textHeightLocation, textHeight);
        var timestamp = context.effectTime;
        var timestampInSeconds = timestamp / 1000000.0f;
        // Keyframe position is normalised and looked up at the current time in seconds.
        var keyframe = entity.getPlayKeyframeInfo(timestampInSeconds);
        var position = keyframe.center;
        var rotation = keyframe.rotation;

        var scale = this.output == null ? 1f : this.output.scale;

        if (this.output != null) {
            // Y is flipped to the bottom-up shader space and pixel offsets are normalised by frame
            // size, e.g. y 0.3 with offset 54 on a 1080 frame gives 0.75.
            glUniform1f(centerYLocation, (float)(1.0 - position.y + this.output.offset.y / context.inputVideoFrame.height));
            glUniform1f(centerXLocation, (float)(position.x + this.output.offset.x / context.inputVideoFrame.width));
            glUniform1f(textScaleLocation, scale);
            glUniform1f(rotationLocation, -rotation + this.output.rotation);
            glUniform1f(rotationCenterOffsetXLocation, (float)this.output.pivot.x);
            glUniform1f(rotationCenterOffsetYLocation, (float)this.output.pivot.y);
        } else {
            glUniform1f(centerYLocation, (float) (1.0 - position.y));
            glUniform1f(centerXLocation, (float) position.x);
            glUniform1f(textScaleLocation, 1.0f);
            glUniform1f(rotationLocation, -rotation);
            glUniform1f(rotationCenterOffsetXLocation, 0.0f);
            glUniform1f(rotationCenterOffsetYLocation, 0.0f);
        }
    }

    @Override
    public void fetchUniformLocations(int program) {
        super.fetchUniformLocations(program);

        textTextureLocation = glGetUniformLocation(program, "textTexture");
        textWidthLocation = glGetUniformLocation(program, "textWidth");
        textHeightLocation = glGetUniformLocation(program, "textHeight");
        centerXLocation = glGetUniformLocation(program, "centerX");
        centerYLocation = glGetUniformLocation(program, "centerY");
        textScaleLocation = glGetUniformLocation(program, "textScale");
        rotationLocation = glGetUniformLocation(program, "rotation");
        rotationCenterOffsetXLocation = glGetUniformLocation(program, "rotationCenterOffsetX");
        rotationCenterOffsetYLocation = glGetUniformLocation(program, "rotationCenterOffsetY");
    }

    @Override
    public void onCleanup() {
        super.onCleanup();

        if (textureId10 > 0) {
            glDeleteTextures(1, new int[]{textureId10}, 0);
            textureId10 = 0;
        }
        for (var a : this.inAnimators) {
            a.release();
        }
        for (var a : this.outAnimators) {
            a.release();
        }
        for (var a : this.loopAnimators) {
            a.release();
        }
        if (pagTextureId >= 0) {
            glDeleteTextures(1, new int[]{pagTextureId}, 0);
            pagTextureId = -1;
        }
        if (pagPlayer != null) {
            if (pagPlayer.getSurface() != null) {
                pagPlayer.getSurface().release();
            }
            pagPlayer.release();
        }
    }

    @Override
    public void onInit() {
        super.onInit();

        for (var a : inAnimators) {
            a.prepare();
        }
        for (var a : outAnimators) {
            a.prepare();
        }
        for (var a : loopAnimators) {
            a.prepare();
        }
    }

    @Override
    public void onPreloadResources() {
        super.onPreloadResources();

        for (var a : inAnimators) {
            a.onFinish();
        }
        for (var a : outAnimators) {
            a.onFinish();
        }
        for (var a : loopAnimators) {
            a.onFinish();
        }
    }

    @Override
    public void onRender(NvsCustomVideoFx.RenderContext context) {
        var effectTime = ((context.effectTime - context.effectStartTime) / 1000000.0f);
        var hasAnimator = this.entity.createAnimator(effectTime) != null;
        // PAG mode clears the bitmap transform and state; renderPagFrame below supplies the
        // texture.
        if (pagFile != null) {
            this.output = null;
            this.animState = null;
        } else if (textureId10 < 0 || !this.entity.isValid || hasAnimator || this.hadAnimator || !this.entity.getKeyframes().isEmpty()) {
            this.hadAnimator = hasAnimator;
            var textSize = new Size(context.inputVideoFrame.width, context.inputVideoFrame.height);

            Bitmap bitmap = null;
            CallbackBundle result = null;
            try {
                result = TextRenderer.getInstance().renderText(entity, this.composition.editorDirectory, textSize, effectTime, (context.effectTime / 1000000.0f));
            } catch (Exception ex) {
                LogUtils.exception(tag, ex);
            }
            // If rendering failed, the frame returns without calling the base render.
            if (result == null) return;
            bitmap = result.overlayBitmap;
            this.output = result.successCallback;
            this.animState = result.failCallback;

            entity.isValid = true;
            // The flip before upload matches bitmap rows to GL texture rows; the padded size
            // becomes the shown size.
            if (bitmap != null) {
                sourceWidth = bitmap.getWidth();
                sourceHeight = bitmap.getHeight();
                var b = this.padAndFlip(bitmap, false, true);
                this.textWidth = b.getWidth();
                this.textHeight = b.getHeight();
                this.textureId10 = uploadTexture(b, textureId10);
            }
            // The state passed to animators gets the unpadded size, the frame width and height in
            // padding/repeat, and the padded size.
            if (this.animState != null) {
                this.animState.startIndex = sourceWidth;
                this.animState.endIndex = sourceHeight;
                this.animState.padding = context.inputVideoFrame.width;
                this.animState.repeat = context.inputVideoFrame.height;
                this.animState.size = new Size(this.textWidth, this.textHeight);
            }
            outputTextureId = textureId10;
        } else {
            this.output = null;
            this.animState = null;
            outputTextureId = textureId10;
        }

        // Does nothing unless a PAG file was loaded.
        this.renderPagFrame(context);
        if (this.inAnimators.isEmpty() && this.outAnimators.isEmpty() && this.loopAnimators.isEmpty()) {
            super.onRender(context);
            return;
        }

        if (this.entity.animation == null) {
            super.onRender(context);
            return;
        }

        // In animators only run while elapsed time is within the in duration and a state exists.
        for (var animator : this.inAnimators) {
            var a = createAnimState(context, AnimCategoryType.IN);
            if (effectTime > this.entity.animation.animationDuration || a == null) {
                continue;
            }
            var map = animator.apply(a).getTimeMapper();
            if (map != null) {
                outputTextureId = map.map(this.outputTextureId);
            }
        }

        // Out animators start at clip end minus outDuration, the same window createAnimState
        // checks; e.g. clip 5 s, out 0.8 s starts at 4.2 s.
        var duration = entity.getTimeRange().getDuration();
        var outDuration = Math.min(duration - this.entity.animation.animationDuration, this.entity.animation.outAnimationDuration);
        var progress = (double) effectTime - (entity.getTimeRange().getDuration() - outDuration);
        if (outDuration > 0 && progress > 0) {
            var a = createAnimState(context, AnimCategoryType.OUT);
            if (a != null) {
                for (var animator : this.outAnimators) {
                    var map = animator.apply(a).getTimeMapper();
                    if (map != null)
                        outputTextureId = map.map(this.outputTextureId);
                }
            }
        }

        for (var animator : this.loopAnimators) {
            var a = createAnimState(context, AnimCategoryType.LOOP);
            if (a == null) {
                continue;
            }
            var map = animator.apply(a).getTimeMapper();
            if (map != null) {
                outputTextureId = map.map(this.outputTextureId);
            }
        }

        // Animators are disposed after the base render has used the mapped texture.
        super.onRender(context);
        for (var animator : this.inAnimators) {
            animator.dispose();
        }
        for (var animator : this.outAnimators) {
            animator.dispose();
        }
        for (var animator : this.loopAnimators) {
            animator.dispose();
        }
    }


    /**
     * Reuses the current surface when its texture exists and its size matches; otherwise replaces
     * the texture, wraps it in a new PAGSurface and sets the file as the player's composition.
     */
    public void bindPagSurface(PAGPlayer player, PAGFile file, int width, int height) {
        if (pagTextureId > 0) {
            if (player.getSurface() != null && player.getSurface().width() == width && player.getSurface().height() == height) {
                return;
            }
        }
        if (pagTextureId >= 0) {
            glDeleteTextures(1, new int[]{pagTextureId}, 0);
            pagTextureId = -1;
        }
        pagTextureId = DraftManager.getInstance().createTexture(width, height);
        PAGSurface surface = PAGSurface.FromTexture(pagTextureId, width, height, true);
        player.setSurface(surface);
        player.setComposition(file);
    }
}
