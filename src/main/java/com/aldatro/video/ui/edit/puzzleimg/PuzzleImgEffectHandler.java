/*
 * Drives the puzzle-image editing timeline on top of the template timeline controller.
 * buildTimeline rebuilds tracks, layers and effects in a fixed order. The public methods change
 * the composition's effect list, the puzzle texture fx or the per-asset adjustment fx, then
 * refresh the timeline. Adjustment fx are tracked as attachments on the inherited videoTrack,
 * keyed by the adjustment name, so each kind is added only while no attachment exists under its
 * key. The puzzle texture fx is held in puzzleFx instead and is dropped on every rebuild.
 * buildTimeline, applyVideoAdjust and deleteVideoEffect log exceptions instead of throwing them.
 */
package com.aldatro.video.ui.edit.puzzleimg;

import android.text.TextUtils;
import android.util.Size;
import android.widget.RelativeLayout;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.model.PuzzleImgModel;
import com.aldatro.video.ui.edit.handler.effects.AdjustEffect;
import com.aldatro.video.ui.edit.handler.effects.BlurEffect;
import com.aldatro.video.ui.edit.handler.effects.ParticleEffect;
import com.aldatro.video.ui.edit.handler.effects.VignetteEffect;
import com.aldatro.video.ui.edit.puzzleimg.gl.PuzzleTextureEffect;
import com.aldatro.video.ui.edit.puzzleimg.render.PuzzleBitmapRenderer;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.ui.template.model.VideoAdjust;
import com.aldatro.video.ui.template.model.VideoEffects;
import com.aldatro.video.ui.template.timeline.TemplateTimelineController;
import com.aldatro.video.ui.template.timeline.TemplateTimelineEditor;
import com.meicam.sdk.NvsLiveWindowExt;
import com.meicam.sdk.NvsTrackVideoFx;
import com.meicam.sdk.NvsVideoTrack;

import java.util.Iterator;
import java.util.List;

public class PuzzleImgEffectHandler extends TemplateTimelineController {
    /**
     * The custom fx that draws the puzzle layout over the track. It is null until addPuzzleFx runs
     * and null again after removePuzzleFx; addPuzzleFx uses this to avoid adding a second one.
     */
    private NvsTrackVideoFx puzzleFx;

    public PuzzleImgEffectHandler(JFTBaseActivity activity, TemplateMediaAssetsComposition composition,
                                  NvsLiveWindowExt liveWindow, RelativeLayout effectHostView, Size previewFrameSize) {
        super(activity, composition, liveWindow, effectHostView, previewFrameSize);
    }

    /**
     * Returns true when nothing is attached to videoTrack under this key, which is taken as the
     * sign that the matching adjustment fx has not been added yet.
     */
    private boolean isAttachmentAbsent(String attachValue) {
        Object value = videoTrack.getAttachment(attachValue);
        return value == null;
    }

    /**
     * Removes the fx stored under the key and clears the key, so a later non-zero value adds a
     * fresh fx. It does nothing when the attachment is missing or is not an fx.
     */
    private void removeAttachmentFx(String attachValue) {
        Object value = videoTrack.getAttachment(attachValue);
        if (value instanceof NvsTrackVideoFx) {
            videoTrack.removeTrackVideoFx((NvsTrackVideoFx) value);
            videoTrack.setAttachment(attachValue, null);
        }
    }

    @Override
    protected void applyTrackEffects() {
        if (composition == null || composition.getEffects() == null) {
            return;
        }
        int trackCount = timeline.videoTrackCount();
        for (int index = 0; index < trackCount; index++) {
            NvsVideoTrack videoTrack = timeline.getVideoTrackByIndex(index);
            applyEffects(videoTrack, composition.getEffects());
        }
    }

    /**
     * Replaces by id: every stored effect with editVideoEffect's id is removed, the new one is
     * appended at the end, and all effects are reapplied to every track. For example, [A, B, A2]
     * with A2 sharing A's id becomes [B, edited]. The list from getEffects must be non-null and
     * modifiable.
     */
    public void replaceEffect(VideoEffects editVideoEffect) {
        List<VideoEffects> videoEffects = composition.getEffects();
        Iterator<VideoEffects> iterator = videoEffects.iterator();
        while (iterator.hasNext()) {
            VideoEffects next = iterator.next();
            // TextUtils.equals treats two null ids as equal, so an edited effect without an id
            // replaces every stored effect that has no id.
            if (TextUtils.equals(next.getId(), editVideoEffect.getId())) {
                iterator.remove();
            }
        }
        videoEffects.add(editVideoEffect);
        applyTrackEffects();
        refreshTimeline();
    }

    @Override
    public void rebuildAll() {
        super.rebuildAll();
        seekToStart();
    }

    public void addPuzzleFx(PuzzleImgModel model) {
        if (model == null) {
            return;
        }
        // Only the first call with a model adds the fx; later calls keep the existing fx and its
        // old model, and only prune empty tracks and refresh. The fx spans from 0 to the track
        // duration at the time it is added.
        if (puzzleFx == null) {
            puzzleFx = videoTrack.addCustomTrackVideoFx(0, videoTrack.getDuration(), new PuzzleTextureEffect(model, composition.getVideoPreviewSize()));
        }
        removeEmptyVideoTracks();
        refreshTimeline();
    }

