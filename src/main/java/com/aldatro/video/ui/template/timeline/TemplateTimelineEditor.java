/*
 * Builds a preview timeline for a template composition with the Nvs streaming SDK and keeps it in
 * step as the user edits. buildTimeline drives the whole build. initTimeline creates a fresh
 * timeline and one main video track, and buildAssetTracks inserts one clip per asset into that
 * track. Later passes then look each clip up in clipsByAsset to add transforms, filters,
 * background, masks, animations, effects, layer tracks, mosaics, text, transitions, music and
 * watermarks, before every track is trimmed to the main track's length and playback starts from
 * zero. The maps declared below link model objects to the SDK objects made for them, so the update
 * and remove methods can find and replace exactly what an earlier pass added. Each build pass runs
 * in its own try block, so an exception is logged and the remaining passes still run.
 */
package com.aldatro.video.ui.template.timeline;

import android.text.TextUtils;
import android.util.Size;
import android.widget.RelativeLayout;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.basetoolutilsmodule.text.StringUtils2;
import com.luck.picture.lib.tools.MediaUtils;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.model.AnimationBean;
import com.aldatro.video.model.EffectBlendBean;
import com.aldatro.video.model.ParamsSettingBean;
import com.aldatro.video.ui.edit.handler.effects.AdjustEffect;
import com.aldatro.video.ui.edit.handler.effects.BackgroundColorEffect;
import com.aldatro.video.ui.edit.handler.effects.BlurEffect;
import com.aldatro.video.ui.edit.handler.effects.FlipEffect;
import com.aldatro.video.ui.edit.handler.effects.MagnifierEffect;
import com.aldatro.video.ui.edit.handler.effects.MagnifierPass;
import com.aldatro.video.ui.edit.handler.effects.ParticleEffect;
import com.aldatro.video.ui.edit.handler.effects.PresetEffectA;
import com.aldatro.video.ui.edit.handler.effects.PresetEffectB;
import com.aldatro.video.ui.edit.handler.effects.VignetteEffect;
import com.aldatro.video.ui.edit.imagefix.CircleShaders;
import com.aldatro.video.ui.edit.imagefix.KeyframeEditor;
import com.aldatro.video.ui.editor.animation.AnimationManager;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.template.effect.BackgroundShaderEffect;
import com.aldatro.video.ui.template.effect.LookupFilterEffect;
import com.aldatro.video.ui.template.effect.ChromaKeyEffect;
import com.aldatro.video.ui.template.effect.CrossFadeTransition;
import com.aldatro.video.ui.template.effect.ImageBackgroundFx;
import com.aldatro.video.ui.template.effect.LookupTableFilter;
import com.aldatro.video.ui.template.effect.LutFilter;
import com.aldatro.video.ui.template.effect.MultiSourceShaderFilter;
import com.aldatro.video.ui.template.effect.MusicTextFx;
import com.aldatro.video.ui.template.effect.PagEffect;
import com.aldatro.video.ui.template.effect.PagOverlayFx;
import com.aldatro.video.ui.template.effect.PagTextEffect;
import com.aldatro.video.ui.template.effect.PagTransition;
import com.aldatro.video.ui.template.effect.ProgressLayerFx;
import com.aldatro.video.ui.template.effect.ReferenceSizeTransition;
import com.aldatro.video.ui.template.effect.RenderConfig;
import com.aldatro.video.ui.template.effect.ShaderFilter;
import com.aldatro.video.ui.template.effect.ShaderFx;
import com.aldatro.video.ui.template.effect.ShaderRenderer;
import com.aldatro.video.ui.template.effect.SizeTransition;
import com.aldatro.video.ui.template.effect.TimedShaderEffect;
import com.aldatro.video.ui.template.effect.WatermarkFx;
import com.aldatro.video.ui.template.effect.YuvTransition;
import com.aldatro.video.ui.template.effect.facemask.FaceMaskRenderer;
import com.aldatro.video.ui.template.glbase.FactorShaderEffect;
import com.aldatro.video.ui.template.effect.glbase.MosaicEffect;
import com.aldatro.video.ui.template.glbase.RectCropEffect;
import com.aldatro.video.ui.template.glbase.ShaderEffect;
import com.aldatro.video.ui.template.mask.effect.DualPassMaskEffect;
import com.aldatro.video.ui.template.mask.effect.CenterMaskEffect;
import com.aldatro.video.ui.template.mask.effect.PlainMaskEffect;
import com.aldatro.video.ui.template.mask.effect.RoundCornerMaskEffect;
import com.aldatro.video.ui.template.mask.effect.RectMaskEffect;
import com.aldatro.video.ui.template.mask.effect.TextureMaskEffect;
import com.aldatro.video.ui.template.shader.FlipShader;
import com.aldatro.video.ui.template.thinface.SmoothFaceRenderer;
import com.aldatro.video.ui.template.thinface.ThinFaceRenderer;
import com.aldatro.video.ui.template.model.AssetAnimation;
import com.aldatro.video.ui.template.model.ClipTransInfo;
import com.aldatro.video.ui.template.model.FreezeFrame;
import com.aldatro.video.ui.template.model.Keyframe;
import com.aldatro.video.ui.template.model.LayerAssetComposition;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.MediaAssetsComposition;
import com.aldatro.video.ui.template.model.MosaicLayer;
import com.aldatro.video.ui.template.model.Point;
import com.aldatro.video.ui.template.model.ProgressLayer;
import com.aldatro.video.ui.template.model.Rect;
import com.aldatro.video.ui.template.model.RemoteEffects;
import com.aldatro.video.ui.template.model.Sticker;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.ui.template.model.VideoAdjust;
import com.aldatro.video.ui.template.model.VideoEffects;
import com.aldatro.video.ui.template.model.VideoFilter;
import com.aldatro.video.ui.template.model.VideoTextEntity;
import com.aldatro.video.ui.template.model.WatermarkingEntity;
import com.aldatro.video.ui.template.transition.TransitionUtils;
import com.aldatro.video.utils.HashUtils;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaFileUtils;
import com.aldatro.video.utils.MediaUtils2;
import com.meicam.sdk.NvsAudioClip;
import com.meicam.sdk.NvsAudioResolution;
import com.meicam.sdk.NvsAudioTrack;
import com.meicam.sdk.NvsClip;
import com.meicam.sdk.NvsColor;
import com.meicam.sdk.NvsCustomVideoFx;
import com.meicam.sdk.NvsFx;
import com.meicam.sdk.NvsLiveWindowExt;
import com.meicam.sdk.NvsMaskRegionInfo;
import com.meicam.sdk.NvsObject;
import com.meicam.sdk.NvsPosition2D;
import com.meicam.sdk.NvsRational;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsTimelineVideoFx;
import com.meicam.sdk.NvsTrack;
import com.meicam.sdk.NvsTrackVideoFx;
import com.meicam.sdk.NvsVideoClip;
import com.meicam.sdk.NvsVideoFx;
import com.meicam.sdk.NvsVideoResolution;
import com.meicam.sdk.NvsVideoTrack;
import com.meicam.sdk.NvsVideoTransition;
import com.meicam.sdk.NvsStreamingContext;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TemplateTimelineEditor extends TemplatePlayer {
    /**
     * Tag passed to every LogUtils call in this class.
     */
    public static final String LOG_TAG = "b0";

    /**
     * Filled in initTimeline from getSize() with a 1:1 pixel aspect ratio. getResolutionSize,
     * createAssetTimeline and applyTransform read it, and getAssetDimension falls back to it when
     * an asset's size cannot be found.
     */
    public NvsVideoResolution timelineResolution;
    /**
     * Replaced on every initTimeline, after the old one is removed from the streaming context.
     * Most methods here return early while it is null.
     */
    public NvsTimeline timeline;
    /**
     * The main track, the first track initTimeline appends. buildAssetTracks puts the asset clips
     * on it in the composition's order, and its duration is the limit that
     * clampDurationToTimeline, addMusicClip and trimTracksToMain cut other content to.
     */
    public NvsVideoTrack videoTrack;

    /**
     * Filled by insertAssetClip, addLayerClip and applyTransform, and read by nearly every
     * per-asset pass. Keys are matched as the map's equals defines. Insertion order is kept, so
     * loops over the map visit main-track assets before layer assets.
     */
    public final LinkedHashMap<MediaAsset, NvsVideoClip> clipsByAsset = new LinkedHashMap<>();
    /**
     * One BackgroundColorEffect track fx per SHAPE layer asset. addLayerClip removes the stored fx
     * before it adds a new one, so a rebuilt shape layer does not stack fills.
     */
    public final LinkedHashMap<MediaAsset, NvsTrackVideoFx> shapeFxByAsset = new LinkedHashMap<>();
    //存放音乐字幕,字幕
    public final LinkedHashMap<Object, NvsTimelineVideoFx> timelineFxByEntity = new LinkedHashMap<>();
    /**
     * Filled by addMusicClip once the audio clip exists, so updateMusicVolume and getMusicClip
     * return nothing for music whose clip could not be added.
     */
    public final LinkedHashMap<MediaAssetsComposition.AttachedMusic, NvsAudioClip> audioClipsByMusic = new LinkedHashMap<>();
    //存放轨道滤镜
    public final Map<String, List<NvsTrackVideoFx>> trackFxListByTag = new HashMap<>();
    /**
     * Holds the face fx that applyThinFace adds: the thin-face fx under the asset id and the
     * smoothing fx under the asset id plus "_smooth".
     */
    public final Map<String, NvsTrackVideoFx> trackFxByKey = new HashMap<>();
    /**
     * Every mosaic track fx on the main track. applyMosaics removes all of them and clears the
     * list before it adds the composition's mosaics again.
     */
    protected final List<NvsTrackVideoFx> mosaicFxList = new ArrayList<>();
    /**
     * Cross-fade timeline fx for transition pairs that use picture in picture. applyTransitions
     * removes all of them before it reapplies, and applyTransition replaces the one for a single
     * pair.
     */
    private final Map<MediaAsset.ClipTranslationPair, NvsTimelineVideoFx> transitionFxByPair = new HashMap<>();
    /**
     * For each VideoEffects, the ClipFxGroup of every fx made for it (timeline, track or clip fx)
     * and any helper clip, so removeEffect can undo all of it from one lookup.
     */
    public final LinkedHashMap<VideoEffects, ClipFxGroup> effectRecords = new LinkedHashMap<>();

    /**
     * Set in initTimeline to the screen width converted by MediaFileUtils.pixelsToTime.
     */
    public long storageLimit;
    /**
     * A single instance serves every clip's blur renderer from applyBackgroundBlur. It crops the
     * frame to the asset's source rect before the two blur passes run.
     */
    private RectCropEffect blurPass1 = new RectCropEffect();
    /**
     * Copies each clip frame from input to output in the blur renderer, so the clip itself still
     * shows unblurred.
     */
    private ShaderEffect frameScaler = new ShaderEffect(RenderConfig.Companion.getScaleShader());
    /**
     * First blur pass. Its factor is set in applyBackgroundBlur from the background blur factor.
     */
    private FactorShaderEffect blurPass2 = new FactorShaderEffect(RenderConfig.Companion.getFirstBlurShader());
    /**
     * Second blur pass, given the same factor as blurPass2. Its output is what the
     * ReferenceSizeTransition added in applyBackground reads as the blurred background.
     */
    private FactorShaderEffect blurPass3 = new FactorShaderEffect(RenderConfig.Companion.getSecondBlurShader());

    /**
     * A single reusable seek task. scheduleSeek cancels any pending run of it before posting
     * again, so a burst of seek requests ends in one seek to the last position.
     */
    private final TimelineSeeker seekTask;



    /**
     * Only stores its arguments and the view size. No timeline exists until buildTimeline runs
     * initTimeline, which reads that size.
     */
    public TemplateTimelineEditor(JFTBaseActivity activity, TemplateMediaAssetsComposition composition, NvsLiveWindowExt liveWindow, RelativeLayout container, Size viewRectPixel) {
        super(activity, composition, liveWindow, container);
        seekTask = new TimelineSeeker();
        setSize(viewRectPixel);
    }

    /**
     * Removes the track at index 0, which is the main track initTimeline appended first, and then
     * drops any video track left with no clips.
     */
    private void removeFirstVideoTrack() {
        if (timeline == null) {
            return;
        }
        if (timeline.videoTrackCount() > 0) {
            timeline.removeVideoTrack(timeline.getVideoTrackByIndex(0).getIndex());
            removeEmptyVideoTracks();
        }
    }

    /**
     * Puts the effect's media on its own track as a muted clip shrunk to 0.001 scale. A
     * ShaderFilter reads its frames, and a LookupFilterEffect blends them over the timeline for the
     * effect's range. If the timeline fx cannot be added, the clip is removed again. A null track
     * or empty url adds nothing.
     */
    private void appendEffectClip(NvsVideoTrack videoTrack, VideoEffects effect, String entityUrl) {
        if (videoTrack == null || TextUtils.isEmpty(entityUrl)) {
            return;
        }
        NvsVideoClip entityClip;
        long entityTimelineDuration;
        TimeRange entityTimeRange = effect.getRange();
        // With a range, the clip covers only the effect's part of the file, and its length is
        // clamped so this track does not run past the main track. For example, a fresh empty
        // track, a requested 5 s and a 4 s main track give 4 s.
        if (entityTimeRange != null) {
            entityTimelineDuration = clampDurationToTimeline(videoTrack, toMicroseconds(entityTimeRange.getDuration()));
            entityClip = videoTrack.appendClip(entityUrl, toMicroseconds(entityTimeRange.getStartTime()), toMicroseconds(entityTimeRange.getStartTime()) + entityTimelineDuration);
        } else {
            entityClip = videoTrack.appendClip(entityUrl);
            // Without a range, the whole file is used and its length is read back from the clip's
            // in and out points.
            entityTimelineDuration = entityClip == null ? 0 : entityClip.getOutPoint() - entityClip.getInPoint();
        }
        if (entityClip == null) {
            return;
        }
        entityClip.setClipWrapMode(2);
        entityClip.enablePropertyVideoFx(true);
        // The helper clip only supplies frames, so its audio is silenced.
        entityClip.setVolumeGain(0, 0);
        NvsFx property = entityClip.getPropertyVideoFx();
        property.setFloatVal("Scale X", 0.001f);
        property.setFloatVal("Scale Y", 0.001f);
        ShaderFilter entityFx = new ShaderFilter();
        entityClip.appendRawCustomFx(entityFx);
        // Reuses the group when the effect was already added, so the blend fx and the helper clip
        // join whatever else is recorded for it.
        ClipFxGroup fxGroup = effectRecords.get(effect);
        if (fxGroup == null) {
            fxGroup = new ClipFxGroup();
            effectRecords.put(effect, fxGroup);
        }
        // The shader source comes from the config.json next to entityUrl, or the default blend
        // shader when none is found. The LookupTable passes on the size and texture that entityFx
        // captured from the hidden clip, so the blend reads this clip's current frame.
        LookupFilterEffect fx = new LookupFilterEffect(resolveShaderPath(entityUrl, RenderConfig.Companion.getDefaultBlendShader()), new LookupFilterEffect.LookupTable() {
            @Override
            public int getHeight() {
                return entityFx.getFrameHeight();
            }

            @Override
            public float getBlendId() {
                return 10086.0F;
            }

            @Override
            public int getWidth() {
                return entityFx.getFrameWidth();
            }

            @Override
            public int getTextureId() {
                return entityFx.getTextureId();
            }
        });
        // The start is clamped at zero, and the duration may not exceed the timeline's length.
        NvsTimelineVideoFx customTimelineVideoFx = timeline.addCustomTimelineVideoFx(
                toMicroseconds(entityTimeRange != null ? Math.max(0, entityTimeRange.getStartTime()) : 0),
                Math.min(entityTimelineDuration, timeline.getDuration()), fx);
        if (customTimelineVideoFx != null) {
            fxGroup.fxList.add(customTimelineVideoFx);
            fxGroup.clip = entityClip;
        } else {
            videoTrack.removeClip(entityClip.getIndex(), false);
        }
    }

    /**
     * Installs a texture resolver only when the shader reads other sources. The resolver returns 0
     * for an empty id. For "0" it returns the output of the group's first fx, and otherwise the
     * output of the fx whose shader id matches, or 0 if none does. It runs at render time, so it
     * also sees fx added to the group after binding, and it casts each fx's "effectRender"
     * attachment to MultiSourceShaderFilter.
     */
    private static void bindShaderSources(ClipFxGroup group, RemoteEffects.ShaderInfo shaderInfo, MultiSourceShaderFilter multiSourceFilter) {
        if (shaderInfo.dependOtherSource()) {
            multiSourceFilter.textureResolver = sourceId -> {
                if (StringUtils2.isEmpty(sourceId)) {
                    return 0;
                }
                if (!group.fxList.isEmpty() && StringUtils2.isEqual(sourceId, "0")) {
                    return ((MultiSourceShaderFilter) group.fxList.get(0).getAttachment("effectRender")).getOutputTexture();
                }
                for (NvsFx fx : group.fxList) {
                    MultiSourceShaderFilter attachedFilter = (MultiSourceShaderFilter) fx.getAttachment("effectRender");
                    if (StringUtils2.isEqual(attachedFilter.getShaderInfo().id, sourceId)) {
                        return attachedFilter.getOutputTexture();
                    }
                }
                return 0;
            };
        }
    }

    /**
     * Used for layer clips. A valid filter becomes a track fx registered under the effect id. A
     * remote effect with a uri or url adds its shaders to this clip, and a non-shader type also
     * adds its pag overlay and image frames first. Any other effect uses the built-in shader list
     * that AnimationManager holds for its type code. A null clip or an empty list adds nothing.
     */
    private void applyEffectsToClip(NvsVideoClip nvsVideoClip, NvsVideoTrack track, List<VideoEffects> effects) {
        if (nvsVideoClip == null) {
            return;
        }
        if (effects == null || effects.size() <= 0) {
            return;
        }
        for (VideoEffects effect : effects) {
            if (effect.type == VideoEffects.EffectsType.filter) {
                VideoFilter filter = effect.filter;
                if (filter != null && filter.isValid()) {
                    NvsTrackVideoFx fx = addFilterFx(effect.filter, effect.getRange(), track);
                    if (fx != null) {
                        registerTrackFx(effect.getId(), fx);
                    }
                }
            } else {
                RemoteEffects remoteEffects = effect.getRemoteEffect();
                if (remoteEffects != null && (!TextUtils.isEmpty(remoteEffects.getUri()) || !TextUtils.isEmpty(remoteEffects.getUrl()))) {
                    RemoteEffects.Type type = remoteEffects.getType();
                    String path = resolveEffectPath(effect);
                    if (type == RemoteEffects.Type.shader) {
                        addShaderEffectsToClip(effect, path, nvsVideoClip);
                    } else {
                        addPagEffectToClip(effect, path, nvsVideoClip);
                        addImageFrames(effect, path, nvsVideoClip);
                        addShaderEffectsToClip(effect, path, nvsVideoClip);
                    }
                } else {
                    List<RemoteEffects.ShaderInfo> shaderInfos = AnimationManager.getInstance().getShaderInfos(activity, effect.getType().intValue());
                    if (shaderInfos != null && shaderInfos.size() != 0) {
                        applyShaderEffectsToClip(effect, shaderInfos, nvsVideoClip);
                    }
                }
            }
        }
    }

    /**
     * Wraps the captured frames of upper in a ShaderFx with the given shader and blend mode, and
     * adds it over the given span. The fx goes onto the main track held in videoTrack; the track
     * argument is only checked for null. The attachment lets callers map the fx back to its
     * effect.
     */
    private NvsTrackVideoFx addCustomTrackFx(ShaderFilter upper, NvsVideoTrack trackVideoFx, String shaderId, int blendType, long trackStart, long timelineDuration, VideoEffects effect) {
        if (upper == null || trackVideoFx == null) {
            return null;
        }
        ShaderFx fx = new ShaderFx(shaderId, new ShaderFx.Params() {
            @Override
            public int getHeight() {
                return upper.getFrameHeight();
            }

            @Override
            public int getBlendMode() {
                return blendType;
            }

            @Override
            public int getWidth() {
                return upper.getFrameWidth();
            }

            @Override
            public int getTextureId() {
                return upper.getTextureId();
            }

            @Override
            public Rect getRect() {
                return null;
            }
        });
        NvsTrackVideoFx customTrackVideoFx = videoTrack.addCustomTrackVideoFx(trackStart, timelineDuration, fx);
        customTrackVideoFx.setAttachment("effect", effect);
        return customTrackVideoFx;
    }

    /**
     * Appends the fx to the list under key, creating the list on first use, so one key can hold
     * several fx.
     */
    private void registerTrackFx(String key, NvsTrackVideoFx fx) {
        List<NvsTrackVideoFx> fxList = trackFxListByTag.get(key);
        if (fxList == null) {
            fxList = new ArrayList<>();
            trackFxListByTag.put(key, fxList);
        }
        fxList.add(fx);
    }

    /**
     * A linear search by identity over clipsByAsset. It returns null for clips this editor did not
     * record, such as helper clips.
     */
    private MediaAsset findAssetByClip(NvsVideoClip clip) {
        for (Map.Entry<MediaAsset, NvsVideoClip> entry : clipsByAsset.entrySet()) {
            if (entry.getValue() == clip) {
                return entry.getKey();
            }

        }
        return null;
    }

    /**
     * Limits duration so that the given track, extended by it, ends no later than the main track.
     * For example, with a 10 s main track, a 7 s track and a requested 5 s, the sum is 12 s, so 3
     * s is returned. A track already 10 s long gets 0. If either track is null the duration is
     * returned unchanged.
     */
    private long clampDurationToTimeline(NvsVideoTrack nvsVideoTrack, long duration) {
        if (nvsVideoTrack != null && videoTrack != null) {
            long maxDuration = videoTrack.getDuration();
            long trackDuration = nvsVideoTrack.getDuration();
            long sumDuration = trackDuration + duration;
            if (trackDuration >= maxDuration) {
                return 0;
            }
            if (sumDuration > maxDuration) {
                return maxDuration - trackDuration;
            }
        }
        return duration;
    }

    /**
     * Removes the clip's previous "mask" fx first, so repeated calls keep at most one mask. The
     * switch maps each mask type to its renderer and gives it the asset's cropped rect. The new fx
     * is stored under "mask" for the next call to find. NONE only removes.
     */
    private void applyLayerMask(MediaAsset asset, NvsVideoClip clip) {
        if (asset.getLayerMask() == null) {
            return;
        }
        removeAttachedFx(clip, "mask");
        NvsVideoFx maskFx = null;
        switch (asset.getLayerMask().type) {
            case LINER:
                maskFx = clip.appendRawCustomFx(new CenterMaskEffect(asset.getLayerMask(), asset, getCroppedRect(asset)));
                break;
            case MIRROR:
                maskFx = clip.appendRawCustomFx(new PlainMaskEffect(asset.getLayerMask(), asset, getCroppedRect(asset)));
                break;
            case RECT:
                maskFx = clip.appendRawCustomFx(new RoundCornerMaskEffect(asset.getLayerMask(), asset, getCroppedRect(asset)));
                break;
            case CIRCLE:
                maskFx = clip.appendRawCustomFx(new RectMaskEffect(asset.getLayerMask(), asset, getCroppedRect(asset)));
                break;
            case LOVE:
                maskFx = clip.appendRawCustomFx(new DualPassMaskEffect(asset.getLayerMask(), asset, getCroppedRect(asset)));
                break;
            case SHAPE: {
                if (asset.getLayerMask() == null) {
                    return;
                }
                // SHAPE masks read the mask image that the template manager resolves from the
                // mask's shapeName.
                String shapePath = JFTBaseApplication.instance.getTemplateManager().getMaskPath(activity, asset.getLayerMask().shapeName);
                maskFx = clip.appendRawCustomFx(new TextureMaskEffect(asset.getLayerMask(), shapePath, asset, getCroppedRect(asset)));
                break;
            }
            case NONE:
                removeAttachedFx(clip, "mask");
                break;
            default:
                break;
        }
        if (maskFx != null) {
            clip.setAttachment("mask", maskFx);
        }
    }

    /**
     * Adds the blur mosaic as a main-track fx that starts at the layer's showing time, clamped to
     * zero, and lasts its asset's range. The fully qualified name picks the handler's
     * MosaicEffect, because the imported MosaicEffect is a different class.
     */
    private void addBlurMosaic(MosaicLayer layer) {
        NvsTrackVideoFx fx = videoTrack.addCustomTrackVideoFx(Math.max(0L, toMicroseconds(layer.showingTime)),
                toMicroseconds(layer.asset.range.duration), new com.aldatro.video.ui.edit.handler.effects.MosaicEffect(layer, getResolutionSize()));
        if (fx == null) {
            return;
        }
        fx.setAttachment("effect", layer);
        mosaicFxList.add(fx);
    }

    /**
     * Same placement as addBlurMosaic, but rendered by the imported MosaicEffect. Both variants
     * tag the fx with its layer and add it to mosaicFxList.
     */
    private void addPixelMosaic(MosaicLayer layer) {
        NvsTrackVideoFx fx = videoTrack.addCustomTrackVideoFx(Math.max(0L, toMicroseconds(layer.showingTime)),
                toMicroseconds(layer.asset.range.duration), new MosaicEffect(layer, getResolutionSize()));
        if (fx == null) {
            return;
        }
        fx.setAttachment("effect", layer);
        mosaicFxList.add(fx);
    }

    /**
     * Replaces the lyric overlay for one music entry. The old fx is removed and refreshTimeline
     * trims and re-seeks before the new one is added. The start is converted from seconds and
     * clamped at zero while the trim duration is kept. For example, a start of −1.5 s gives an
     * overlay from 0 lasting the full trim length.
     */
    private void addMusicTextEffect(MediaAssetsComposition.AttachedMusic music) {
        if (music.musicText.videoTextEntities.isEmpty()) {
            return;
        }
        if (timeline == null) {
            return;
        }
        removeTimelineFxFor(music);
        refreshTimeline();
        MusicTextFx fx = new MusicTextFx(composition, music);
        TimeRange timeRange = TimeRange.fromMicrosecond((long) (music.getStartTime() * 1E6),
                music.musicTrimRange.getDurationL());
        timeRange.setStartTime(Math.max(0, timeRange.getStartTime()));
        NvsTimelineVideoFx timelineFx = timeline.addCustomTimelineVideoFx(timeRange.getStartTimeL(), timeRange.getDurationL(), fx);
        if (timelineFx != null) {
            timelineFxByEntity.put(music, timelineFx);
            timelineFx.setAttachment("range", timeRange);
        }
    }

    /**
     * Builds one MultiSourceShaderFilter per shader file and skips files whose text is empty. A
     * filter takes INCOMING input when any shader in the list names the previous shader's id as a
     * source ("0" for the first). index only advances for shaders that were read, so after a skip
     * previousId is the id at list position index − 1. Each filter goes through addEffectFx and is
     * then bound to the effect's group for cross-shader texture lookups.
     */
    private void applyShaderEffects(VideoEffects effect, List<RemoteEffects.ShaderInfo> shaderInfos) {
        if (shaderInfos == null || shaderInfos.isEmpty()) {
            return;
        }
        int index = 0;
        for (RemoteEffects.ShaderInfo shaderInfo : shaderInfos) {
            String shader = FileUtils.readTextFile(shaderInfo.getShaderPath());
            if (shader.isEmpty()) {
                continue;
            }
            MultiSourceShaderFilter.InputMode inputMode = MultiSourceShaderFilter.InputMode.NONE;
            String previousId = index > 0 ? shaderInfos.get(index - 1).id : "0";
            for (RemoteEffects.ShaderInfo info : shaderInfos) {
                if (info.getSources().contains(previousId)) {
                    inputMode = MultiSourceShaderFilter.InputMode.INCOMING;
                    break;
                }
            }
            MultiSourceShaderFilter filter = new MultiSourceShaderFilter(shader, shaderInfo, inputMode);
            filter.setImagesProvider(() -> shaderInfo.getShaderImages());
            addEffectFx(effect, filter);
            ClipFxGroup group = effectRecords.get(effect);
            if (group != null) {
                bindShaderSources(group, shaderInfo, filter);
            }
            index++;
        }
    }

    /**
     * Same chaining rule as applyShaderEffects, but every filter is appended to this one clip over
     * the effect's range, and shaders are not skipped on empty text. Each fx is tagged with its
     * effect and with the filter, which bindShaderSources reads. The clip is recorded once in the
     * group, so removeEffect can later find the fx on it.
     */
    private void applyShaderEffectsToClip(VideoEffects effect, List<RemoteEffects.ShaderInfo> shaderInfos, NvsVideoClip clip) {
        ClipFxGroup group = effectRecords.get(effect);
        if (group == null) {
            group = new ClipFxGroup();
            effectRecords.put(effect, group);
        }
        TimeRange timeRange = TimeRange.formatNvTimeRange(effect.getRange());
        int index = 0;
        for (RemoteEffects.ShaderInfo shaderInfo : shaderInfos) {
            String shader = FileUtils.readTextFile(shaderInfo.getShaderPath());
            MultiSourceShaderFilter.InputMode inputMode = MultiSourceShaderFilter.InputMode.NONE;
            String previousId = index > 0 ? shaderInfos.get(index - 1).id : "0";
            for (RemoteEffects.ShaderInfo info : shaderInfos) {
                if (info.getSources().contains(previousId)) {
                    inputMode = MultiSourceShaderFilter.InputMode.INCOMING;
                    break;
                }
            }
            MultiSourceShaderFilter filter = new MultiSourceShaderFilter(shader, shaderInfo, inputMode);
            filter.setImagesProvider(() -> shaderInfo.getShaderImages());
            NvsVideoFx fx = clip.appendCustomFx(filter, timeRange.getStartTimeL(), timeRange.getDurationL());
            if (fx != null) {
                fx.setAttachment("effect", effect);
                fx.setAttachment("effectRender", filter);
                group.fxList.add(fx);
                if (!group.clips.contains(clip)) {
                    group.clips.add(clip);
                }
            }
            bindShaderSources(group, shaderInfo, filter);
            index++;
        }
    }

    /**
     * Sets the fill behind each recorded clip whose asset is still in the composition's main asset
     * list, so layer clips are skipped. transparent gives a fully clear fill, so a background fx
     * on the track can show through. Otherwise the environment colour is used, or black when it is
     * empty.
     */
    private void applyBackgroundColor(boolean transparent) {
        MediaAssetsComposition.BackgroundEnv backgroundEnv = composition.getBackgroundEnv();
        for (Map.Entry<MediaAsset, NvsVideoClip> entry : clipsByAsset.entrySet()) {
            NvsVideoClip clip = entry.getValue();
            MediaAsset asset = entry.getKey();
            if (!composition.getAssets().contains(asset) || clip == null) {
                continue;
            }
            clip.enablePropertyVideoFx(true);
            NvsFx propertyFx = clip.getPropertyVideoFx();
            propertyFx.setMenuVal("Background Mode", "Color Solid");
            if (transparent) {
                propertyFx.setColorVal("Background Color", new NvsColor(0.0F, 0.0F, 0.0F, 0.0F));
                continue;
            }
            if (!TextUtils.isEmpty(backgroundEnv.getColor())) {
                propertyFx.setColorVal("Background Color", parseNvsColor(backgroundEnv.getColor()));
                continue;
            }
            propertyFx.setColorVal("Background Color", parseNvsColor("#000000"));
        }
    }


    /**
     * Converts the layer's showing time from seconds to microseconds and clamps negatives to zero.
     * For example, −2 s becomes 0 and 1.5 s becomes 1,500,000. A layer without an asset starts at
     * 0.
     */
    protected long getLayerStartTime(LayerAssetComposition layer) {
        MediaAsset asset = layer.getAsset();
        if (asset == null) {
            return 0;
        }
        double delay = layer.getShowingTime();
        long startTime = toMicroseconds(delay);
        if (startTime < 0) {
            startTime = 0;
        }
        return startTime;
    }

    public void addLayerClip(LayerAssetComposition asset, NvsVideoTrack layerTrack) {
        MediaAsset assetComposition = asset.getAsset();
        if (assetComposition == null) {
            return;
        }
        TimeRange range = assetComposition.getRange();
        long startTime = getLayerStartTime(asset);
        double showingTime = asset.showingTime;
        // A negative showing time means the layer begins before the timeline, so that part is cut
        // from its length. For example, a 5 s range with a showing time of −2 s gives 3 s, while a
        // showing time of 1 s keeps 5 s.
        long clipDuration = toMicroseconds(range.getDuration() + (showingTime > 0 ? 0 : showingTime));
        clipDuration = clampDurationToTimeline(layerTrack, clipDuration);
        // The clip must also end by the timeline's end. For example, a 10 s timeline, a start of 8
        // s and 5 s of length give 2 s.
        if (startTime + clipDuration > timeline.getDuration()) {
            clipDuration = timeline.getDuration() - startTime;
        }
        // A layer with nothing left to show adds no clip, and its empty track is left for
        // removeEmptyVideoTracks.
        if (clipDuration <= 0) {
            return;
        }
        // findTrackOfAsset finds a layer's track through this attachment.
        layerTrack.setAttachment("layerAsset", asset);
        boolean isGif = false;
        String url = composition.getUrl(assetComposition);
        // A sticker with a gif plays the gif file. Without one, if the url's file is missing, the
        // first parsed frame stands in, and a sticker with no frames adds nothing.
        if (asset.isSticker && asset.sticker != null) {
            String gifPath = asset.sticker.gifAbsPath(composition.editorDirectory);
            if (StringUtils2.isNotEmpty(gifPath)) {
                isGif = true;
                url = gifPath;
            } else {
                File file = new File(url);
                if (!file.exists()) {
                    Sticker.GifMetadata gifMetadata = asset.sticker.parseToGifMetadata(composition.editorDirectory);
                    if (gifMetadata == null || gifMetadata.frames.isEmpty()) {
                        return;
                    }
                    url = gifMetadata.frames.get(0);
                }
            }
        }
        File file = new File(url);
        if (!file.exists()) {
            return;
        }
        // The source skips the part of the layer that lies before zero. For example, a range start
        // of 1 s and a showing time of −2 s trim in at 3 s, while the clip is placed at 0.
        long trimIn = toMicroseconds(range.getStartTime() + (asset.showingTime < 0 ? -asset.getShowingTime() : 0));

        NvsVideoClip videoClip = layerTrack.addClip(url, startTime, trimIn, trimIn + clipDuration);
        if (videoClip == null) {
            return;
        }
        MediaAsset.BezierSpeed speedPoints = assetComposition.getBezierSpeed();
        if (speedPoints != null && speedPoints.isValid()) {
            videoClip.changeCurvesVariableSpeed(speedPoints.formatPoints(), !assetComposition.isChangVoice);
        } else {
            videoClip.changeSpeed(assetComposition.speed.floatValue(), !assetComposition.isChangVoice);
        }
        // The clip is registered here, before the passes below, because applyChroma and
        // applyEffectSegment look it up through clipsByAsset.
        clipsByAsset.put(assetComposition, videoClip);
        videoClip.enablePropertyVideoFx(true);
        videoClip.setImageMotionAnimationEnabled(false);
        if (assetComposition.getMediaType() == MediaAsset.MediaType.VIDEO) {
            // Volume is stored as a percentage; 80 becomes a gain of 0.8 on both channels.
            float volume = assetComposition.getVolume() / 100f;
            videoClip.setVolumeGain(volume, volume);
        }
        VideoAdjust videoAdjust = assetComposition.getVideoAdjust();
        if (videoAdjust != null) {
            int styleMode = TransitionUtils.toBlendModeValue(videoAdjust.getBlend());
            videoClip.setBlendingMode(styleMode);
        }
        MediaAsset.Metadata metadata = assetComposition.getMetadata();
        // Without metadata, the layer keeps only its clip, speed, volume and blend mode. Every
        // pass below is skipped.
        if (metadata == null) {
            return;
        }
        //绿幕抠图
        applyChroma(assetComposition);
        // 滤镜/特效
        applyEffectsToClip(videoClip, layerTrack, assetComposition.effects);

        applyEffectSegment(assetComposition);
        // The transform must exist before the flip fx is appended, because applyTransform reuses
        // its Mask Generator and Transform 2D fx through clip attachments.
        applyTransform(videoClip, assetComposition, asset.getSize(), asset.rotation);

        NvsObject nvsObject = videoClip.appendRawCustomFx(new FlipEffect(metadata));
        if (nvsObject != null) {
            nvsObject.setAttachment("attachmentTag", "flip");
        }
        applyFilter(layerTrack, assetComposition);
        applyColorAdjust(assetComposition, videoClip);
        applyAnimation(assetComposition, videoClip);
        // A sticker whose metadata has a pag plays it for the whole clip length. A sticker from a
        // gif file gets no frame fx, because the gif clip already animates. Any other sticker
        // draws its frames through addStickerFrames.
        if (asset.isSticker && asset.sticker != null) {
            Sticker.GifMetadata gifMetadata = asset.sticker.parseToGifMetadata(composition.editorDirectory);
            if (gifMetadata != null && gifMetadata.isHasPag()) {
                videoClip.appendRawCustomFx(new PagEffect(clipDuration, gifMetadata.getPagUri()));
            } else if (!isGif) {
                addStickerFrames(asset, layerTrack, videoClip);
            }
        }
        if (assetComposition.getMediaType() == MediaAsset.MediaType.IMAGE) {
            videoClip.setClipWrapMode(2);
        }
        // Shapes are drawn by a track fx over the clip's span, replacing the one stored for this
        // asset so edits do not stack.
        if (assetComposition.getMediaType() == MediaAsset.MediaType.SHAPE) {
            if (shapeFxByAsset.get(assetComposition) != null) {
                layerTrack.removeTrackVideoFx(shapeFxByAsset.get(assetComposition));
            }
            NvsTrackVideoFx shapeFx = layerTrack.addCustomTrackVideoFx(startTime, clipDuration, new BackgroundColorEffect(assetComposition));
            shapeFx.setAttachment("shape", assetComposition);
            shapeFxByAsset.put(assetComposition, shapeFx);
        }
        // Set last, so a freeze frame overrides the wrap mode chosen above for images.
        FreezeFrame freezeFrame = assetComposition.getFreezeFrame();
        if (freezeFrame != null && freezeFrame.isFreezeFrameEnable()) {
            videoClip.setClipWrapMode(1);
        }
    }

    /**
     * Applies composition-level effects to a track. Filters become track fx on that track, and
     * face masks become timeline fx. Remote effects are handled here only when they have a url and
     * no uri, because applyVideoEffects builds a helper clip for those with a uri. Local effects
     * go to addLocalEffect, and the rest use the built-in shaders for their type code.
     */
    protected void applyEffects(NvsVideoTrack track, List<VideoEffects> effects) {
        if (track == null || effects == null || effects.size() <= 0) {
            return;
        }
        for (VideoEffects effect : effects) {
            RemoteEffects remoteEffect = effect.getRemoteEffect();
            if (effect.type == VideoEffects.EffectsType.filter) {
                VideoFilter filter = effect.filter;
                if (filter != null && filter.isValid()) {
                    NvsTrackVideoFx fx = addFilterFx(effect.filter, effect.getRange(), track);

                    if (fx != null) {
                        registerTrackFx(effect.getId(), fx);
                    }
                }
                continue;
            }
            if (effect.type == VideoEffects.EffectsType.faceMask && effect.faceMask != null) {
                addFaceMaskEffect(effect);
                continue;
            }
            if (remoteEffect != null && (!TextUtils.isEmpty(remoteEffect.getUri()) || !TextUtils.isEmpty(remoteEffect.getUrl()))) {
                if (TextUtils.isEmpty(remoteEffect.getUri())) {
                    String folder = resolveEffectPath(effect);
                    switch (remoteEffect.getType()) {
                        case shader:
                            addShaderEffects(effect, folder);
                            break;
                        default:
                            addPagEffect(effect, folder);
                            addImageFrameFx(effect, folder);
                            addShaderEffects(effect, folder);
                            break;
                    }
                }
            } else if (effect.isLocalEffect()) {
                addLocalEffect(effect);
            } else {
                List<RemoteEffects.ShaderInfo> shaderInfos = AnimationManager.getInstance().getShaderInfos(activity, effect.getType().intValue());
                if (shaderInfos != null && shaderInfos.size() > 0) {
                    applyShaderEffects(effect, shaderInfos);
                }
            }
        }
    }

    /**
     * Removes the clip's earlier "frame" fx first. The loop stops after one removal, because
     * removing shifts the later indices. The new fx asks the gif for the texture at the clip time
     * minus the layer's showing time, so frames count from the moment the sticker appears, paced
     * by the gif's frame duration.
     */
    private void addStickerFrames(LayerAssetComposition asset, NvsVideoTrack layerTrack, NvsVideoClip videoClip) {
        Sticker.GifMetadata gifMetadata = asset.sticker.parseToGifMetadata(composition.editorDirectory);
        if (gifMetadata == null || gifMetadata.frames == null || gifMetadata.frames.size() <= 0) {
            return;
        }
        if (asset.asset.getRange().getDuration() <= 0) {
            return;
        }
        long speedDuration = toMicroseconds(gifMetadata.getFrameDuration());

        int fxCount = videoClip.getRawFxCount();
        for (int fxIndex = 0; fxIndex < fxCount; fxIndex++) {
            NvsObject nvsObject = videoClip.getRawFxByIndex(fxIndex);
            Object attachment = nvsObject.getAttachment("attachmentTag");
            if (attachment != null && "frame".equals(attachment.toString())) {
                videoClip.removeRawFx(fxIndex);
                break;
            }
        }
        videoClip.enablePropertyVideoFx(true);
        LookupTableFilter fx = new LookupTableFilter(FlipShader.Companion.getSource(), asset.asset.metadata, new LookupTableFilter.LutSource() {
            @Override
            public int getHeight() {
                return gifMetadata.getImageSize().getHeight();
            }

            @Override
            public int getBlendMode() {
                return 0;
            }

            @Override
            public int getWidth() {
                return gifMetadata.getImageSize().getWidth();
            }


            @Override
            public int getTexture(long clipTime) {
                return gifMetadata.getImageTexture(clipTime - asset.getShowingTimeL(), speedDuration);
            }

            @Override
            public void cleanup() {
                gifMetadata.cleanup();
            }

            @Override
            public boolean isEnabled() {
                return true;
            }
        });
        NvsObject addGifEffect = videoClip.appendRawCustomFx(fx);
        addGifEffect.setAttachment("attachmentTag", "frame");
    }

    /**
     * Removes the audio track at index 0, then the empty video tracks.
     */
    private void removeFirstAudioTrack() {
        if (timeline == null) {
            return;
        }
        if (timeline.audioTrackCount() > 0) {
            timeline.removeAudioTrack(timeline.getAudioTrackByIndex(0).getIndex());
            removeEmptyVideoTracks();
        }
    }

    /**
     * Puts composition-wide effects on the main track. Layer-level effects are added separately in
     * addLayerClip.
     */
    protected void applyTrackEffects() {
        if (composition == null || composition.getEffects() == null) {
            return;
        }
        applyEffects(videoTrack, composition.getEffects());
    }

    /**
     * Cancels any seek still waiting and posts one to the main thread with the new position, so
     * only the latest request runs.
     */
    public void scheduleSeek(long startTime, int complete) {
        MainThreadHelper.getInstance().cancel(seekTask);
        seekTask.setPosition(startTime);
        MainThreadHelper.getInstance().runOnMain(seekTask);
    }

    /**
     * Carries the last requested position to the main thread. The seek is skipped if the context
     * or the timeline is gone by the time it runs.
     */
    private class TimelineSeeker implements Runnable {
        private long position;

        public void setPosition(long position) {
            this.position = position;
        }

        @Override
        public void run() {
            if (streamingContext != null && timeline != null) {
                streamingContext.seekTimeline(timeline, position, 1, 0);
            }
        }
    }

    /**
     * 刪除沒有任何 video 切片的 videoTrack
     */
    public void removeEmptyVideoTracks() {
        if (timeline == null) {
            return;
        }
        int trackCount = timeline.videoTrackCount();
        for (int i = 0; i < trackCount; i++) {
            NvsTrack track = timeline.getVideoTrackByIndex(i);
            if (track.getClipCount() <= 0) {
                timeline.removeVideoTrack(track.getIndex());
                removeEmptyVideoTracks();
                return;
            }
        }
    }

    /**
     * Adds the face mask as a timeline fx over its normalised range. It is then recorded in the
     * effect's group, which is created when this is the effect's first fx.
     */
    public void addFaceMaskEffect(VideoEffects effects) {
        FaceMaskRenderer fx = new FaceMaskRenderer(effects.faceMask, composition.editorDirectory);
        TimeRange timeRange = TimeRange.formatNvTimeRange(effects.range);
        timeRange = TimeRange.formatNvTimeRange(timeRange);
        NvsTimelineVideoFx videoFx = timeline.addCustomTimelineVideoFx(timeRange.getStartTimeL(), timeRange.getDurationL(), fx);
        if (videoFx != null) {
            videoFx.setAttachment("effect", effects);
            ClipFxGroup group = effectRecords.get(effects);
            if (group != null) {
                group.fxList.add(videoFx);
            } else {
                group = new ClipFxGroup(videoFx);
                effectRecords.put(effects, group);
            }
        }
    }

    /**
     * Seeks to the timeline in-point of the asset's clip and reports the position to the listener.
     * Assets without a recorded clip are ignored.
     */
    public void seekToAsset(MediaAsset asset) {
        if (asset == null) {
            return;
        }
        NvsVideoClip clip = clipsByAsset.get(asset);
        if (clip == null) {
            return;
        }
        long startTime = clip.getInPoint();
        int allowed = 0;
        scheduleSeek(startTime, allowed);
        notifyPosition();
    }

    /**
     * A layer track is one whose "attachmentTag" is a layer in the current composition, which
     * buildLayers sets. Each match is emptied and removed, then the scan restarts because the
     * indices have shifted.
     */
    public void removeLayerTracks() {
        if (timeline == null) {
            return;
        }
        int trackCount = timeline.videoTrackCount();
        for (int i = 0; i < trackCount; i++) {
            NvsTrack track = timeline.getVideoTrackByIndex(i);
            Object object = track.getAttachment("attachmentTag");
            if (composition.getLayers().contains(object)) {
                NvsVideoTrack videoTrack = (NvsVideoTrack) track;
                videoTrack.removeAllClips();
                timeline.removeVideoTrack(videoTrack.getIndex());
                removeLayerTracks();
                return;
            }
        }
    }

    public void clearStreamingCache() {
        if (streamingContext != null) {
            streamingContext.clearCachedResources(false);
        }
    }

    public void stopStreaming() {
        if (streamingContext != null) {
            streamingContext.stop();
        }
    }

    /**
     * Removes the earlier layer tracks, then appends one track per layer above those already
     * present, in list order. Masks are applied in a second loop, after every layer clip has been
     * registered in clipsByAsset.
     */
    protected void buildLayers() {
        if (composition == null || composition.getLayers() == null) {
            return;
        }
        List<LayerAssetComposition> layers = composition.getLayers();
        if (layers == null || layers.size() <= 0) {
            return;
        }
        removeLayerTracks();
        for (LayerAssetComposition layer : layers) {
            NvsVideoTrack layerTrack = timeline.appendVideoTrack();
            layerTrack.setAttachment("attachmentTag", layer);
            addLayerClip(layer, layerTrack);
        }
        for (int i = 0; i < composition.getLayers().size(); i++) {
            applyMaskIfNeeded(composition.getLayers().get(i).getAsset());
        }
    }

    /**
     * Takes the effect's group out of effectRecords, then undoes its parts. A helper clip has its
     * fx cleared and is removed from any track that holds it. Each recorded fx is removed by kind:
     * track fx from the main track, timeline fx from the timeline, and clip fx by identity from
     * each recorded clip's raw and regular fx.
     */
    public void removeEffect(VideoEffects effect) {
        ClipFxGroup group = effectRecords.remove(effect);
        if (group == null) {
            return;
        }
        if (timeline == null) {
            return;
        }
        if (group.clip != null) {
            group.clip.removeAllFx();
            int trackCount = timeline.videoTrackCount();
            for (int i = 0; i < trackCount; i++) {
                NvsVideoTrack track = timeline.getVideoTrackByIndex(i);
                int clipCount = track.getClipCount();
                for (int j = 0; j < clipCount; j++) {
                    NvsClip clip = track.getClipByIndex(j);
                    if (clip == group.clip) {
                        track.removeClip(clip.getIndex(), false);
                    }
                }
            }
        }
        for (NvsFx fx : group.fxList) {
            if (fx instanceof NvsTrackVideoFx) {
                videoTrack.removeTrackVideoFx((NvsTrackVideoFx) fx);
            } else if (fx instanceof NvsTimelineVideoFx) {
                timeline.removeTimelineVideoFx((NvsTimelineVideoFx) fx);
            }
            for (NvsVideoClip clip : group.clips) {
                int fxCount = clip.getFxCount();
                for (int i = 0; i < fxCount; i++) {
                    if (clip.getRawFxByIndex(i) == fx) {
                        clip.removeRawFx(i);
                    }
                    if (clip.getFxByIndex(i) == fx) {
                        clip.removeFx(i);
                    }
                }
            }
        }
    }

    /**
     * Converts the 0–100 volume to a gain; 50 becomes 0.5 on both channels. Music without a
     * recorded clip is ignored.
     */
    public void updateMusicVolume(MediaAssetsComposition.AttachedMusic music) {
        NvsAudioClip audioClip = audioClipsByMusic.get(music);
        if (audioClip == null) {
            return;
        }
        float volume = music.getVolume() / 100f;
        audioClip.setVolumeGain(volume, volume);
    }

    /**
     * Clears the asset, audio, shape and effect maps and empties the main track. It then removes
     * the first video and audio tracks, so a rebuild starts from few or no leftover tracks.
     */
    public void clearTimeline() {
        if (timeline == null) {
            return;
        }
        clipsByAsset.clear();
        audioClipsByMusic.clear();
        shapeFxByAsset.clear();
        effectRecords.clear();
        if (videoTrack != null) {
            videoTrack.removeAllClips();
        }
        removeFirstVideoTrack();
        removeFirstAudioTrack();
    }

    /**
     * Masks need both a layer mask and a mask keyframe in the metadata; otherwise the clip keeps
     * whatever mask it had.
     */
    public void applyMaskIfNeeded(MediaAsset asset) {
        NvsVideoClip clip = clipsByAsset.get(asset);
        if (clip == null) {
            return;
        }
        if (asset.getLayerMask() != null && asset.metadata.maskKeyframe != null) {
            applyLayerMask(asset, clip);
        }
    }

    /**
     * The list does not record which track each fx is on, so every video track is asked to remove
     * every fx. The key is dropped only when no exception occurs.
     */
    public void removeTrackFxByKey(String key) {
        if (timeline == null) {
            return;
        }
        List<NvsTrackVideoFx> fxList = trackFxListByTag.get(key);
        if (fxList == null) {
            return;
        }
        try {
            int trackCount = timeline.videoTrackCount();
            for (int i = 0; i < trackCount; i++) {
                NvsVideoTrack track = timeline.getVideoTrackByIndex(i);
                for (NvsTrackVideoFx fx : fxList) {
                    track.removeTrackVideoFx(fx);
                }
            }
            trackFxListByTag.remove(key);
        } catch (Exception e) {
            LogUtils.error(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Looks up the fx that cover the 1 s mark and removes those carrying the progress attachment.
     * addProgressFx spans the whole timeline, so its fx covers that mark whenever the timeline is
     * longer than 1 s. The list is copied so removal does not disturb the loop.
     */
    public void removeProgressFx() {
        List<NvsTimelineVideoFx> timelineVideoFxs = timeline.getTimelineVideoFxByTimelinePosition(1000000);
        for (NvsTimelineVideoFx timelineVideoFx : new ArrayList<>(timelineVideoFxs)) {
            Object object = timelineVideoFx.getAttachment("progressATTACHMENTTAG");
            if (object != null) {
                timeline.removeTimelineVideoFx(timelineVideoFx);
            }
        }
    }

    /**
     * Builds a renderer for the local effect types and adds it through addEffectFx. magnifier uses
     * the circle shader. dashMagnifier is sized from the container's layout width and height.
     * Other types, and a missing magnifier, add nothing.
     */
    public void addLocalEffect(VideoEffects effect) {
        TimeRange timeRange = effect.getRange();
        if (videoTrack == null || timeRange == null) {
            return;
        }
        ShaderFilter filter = null;
        switch (effect.getType()) {
            case magnifier:
                if (effect.magnifier != null)
                    filter = new MagnifierPass(CircleShaders.Companion.getCircleShader(), effect.magnifier);
                break;
            case dashMagnifier:
                if (effect.magnifier != null) {
                    int width = container.getLayoutParams().width;
                    int height = container.getLayoutParams().height;
                    filter = new MagnifierEffect(effect.magnifier, new Size(width, height));
                }
                break;
            default:
                break;
        }
        if (filter == null) {
            return;
        }
        addEffectFx(effect, filter);
    }

    /**
     * Stops if playing. Otherwise it plays from the current position, or from 0 when the position
     * has reached the end in whole seconds. For example, 9.6 s into a 9.9 s timeline gives 9 ≥ 9,
     * so playback restarts at 0.
     */
    public void togglePlayback() {
        if (getEngineState() == NvsStreamingContext.STREAMING_ENGINE_STATE_PLAYBACK) {
            stopStreaming();
        } else {
            if (timeline == null) {
                return;
            }
            long currentTime = streamingContext.getTimelineCurrentPosition(timeline);
            long timelineDuration = timeline.getDuration();

            if (currentTime / 1000000L >= timelineDuration / 1000000L) {
                playRange(0, timelineDuration);
            } else {
                playRange(currentTime, timelineDuration);
            }
        }
    }

    /**
     * Resolves the lookup shader and image either under the editor directory by uri or in the
     * cache folder for the remote url. It returns null when there is no source or the image file
     * is missing, and falls back to the default lookup shader when the shader text is empty.
     * outPoint holds a length, not an end point, and is cut at the timeline end. For example, an 8
     * s start with 5 s on a 10 s timeline gives 2 s.
     */
    public NvsTrackVideoFx addFilterFx(VideoFilter filter, TimeRange range, NvsVideoTrack track) {
        if (filter == null || range == null) {
            return null;
        }
        String lutFilePath, imgFilePath;
        if (!TextUtils.isEmpty(filter.getUri())) {
            lutFilePath = filter.getLutShader(composition.editorDirectory + File.separator + filter.getUri());
            imgFilePath = filter.getLutImgUrl(composition.editorDirectory + File.separator + filter.getUri());
        } else {
            if (TextUtils.isEmpty(filter.getRemoteFilterUrl())) {
                return null;
            }
            String filterUrl = filter.getRemoteFilterUrl();
            String lutDir = MediaFileHelper.getCachedFilePath(filterUrl);
            lutFilePath = filter.getLutShader(lutDir);
            imgFilePath = filter.getLutImgUrl(lutDir);
        }
        if (TextUtils.isEmpty(imgFilePath) || !new File(imgFilePath).exists()) {
            return null;
        }
        String lutFilter = FileUtils.readTextFile(lutFilePath);
        if (TextUtils.isEmpty(lutFilter)) {
            lutFilter = RenderConfig.Companion.getDefaultLutShader();
        }
        long inPoint = range.getStartTimeL();
        long outPoint = toMicroseconds(range.getDuration());
        long trackRangeEnd = inPoint + outPoint;

        if (trackRangeEnd > timeline.getDuration()) {
            outPoint = timeline.getDuration() - inPoint;
        }
        LutFilter lutFx = new LutFilter(lutFilter, imgFilePath, filter, composition);
        NvsTrackVideoFx trackVideoFilterFx = track.addCustomTrackVideoFx(inPoint, outPoint, lutFx);
        if (trackVideoFilterFx != null) {
            trackVideoFilterFx.setAttachment("lutFx", "lutFx");
        }
        return trackVideoFilterFx;
    }

    /**
     * Exports the current timeline to outPath with a new ExportController using its default
     * parameters.
     */
    public void applyTemplateByPath(String outPath) {
        ExportController controller = new ExportController(activity, this);
        controller.exportWithDefaultParams(outPath, timeline, streamingContext);
    }

    /**
     * Adds each main-track asset's filter over the span of its clip.
     */
    protected void applyFiltersToAssets() {
        if (composition == null) {
            return;
        }
        List<MediaAsset> assets = composition.getAssets();
        if (assets == null) {
            return;
        }
        for (int i = 0; i < assets.size(); i++) {
            MediaAsset asset = assets.get(i);
            applyFilter(videoTrack, asset);
        }
    }


    public void applyParams(String params, ParamsSettingBean outParams) {
        ExportController controller = new ExportController(activity, this);
        controller.exportTimeline(params, outParams, timeline, streamingContext);
    }

    /**
     * checked turns on the share dialog and checked1 turns on saving to the album before the
     * export starts.
     */
    public void applyParamsWithOptions(String params, ParamsSettingBean outParams, boolean checked, boolean checked1, ExportController.ExportListener listener) {
        ExportController controller = new ExportController(activity, this);
        controller.setListener(listener);
        controller.setSaveToAlbumEnabled(checked1);
        controller.setShowShareDialog(checked);
        controller.exportTimeline(params, outParams, timeline, streamingContext);
    }

    /**
     * AI-sourced music shares one track. Every other piece of music gets its own new track, and
     * the shared track is removed if nothing was placed on it. One exception ends the whole pass.
     */
    protected void buildMusicTracks() {
        try {
            List<MediaAssetsComposition.AttachedMusic> attachedMusics = composition.getAttachedMusic();
            NvsAudioTrack aiAudioTrack = timeline.appendAudioTrack();
            for (MediaAssetsComposition.AttachedMusic music : attachedMusics) {
                if (music.sourceType == MediaAssetsComposition.SourceType.AI) {
                    addMusicClip(music, aiAudioTrack);
                } else {
                    addMusicClip(music, timeline.appendAudioTrack());
                }
            }
            if (aiAudioTrack.getClipCount() == 0) {
                timeline.removeAudioTrack(aiAudioTrack.getIndex());
            }
        } catch (Exception e) {
            LogUtils.exception(LOG_TAG, e);
        }
    }

    /**
     * Rebuilds the main track with one clip per asset, inserted at the asset's list index. All
     * transitions are then cleared, so applyTransitions sets them later from the assets' own
     * settings.
     */
    protected void buildAssetTracks() {
        videoTrack.removeAllClips();
        List<MediaAsset> assets = composition.getAssets();
        if (assets == null) {
            return;
        }
        for (int i = 0; i < assets.size(); i++) {
            MediaAsset asset = assets.get(i);
            insertAssetClip(videoTrack, asset, i);
        }
        int clipCount = videoTrack.getClipCount();
        for (int i = 0; i < clipCount; i++) {
            videoTrack.setBuiltinTransition(i, "");
        }
    }

    /**
     * Collects the clip's regular fx, not raw fx, whose "attachmentTag" equals tag. It returns an
     * empty list when the asset has no clip.
     */
    protected List<NvsVideoFx> findFxByTag(MediaAsset asset, String tag) {
        NvsVideoClip clip = clipsByAsset.get(asset);
        List<NvsVideoFx> result = new ArrayList<>();
        if (clip == null) {
            return result;
        }
        try {
            int fxCount = clip.getFxCount();
            for (int i = 0; i < fxCount; i++) {
                NvsVideoFx object = clip.getFxByIndex(i);
                Object obj = object.getAttachment("attachmentTag");
                if (tag.equals(obj)) {
                    result.add(object);
                }
            }
        } catch (Exception e) {
            LogUtils.exception(LOG_TAG, e);
        }
        return result;
    }

    /**
     * Applies layer masks to main-track assets that have both a mask and a mask keyframe.
     */
    protected void applyMasks() {
        List<MediaAsset> assets = composition.getAssets();
        if (assets == null) {
            return;
        }
        for (int i = 0; i < assets.size(); i++) {
            MediaAsset asset = assets.get(i);
            NvsVideoClip clip = clipsByAsset.get(asset);
            if (clip == null) {
                continue;
            }
            if (asset.getLayerMask() == null || asset.metadata.maskKeyframe == null) {
                continue;
            }
            applyLayerMask(asset, clip);
        }
    }

    /**
     * Cuts every video and audio track to the main track's length. For example, with a 10 s main
     * track, a 12 s layer track loses 10–12 s. The main track compares equal to itself and is left
     * as is.
     */
    public void trimTracksToMain() {
        if (timeline == null) {
            return;
        }
        int trackCount = timeline.videoTrackCount();
        for (int i = 0; i < trackCount; i++) {
            NvsVideoTrack track = timeline.getVideoTrackByIndex(i);
            if (track.getDuration() > videoTrack.getDuration()) {
                track.removeRange(videoTrack.getDuration(), track.getDuration(), false);
            }
        }

        int audioTrackCount = timeline.audioTrackCount();
        for (int i = 0; i < audioTrackCount; i++) {
            NvsAudioTrack audioTrack = timeline.getAudioTrackByIndex(i);
            if (audioTrack.getDuration() > videoTrack.getDuration()) {
                audioTrack.removeRange(videoTrack.getDuration(), audioTrack.getDuration(), false);
            }
        }
    }

    /**
     * Per main asset: the body segment, then the basic adjustments with a dimension of (1, 1),
     * then the thin-face fx. A null clip makes the later steps return early.
     */
    protected void applyAssetTransforms() {
        if (composition == null) {
            return;
        }
        List<MediaAsset> assets = composition.getAssets();
        if (assets == null) {
            return;
        }
        for (int i = 0; i < assets.size(); i++) {
            MediaAsset asset = assets.get(i);
            NvsVideoClip clip = clipsByAsset.get(asset);
            applyEffectSegment(asset);
            applyBasicAdjustments(asset, clip, new Point(1.0, 1.0));
            applyThinFace(videoTrack, asset);
        }
    }

    /**
     * Creates a separate timeline with this one's resolution, frame rate and audio format. It
     * holds the asset's clip from 0 for its range duration, followed by the whole main timeline
     * appended as a timeline clip, with the transition between them cleared.
     */
    public NvsTimeline createAssetTimeline(MediaAsset asset) {
        NvsTimeline assetTimeline = streamingContext.createTimeline(timelineResolution, timeline.getVideoFps(), timeline.getAudioRes());
        NvsVideoTrack videoTrack = assetTimeline.appendVideoTrack();
        long timelineClipDuration = (long) (asset.range.duration * 1E6);
        NvsVideoClip videoClip = videoTrack.appendClip(composition.getUrl(asset), 0, timelineClipDuration);
        if (videoClip != null) {
            videoClip.setImageMotionAnimationEnabled(false);
        }
        videoTrack.appendTimelineClip(timeline);
        videoTrack.setBuiltinTransition(0, "");
        return assetTimeline;
    }

    /**
     * Adds the entity to the composition if it is missing, then builds its fx by type. Pixellate
     * and crystallize share one renderer, blur uses the other, and any other type adds only the
     * model entry.
     */
    public void addMosaic(MosaicLayer entity) {
        if (!composition.mosaics.contains(entity)) {
            composition.mosaics.add(entity);
        }
        if (StringUtils2.isEqual(entity.mosaicType, MosaicLayer.MosaicType.pixellate.getValue())
                || StringUtils2.isEqual(entity.mosaicType, MosaicLayer.MosaicType.crystallize.getValue())) {
            addPixelMosaic(entity);
        } else if (StringUtils2.isEqual(entity.mosaicType, MosaicLayer.MosaicType.blur.getValue())) {
            addBlurMosaic(entity);
        }
    }

    public NvsAudioClip getMusicClip(MediaAssetsComposition.AttachedMusic music) {
        return audioClipsByMusic.get(music);
    }

    /**
     * Positions at or past the main track's end map to the last clip. The asset comes from the
     * "mediaAsset" attachment that insertAssetClip and applyTransform set.
     */
    public MediaAsset getAssetAtTime(long timelinePosition) {
        if (videoTrack == null) {
            return null;
        }
        NvsVideoClip clip = null;
        if (timelinePosition >= videoTrack.getDuration()) {
            clip = videoTrack.getClipByIndex(videoTrack.getClipCount() - 1);
        } else {
            clip = videoTrack.getClipByTimelinePosition(timelinePosition);
        }
        if (clip != null) {
            return (MediaAsset) clip.getAttachment("mediaAsset");
        }
        return null;
    }

    public NvsVideoClip getClipOfAsset(MediaAsset asset) {
        return clipsByAsset.get(asset);
    }

    /**
     * A negative start moves the trim forward by the same amount and starts the clip at 0. For
     * example, a start of −2 s, a trim start of 1 s and 10 s of trim become trimIn 3 s, 8 s long,
     * at 0. The length is then cut so the clip ends with the main track: on a 6 s main track it
     * becomes 6 s.
     */
    public void addMusicClip(MediaAssetsComposition.AttachedMusic m, NvsAudioTrack audioTrack) {
        MediaAssetsComposition.AttachedMusic music = m;
        TimeRange trimRange = music.getMusicTrimRange();
        long timelineIn = (long) (music.getStartTime() * 1E6);
        long trimIn = (long) (trimRange.getStartTime() * 1E6);
        long trimOut = (long) (trimRange.getDuration() * 1E6);
        if (timelineIn < 0) {
            trimIn += Math.abs(timelineIn);
            trimOut -= Math.abs(timelineIn);
            timelineIn = 0;
        }
        long mainDuration = videoTrack.getDuration();
        if (trimOut + timelineIn > mainDuration) {
            trimOut = mainDuration - timelineIn;
        }
        if (audioTrack == null) {
            return;
        }
        // The trim-out point passed here is trimIn + length × speed. With trimIn 3 s, length 5 s
        // and speed 1 it is 8 s. The product is cast back to long, so fractions of a microsecond
        // are dropped.
        NvsAudioClip clip = audioTrack.addClip(composition.getUrl(music), timelineIn,
                trimIn, trimIn + (long) (trimOut * music.speed));
        if (clip != null) {
            // Fades are converted from seconds, and the volume from percent to gain.
            clip.setFadeInDuration(toMicroseconds(music.fadeInDuration));
            clip.setFadeOutDuration(toMicroseconds(music.fadeOutDuration));
            float volume = music.getVolume() / 100f;
            clip.setVolumeGain(volume, volume);
            clip.changeSpeed(music.speed, !music.isChangVoice);
            clip.setLoopAudio(music.loop);
            clip.setAttachment("attachedMusic", music);
            audioClipsByMusic.put(music, clip);
        }
        // The lyric overlay is added whenever a track was given, even if the audio clip itself
        // could not be added.
        addMusicTextEffect(music);
    }


    public int getEngineState() {
        return streamingContext.getStreamingEngineState();
    }

    public long getCurrentPosition() {
        return streamingContext.getTimelineCurrentPosition(timeline);
    }

    /**
     * Removes the previous progress fx first, then adds one from 0 to the timeline end. The fx is
     * tagged with itself under the key removeProgressFx looks for.
     */
    public void addProgressFx() {
        removeProgressFx();
        ProgressLayer layer = composition.getProgressLayer();
        if (layer == null) {
            return;
        }
        NvsObject nvsObject = timeline.addCustomTimelineVideoFx(0, timeline.getDuration(), new ProgressLayerFx(layer));
        nvsObject.setAttachment("progressATTACHMENTTAG", nvsObject);
    }

    /**
     * Prefers the clip's real length on the timeline. Before a clip exists, the range is divided
     * by speed; for example, 6 s at speed 2 gives 3 s.
     */
    public long getAssetDuration(MediaAsset asset) {
        NvsVideoClip editorClip = getClipOfAsset(asset);
        if (editorClip == null) {
            return (long) (asset.range.getDurationL() / asset.speed);
        }
        return editorClip.getOutPoint() - editorClip.getInPoint();
    }

    /**
     * Adds an image sequence through addEffectFx, so it becomes timeline or clip fx as that method
     * decides. A missing or zero fps defaults to 15, so each image shows 1/15 s, about 66,666 µs.
     * Frames are chosen by time since the effect's start, and an empty range or image list adds
     * nothing.
     */
    public void addImageFrameFx(VideoEffects effects, String straightImageUri) {
        if (null == effects || null == effects.getRemoteEffect()) {
            return;
        }
        RemoteEffects.ImageFrameInfo imageFrameInfo = effects.getRemoteEffect().getImageFrameInfo(straightImageUri);
        if (imageFrameInfo == null || imageFrameInfo.getImages() == null || imageFrameInfo.getImages().size() <= 0) {
            return;
        }
        int fps = imageFrameInfo.getFps();
        if (fps <= 0) {
            fps = 15;
        }
        TimeRange extTimeRange = TimeRange.formatNvTimeRange(effects.getRange());
        if (extTimeRange.getDuration() <= 0) {
            return;
        }
        long startUs = extTimeRange.getStartTimeL();
        long speedDuration = toMicroseconds(1f / fps);
        LookupTableFilter lutFilter = new LookupTableFilter(RenderConfig.Companion.getImageFrameShader(), null, new LookupTableFilter.LutSource() {
            @Override
            public int getHeight() {
                return imageFrameInfo.getImageSize().getHeight();
            }

            @Override
            public int getBlendMode() {
                return imageFrameInfo.getBlend();
            }

            @Override
            public int getWidth() {
                return imageFrameInfo.getImageSize().getWidth();
            }

            @Override
            public int getTexture(long clipTime) {
                return imageFrameInfo.getImageTexture(clipTime - startUs, speedDuration);
            }

            @Override
            public void cleanup() {
                imageFrameInfo.cleanup();
            }

            @Override
            public boolean isEnabled() {
                return true;
            }
        });
        addEffectFx(effects, lutFilter);
    }

    /**
     * Finds the layer by identity of its asset; null when the asset is on the main track or
     * unknown.
     */
    public LayerAssetComposition findLayerOfAsset(MediaAsset asset) {
        for (LayerAssetComposition layer : composition.layers) {
            if (layer.asset == asset) {
                return layer;
            }
        }
        return null;
    }


    /**
     * Same frame sequence as addImageFrameFx, but appended straight onto the given clip over the
     * effect's range as it stands. The fx is not recorded in effectRecords.
     */
    public void addImageFrames(VideoEffects effects, String straightImageUri, NvsVideoClip videoClip) {
        if (videoClip == null) {
            return;
        }
        if (null == effects || null == effects.getRemoteEffect()) {
            return;
        }
        RemoteEffects.ImageFrameInfo imageFrameInfo = effects.getRemoteEffect().getImageFrameInfo(straightImageUri);
        if (imageFrameInfo == null || imageFrameInfo.getImages() == null || imageFrameInfo.getImages().size() <= 0) {
            return;
        }
        int fps = imageFrameInfo.getFps();
        if (fps <= 0) {
            fps = 15;
        }
        TimeRange extTimeRange = effects.getRange();
        if (extTimeRange.getDuration() <= 0) {
            return;
        }
        long startUs = extTimeRange.getStartTimeL();
        long speedDuration = toMicroseconds(1f / fps);
        LookupTableFilter lutFilter = new LookupTableFilter(RenderConfig.Companion.getImageFrameShader(), null, new LookupTableFilter.LutSource() {
            @Override
            public int getHeight() {
                return imageFrameInfo.getImageSize().getHeight();
            }

            @Override
            public int getBlendMode() {
                return imageFrameInfo.getBlend();
            }

            @Override
            public int getWidth() {
                return imageFrameInfo.getImageSize().getWidth();
            }

            @Override
            public int getTexture(long clipTime) {
                return imageFrameInfo.getImageTexture(clipTime - startUs, speedDuration);
            }

            @Override
            public void cleanup() {
                imageFrameInfo.cleanup();
            }

            @Override
            public boolean isEnabled() {
                return true;
            }
        });
        videoClip.appendCustomFx(lutFilter, extTimeRange.getStartTimeL(), extTimeRange.getDurationL());
    }

    /**
     * Adds the filter as a main-track fx and merges it into any group already recorded for the
     * effect, so removeEffect can remove it.
     */
    public void addFilterEffect(VideoEffects effect) {
        ClipFxGroup group = new ClipFxGroup();
        NvsTrackVideoFx fx = addFilterFx(effect.filter, effect.getRange(), videoTrack);
        group.fxList.add(fx);
        ClipFxGroup fxListG = effectRecords.get(effect);
        if (fxListG != null) {
            fxListG.fxList.addAll(group.fxList);
        } else {
            effectRecords.put(effect, group);
        }
    }

    /**
     * A track matches when its "layerAsset" attachment is the very layer object whose asset is the
     * given one. Tracks without that attachment never match.
     */
    public NvsVideoTrack findTrackOfAsset(MediaAsset asset) {
        if (timeline == null) {
            return null;
        }

        int trackCount = timeline.videoTrackCount();
        for (int i = 0; i < trackCount; i++) {
            NvsVideoTrack track = timeline.getVideoTrackByIndex(i);
            Object attachment = track.getAttachment("layerAsset");
            for (LayerAssetComposition layerAsset : composition.getLayers()) {
                if (layerAsset != attachment) {
                    continue;
                }
                if (layerAsset.asset == asset) {
                    return track;
                }
            }
        }
        return null;
    }

    /**
     * Looks for effect.pag under folder, in the sub path RemoteEffects.getFolder gives for the
     * composition's ratio. If it exists, it is added through addEffectFx, which always makes
     * PagOverlayFx a timeline fx.
     */
    public void addPagEffect(VideoEffects effect, String folder) {
        String pagText = RemoteEffects.getFolder(folder, composition.customRatio) + File.separator + "effect.pag";
        File pagFile = new File(folder + File.separator + pagText);
        if (!pagFile.exists()) {
            return;
        }
        addEffectFx(effect, new PagOverlayFx(effect, pagFile.getAbsolutePath(), effect.loadConfig(folder)));
    }

    public Size getResolutionSize() {
        return new Size(timelineResolution.imageWidth, timelineResolution.imageHeight);
    }

    /**
     * Same pag lookup as addPagEffect, but appended onto one clip over the effect's range and not
     * recorded in effectRecords.
     */
    public void addPagEffectToClip(VideoEffects effect, String folder, NvsVideoClip videoClip) {
        String pagText = RemoteEffects.getFolder(folder, composition.customRatio) + File.separator + "effect.pag";
        File pagFile = new File(folder + File.separator + pagText);
        if (!pagFile.exists()) {
            return;
        }
        videoClip.appendCustomFx(new PagOverlayFx(effect, pagFile.getAbsolutePath(), effect.loadConfig(folder)), effect.range.getStartTimeL(), effect.range.getDurationL());
    }

    /**
     * The folder is the unzip directory plus an md5-based name of the effect url's file name. Two
     * effects with the same file name therefore share one folder.
     */
    public String resolveEffectPath(VideoEffects effect) {
        String entityUrl = composition.getUrl(JFTBaseApplication.instance, effect);
        String entityPath = FileUtils.getMovieUnzipDownloadDir() + HashUtils.md5Lower16(FileUtils.getFileName(entityUrl));
        return entityPath;
    }

    /**
     * Reads the shader list for folder from the remote effect and builds it with
     * applyShaderEffects. A missing effect or empty list adds nothing.
     */
    public void addShaderEffects(VideoEffects effect, String folder) {
        if (null == effect || null == effect.getRemoteEffect()) {
            return;
        }
        List<RemoteEffects.ShaderInfo> shaders = effect.getRemoteEffect().getShaders(folder);
        if (shaders == null || shaders.isEmpty()) {
            return;
        }
        applyShaderEffects(effect, shaders);
    }

    public NvsTimelineVideoFx getTextFx(VideoTextEntity textEntity) {
        return timelineFxByEntity.get(textEntity);
    }

    /**
     * Clip variant of addShaderEffects: the shaders are appended to videoClip through
     * applyShaderEffectsToClip.
     */
    public void addShaderEffectsToClip(VideoEffects effect, String folder, NvsVideoClip videoClip) {
        if (videoClip == null) {
            return;
        }
        if (null == effect || null == effect.getRemoteEffect()) {
            return;
        }
        List<RemoteEffects.ShaderInfo> shaders = effect.getRemoteEffect().getShaders(folder);
        if (shaders == null || shaders.isEmpty()) {
            return;
        }
        applyShaderEffectsToClip(effect, shaders, videoClip);
    }

    public NvsVideoClip getClip(MediaAsset asset) {
        return clipsByAsset.get(asset);
    }


    /**
     * Plays the effect's alpha video on its own new track as a hidden clip shrunk to 0.001 scale.
     * A ShaderFilter captures its frames, and a track fx blends them over the main track with the
     * configured blend shader and blend type. A negative start shortens the clip. For example, a
     * start of −1 s with 4 s gives 3 s placed at 0, trimmed from the file's start. The clip and fx
     * are recorded in the effect's group.
     */
    public void addAlphaVideoEffect(VideoEffects effect, String folder) {
        RemoteEffects remoteEffect = effect.getRemoteEffect();
        if (remoteEffect == null) {
            return;
        }
        String alphaVideoPath = remoteEffect.getAlphaVideo(folder, composition.customRatio);
        if (!new File(alphaVideoPath).exists()) {
            return;
        }
        TimeRange timeRange = effect.getRange();
        NvsVideoTrack nvsAlphaTrack = timeline.appendVideoTrack();
        nvsAlphaTrack.setAttachment("effect", effect);
        NvsVideoClip nvsAlphaClip = null;
        long clipLoopingtime = 0;
        if (timeRange != null) {
            clipLoopingtime = toMicroseconds(timeRange.getDuration() + (timeRange.getStartTime() > 0 ? 0 : timeRange.getStartTime()));
            clipLoopingtime = clampDurationToTimeline(nvsAlphaTrack, clipLoopingtime);
            nvsAlphaClip = nvsAlphaTrack.addClip(alphaVideoPath, Math.max(0, toMicroseconds(timeRange.getStartTime())), 0, clipLoopingtime);
        } else {
            nvsAlphaClip = nvsAlphaTrack.appendClip(alphaVideoPath);
            clipLoopingtime = nvsAlphaClip == null ? 0 : (nvsAlphaClip.getOutPoint() - nvsAlphaClip.getInPoint());
        }
        if (nvsAlphaClip != null) {
            long trackStart = nvsAlphaClip.getInPoint();
            nvsAlphaClip.enablePropertyVideoFx(true);
            nvsAlphaClip.setClipWrapMode(2);
            NvsFx property = nvsAlphaClip.getPropertyVideoFx();
            property.setFloatVal("Scale X", 0.001f);
            property.setFloatVal("Scale Y", 0.001f);

            ShaderFilter alphaFx = new ShaderFilter();
            NvsVideoFx nvsVideoFx = nvsAlphaClip.appendRawCustomFx(alphaFx);
            nvsVideoFx.setAttachment("effect", effect);
            String shaderId = resolveShaderPath(folder, RenderConfig.Companion.getAlphaBlendShader());
            NvsTrackVideoFx trackVideoFx = addCustomTrackFx(alphaFx, nvsAlphaTrack, shaderId, AnimationManager.getInstance().mapTypeCode(remoteEffect.getVideoBlendType(folder).value), trackStart, clipLoopingtime, effect);
            ClipFxGroup group1 = effectRecords.get(effect);
            if (group1 != null) {
                group1.fxList.add(trackVideoFx);
                group1.clip = nvsAlphaClip;
            } else {
                ClipFxGroup group = new ClipFxGroup(nvsAlphaClip, trackVideoFx);
                effectRecords.put(effect, group);
            }
        }
    }

    /**
     * Reads config.json from folder, or from the parent folder when folder is a file. It returns
     * the text of the shader file config.json names, not its path. The default is returned when
     * there is no config, the file is missing or empty, or reading fails.
     */
    private String resolveShaderPath(String folder, String defaultName) {
        try {
            File file = new File(folder);
            EffectBlendBean configModel = null;
            if (file.isDirectory()) {
                String jsonFile = FileUtils.readTextFile(file + "/config.json");
                configModel = new com.google.gson.Gson().fromJson(jsonFile, EffectBlendBean.class);
            } else {
                String jsonFile = FileUtils.readTextFile(file.getParent() + "/config.json");
                configModel = new com.google.gson.Gson().fromJson(jsonFile, EffectBlendBean.class);
            }
            if (configModel == null) {
                return defaultName;
            }
            String glslPath = file.getParent() + File.separator + configModel.shaderPath;
            if (file.isDirectory()) {
                glslPath = folder + File.separator + configModel.shaderPath;
            }
            File glslFile = new File(glslPath);
            if (glslFile.exists()) {
                String path = FileUtils.readTextFile(glslPath);
                return !TextUtils.isEmpty(path) ? path : defaultName;
            }
        } catch (Exception e) {
            LogUtils.error(LOG_TAG, e.getMessage());
        }
        return defaultName;
    }

    /**
     * After the main track's clips changed order, the transitions follow the clips again.
     */
    protected void refreshClips() {
        applyTransitions();
    }

    /**
     * The fx drawn over the whole timeline: the progress bar layer.
     */
    protected void applyOverlays() {
        addProgressFx();
    }

    /**
     * Removes the "Set Alpha" fx that applyEffectSegment tagged on the asset's clip.
     */
    public void removeEffectSegment(MediaAsset asset) {
        removeFxByTag(asset, "effectSegment");
    }

    /**
     * Removes every effect of the asset, and the track fx kept under its id, from the timeline.
     */
    public void removeAssetFx(NvsVideoTrack track, MediaAsset asset) {
        for (VideoEffects effect : asset.effects) {
            removeEffect(effect);
        }
        removeTrackFxByKey(asset.getId());
    }

    /**
     * Removes the earlier body-segment fx, then adds one only when the asset has a segment and its
     * alpha file exists. The tag lets removeFxByTag find it, because findFxByTag searches the
     * regular fx list this fx is appended to.
     */
    public void applyEffectSegment(MediaAsset asset) {
        NvsVideoClip clip = getClipOfAsset(asset);
        if (clip == null) {
            return;
        }
        removeFxByTag(asset, "effectSegment");
        if (!asset.hasVideoBodySegment()) {
            return;
        }
        String alphaPath = asset.magicEffect.createFileUri(composition.editorDirectory, asset.getCompositionUri());
        if (!new File(alphaPath).exists()) {
            return;
        }
        NvsVideoFx fx = clip.appendBuiltinFx("Set Alpha");
        fx.setStringVal("Alpha File", alphaPath);
        fx.setAttachment("attachmentTag", "effectSegment");
    }

    /**
     * Order matters. The old timeline's contents are cleared and the engine callbacks are set.
     * Then the old timeline is removed and the maps emptied before the new timeline is created, so
     * no map entry points into a removed timeline. The new timeline is 30 fps with 44.1 kHz stereo
     * audio, is shown in the live window when there is one, and ends with the main track appended.
     */
    protected void initTimeline() {
        clearTimeline();
        this.storageLimit = MediaFileUtils.pixelsToTime(MediaFileUtils.getScreenWidth(activity), activity);
        timelineResolution = new NvsVideoResolution();
        timelineResolution.imageWidth = getSize().getWidth();
        timelineResolution.imageHeight = getSize().getHeight();
        timelineResolution.imagePAR = new NvsRational(1, 1);
        NvsRational videoFrameRate = new NvsRational(30, 1);
        NvsAudioResolution audioResolution = new NvsAudioResolution();
        audioResolution.sampleRate = 44100;
        audioResolution.channelCount = 2;

        streamingContext.setStreamingEngineCallback(this);
        streamingContext.setPlaybackCallback2(this);
        streamingContext.setPlaybackCallback(this);
        streamingContext.setHardwareErrorCallback((code, msg) -> {
            LogUtils.error(LOG_TAG, "setHardwareErrorCallback => code:" + String.valueOf(code) + ",msg: " + msg);
        });

        if (timeline != null) {
            streamingContext.removeTimeline(timeline);
        }
        clipsByAsset.clear();
        audioClipsByMusic.clear();
        timelineFxByEntity.clear();

        timeline = streamingContext.createTimeline(timelineResolution, videoFrameRate, audioResolution);
        if (liveWindow != null) {
            streamingContext.connectTimelineWithLiveWindowExt(timeline, liveWindow);
        }
        videoTrack = timeline.appendVideoTrack();
    }

    public boolean isPlaying() {
        return getEngineState() == NvsStreamingContext.STREAMING_ENGINE_STATE_PLAYBACK;
    }

    /**
     * Picture-in-picture pairs get a cross-fade timeline fx that replaces the pair's earlier one.
     * Other pairs set the main-track transition at clipIndex, lasting twice the tail duration; for
     * example, a 0.5 s tail gives 1 s. A tail of none clears any transition. Failures are logged,
     * and the clip is left without a transition.
     */
    protected void applyTransition(MediaAsset.ClipTranslationPair videoTranslationPair, int clipIndex) {
        try {
            if (videoTranslationPair.transWithPInP) {
                NvsTimelineVideoFx timelineVideoFx = transitionFxByPair.get(videoTranslationPair);
                if (timelineVideoFx != null) {
                    timeline.removeTimelineVideoFx(timelineVideoFx);
                }
                if (videoTranslationPair.transInfo == null) {
                    return;
                }
                if (videoTranslationPair.transInfo.toFilePath == null || videoTranslationPair.transInfo.fromFilePath == null) {
                    return;
                }
                ShaderRenderer transitionFx = null;
                transitionFx = new CrossFadeTransition(videoTranslationPair.transInfo);
                transitionFx.setStartTime(videoTranslationPair.transInfo.startTime);
                transitionFx.setDuration(videoTranslationPair.transInfo.duration);
                NvsTimelineVideoFx clipTranslationVideoFx = timeline.addCustomTimelineVideoFx(transitionFx.getStartTime(), transitionFx.getDuration(), transitionFx);
                transitionFxByPair.put(videoTranslationPair, clipTranslationVideoFx);
            } else {
                if (videoTranslationPair.getTail() == MediaAsset.ClipTranslationType.none) {
                    if (videoTrack.getTransitionBySourceClipIndex(clipIndex) != null) {
                        videoTrack.setBuiltinTransition(clipIndex, "");
                    }
                } else {
                    ClipTransInfo clipTransInfo = TransitionUtils.buildRemoteTransitionInfo(composition.editorDirectory, composition.customRatio, activity, videoTranslationPair);
                    long tranDuration = toMicroseconds(videoTranslationPair.getTailDuration()) * 2;
                    // Remote pag transitions, then the built-in Fade, Page Curl and Lens Flare, in
                    // that order of checks. Any other type needs shader files; without them a
                    // shared flag is set to false and nothing is added.
                    if (clipTransInfo.translationType == MediaAsset.ClipTranslationType.remoteUrl && !TextUtils.isEmpty(clipTransInfo.pagFilePath)) {
                        PagTransition transition = new PagTransition(clipTransInfo.pagFilePath);
                        NvsVideoTransition videoTransition = videoTrack.setCustomVideoTransition(clipIndex, transition);
                        if (videoTransition != null) {
                            if (tranDuration > 0) {
                                videoTransition.setVideoTransitionDuration(tranDuration, 0);
                            }
                        }
                    } else if (clipTransInfo.translationType == MediaAsset.ClipTranslationType.dissolve) {
                        // 溶解
                        NvsVideoTransition videoTransition = videoTrack.setBuiltinTransition(clipIndex, "Fade");
                        if (videoTransition != null) {
                            if (videoTranslationPair.tailDuration > 0) {
                                videoTransition.setVideoTransitionDuration(tranDuration, 0);
                            }
                        }
                    } else if (clipTransInfo.translationType == MediaAsset.ClipTranslationType.pageCurl) {
                        // 翻页
                        NvsVideoTransition videoTransition = videoTrack.setBuiltinTransition(clipIndex, "Page Curl");
                        if (videoTransition != null) {
                            if (videoTranslationPair.tailDuration > 0) {
                                videoTransition.setVideoTransitionDuration(tranDuration, 0);
                            }
                        }
                    } else if (clipTransInfo.translationType == MediaAsset.ClipTranslationType.zoom || clipTransInfo.translationType == MediaAsset.ClipTranslationType.film) {
                        // 缩放
                        NvsVideoTransition videoTransition = videoTrack.setBuiltinTransition(clipIndex, "Lens Flare");
                        if (videoTransition != null) {
                            if (videoTranslationPair.tailDuration > 0) {
                                videoTransition.setVideoTransitionDuration(tranDuration, 0);
                            }
                        }
                    } else if (clipTransInfo.transFilePath == null || clipTransInfo.transFilePath.size() == 0) {
                        activity.getSharedConfig().putBoolean("hasShaderTrans21", false);
                        LogUtils.error(LOG_TAG, "clipTransInfo transFilePath empty");
                        return;
                    } else {
                        // With a transition image, only the first shader is used, as a
                        // YuvTransition with that image.
                        if (!TextUtils.isEmpty(clipTransInfo.transImgFilePath)) {
                            String shaderPath = FileUtils.readTextFile(clipTransInfo.transFilePath.get(0));
                            if (TextUtils.isEmpty(shaderPath)) {
                                LogUtils.error(LOG_TAG, "cannot load shader " + videoTranslationPair.getTail().name());
                                return;
                            }
                            YuvTransition trans = new YuvTransition(shaderPath, clipTransInfo.transImgFilePath);
                            NvsVideoTransition videoTransition = videoTrack.setCustomVideoTransition(clipIndex, trans);
                            if (videoTransition != null) {
                                if (tranDuration > 0) {
                                    videoTransition.setAttachment("attachmentTag", "trans");
                                    videoTransition.setVideoTransitionDuration(tranDuration, 0);
                                }
                            }
                            return;
                        }
                        // Without an image, the first shader becomes the clip transition. Each
                        // later shader becomes a track fx that starts one tail length before the
                        // clip's out point and lasts twice the tail. For example, an out point of
                        // 10 s and a 0.5 s tail give 9.5–10.5 s. Shaders that cannot be read are
                        // skipped.
                        for (int i = 0; i < clipTransInfo.transFilePath.size(); i++) {
                            String shaderPath = FileUtils.readTextFile(clipTransInfo.transFilePath.get(i));
                            if (TextUtils.isEmpty(shaderPath)) {
                                LogUtils.error(LOG_TAG, "cannot load shader " + videoTranslationPair.getTail().name());
                                continue;
                            }
                            if (i == 0) {
                                SizeTransition trans = new SizeTransition(shaderPath);
                                NvsVideoTransition videoTransition = videoTrack.setCustomVideoTransition(clipIndex, trans);
                                if (videoTransition != null) {
                                    if (tranDuration > 0) {
                                        videoTransition.setVideoTransitionDuration(tranDuration, 0);
                                    }
                                }
                            } else {
                                NvsVideoClip videoClip = videoTrack.getClipByIndex(clipIndex);
                                long start = videoClip.getOutPoint() - toMicroseconds(videoTranslationPair.getTailDuration());
                                long durationSplit = tranDuration;

                                TimedShaderEffect shaderFx = new TimedShaderEffect(shaderPath, start, durationSplit);
                                NvsObject trackVideoFilterFx = videoTrack.addCustomTrackVideoFx(start, durationSplit, shaderFx);
                                if (trackVideoFilterFx != null) {
                                    trackVideoFilterFx.setAttachment("attachmentTag", "trans");
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.exception(LOG_TAG, e);
        }
    }

    /**
     * Each adjustment keeps one fx while its value is non-zero or it has keyframes, and is removed
     * otherwise. An existing fx is kept rather than rebuilt. New fx are inserted at index 0, so
     * one added later runs ahead of those added before. Each is tagged with its name and stored
     * under it for removeAttachedFx.
     */
    protected void applyColorAdjust(MediaAsset asset, NvsVideoClip videoClip) {
        try {
            VideoAdjust adjust = asset.getVideoAdjust();
            if (adjust == null) {
                return;
            }

            if (!(adjust.getBrightness() == 0 && !KeyframeEditor.hasAdjustKeyframe(asset.keyframes, "brightness"))) {
                if (!hasAttachment(videoClip, "brightness")) {
                    NvsObject object = videoClip.insertCustomFx(new AdjustEffect(composition, adjust, "brightness"), 0);
                    object.setAttachment("name", "brightness");
                    videoClip.setAttachment("brightness", object);
                }
            } else {
                removeAttachedFx(videoClip, "brightness");
            }
            if (!(adjust.getContrast() == 0 && !KeyframeEditor.hasAdjustKeyframe(asset.keyframes, "contrast"))) {
                if (!hasAttachment(videoClip, "contrast")) {
                    NvsObject object = videoClip.insertCustomFx(new AdjustEffect(composition, adjust, "contrast"), 0);
                    object.setAttachment("name", "contrast");
                    videoClip.setAttachment("contrast", object);
                }
            } else {
                removeAttachedFx(videoClip, "contrast");
            }
            if (!(adjust.getExposure() == 0 && !KeyframeEditor.hasAdjustKeyframe(asset.keyframes, "exposure"))) {
                if (!hasAttachment(videoClip, "exposure")) {
                    NvsObject object = videoClip.insertCustomFx(new AdjustEffect(composition, adjust, "exposure"), 0);
                    object.setAttachment("name", "exposure");
                    videoClip.setAttachment("exposure", object);
                }
            } else {
                removeAttachedFx(videoClip, "exposure");
            }
            if (!(adjust.getSaturation() == 0 && !KeyframeEditor.hasAdjustKeyframe(asset.keyframes, "saturation"))) {
                if (!hasAttachment(videoClip, "saturation")) {
                    NvsObject object = videoClip.insertCustomFx(new AdjustEffect(composition, adjust, "saturation"), 0);
                    object.setAttachment("name", "saturation");
                    videoClip.setAttachment("saturation", object);
                }
            } else {
                removeAttachedFx(videoClip, "saturation");
            }
            if (!(adjust.getGamma() == 0 && !KeyframeEditor.hasAdjustKeyframe(asset.keyframes, "gamma"))) {
                if (!hasAttachment(videoClip, "gamma")) {
                    NvsObject object = videoClip.insertCustomFx(new AdjustEffect(composition, adjust, "gamma"), 0);
                    object.setAttachment("name", "gamma");
                    videoClip.setAttachment("gamma", object);
                }
            } else {
                removeAttachedFx(videoClip, "gamma");
            }
            if (!(adjust.getLuminance() == 0 && !KeyframeEditor.hasAdjustKeyframe(asset.keyframes, "luminance"))) {
                if (!hasAttachment(videoClip, "luminance")) {
                    NvsObject object = videoClip.insertCustomFx(new AdjustEffect(composition, adjust, "luminance"), 0);
                    object.setAttachment("name", "luminance");
                    videoClip.setAttachment("luminance", object);
                }
            } else {
                removeAttachedFx(videoClip, "luminance");
            }
            if (!(adjust.getVibrance() == 0 && !KeyframeEditor.hasAdjustKeyframe(asset.keyframes, "vibrance"))) {
                if (!hasAttachment(videoClip, "vibrance")) {
                    NvsObject object = videoClip.insertCustomFx(new AdjustEffect(composition, adjust, "vibrance"), 0);
                    object.setAttachment("name", "vibrance");
                    videoClip.setAttachment("vibrance", object);
                }
            } else {
                removeAttachedFx(videoClip, "vibrance");
            }
            if (!(adjust.getParticle() == 0 && !KeyframeEditor.hasAdjustKeyframe(asset.keyframes, "particle"))) {
                if (!hasAttachment(videoClip, "particle")) {
                    NvsObject object = videoClip.insertCustomFx(new ParticleEffect(composition, adjust), 0);
                    object.setAttachment("name", "particle");
                    videoClip.setAttachment("particle", object);
                }
            } else {
                removeAttachedFx(videoClip, "particle");
            }
            if (!(adjust.getVignetting() == 0 && !KeyframeEditor.hasAdjustKeyframe(asset.keyframes, "vignetting"))) {
                if (!hasAttachment(videoClip, "vignetting")) {
                    NvsObject object = videoClip.insertCustomFx(new VignetteEffect(composition, adjust), 0);
                    object.setAttachment("name", "vignetting");
                    videoClip.setAttachment("vignetting", object);
                }
            } else {
                removeAttachedFx(videoClip, "vignetting");
            }
            // Fade, sharpen ("shappen") and blur count only positive values as on, so a negative
            // value removes their fx unless keyframes exist.
            if (!(adjust.getFade() > 0 || KeyframeEditor.hasAdjustKeyframe(asset.keyframes, "fade"))) {
                removeAttachedFx(videoClip, "fade");
            } else {
                if (!hasAttachment(videoClip, "fade")) {
                    NvsObject object = videoClip.insertCustomFx(new AdjustEffect(composition, adjust, "fade"), 0);
                    object.setAttachment("name", "fade");
                    videoClip.setAttachment("fade", object);
                }
            }
            if (!(adjust.getShappen() > 0 || KeyframeEditor.hasAdjustKeyframe(asset.keyframes, "shappen"))) {
                removeAttachedFx(videoClip, "shappen");
            } else {
                if (!hasAttachment(videoClip, "shappen")) {
                    NvsObject object = videoClip.insertCustomFx(new AdjustEffect(composition, adjust, "shappen"), 0);
                    object.setAttachment("name", "shappen");
                    videoClip.setAttachment("shappen", object);
                }
            }
            if (!(adjust.getBlur() > 0 || KeyframeEditor.hasAdjustKeyframe(asset.keyframes, "blur"))) {
                removeAttachedFx(videoClip, "blur");
            } else {
                if (!hasAttachment(videoClip, "blur")) {
                    NvsObject object = videoClip.insertCustomFx(new BlurEffect(composition, adjust), 0);
                    object.setAttachment("name", "blur");
                    videoClip.setAttachment("blur", object);
                }
            }
        } catch (Exception e) {
            LogUtils.exception(LOG_TAG, e);
        }
    }

    /**
     * Adds one text overlay per text entity. An empty or missing list adds nothing.
     */
    protected void addTextEffects() {
        List<VideoTextEntity> entities = composition.videoTextEntities;
        if (entities == null || entities.size() <= 0) {
            return;
        }
        for (VideoTextEntity textEntity : entities) {
            addTextEffect(textEntity);
        }
    }

    /**
     * Replaces the entity's overlay. The old fx is removed and refreshTimeline trims and re-seeks,
     * then a new PagTextEffect is added over the range with its start clamped at 0. The range is
     * attached so it can be read back from the fx.
     */
    protected void addTextEffect(VideoTextEntity textEntity) {
        if (timeline == null) {
            return;
        }
        removeTimelineFxFor(textEntity);
        refreshTimeline();
        PagTextEffect fx = new PagTextEffect(composition, textEntity);
        TimeRange timeRange = textEntity.getTimeRange();
        timeRange.setStartTime(Math.max(0, timeRange.getStartTime()));
        NvsTimelineVideoFx object = timeline.addCustomTimelineVideoFx(timeRange.getStartTimeL(), timeRange.getDurationL(), fx);
        if (object != null) {
            timelineFxByEntity.put(textEntity, object);
            object.setAttachment("range", timeRange);
        }
    }

    /**
     * 添加水印效果
     */
    protected void addWatermark(WatermarkingEntity entity) {
        // The length is cut at the timeline end. For example, a watermark at 8 s lasting 5 s on a
        // 10 s timeline keeps 2 s, and one starting at or after the end adds nothing.
        TimeRange timeRange = entity.getRange();
        long duration = timeRange.getDurationL();
        if (timeRange.getStartTimeL() + timeRange.getDurationL() > timeline.getDuration()) {
            duration = timeline.getDuration() - timeRange.getStartTimeL();
        }
        if (duration <= 0) {
            return;
        }
        removeTimelineFxFor(entity);
        NvsTimelineVideoFx fx = null;
        // Animated watermarks use WatermarkFx. Static ones draw the entity's fragment string
        // through ImageBackgroundFx.
        if (entity.isAnimation()) {
            WatermarkFx watermarkFx = new WatermarkFx(composition, entity);
            fx = timeline.addCustomTimelineVideoFx(timeRange.getStartTimeL(), duration, watermarkFx);
        } else {
            ImageBackgroundFx staticFx = new ImageBackgroundFx(composition, entity, entity.getFragmentString());
            fx = timeline.addCustomTimelineVideoFx(timeRange.getStartTimeL(), duration, staticFx);
        }

        if (fx != null) {
            timelineFxByEntity.put(entity, fx);
        }
    }

    /**
     * Seeks to 0, tells the listener, then plays the whole timeline.
     */
    protected void seekToStart() {
        streamingContext.seekTimeline(timeline, 0, 1, 0);
        if (stateListener != null) {
            stateListener.onPositionChanged(0, timeline.getDuration());
        }
        playRange(0, timeline.getDuration());
    }

    /**
     * Adds the push or pull zoom fx for each main-track asset.
     */
    protected void applyZoomModes() {
        if (composition == null) {
            return;
        }
        List<MediaAsset> assets = composition.getAssets();
        if (assets == null) {
            return;
        }
        for (int i = 0; i < assets.size(); i++) {
            applyZoomMode(videoTrack, assets.get(i));
        }
    }

    public void playRange(long startUs, long endUs) {
        streamingContext.playbackTimeline(timeline, startUs, endUs, 1, true, 512);
    }

    /**
     * Rebuilds everything, then queues a seek to the position the streaming context reports for
     * the new timeline.
     */
    public void restart() {
        buildTimeline();
        long currentPosition = streamingContext.getTimelineCurrentPosition(timeline);
        scheduleSeek(currentPosition, 0);
    }

    /**
     * The blur factor is the background factor doubled, capped at 1, then times 4. For example,
     * 0.3 gives 2.4 and 0.8 gives 4. Every clip's previous blur renderer is removed first, so
     * turning the blur off leaves none. With blur on, each main-track clip that maps to an asset
     * gets a renderer. All these renderers share the four pass objects, so any renderer's cleanup
     * releases buffers that the others also use.
     */
    protected void applyBackgroundBlur() {
        if (composition.getAssets() == null) {
            return;
        }
        MediaAssetsComposition.BackgroundEnv backgroundEnv = composition.getBackgroundEnv();
        if (backgroundEnv.getRealtimeBlur()) {
            blurPass2.factor = Math.min(backgroundEnv.getFactor().floatValue() * 2, 1f) * 4f;
            blurPass3.factor = blurPass2.factor;
        }

        int clipCount = videoTrack.getClipCount();
        for (int i = 0; i < clipCount; i++) {
            NvsVideoClip clip = videoTrack.getClipByIndex(i);
            if (clip == null) {
                continue;
            }
            removeAttachedFx(clip, "afterEffect");
        }
        if (!backgroundEnv.getRealtimeBlur()) {
            return;
        }
        blurPass2.factor = Math.min(backgroundEnv.getFactor().floatValue() * 2, 1f) * 4f;
        blurPass3.factor = blurPass2.factor;
        for (int i = 0; i < clipCount; i++) {
            NvsVideoClip clip = videoTrack.getClipByIndex(i);
            if (clip == null) {
                continue;
            }
            MediaAsset asset = findAssetByClip(clip);
            if (asset == null) {
                continue;
            }
            clip.enablePropertyVideoFx(true);
            NvsVideoFx fx = clip.appendRawCustomFx(new NvsCustomVideoFx.Renderer() {
                @Override
                public void onCleanup() {
                    frameScaler.release();
                    blurPass1.release();
                    blurPass2.release();
                    blurPass3.release();
                }

                @Override
                public void onInit() {
                    frameScaler.initBuffer();
                    blurPass1.initBuffer();
                    blurPass2.initBuffer();
                    blurPass3.initBuffer();
                }

                @Override
                public void onPreloadResources() {
                    frameScaler.initialize();
                    blurPass1.initialize();
                    blurPass2.initialize();
                    blurPass3.initialize();
                }

                @Override
                public void onRender(NvsCustomVideoFx.RenderContext renderContext) {
                    // Copies the input straight to the output, so the clip itself is unchanged.
                    // The blur passes only fill their own buffers.
                    frameScaler.render(renderContext.inputVideoFrame.texId,
                            renderContext.outputVideoFrame.texId,
                            new Size(renderContext.inputVideoFrame.width, renderContext.inputVideoFrame.height),
                            new Size(renderContext.outputVideoFrame.width, renderContext.outputVideoFrame.height));
                    //裁剪
                    Size maskSize = new Size(renderContext.inputVideoFrame.width, renderContext.inputVideoFrame.height);
                    // Crops to the asset's source rect. For example, a 1080×1920 frame with a rect
                    // 0.5 wide and 0.25 high gives a 540×480 buffer, and both blur passes then run
                    // at that size.
                    Rect rect = asset.getSourceCroppedRect(maskSize);
                    Size pass1Size = new Size((int) (maskSize.getWidth() * rect.width),
                            (int) (maskSize.getHeight() * rect.height));
                    blurPass1.createFrameBuffer(pass1Size.getWidth(), pass1Size.getHeight());
                    blurPass1.rect = rect;
                    blurPass1.render(renderContext.inputVideoFrame.texId, blurPass1.getFrameBufferId(), maskSize, pass1Size);
                    //模糊
                    blurPass2.createFrameBuffer(pass1Size.getWidth(), pass1Size.getHeight());
                    blurPass2.render(blurPass1.outputTexture, blurPass2.getFrameBufferId(), pass1Size, pass1Size);
                    blurPass3.createFrameBuffer(pass1Size.getWidth(), pass1Size.getHeight());
                    // blurPass3 holds the final blurred frame, which the ReferenceSizeTransition
                    // from applyBackground reads.
                    blurPass3.render(blurPass2.outputTexture, blurPass3.getFrameBufferId(), pass1Size, pass1Size);
                }
            });
            clip.setAttachment("afterEffect", fx);
        }
    }

    /**
     * Crops through a Mask Generator region and places the clip through Transform 2D keyframes.
     * Both fx are kept in clip attachments and reused on the next call. Crop corners map from 0–1
     * source coordinates to −1…1, with y flipped. For example, a rect at x 0.25 that is 0.5 wide
     * spans −0.5 to 0.5.
     */
    protected void applyTransform(NvsVideoClip clip, MediaAsset asset, Point dimension, float rotation) {
        if (clip == null || asset == null) {
            return;
        }
        if (asset.getMetadata() == null) {
            return;
        }
        Size clipSize = getAssetDimension(asset);
        Rect cropRect = getCroppedRect(asset);
        NvsVideoFx maskFx = null;
        if (clip.getAttachment("Mask Generator") != null) {
            maskFx = (NvsVideoFx) clip.getAttachment("Mask Generator");
        } else {
            maskFx = clip.appendRawBuiltinFx("Mask Generator");
            clip.setAttachment("Mask Generator", maskFx);
        }
        final String MASK_TYPE_TAG = "Mask_TYPE";
        if (maskFx != null) {
            maskFx.setAttachment(MASK_TYPE_TAG, "CROP");
            NvsMaskRegionInfo maskRegionInfo = new NvsMaskRegionInfo();
            NvsMaskRegionInfo.RegionInfo regionInfo = new NvsMaskRegionInfo.RegionInfo(0);
            List<NvsPosition2D> points = new ArrayList<>();
            points.add(new NvsPosition2D(-1 + (2 * cropRect.x), 1 - (2 * cropRect.y)));
            points.add(new NvsPosition2D(-1 + (2 * (cropRect.x + cropRect.width)), 1 - (2 * cropRect.y)));
            points.add(new NvsPosition2D(-1 + (2 * (cropRect.x + cropRect.width)), 1 - (2 * (cropRect.y + cropRect.height))));
            points.add(new NvsPosition2D(-1 + (2 * cropRect.x), 1 - (2 * (cropRect.y + cropRect.height))));
            regionInfo.setPoints(points);
            maskRegionInfo.addRegionInfo(regionInfo);
            maskFx.setBooleanVal("Keep RGB", true);
            maskFx.setBooleanVal("Feather Compensation", false);
            maskFx.setBooleanVal("Inverse Region", false);
            maskFx.setArbDataVal("Region Info", maskRegionInfo);
        }
        NvsVideoFx transformFx;
        final String TRANSFORM_TAG = "Transform 2D";
        if (clip.getAttachment(TRANSFORM_TAG) != null) {
            transformFx = (NvsVideoFx) clip.getAttachment(TRANSFORM_TAG);
        } else {
            transformFx = clip.appendBuiltinFx("Transform 2D");
        }
        clip.setAttachment(TRANSFORM_TAG, transformFx);
        if (transformFx != null) {
            final String ATTACHMENT_KEY = "keyFrameSize";
            Object object = transformFx.getAttachment(ATTACHMENT_KEY);
            // Old keyframes are cleared when this call or the previous one had more than one
            // keyframe. This stops stale animation points from surviving an edit.
            if (asset.keyframes.size() > 1 || object instanceof Integer && (Integer) object > 1) {
                transformFx.removeAllKeyframe("Scale X");
                transformFx.removeAllKeyframe("Scale Y");
                transformFx.removeAllKeyframe("Trans X");
                transformFx.removeAllKeyframe("Trans Y");
                transformFx.removeAllKeyframe("Anchor X");
                transformFx.removeAllKeyframe("Anchor Y");
                transformFx.removeAllKeyframe("Rotation");
                transformFx.removeAllKeyframe("Opacity");
            }
            transformFx.setBooleanVal("Is Normalized Coord", true);
            // The clip is fitted inside the timeline. For example, a 1920×1080 clip in 1080×1920
            // gives min(0.5625, 1.78) = 0.5625, which is 1080×607 px before cropping.
            float clipScale = Math.min((float) timelineResolution.imageWidth / (float) clipSize.getWidth(),
                    (float) timelineResolution.imageHeight / (float) clipSize.getHeight());
            Size clipPixelSize = new Size((int) ((float) clipSize.getWidth() * clipScale),
                    (int) ((float) clipSize.getHeight() * clipScale));
            Size croppedPixelSize = new Size((int) (clipPixelSize.getWidth() * cropRect.width),
                    (int) (clipPixelSize.getHeight() * cropRect.height));
            List<Keyframe> keyframes = new ArrayList<>(asset.getKeyframes());
            // Without keyframes, a single one built from the asset's metadata gives the static
            // placement.
            if (keyframes.isEmpty()) {
                Keyframe metadataToKeyframe = asset.metadataToKeyframe();
                keyframes.add(0, metadataToKeyframe);
            }
            // Shifts the picture so the centre of the crop sits at the origin, as a fraction of
            // the timeline size. A centred crop (x 0.25, width 0.5) gives 0. A crop at x 0 that is
            // 0.5 wide gives 0.5 × clip width / timeline width.
            float centerXOffset = -(((-1f + (cropRect.x * 2)) + cropRect.width) * clipPixelSize.getWidth())
                    / getResolutionSize().getWidth();
            float centerYOffset = -((1f - (cropRect.y * 2) - cropRect.height) * clipPixelSize.getHeight())
                    / getResolutionSize().getHeight();
            for (Keyframe keyFrame : keyframes) {
                long keyFrameTime = keyFrame.getTimeL();
                // Keyframes outside the asset's range are dropped, and the rest are timed relative
                // to the range start.
                if (!asset.range.contains(keyFrameTime)) {
                    continue;
                }
                long keyFrameTimeOffset = keyFrameTime - asset.range.getStartTimeL();
                double scale = asset.getScale(
                        new Size(timelineResolution.imageWidth,
                                timelineResolution.imageHeight),
                        croppedPixelSize,
                        dimension,
                        keyFrame.scale);
                transformFx.setFloatValAtTime("Scale X", scale, keyFrameTimeOffset);
                transformFx.setFloatValAtTime("Scale Y", scale, keyFrameTimeOffset);
                Point center = keyFrame.center;
                // A centre at 0.5 maps to 0. Rotation turns from radians into negated degrees, so
                // π/2 becomes −90.
                float centerX = -(1.0f - (float) center.x * 2) + centerXOffset;
                float centerY = (1.0f - (float) center.y * 2) + centerYOffset;
                transformFx.setFloatValAtTime("Trans X", centerX, keyFrameTimeOffset);
                transformFx.setFloatValAtTime("Trans Y", centerY, keyFrameTimeOffset);
                transformFx.setFloatValAtTime("Anchor X", -centerXOffset, keyFrameTimeOffset);
                transformFx.setFloatValAtTime("Anchor Y", -centerYOffset, keyFrameTimeOffset);
                transformFx.setFloatValAtTime("Rotation", -keyFrame.rotation * 180d / Math.PI, keyFrameTimeOffset);
                transformFx.setFloatValAtTime("Opacity", keyFrame.opacity, keyFrameTimeOffset);
                transformFx.setAttachment(ATTACHMENT_KEY, keyframes.size());
            }
        }
        // Registers the clip for a replaceable asset that has none recorded yet.
        if (!clipsByAsset.containsKey(asset) && asset.isReplaceable()) {
            clip.setAttachment("mediaAsset", asset);
            clipsByAsset.put(asset, clip);
        }

    }

    /**
     * Trims every track to the main track, then queues a seek to the current position on the main
     * thread so the preview redraws with the change.
     */
    public void refreshTimeline() {
        if (videoTrack == null) {
            return;
        }
        if (timeline == null) {
            return;
        }
        trimTracksToMain();
        MainThreadHelper.getInstance().runOnMain(() -> seekToCurrentPosition());
    }

    private void seekToCurrentPosition() {
        scheduleSeek(getCurrentPosition(), 0);
    }

    /**
     * Removes every picture-in-picture transition fx, then reapplies each asset's pair using the
     * asset's list index as its clip index. This relies on buildAssetTracks having inserted asset
     * i as clip i.
     */
    public void applyTransitions() {
        List<MediaAsset> assets = composition.getAssets();
        if (assets == null) {
            return;
        }
        for (Map.Entry<MediaAsset.ClipTranslationPair, NvsTimelineVideoFx> entry : transitionFxByPair.entrySet()) {
            timeline.removeTimelineVideoFx(entry.getValue());
        }
        transitionFxByPair.clear();
        for (int i = 0; i < assets.size(); i++) {
            MediaAsset asset = assets.get(i);
            MediaAsset.ClipTranslationPair videoTranslationPrevPair = asset.getVideoTranslationPair();
            applyTransition(videoTranslationPrevPair, i);
        }
    }

    /**
     * Remote animations come from a folder under the app's external files directory, named after
     * the zip file without ".zip". Every .glsl or .shader file there becomes a timed shader from
     * the clip's in point for the animation's length, followed by default.pag if it exists.
     * Built-in animations use one shader path or, for multi-shader types, a list. All fx are
     * tagged "anim".
     */
    public void applyAnimation(MediaAsset asset, NvsVideoClip clip) {
        if (clip == null || asset == null) {
            return;
        }
        AssetAnimation assetAnimation = asset.getAssetAnimation();
        if (assetAnimation == null) {
            return;
        }
        String remotePath = assetAnimation.getRemoteAnimationUrl();
        String cachePath = MediaFileHelper.getExternalFilesDirPath(activity) + "/jy_animation/";
        if (!TextUtils.isEmpty(remotePath)) {
            String downloadPath = cachePath + FileUtils.getFileName(remotePath).replaceAll("\\.zip", "");
            ArrayList<String> glslPaths = new ArrayList<>();
            File file = new File(downloadPath);
            if (!file.exists()) {
                return;
            }
            File[] files = file.listFiles();
            if (files == null) {
                return;
            }
            for (File subFile : files) {
                if (subFile.getName().endsWith(".glsl") || subFile.getName().endsWith(".shader")) {
                    glslPaths.add(subFile.getPath());
                }
            }
            for (String glsl : glslPaths) {
                String shaderPath = FileUtils.readTextFile(glsl);
                TimedShaderEffect effect = new TimedShaderEffect(shaderPath, clip.getInPoint(), toMicroseconds(assetAnimation.getDuration()));
                NvsObject object = clip.appendCustomFx(effect);
                if (object != null) {
                    object.setAttachment("attachmentTag", "anim");
                }
            }
            //包含动画的pag
            String animationFilePath = RemoteEffects.getFolder(downloadPath, composition.customRatio) + File.separator + "default.pag";
            File animationFile = new File(downloadPath + File.separator + animationFilePath);
            if (!animationFile.exists()) {
                return;
            }
            NvsObject object = clip.appendCustomFx(new PagEffect(toMicroseconds(assetAnimation.getDuration()), animationFile.getAbsolutePath()));
            if (object != null) {
                object.setAttachment("attachmentTag", "anim");
            }
        } else {
            int animationValue = assetAnimation.getAnimationValue();
            AnimationBean animationBean = AnimationManager.getInstance().getAnimationBean(activity, animationValue);
            if (animationBean.filterType == AnimationManager.AnimationType.none) {
                return;
            }
            if (animationBean.filterType.multiShader) {
                List<String> shaderPaths = animationBean.filterType.shaderPaths;
                if (shaderPaths != null) {
                    for (String path : shaderPaths) {
                        String shaderPath = FileUtils.readTextFile(path);
                        TimedShaderEffect effect = new TimedShaderEffect(shaderPath, clip.getInPoint(), toMicroseconds(assetAnimation.getDuration()));
                        NvsObject object = clip.appendCustomFx(effect);
                        if (object != null) {
                            object.setAttachment("attachmentTag", "anim");
                        }
                    }
                }
            } else {
                String shaderPath = FileUtils.readTextFile(animationBean.path);
                TimedShaderEffect effect = new TimedShaderEffect(shaderPath, clip.getInPoint(), toMicroseconds(assetAnimation.getDuration()));
                NvsObject object = clip.appendCustomFx(effect);
                if (object != null) {
                    object.setAttachment("attachmentTag", "anim");
                }
            }
        }
    }

    /**
     * Reports the current position and the total duration to the listener, if one is set.
     */
    public void notifyPosition() {
        if (stateListener != null) {
            stateListener.onPositionChanged(streamingContext.getTimelineCurrentPosition(timeline), timeline.getDuration());
        }
    }

    /**
     * Removes the previous mosaic fx and re-adds one for each mosaic in the composition.
     */
    public void applyMosaics() {
        for (NvsTrackVideoFx fx : mosaicFxList) {
            videoTrack.removeTrackVideoFx(fx);
        }
        mosaicFxList.clear();
        for (MosaicLayer mosaic : composition.mosaics) {
            addMosaic(mosaic);
        }
    }

    /**
     * Covers the whole clip span on the given track with the asset's filter and registers the fx
     * under the asset id, so removeTrackFxByKey with that id removes it.
     */
    public void applyFilter(NvsVideoTrack nvsVideoTrack, MediaAsset asset) {
        VideoFilter filter = asset.getFilter();
        if (filter == null || !filter.isValid()) {
            return;
        }
        NvsVideoClip videoClip = clipsByAsset.get(asset);
        if (videoClip == null) {
            return;
        }
        TimeRange timeRange = TimeRange.fromMicrosecond(videoClip.getInPoint(), videoClip.getOutPoint() - videoClip.getInPoint());
        NvsTrackVideoFx nvsTrackVideoFx = addFilterFx(filter, timeRange, nvsVideoTrack);
        if (nvsTrackVideoFx != null) {
            registerTrackFx(asset.getId(), nvsTrackVideoFx);
        }
    }

    /**
     * Stops playback, drops cached resources and the record maps, and nulls the shared blur
     * passes.
     */
    public void release() {
        stopStreaming();
        clearStreamingCache();
        clipsByAsset.clear();
        audioClipsByMusic.clear();
        mosaicFxList.clear();
        shapeFxByAsset.clear();
        effectRecords.clear();

        blurPass1 = null;
        frameScaler = null;
        blurPass2 = null;
        blurPass3 = null;
    }

    /**
     * Adds one watermark fx per entity. An empty or missing list adds nothing.
     */
    public void addWatermarks() {
        if (composition == null || composition.getWatermarks() == null) {
            return;
        }
        List<WatermarkingEntity> entities = composition.getWatermarks();
        if (entities == null || entities.size() <= 0) {
            return;
        }
        for (WatermarkingEntity entity : entities) {
            addWatermark(entity);
        }
    }

    /**
     * A cover whose image comes from the album gets only its asset clips and cover texts; the
     * method returns right after them unless adding the texts throws. Otherwise layers are built
     * after the main-track passes and track effects, music is added after transitions, and
     * trimming and seekToStart run last. Returns this so calls can be chained.
     */
    public TemplateTimelineEditor buildTimeline() {
        if (composition != null) {
            try {
                initTimeline();
            } catch (Exception e) {
                LogUtils.exception(LOG_TAG, e);
            }
        }
        if (videoTrack != null) {
            try {
                clearStreamingCache();
            } catch (Exception e) {
                LogUtils.exception(LOG_TAG, e);
            }
            try {
                buildAssetTracks();
            } catch (Exception e) {
                LogUtils.exception(LOG_TAG, e);
            }
            if (composition.isCover && composition.coverImageFromAlbum) {
                try {
                    addCoverTexts();
                    return this;
                } catch (Exception e) {
                    LogUtils.exception(LOG_TAG, e);
                }
            }
            try {
                applyAssetTransforms();
            } catch (Exception e) {
                LogUtils.exception(LOG_TAG, e);
            }
            try {
                applyFiltersToAssets();
            } catch (Exception e) {
                LogUtils.exception(LOG_TAG, e);
            }
            try {
                applyZoomModes();
            } catch (Exception e) {
                LogUtils.exception(LOG_TAG, e);
            }
            try {
                applyBackgroundBlur();
            } catch (Exception e) {
                LogUtils.exception(LOG_TAG, e);
            }
            try {
                applyMasks();
            } catch (Exception e) {
                LogUtils.exception(LOG_TAG, e);
            }
            try {
                applyAnimations();
            } catch (Exception e) {
                LogUtils.exception(LOG_TAG, e);
            }
            try {
                applyBackground();
            } catch (Exception e) {
                LogUtils.exception(LOG_TAG, e);
            }
            try {
                applyTrackEffects();
            } catch (Exception e) {
                LogUtils.exception(LOG_TAG, e);
            }
            try {
                buildLayers();
            } catch (Exception e) {
                LogUtils.exception(LOG_TAG, e);
            }
            try {
                applyMosaics();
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
            if (composition.isCover) {
                try {
                    addCoverTexts();
                } catch (Exception e) {
                    LogUtils.exception(LOG_TAG, e);
                }
            }
            try {
                applyTransitions();
            } catch (Exception e) {
                LogUtils.exception(LOG_TAG, e);
            }
            try {
                addProgressFx();
            } catch (Exception e) {
                LogUtils.exception(LOG_TAG, e);
            }
            try {
                buildMusicTracks();
            } catch (Exception e) {
                LogUtils.exception(LOG_TAG, e);
            }
            try {
                addWatermarks();
            } catch (Exception e) {
                LogUtils.exception(LOG_TAG, e);
            }
            try {
                trimTracksToMain();
            } catch (Exception e) {
                LogUtils.exception(LOG_TAG, e);
            }
            try {
                seekToStart();
            } catch (Exception e) {
                LogUtils.exception(LOG_TAG, e);
            }
        }
        return this;
    }

    /**
     * Stops playback, removes the timeline from the context, unregisters the engine callbacks,
     * drops cached resources and clears the live window's click listener.
     */
    public void detachTimeline() {
        stopStreaming();
        if (timeline != null) {
            streamingContext.removeTimeline(timeline);
        }
        if (streamingContext != null) {
            streamingContext.setStreamingEngineCallback(null);
            streamingContext.setPlaybackCallback2(null);
            streamingContext.setPlaybackCallback(null);

            streamingContext.clearCachedResources(false);
        }
        if (liveWindow != null) {
            liveWindow.setOnClickListener(null);
        }
    }

    //播放资源动画
    protected void applyAnimations() {
        if (composition == null) {
            return;
        }
        List<MediaAsset> assets = composition.getAssets();
        if (assets == null) {
            return;
        }
        for (int i = 0; i < assets.size(); i++) {
            MediaAsset asset = assets.get(i);
            applyAnimation(asset, clipsByAsset.get(asset));
        }
    }

    /**
     * Applies chroma keying, colour adjustments and the transform with no rotation, then the
     * volume for videos. A FlipEffect is appended after these, only when metadata exists.
     */
    protected void applyBasicAdjustments(MediaAsset asset, NvsVideoClip clip, Point outputSize) {
        if (clip == null || asset == null) {
            return;
        }
        applyChroma(asset);
        applyColorAdjust(asset, clip);
        applyTransform(clip, asset, outputSize, 0f);
        if (asset.getMediaType() == MediaAsset.MediaType.VIDEO) {
            float volume = asset.getVolume() / 100f;
            clip.setVolumeGain(volume, volume);
        }
        MediaAsset.Metadata metadata = asset.getMetadata();
        if (metadata == null) {
            return;
        }
        NvsObject nvsObject = clip.appendRawCustomFx(new FlipEffect(metadata));
        if (nvsObject == null) {
            return;
        }
        nvsObject.setAttachment("attachmentTag", "flip");

    }

    /**
     * Each fx's current index is read just before it is removed, so earlier removals shifting the
     * list do not matter.
     */
    protected void removeFxByTag(MediaAsset asset, String tag) {
        NvsVideoClip clip = getClipOfAsset(asset);
        if (clip == null) {
            return;
        }
        List<NvsVideoFx> fxList = findFxByTag(asset, tag);
        if (fxList.isEmpty()) {
            return;
        }
        for (NvsVideoFx fx : fxList) {
            clip.removeFx(fx.getIndex());
        }
    }

    /**
     * Video trims use the range in microseconds directly. Other media convert their range from
     * seconds, or use the whole file when there is no range. A clip that is created gets the asset
     * as its "mediaAsset" attachment and is recorded in clipsByAsset; a failed insert is only
     * logged.
     */
    protected NvsVideoClip insertAssetClip(NvsVideoTrack nvsVideoTrack, MediaAsset asset, int index) {
        if (asset == null || nvsVideoTrack == null) {
            return null;
        }
        NvsVideoClip videoClip = null;
        if (asset.getMediaType() == MediaAsset.MediaType.VIDEO) {
            videoClip = nvsVideoTrack.insertClip(composition.getUrl(asset), asset.range.getStartTimeL(),
                    (asset.range.getStartTimeL() + asset.range.getDurationL()), index);

        } else {
            TimeRange timeRange = asset.getRange();
            if (timeRange != null) {
                videoClip = nvsVideoTrack.insertClip(composition.getUrl(asset),
                        toMicroseconds(timeRange.getStartTime()),
                        toMicroseconds(timeRange.getStartTime()) + toMicroseconds(timeRange.getDuration()), index);
            } else {
                String url = composition.getUrl(asset);
                videoClip = nvsVideoTrack.insertClip(url, index);
            }
        }
        if (videoClip != null) {
            videoClip.setImageMotionAnimationEnabled(false);
            if (asset.getMediaType() == MediaAsset.MediaType.IMAGE) {
                videoClip.setClipWrapMode(2);
            }
        }
        if (videoClip != null) {
            MediaAsset.BezierSpeed speedPoints = asset.getBezierSpeed();
            if (speedPoints != null && speedPoints.isValid()) {
                videoClip.changeCurvesVariableSpeed(speedPoints.formatPoints(), !asset.isChangVoice);
            } else {
                videoClip.changeSpeed(asset.speed.floatValue(), !asset.isChangVoice);
            }
            if (asset.volume > 1) {
                videoClip.setVolumeGain(asset.volume / 100f, asset.volume / 100f);
            }
            videoClip.setAttachment("mediaAsset", asset);
            clipsByAsset.put(asset, videoClip);
        } else {
            LogUtils.info(LOG_TAG, "appendClip null");
        }
        return videoClip;
    }

    /**
     * When the clip's attachment under name is an fx, removes that fx and any fx tagged with that
     * name, searching both the regular and the raw fx. The attachment is cleared in every case.
     */
    protected void removeAttachedFx(NvsVideoClip clip, String name) {
        Object fxObject = clip.getAttachment(name);
        if (fxObject instanceof NvsVideoFx) {
            int count = clip.getFxCount();
            for (int i = 0; i < count; i++) {
                NvsObject objectFx = clip.getFxByIndex(i);
                if (objectFx != null) {
                    if (objectFx == fxObject) {
                        clip.removeFx(i);
                    } else {
                        Object attachment = objectFx.getAttachment("name");
                        if (name.equals(attachment)) {
                            clip.removeFx(i);
                        }
                    }
                }
            }
            count = clip.getRawFxCount();
            for (int i = 0; i < count; i++) {
                NvsObject objectFx = clip.getRawFxByIndex(i);
                if (objectFx != null) {
                    if (objectFx == fxObject) {
                        clip.removeRawFx(i);
                    } else {
                        Object attachment = objectFx.getAttachment("name");
                        if (name.equals(attachment)) {
                            clip.removeRawFx(i);

                        }
                    }
                }
            }
        }
        clip.setAttachment(name, null);
    }

    /**
     * Removes the previous background fx, then picks one. Live blur adds a fx that reads
     * blurPass3. With no image path and no colour, a local image file is drawn if there is one,
     * and otherwise the clips get a solid fill. Otherwise the background image or colour is drawn.
     * Whenever a background fx is added, the clips' own fill is made transparent.
     */
    public void applyBackground() {
        MediaAssetsComposition.BackgroundEnv backgroundEnv = composition.getBackgroundEnv();
        Object background = videoTrack.getAttachment("background");
        if (background instanceof NvsTrackVideoFx) {
            videoTrack.removeTrackVideoFx((NvsTrackVideoFx) background);
        }
        videoTrack.setAttachment("background", null);
        if (backgroundEnv.getRealtimeBlur()) {
            ReferenceSizeTransition sizeTransition = new ReferenceSizeTransition(blurPass3);
            NvsObject trackFx = videoTrack.addCustomTrackVideoFx(0, videoTrack.getDuration(), sizeTransition);
            videoTrack.setAttachment("background", trackFx);
            trackFx.setAttachment("isRealtimeBlurKey", "isRealtimeBlurKey");
            applyBackgroundColor(true);
            return;
        }
        if (TextUtils.isEmpty(backgroundEnv.getBackgroundImagePath()) && TextUtils.isEmpty(backgroundEnv.getColor())) {
            if (!TextUtils.isEmpty(backgroundEnv.getImageLocalFilePath())) {
                String filePath = backgroundEnv.getImageLocalFilePath();
                BackgroundShaderEffect backgroundFx = new BackgroundShaderEffect(filePath, backgroundEnv.isPattenImage());
                NvsTrackVideoFx nvsTrackVideoFx = videoTrack.addCustomTrackVideoFx(0, videoTrack.getDuration(), backgroundFx);
                videoTrack.setAttachment("background", nvsTrackVideoFx);
                applyBackgroundColor(true);
            } else {
                applyBackgroundColor(false);
            }
        } else {
            String backgroundFp = composition.getBackgroundImageUrl();
            BackgroundShaderEffect backgroundFx = null;
            if (!TextUtils.isEmpty(backgroundEnv.getBackgroundImagePath())) {
                backgroundFx = new BackgroundShaderEffect(backgroundFp, backgroundEnv.isPattenImage());
            } else {
                NvsColor bgColor = parseNvsColor(backgroundEnv.getColor());
                backgroundFx = new BackgroundShaderEffect(bgColor.r, bgColor.g, bgColor.b, bgColor.a);
            }
            NvsTrackVideoFx nvsTrackVideoFx = videoTrack.addCustomTrackVideoFx(0, videoTrack.getDuration(), backgroundFx);
            videoTrack.setAttachment("background", nvsTrackVideoFx);
            applyBackgroundColor(true);
        }
    }

    /**
     * Uses the asset's first thinFaceBigEye effect. The earlier thin-face and smoothing fx for the
     * asset are removed, then both are added again over the clip's span, so repeated calls keep
     * one of each.
     */
    public void applyThinFace(NvsVideoTrack videoTrack, MediaAsset asset) {
        NvsVideoClip clip = clipsByAsset.get(asset);
        if (clip == null) {
            return;
        }
        VideoEffects effects = null;
        for (VideoEffects effect : asset.effects) {
            if (effect.type != VideoEffects.EffectsType.thinFaceBigEye) {
                continue;
            }
            effects = effect;
            break;
        }
        if (effects == null || effects.thinFaceBigEye == null) {
            return;
        }
        TimeRange timeRange = TimeRange.fromMicrosecond(clip.getInPoint(), clip.getOutPoint() - clip.getInPoint());
        long trackStart = timeRange.getStartTimeL();
        long duration = toMicroseconds(timeRange.getDuration());
        ThinFaceRenderer thinFaceRenderer = new ThinFaceRenderer(effects.thinFaceBigEye);
        NvsTrackVideoFx oldFx = trackFxByKey.get(asset.getId());
        if (oldFx != null) {
            videoTrack.removeTrackVideoFx(oldFx);
            trackFxByKey.remove(asset.getId());
        }
        oldFx = trackFxByKey.get(asset.getId() + "_smooth");
        if (oldFx != null) {
            videoTrack.removeTrackVideoFx(oldFx);
            trackFxByKey.remove(asset.getId() + "_smooth");
        }
        NvsTrackVideoFx nvsTrackVideoFx = videoTrack.addCustomTrackVideoFx(trackStart, duration, thinFaceRenderer);
        if (nvsTrackVideoFx != null) {
            trackFxByKey.put(asset.getId(), nvsTrackVideoFx);
        }

        SmoothFaceRenderer smoothFaceRenderer = new SmoothFaceRenderer(effects.thinFaceBigEye);
        nvsTrackVideoFx = videoTrack.addCustomTrackVideoFx(trackStart, duration, smoothFaceRenderer);
        if (nvsTrackVideoFx != null) {
            trackFxByKey.put(asset.getId() + "_smooth", nvsTrackVideoFx);
        }

    }

    /**
     * Removes each key's timeline fx and its map entry. An exception is logged, and the remaining
     * keys are left as they were.
     */
    public void removeTimelineFxFor(Object... keys) {
        try {
            for (Object textEntity : keys) {
                NvsTimelineVideoFx fx = timelineFxByEntity.get(textEntity);
                if (fx != null) {
                    timelineFxByEntity.remove(textEntity);
                    timeline.removeTimelineVideoFx(fx);
                }
            }
        } catch (Exception e) {
            LogUtils.exception(LOG_TAG, e);
        }
    }

    /**
     * Remote effects with a uri play from a helper clip on a new track through appendEffectClip.
     * Video-type effects without one add their shaders and their alpha-video track from the
     * resolved folder.
     */
    protected void applyVideoEffects() {
        if (composition == null || composition.getEffects() == null) {
            return;
        }
        List<VideoEffects> effects = composition.getEffects();
        for (VideoEffects effect : effects) {
            RemoteEffects remoteEffects = effect.getRemoteEffect();
            if (remoteEffects != null && !TextUtils.isEmpty(remoteEffects.getUri())) {
                appendEffectClip(timeline.appendVideoTrack(), effect, composition.getUrl(effect));
            } else if (remoteEffects != null && remoteEffects.getType() == RemoteEffects.Type.video) {
                String folder = resolveEffectPath(effect);
                addShaderEffects(effect, folder);
                addAlphaVideoEffect(effect, folder);
            }
        }
    }

    /**
     * pull and push use the two preset filters over the clip span. The fx is registered under the
     * asset id so removeTrackFxByKey removes it with the asset's filter.
     */
    public void applyZoomMode(NvsVideoTrack videoTrack, MediaAsset asset) {
        NvsVideoClip clip = clipsByAsset.get(asset);
        if (clip == null) {
            return;
        }
        TimeRange timeRange = TimeRange.fromMicrosecond(clip.getInPoint(), clip.getOutPoint() - clip.getInPoint());
        long timelineStart = timeRange.getStartTimeL();
        long duration = toMicroseconds(timeRange.getDuration());
        ShaderFilter shaderFilter = null;
        switch (asset.zoomMode) {
            case pull:
                shaderFilter = new PresetEffectA();
                break;
            case push:
                shaderFilter = new PresetEffectB();
                break;
            default:
                break;
        }
        if (shaderFilter == null) {
            return;
        }
        NvsTrackVideoFx trackVideoFilterFx = videoTrack.addCustomTrackVideoFx(timelineStart, duration, shaderFilter);
        if (trackVideoFilterFx != null) {
            trackVideoFilterFx.setAttachment("lutFx", "lutFx");
        }
        if (trackVideoFilterFx != null) {
            registerTrackFx(asset.getId(), trackVideoFilterFx);
        }
    }

    /**
     * Removes the watermark's timeline fx and its map entry, logging any exception.
     */
    protected void removeWatermarkFx(WatermarkingEntity watermark) {
        try {
            NvsTimelineVideoFx fx = timelineFxByEntity.get(watermark);
            if (fx != null) {
                timelineFxByEntity.remove(watermark);
                timeline.removeTimelineVideoFx(fx);
            }
        } catch (Exception e) {
            LogUtils.exception(LOG_TAG, e);
        }
    }

    /**
     * Appends a chroma-key fx tagged "chroma" when the asset has a recorded clip and valid chroma
     * settings.
     */
    public void applyChroma(MediaAsset asset) {
        if (asset == null) {
            return;
        }
        NvsVideoClip clip = getClipOfAsset(asset);
        if (clip == null) {
            return;
        }
        MediaAsset.Chroma chroma = asset.chroma;
        if (chroma == null) {
            return;
        }
        if (!chroma.valid()) {
            return;
        }
        NvsVideoFx chromaFx = clip.appendCustomFx(new ChromaKeyEffect(asset.chroma));
        chromaFx.setAttachment("attachmentTag", "chroma");
    }

    /**
     * The crop rect is worked out against the asset's pixel size from getAssetDimension.
     */
    public Rect getCroppedRect(MediaAsset asset) {
        Size dimension = getAssetDimension(asset);
        return asset.getSourceCroppedRect(new Size(dimension.getWidth(), dimension.getHeight()));
    }

    /**
     * Adds the cover's text entities through addTextEffect, each replacing its earlier overlay.
     */
    protected void addCoverTexts() {
        List<VideoTextEntity> pageTextList = composition.coverVideoTextEntities;
        if (pageTextList == null || pageTextList.size() <= 0) {
            return;
        }
        for (VideoTextEntity textEntity : pageTextList) {
            addTextEffect(textEntity);
        }
    }

    /**
     * When the asset has no stored size, it is read from the file and swapped for 90° or 270°
     * rotation. For example, 1920×1080 rotated 90° gives 1080×1920. If reading fails or gives a
     * non-positive size, the timeline resolution is used instead.
     */
    protected Size getAssetDimension(MediaAsset asset) {
        Size dimension = asset.getDimension();
        if (dimension == null || dimension.getWidth() == 0) {
            try {
                if (FileUtils.isImageFile(asset.getCompositionUri())) {
                    dimension = MediaUtils2.getImageSize(composition.getUrl(asset));
                    int rotation = MediaUtils2.getImageRotation(composition.getUrl(asset));
                    if (rotation == 90 || rotation == 270) {
                        dimension = new Size(dimension.getHeight(), dimension.getWidth());
                    }
                } else {
                    int[] size = MediaUtils.getVideoSizeForUrl(composition.getUrl(asset));
                    int rotation = MediaUtils2.getVideoRotation(composition.getUrl(asset));
                    if (rotation == 90 || rotation == 270) {
                        dimension = new Size(size[1], size[0]);
                    } else {
                        dimension = new Size(size[0], size[1]);
                    }
                }
            } catch (Exception e) {
                LogUtils.error(LOG_TAG, e.getMessage());
            } finally {
                if (dimension == null || dimension.getWidth() <= 0 || dimension.getHeight() <= 0) {
                    dimension = new Size(timelineResolution.imageWidth, timelineResolution.imageHeight);
                }
            }
        }
        return dimension;
    }

    /**
     * Only swaps the model; the timeline changes once buildTimeline runs again.
     */
    public void setComposition(TemplateMediaAssetsComposition composition) {
        this.composition = composition;
    }

    /**
     * Effects for the whole timeline, and every PagOverlayFx, become one timeline fx. Otherwise
     * the effect is split across the main-track clips it overlaps, with offsets relative to each
     * clip. For example, a clip at 4–10 s and an effect at 6–12 s give a fx from 2 s into the clip
     * lasting 4 s. The same renderer object serves every clip, and if none overlaps, a timeline fx
     * is used instead.
     */
    public void addEffectFx(VideoEffects sourceEffect, ShaderFilter caiquFx) {
        TimeRange timeRange = TimeRange.formatNvTimeRange(sourceEffect.getRange());
        ClipFxGroup group = effectRecords.get(sourceEffect);
        if (group == null) {
            group = new ClipFxGroup();
            effectRecords.put(sourceEffect, group);
        }
        if (sourceEffect.applyToTimeline() || caiquFx instanceof PagOverlayFx) {
            NvsTimelineVideoFx fx = timeline.addCustomTimelineVideoFx(timeRange.getStartTimeL(), timeRange.getDurationL(), caiquFx);
            if (fx != null) {
                fx.setAttachment("effectRender", caiquFx);
                fx.setAttachment("effect", sourceEffect);
                group.fxList.add(fx);
            }

        } else {
            int clipCount = videoTrack.getClipCount();
            boolean added = false;
            for (int i = 0; i < clipCount; i++) {
                NvsVideoClip clip = videoTrack.getClipByIndex(i);
                if (null == clip) {
                    continue;
                }
                TimeRange intersect = TimeRange.fromMicrosecond(clip.getInPoint(), clip.getOutPoint() - clip.getInPoint())
                        .intersect(timeRange);
                if (intersect.duration <= 0 ||
                        intersect.getStartTimeL() < clip.getInPoint()) {
                    continue;
                }
                NvsVideoFx nvsObject = clip.appendCustomFx(caiquFx, intersect.getStartTimeL() - clip.getInPoint(), intersect.getDurationL());
                if (nvsObject != null) {
                    nvsObject.setAttachment("effectRender", caiquFx);
                    nvsObject.setAttachment("effect", sourceEffect);
                    group.clips.add(clip);
                    group.fxList.add(nvsObject);
                    added = true;
                }
            }
            if (!added) {
                NvsTimelineVideoFx nvsObject = timeline.addCustomTimelineVideoFx(timeRange.getStartTimeL(), timeRange.getDurationL(), caiquFx);
                if (nvsObject != null) {
                    nvsObject.setAttachment("effectRender", caiquFx);
                    nvsObject.setAttachment("effect", sourceEffect);
                    group.fxList.add(nvsObject);
                }
            }
        }
    }

    /**
     * Same as scheduleSeek on the main thread.
     */
    public void seekTo(long position) {
        scheduleSeek(position, 0);
    }

    protected boolean hasAttachment(NvsVideoClip clip, String name) {
        Object object = clip.getAttachment(name);
        return object != null;
    }
}