    public void applyVideoAdjust(MediaAsset asset) {
        try {
            // Nothing is added or removed while the shared renderer has no model.
            if (PuzzleBitmapRenderer.getInstance().getModel() == null) {
                return;
            }

            VideoAdjust videoAdjust = asset.getVideoAdjust();
            if (videoAdjust == null) {
                return;
            }

            // Each adjustment follows one pattern. A non-zero value adds one fx, spanning the
            // current track length, if none is attached under its name; zero removes it. An
            // attached fx is kept as it is when the value moves between two non-zero values. For
            // example, brightness 0 to 0.3 adds the fx, 0.3 to 0.5 keeps it, and 0.5 to 0 removes
            // it.
            if (videoAdjust.getBrightness() != 0) {//滤镜-亮度
                if (isAttachmentAbsent("brightness")) {
                    NvsTrackVideoFx fx_brightness = videoTrack.addCustomTrackVideoFx(0, videoTrack.getDuration(), new AdjustEffect(composition, videoAdjust, "brightness"));
                    fx_brightness.setAttachment("name", "brightness");
                    videoTrack.setAttachment("brightness", fx_brightness);
                }
            } else {
                removeAttachmentFx("brightness");
            }
            if (videoAdjust.getContrast() != 0) {//滤镜-对比度
                if (isAttachmentAbsent("contrast")) {
                    NvsTrackVideoFx fx_contrast = videoTrack.addCustomTrackVideoFx(0, videoTrack.getDuration(), new AdjustEffect(composition, videoAdjust, "contrast"));
                    fx_contrast.setAttachment("name", "contrast");
                    videoTrack.setAttachment("contrast", fx_contrast);
                }
            } else {
                removeAttachmentFx("contrast");
            }
            if (videoAdjust.getExposure() != 0) {//滤镜-曝光度
                if (isAttachmentAbsent("exposure")) {
                    NvsTrackVideoFx fx_exposure = videoTrack.addCustomTrackVideoFx(0, videoTrack.getDuration(), new AdjustEffect(composition, videoAdjust, "exposure"));
                    fx_exposure.setAttachment("name", "exposure");
                    videoTrack.setAttachment("exposure", fx_exposure);
                }
            } else {
                removeAttachmentFx("exposure");
            }
            if (videoAdjust.getSaturation() != 0) {//滤镜-饱和度
                if (isAttachmentAbsent("saturation")) {
                    NvsTrackVideoFx fx_saturation = videoTrack.addCustomTrackVideoFx(0, videoTrack.getDuration(), new AdjustEffect(composition, videoAdjust, "saturation"));
                    fx_saturation.setAttachment("name", "saturation");
                    videoTrack.setAttachment("saturation", fx_saturation);
                }
            } else {
                removeAttachmentFx("saturation");
            }
            if (videoAdjust.getGamma() != 0) {//调整伽玛
                if (isAttachmentAbsent("gamma")) {
                    NvsTrackVideoFx fx_gamma = videoTrack.addCustomTrackVideoFx(0, videoTrack.getDuration(), new AdjustEffect(composition, videoAdjust, "gamma"));
                    fx_gamma.setAttachment("name", "gamma");
                    videoTrack.setAttachment("gamma", fx_gamma);
                }
            } else {
                removeAttachmentFx("gamma");
            }
            if (videoAdjust.getLuminance() != 0) {//调整亮度
                if (isAttachmentAbsent("luminance")) {
                    NvsTrackVideoFx fx_luminance = videoTrack.addCustomTrackVideoFx(0, videoTrack.getDuration(), new AdjustEffect(composition, videoAdjust, "luminance"));
                    fx_luminance.setAttachment("name", "luminance");
                    videoTrack.setAttachment("luminance", fx_luminance);
                }
            } else {
                removeAttachmentFx("luminance");
            }

            if (videoAdjust.getVibrance() != 0) {//调整动感
                if (isAttachmentAbsent("vibrance")) {
                    NvsTrackVideoFx fx_vibrance = videoTrack.addCustomTrackVideoFx(0, videoTrack.getDuration(), new AdjustEffect(composition, videoAdjust, "vibrance"));
                    fx_vibrance.setAttachment("name", "vibrance");
                    videoTrack.setAttachment("vibrance", fx_vibrance);
                }
            } else {
                removeAttachmentFx("vibrance");
            }

            // Particle and vignetting use their own effect classes instead of AdjustEffect but are
            // tracked the same way.
            if (videoAdjust.getParticle() != 0) {//添加粒子效果
                if (isAttachmentAbsent("particle")) {
                    NvsTrackVideoFx fx_particle = videoTrack.addCustomTrackVideoFx(0, videoTrack.getDuration(), new ParticleEffect(composition, videoAdjust));
                    fx_particle.setAttachment("name", "particle");
                    videoTrack.setAttachment("particle", fx_particle);
                }
            } else {
                removeAttachmentFx("particle");
            }

            if (videoAdjust.getVignetting() != 0) {//添加暗角
                if (isAttachmentAbsent("vignetting")) {
                    NvsTrackVideoFx fx_vignetting = videoTrack.addCustomTrackVideoFx(0, videoTrack.getDuration(), new VignetteEffect(composition, videoAdjust));
                    fx_vignetting.setAttachment("name", "vignetting");
                    videoTrack.setAttachment("vignetting", fx_vignetting);
                }
            } else {
                removeAttachmentFx("vignetting");
            }

            // From here on the test is > 0 rather than != 0, so a negative fade, shappen or blur
            // value removes its fx just as zero does.
            if (videoAdjust.getFade() > 0) {
                if (isAttachmentAbsent("fade")) {
                    NvsTrackVideoFx fx_fade = videoTrack.addCustomTrackVideoFx(0, videoTrack.getDuration(), new AdjustEffect(composition, videoAdjust, "fade"));
                    fx_fade.setAttachment("name", "fade");
                    videoTrack.setAttachment("fade", fx_fade);
                }
            } else {
                removeAttachmentFx("fade");
            }

            if (videoAdjust.getShappen() > 0) {//锐化
                if (isAttachmentAbsent("shappen")) {
                    NvsTrackVideoFx fx_shappen = videoTrack.addCustomTrackVideoFx(0, videoTrack.getDuration(), new AdjustEffect(composition, videoAdjust, "shappen"));
                    fx_shappen.setAttachment("name", "shappen");
                    videoTrack.setAttachment("shappen", fx_shappen);
                }
            } else {
                removeAttachmentFx("shappen");
            }

            if (videoAdjust.getBlur() > 0) {
                if (isAttachmentAbsent("blur")) {
                    NvsTrackVideoFx fx_blur = videoTrack.addCustomTrackVideoFx(0, videoTrack.getDuration(), new BlurEffect(composition, videoAdjust));
                    fx_blur.setAttachment("name", "blur");
                    videoTrack.setAttachment("blur", fx_blur);
                }
            } else {
                removeAttachmentFx("blur");
            }

        } catch (Exception e) {
            // A failure partway leaves the earlier adjustments applied and the later ones
            // untouched; it is logged and not rethrown.
            LogUtils.exception(TemplateTimelineEditor.LOG_TAG, e);
        }
    }

    /**
     * With no puzzle fx this only refreshes the timeline. Clearing the field lets the next
     * addPuzzleFx add a new one.
     */
    public void removePuzzleFx() {
        if (puzzleFx != null) {
            videoTrack.removeTrackVideoFx(puzzleFx);
            puzzleFx = null;
        }
        refreshTimeline();
    }

    public void deleteVideoEffect(VideoEffects videoEffects) {
        try {
            // The track fx keyed by the effect's id is removed only when the effect has a filter,
            // but the composition entries with that id are dropped in every case.
            stopIfRecording();
            if (videoEffects.filter != null) {
                removeTrackFxByKey(videoEffects.getId());
            }
            // A stored effect with a null id makes this line throw; the catch below then logs it,
            // and the pruning and refresh are skipped.
            composition.getEffects().removeIf(videoEffect -> videoEffect.getId().equals(videoEffects.getId()));
            removeEmptyVideoTracks();
            refreshTimeline();
        } catch (Exception e) {
            LogUtils.exception(TemplateTimelineEditor.LOG_TAG, e);
        }
    }

    @Override
    public TemplateTimelineEditor buildTimeline() {
        if (composition != null) {
            try {
                initTimeline();
            } catch (Exception e) {
                LogUtils.exception(LOG_TAG, e);
            }
        }

        // Returns early when initialisation produced no video track, because every later step
        // works on it.
        if (this.videoTrack == null) {
            return this;
        }

        try {
            clearStreamingCache();
            // Because the puzzle fx is removed on each rebuild, a caller needs addPuzzleFx
            // afterwards to show it again.
            removePuzzleFx();
        } catch (Exception e) {
            LogUtils.exception(LOG_TAG, e);
        }
        try {
            buildAssetTracks();
        } catch (Exception e) {
            LogUtils.exception(LOG_TAG, e);
        }
        try {
            applyAssetTransforms();
        } catch (Exception e) {
            LogUtils.exception(LOG_TAG, e);
        }
        try {
            applyBackgroundBlur();
        } catch (Exception e) {
            LogUtils.exception(LOG_TAG, e);
        }
        try {
            applyBackground();
        } catch (Exception e) {
            LogUtils.exception(LOG_TAG, e);
        }
        try {
            buildLayers();
        } catch (Exception e) {
            LogUtils.exception(LOG_TAG, e);
        }
        try {
            applyTrackEffects();
        } catch (Exception e) {
            LogUtils.exception(LOG_TAG, e);
        }
        try {
            applyVideoEffects();
        } catch (Exception e) {
            LogUtils.exception(LOG_TAG, e);
        }
        try {
            addTextEffects();
        } catch (Exception e) {
            LogUtils.exception(LOG_TAG, e);
        }
        try {
            trimTracksToMain();
        } catch (Exception e) {
            LogUtils.exception(LOG_TAG, e);
        }
        return this;
    }
}
