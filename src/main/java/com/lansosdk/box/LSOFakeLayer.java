/*
 * Holds the shared state of one editable layer in a composition (asset size, canvas and view
 * sizes, timing, transform values, colour adjustments, filters, effects and backgrounds) and turns
 * the layer's input texture into its drawn output. On the render side, prepareRender creates the
 * transform and frame renderer. Next, applyLayerEffects takes the frame's texture id and builds or
 * drops the background and matting helpers, updateFrame runs filters, the transform and matting
 * stages, and renderLayer draws the backgrounds and then the layer. Public setters queue filter
 * changes under a shared lock for the next frame, and cache transform values in fields so they can
 * be replayed when the transform is rebuilt. releaseResources frees the render objects and clears
 * the rendering flag so prepareRender can run again.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.lansosdk.box.matting.MattingBlendFilter;
import com.lansosdk.box.matting.MattingEdgeFilter;
import com.lansosdk.box.matting.MattingFilter;

import media.gl.filter.BitmapInputFilter;
import media.gl.filter.FilterGroup;
import media.gl.filter.FilterPair;
import media.gl.filter.ImageFilter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 图层的基类: 保存图层的属性, 并处理滤镜、变换、背景等渲染.
 */
public abstract class LSOFakeLayer extends BaseLayer {

    /**
     * Numeric layer kind fixed by the subclass constructor; the is...Layer methods and several
     * setters test it, for example types 1 and 7 pass isVideoLayer and the cut, speed and reverse
     * setters.
     */
    private int layerType;

    /*基本属性*/
    private LSOScaleType scaleType = LSOScaleType.NONE;
    private String tag = "";
    private String originalPath = null;

    /**
     * Set by setAsset when an asset replaces an earlier one (assetWidth already nonzero);
     * updateFrame then rebuilds the transform at the new asset size and clears it.
     */
    private boolean sizeChanged = false;


    protected int canvasWidth; /*编辑画面的宽度,由setSize设置*/
    protected int originalWidth = 0; /*第一次设置素材时的宽度*/
    protected int originalHeight = 0;  /*第一次设置素材时的高度*/

    /**
     * Current asset size in pixels; the transform, every filter pass and the mosaic rects are
     * sized from it, and setAsset overwrites it each time.
     */
    private int assetWidth;
    private int assetHeight;

    protected int canvasHeight;  /*编辑画面的高度,由setSize设置*/

    protected int viewWidth;    /*对应view的宽度*/
    protected int viewHeight;    /*对应view的高度*/

    /**
     * Updated by setScaleType, setScaleFactor and setScaledValue; the anchor positions, rect
     * getters and toString all read it.
     */
    protected float layerWidth; /*图层当前缩放后的宽度*/
    protected float layerHeight;

    protected long thumbnailDurationUs; /*缩略图的显示时长*/

    /*时间戳相关*/
    private long originalDurationUs; /*原始素材的时长*/
    /**
     * Starts equal to the asset duration from setAsset and changes only through
     * setDisplayDurationUs on non-video layers; new effects and animations must start inside
     * startTimeOfComp to startTimeOfComp plus this value.
     */
    private long displayDurationUs;     /*在合成中的显示时长*/

    private long startTimeOfComp = 0; /*这个图层在合成中的开始时间.*/

    private long reservedTimeUs = 0;

    /**
     * Cleared whenever the cut range or display duration changes; setLooping refuses to set it on
     * concat layers.
     */
    private AtomicBoolean looping = new AtomicBoolean(false);
    /**
     * Texture id carried through one frame: applyLayerEffects stores the input id, updateFrame
     * replaces it with each stage's output, and renderLayer draws the final value.
     */
    private int textureId;

    private int reservedInt = 0;

    /**
     * setAsset resets the end to the full asset duration; setCutDurationUs keeps it no larger than
     * originalDurationUs and strictly after cutStartTimeUs.
     */
    private long cutEndTimeUs = 0;
    private long cutStartTimeUs = 0;

    //关于渲染
    private FrameRenderer renderer = null;  //图层渲染使用.

    /**
     * Atomic so public setters and the per-frame methods can read and write these flags without
     * taking the lock.
     */
    private AtomicBoolean selected = new AtomicBoolean(false);
    private AtomicBoolean touchEnable = new AtomicBoolean(true);
    private AtomicBoolean touching = new AtomicBoolean(false);
    /**
     * Makes prepareRender run its setup only once; releaseResources clears it again at the end of
     * teardown.
     */
    private AtomicBoolean rendering = new AtomicBoolean(false);

    //关于绿色扣图
    private AtomicBoolean greenMatting = new AtomicBoolean(false);
    /**
     * Green-screen passes built by applyLayerEffects while matting is on and run in list order by
     * updateFrame: matting, edge, then blend with a mask bitmap. Each stage is released and the
     * list emptied once matting is turned off.
     */
    private ArrayList<FilterStage> postProcessStages = new ArrayList<FilterStage>();


    private AtomicBoolean reservedFlag = new AtomicBoolean(false);
    //===============================================

    protected float touchRotateAngle = 0.0f;

    /**
     * Last anchor chosen through setPosition(LSOLayerPosition); a plain coordinate call resets it
     * to NONE.
     */
    private LSOLayerPosition layerPosition = LSOLayerPosition.NONE;


    /*是否通过LSOLayerPosition设置了位置, 如果是, 则保留设置的位置类型*/
    private boolean positionSet = false;
    private boolean reservedFlag2 = false;


    //=====================================================滤镜相关属性定义:
    private float opacity = 1f;
    /**
     * Cached colour adjustments returned by the getters; the setters store the value and forward
     * it to colorFilterChain. All default to 1.0, while beautyLevel defaults to 0.
     */
    private float brightness = 1.0f;
    private float contrast = 1.0f;
    private float saturation = 1.0f;
    private float whiteBalance = 1.0f;
    private float hue = 1.0f;
    private float exposure = 1.0f;
    private float sharpness = 1.0f;
    private float beautyLevel = 0.0f;

    /**
     * Guards the filter lists, the colour chain, the beauty filter, the effect and animation lists
     * and the mosaic rects, all touched by both setters and per-frame code.
     */
    private Object lock = new Object();
    /**
     * Wrappers queued by addFilter and setFilter; applyFilters moves them into filters on the next
     * frame.
     */
    private List<FilterWrapper> filtersToAdd = new ArrayList<>();
    /**
     * Wrappers queued by setFilter, removeFilter and removeAllFilter; applyFilters drops them from
     * filters and releases them on the next frame.
     */
    private List<FilterWrapper> filtersToRemove = new ArrayList<>();
    /**
     * Filters actually run each frame, in insertion order, each pass feeding the next.
     */
    private List<FilterWrapper> filters = new ArrayList<>();

    //===========
    private List<LSOEffect> effects = new ArrayList<>();
    private List<LSOAnimation> animations = new ArrayList<>();

    private boolean enabled = true;  /*图层是否参与渲染*/
    //时长等属性变化后, 需要更新.
    protected AtomicBoolean needsUpdate = new AtomicBoolean(true);

    /**
     * Created lazily by applyLayerEffects while backgroundBlurEnabled is set and released there
     * once it is cleared.
     */
    private BlurBackground backgroundBlur = null; /*背景模糊*/
    /**
     * currentBlurLevel is the level last pushed to backgroundBlur, blurLevel the one requested by
     * setBackGroundBlurLevel; updateFrame pushes the requested level whenever the two differ. The
     * -1 start means no level has been requested yet.
     */
    private float currentBlurLevel = 0f;
    private float blurLevel = -1f;//模糊程度.
    private AtomicBoolean backgroundBlurEnabled = new AtomicBoolean(false);

    /**
     * Rebuilt by applyLayerEffects whenever backgroundBitmap refers to a different object from the
     * one it was built with.
     */
    private BackgroundBitmapRenderer backgroundBitmapRenderer = null; /*背景显示图片*/
    private AtomicBoolean backgroundBitmapEnabled = new AtomicBoolean(false);
    private BackgroundBitmap backgroundBitmap = null;
    /**
     * Cached copies of values given to the transform, replayed by updateFrame after it rebuilds
     * the transform; null means the value was never set while a transform existed.
     */
    private float[] backgroundColor = null;
    private float[] visibleRect = null;


    /**
     * Created by setSize or prepareRender; setPosition calls it directly, so a layer must have
     * been sized or prepared before it is positioned.
     */
    LayerTransform transformer;

    private Object userObject = null;

    //for rotate
    private float rotation;

    private long reservedLong = 0;
    /**
     * setVisibility keeps only VISIBLE or INVISIBLE here and stores 0 for anything else.
     */
    private AtomicInteger visibility = new AtomicInteger(View.VISIBLE); //图层的可见性

    /**
     * Centre of the layer in composition coordinates with y growing downward; setSize resets it to
     * the canvas centre.
     */
    private float positionX;
    private float positionY;

    /**
     * Size that setScaleFactor multiplies; set by setScaleType, or taken from the asset size the
     * first time setScaleFactor finds it zero.
     */
    private float baseWidth;
    private float baseHeight;

    /**
     * Cached so updateFrame can reapply mirroring after it rebuilds the transform.
     */
    private boolean mirrorX;
    private boolean mirrorY;

    private LSOMosaicRect mosaicRect1;  //马赛克0-3, 四个实例对象.
    private LSOMosaicRect mosaicRect2;
    private LSOMosaicRect mosaicRect3;
    private LSOMosaicRect mosaicRect4;

    /**
     * Created by the first colour setter through ensureColorFilterChain and run by applyFilters
     * after the beauty pass.
     */
    private ColorFilterChain colorFilterChain;
    private BeautyFilter beautyFilter;    //美颜滤镜

    /**
     * Only the frame renderer is made here; the transform waits for setSize or prepareRender, when
     * the canvas and asset sizes are known.
     */
    protected LSOFakeLayer(int type) {
        layerType = type;
        renderer = new FrameRenderer();
    }

    /**
     * 根据添加的滤镜列表计算
     */

    private int applyFilters(int textureId) {

        // Each pass takes the previous output as input, in the order beauty, colour chain, then
        // the user filters in list order, and the last output is returned; with nothing configured
        // the input id comes back unchanged.
        int texture = textureId;

        synchronized (lock) {

            if (beautyFilter != null) {
                // Beauty runs first, so it reads the original input id.
                texture = beautyFilter.render(assetWidth, assetHeight, textureId);
            }

            if (colorFilterChain != null) {
                texture = colorFilterChain.render(assetWidth, assetHeight, texture);
            }

            // Removals are applied before additions, so filters replaced by setFilter are released
            // before their successors join the list; release happens here on the frame thread
            // rather than in the setter.
            if (filtersToRemove.size() > 0) {
                for (FilterWrapper filter : filtersToRemove) {
                    if (filters.contains(filter)) {
                        filters.remove(filter);
                    }
                    filter.release();
                }
                filtersToRemove.clear();
            }

            if (filtersToAdd.size() > 0) {
                for (FilterWrapper filter : filtersToAdd) {
                    // Wrappers already in the applied list are skipped, so one queued twice runs
                    // once.
                    if (!filters.contains(filter)) {
                        filters.add(filter);
                    }
                }
                filtersToAdd.clear();
            }

            if (filters.size() > 0) {
                for (FilterWrapper filter2 : filters) {
                    texture = filter2.render(assetWidth, assetHeight, texture);
                }
            }
        }
        return texture;
    }

    /*进一步初始化这个滤镜链*/
    private void ensureColorFilterChain() {
        // Checked and created under the lock applyFilters holds, so racing colour setters end up
        // sharing a single chain.
        synchronized (lock) {
            if (colorFilterChain == null) {
                colorFilterChain = new ColorFilterChain();
            }
        }
    }

    /**
     * Returns 0 both on the first call and on repeats; after the first call the rendering flag
     * turns later calls into no-ops until releaseResources clears it.
     */
    protected int prepareRender() {
        if (rendering.get()) {
            return 0;
        }

        rendering.set(true);

        // The transform is built here only when setSize has not already made one.
        if (transformer == null) {
            transformer = new LayerTransform(assetWidth, assetHeight, canvasWidth, canvasHeight);
        }
        if (renderer == null) {
            renderer = new FrameRenderer();
        }
        transformer.prepare();
        renderer.setup(viewWidth, viewHeight);

        return 0;
    }


    /**
     * Called each frame with the incoming texture id before updateFrame; turns the background and
     * matting flags set by public setters into render objects, which are created and released only
     * here.
     */
    protected final void applyLayerEffects(int id) {

        textureId = id;

        if (backgroundBlurEnabled.get()) {
            // A new blur object gets the asset size and duration, canvas and view sizes, and the
            // last pushed level; updateFrame later pushes the requested level.
            if (backgroundBlur == null) {
                backgroundBlur = new BlurBackground();
                backgroundBlur.setAsset(null, assetWidth, assetHeight, displayDurationUs);
                backgroundBlur.setup();
                backgroundBlur.setSize(canvasWidth, canvasHeight, viewWidth, viewHeight);
                backgroundBlur.start();
                backgroundBlur.setBlurLevel(currentBlurLevel);
            }
        } else {
            if (backgroundBlur != null) {
                backgroundBlur.release();
                backgroundBlur = null;
            }
        }

        if (backgroundBitmapEnabled.get()) {

            if (backgroundBitmapRenderer != null) {
                // Compared by reference: the same BackgroundBitmap object keeps the renderer,
                // while a new one from setBackGroundBitmap releases it so the next block rebuilds
                // it.
                if (backgroundBitmap != backgroundBitmapRenderer.backgroundBitmap) { /*只要BITMAP不变,就不创建新的. */
                    backgroundBitmapRenderer.release();
                    backgroundBitmapRenderer = null;
                }
            }

            if (backgroundBitmapRenderer == null) {
                backgroundBitmapRenderer = new BackgroundBitmapRenderer(backgroundBitmap);
                backgroundBitmapRenderer.setup();
                backgroundBitmapRenderer.setSize(canvasWidth, canvasHeight, viewWidth, viewHeight);
                backgroundBitmapRenderer.start();
            }
        } else {
            if (backgroundBitmapRenderer != null) {
                backgroundBitmapRenderer.release();
                backgroundBitmapRenderer = null;
                // The bitmap itself is released only when a renderer existed for it.
                if (backgroundBitmap != null) {
                    backgroundBitmap.release();
                    backgroundBitmap = null;
                }
            }
        }
        //=============================================
        //绿幕扣图
        if (!greenMatting.get() && !postProcessStages.isEmpty()) {
            for (FilterStage stage : postProcessStages) {
                stage.release();
            }
            postProcessStages.clear();
        }

        // Matting switched on and no stages yet: build the three passes once, each sized to the
        // canvas at the time of building.
        if (greenMatting.get() && postProcessStages.isEmpty()) {
            FilterStage normalStage = new FilterStage(canvasWidth, canvasHeight, canvasWidth, canvasHeight);
            normalStage.setFilter(new MattingFilter());
            postProcessStages.add(normalStage);

            FilterStage blueFreeStage = new FilterStage(canvasWidth, canvasHeight, canvasWidth, canvasHeight);
            blueFreeStage.setFilter(new MattingEdgeFilter());
            postProcessStages.add(blueFreeStage);

            BitmapInputFilter filter = new MattingBlendFilter();
            // The blend pass takes its mask bitmap from ScaleUtils, with the recycle flag set.
            filter.setBitmapWithRecycle(ScaleUtils.getMattingBitmap(), true);

            FilterStage w1Stage = new FilterStage(canvasWidth, canvasHeight, canvasWidth, canvasHeight);
            w1Stage.setFilter(filter);
            postProcessStages.add(w1Stage);
        }

        // The blur background samples this frame's input id, taken before filters and the
        // transform are applied.
        if (backgroundBlur != null) {
            backgroundBlur.setInputTexture(id);
        }
    }


    /**
     * Sets the composition and view sizes and recentres the layer; a 1080x1920 canvas puts the
     * centre at (540, 960). Existing background helpers are resized, and the transform is created
     * only if missing.
     */
    protected final void setSize(int compWidth, int compHeight, int viewWidth, int viewHeight) {
        this.canvasWidth = compWidth;
        this.canvasHeight = compHeight;

        positionX = compWidth / 2f; /*默认显示在中间.*/
        positionY = compHeight / 2f;

        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;

        if (transformer == null) {
            transformer = new LayerTransform(assetWidth, assetHeight, canvasWidth, canvasHeight);
        }

        if (backgroundBlur != null) {
            backgroundBlur.setSize(compWidth, compHeight, viewWidth, viewHeight);
        }

        if (backgroundBitmapRenderer != null) {
            backgroundBitmapRenderer.setSize(compWidth, compHeight, viewWidth, viewHeight);
        }
    }

    /**
     * Records a new asset: cut end, display and thumbnail durations all become its duration, the
     * layer size becomes the asset size and rotation returns to 0, while cutStartTimeUs is left as
     * it was.
     */
    protected final void setAsset(String path, int width, int height, long duration) {

        // The original size is kept from the first asset only: loading 1920x1080 and then 1280x720
        // leaves it 1920x1080 while the asset size becomes 1280x720 and sizeChanged is set.
        if (originalWidth == 0 || originalHeight == 0) {
            originalWidth = width;
            originalHeight = height;
        }

        if (assetWidth != 0) {
            sizeChanged = true;
        }
        originalPath = path;

        assetWidth = width;
        assetHeight = height;

        this.originalDurationUs = duration;
        thumbnailDurationUs = duration;
        cutEndTimeUs = duration;

        layerWidth = width;
        layerHeight = height;
        LSOLog.d(" asset size is :" + assetWidth + " x " + assetHeight + " duration:" + this.originalDurationUs);
        rotation = 0;

        this.displayDurationUs = cutEndTimeUs;

        if (backgroundBlur != null) {
            backgroundBlur.setAsset(path, assetWidth, assetHeight, duration);
        }

        if (backgroundBitmapRenderer != null) {
            backgroundBitmapRenderer.setAsset(path, assetWidth, assetHeight, duration);
        }
    }

    /**
     * The count limit of 20 is checked before taking the lock; the time must fall inside the
     * layer's window, both ends inclusive. With startTimeOfComp 2000000 and displayDurationUs
     * 5000000, times 2000000 through 7000000 are accepted. Returns null on any failure.
     */
    public LSOAnimation addAnimationAtCompTimeUs(String anijsonPath, long timeUs) {
        if (animations.size() >= 20) {
            LSOLog.e("The maximum number of animations is 20(一个图层最大动画个数是20个)");
            return null;
        }

        synchronized (lock) {
            if (FileUtils.fileExist(anijsonPath) && (timeUs >= this.startTimeOfComp) && (timeUs <= this.startTimeOfComp + this.displayDurationUs)) {
                try {
                    // Built against the layer's window and then moved to start at timeUs.
                    LSOAnimation anim = new LSOAnimation(anijsonPath, startTimeOfComp, displayDurationUs, 3);
                    anim.setStartTimeOfComp(timeUs);
                    animations.add(anim);
                    return anim;
                } catch (Exception e) {
                    LSOLog.e(" addAnimationAtCompTimeUs error. jsonPath is " + anijsonPath, e);
                    return null;
                }
            }
            LSOLog.e("addAnimationAtCompTimeUs error, file is not exist. or  add time position error.");
            return null;
        }
    }

    /**
     * add Effect filter at composition.
     * <p>
     * 在合成中的指定时间点添加一个特效.
     *
     * @param jsonPath 特效
     * @param inTimeUs 时间
     * @return LSOEffect
     */

    public LSOEffect addEffectAtCompTimeUs(String jsonPath, long inTimeUs) {
        // Same 20-item limit and inclusive time window as animations; returns null when the file
        // is missing, the time is outside the window or construction throws.
        if (effects.size() >= 20) {
            LSOLog.e("effect list size is more than 20(一个图层最大特效个数是20个");
            return null;
        }

        synchronized (lock) {
            if (FileUtils.fileExist(jsonPath) && (inTimeUs >= this.startTimeOfComp) && (inTimeUs <= this.startTimeOfComp + this.displayDurationUs)) {
                try {
                    LSOEffect effect = new LSOEffect(jsonPath, startTimeOfComp, displayDurationUs);
                    effect.setStartTimeOfComp(inTimeUs);
                    effects.add(effect);
                    return effect;
                } catch (Exception e) {
                    LSOLog.e(" new LSOEffect error. jsonPath is " + jsonPath, e);
                    return null;
                }
            }
            LSOLog.e("addEffectAtCompTimeUs error, file is not exist. or  add time position error.");
            return null;
        }
    }

    /**
     * 在图层的末尾添加一个特效.
     */
    public LSOEffect addEffectAtLayerEnd(String jsonPath) {
        if (effects.size() >= 20) {
            LSOLog.e("effect list size is more than 20(一个图层最大特效个数是20个");
            return null;
        }

        synchronized (lock) {
            if (FileUtils.fileExist(jsonPath)) {
                try {
                    LSOEffect effect = new LSOEffect(jsonPath, startTimeOfComp, displayDurationUs);
                    // Aligns the effect's end with the layer's end: start 2000000, display 5000000
                    // and a 1500000 effect give a start of 5500000.
                    effect.setStartTimeOfComp(startTimeOfComp + displayDurationUs - effect.getDisplayDurationUs());
                    effects.add(effect);
                    return effect;
                } catch (Exception e) {
                    LSOLog.e(" new LSOEffect error. jsonPath is " + jsonPath, e);
                    return null;
                }
            }
            LSOLog.e("addEffectAtCompTimeUs error, file is not exist. or  add time position error.");
            return null;
        }
    }

    /**
     * 在图层的开头添加一个特效.
     */
    public LSOEffect addEffectAtLayerHead(String jsonPath) {
        if (effects.size() >= 20) {
            LSOLog.e("effect list size is more than 20(一个图层最大特效个数是20个");
            return null;
        }

        synchronized (lock) {
            if (FileUtils.fileExist(jsonPath)) {
                try {
                    LSOEffect effect = new LSOEffect(jsonPath, startTimeOfComp, displayDurationUs);
                    // Starts the effect exactly at the layer's start in the composition.
                    effect.setStartTimeOfComp(startTimeOfComp);
                    effects.add(effect);
                    return effect;
                } catch (Exception e) {
                    LSOLog.e(" new LSOEffect error. jsonPath is " + jsonPath, e);
                    return null;
                }
            }
            LSOLog.e("addEffectAtCompTimeUs error, file is not exist. or  add time position error.");
            return null;
        }
    }

    /**
     * 为图层添加滤镜, 已添加过的滤镜不再添加.
     *
     * @param filter
     */
    public void addFilter(ImageFilter filter) {
        // Only the applied list is compared, using the filter's equals; a match returns without
        // queueing anything.
        synchronized (lock) {
            if (filter != null) {
                Iterator<FilterWrapper> iterator = filters.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().filter.equals(filter)) {
                        return;
                    }
                }

                filtersToAdd.add(new FilterWrapper(filter));
            }
        }
    }

    /**
     * 更新每一帧,应该在渲染线程中,时刻回调.
     */
    protected void updateFrame() {

        // Per-frame order when enabled: filters, then the transform, whose output id replaces
        // textureId.
        if (enabled) {
            textureId = applyFilters(textureId);
            // New asset size: rebuild the transform and replay every cached value (scale type,
            // rotation, position, mirror, opacity, selection, background colour, visible rect) so
            // the layer keeps its look.
            if (sizeChanged) {
                if (transformer != null) {
                    transformer.release();
                    transformer = null;
                }

                transformer = new LayerTransform(assetWidth, assetHeight, canvasWidth, canvasHeight);
                transformer.prepare();

                // Scale is replayed first so layerWidth and layerHeight match the new asset before
                // position and the rest are reapplied.
                if (scaleType != LSOScaleType.NONE) {
                    setScaleType(scaleType);
                }
                setRotation(rotation);
                setPosition(positionX, positionY);
                if (mirrorX || mirrorY) {
                    transformer.setMirror(mirrorX, mirrorY);
                }
                if (opacity != 1f) {
                    setOpacityPercent(opacity);
                }
                transformer.setSelected(selected.get());
                if (backgroundColor != null) {
                    transformer.setBackgroundColor(backgroundColor[0], backgroundColor[1], backgroundColor[2], backgroundColor[3]);
                }
                if (visibleRect != null) {
                    transformer.setVisibleRect(visibleRect[0], visibleRect[1], visibleRect[2], visibleRect[3]);
                }

                sizeChanged = false;
            } else {
                // Canvas changed without a new asset: update the transform's composition size and
                // recompute the scale type, since its size depends on the canvas.
                if (canvasWidth != transformer.getCompWidth() || canvasHeight != transformer.getCompHeight()) { /*如果视频编辑区域发生变化*/
                    transformer.setCompSize(canvasWidth, canvasHeight);
                    if (scaleType != LSOScaleType.NONE) {
                        setScaleType(scaleType);
                    }
                }
            }
            // The transform's output becomes the texture for matting and drawing; -1 is only
            // logged, not handled.
            textureId = transformer.render(textureId);
            if (textureId == -1) {
                LSOLog.e(" layer transformIO  id  is -1. error.");
            }

        }
        //=====================================处理扣图模式
        if (!postProcessStages.isEmpty()) {
            for (int i = 0; i < postProcessStages.size(); i++) {
                FilterStage stage = postProcessStages.get(i);
                stage.draw(textureId);
                textureId = stage.getTextureId();
            }
        }

        if (backgroundBlur != null) {
            // Pushes the requested blur level only when it changed since the last push.
            if (blurLevel != currentBlurLevel) {
                currentBlurLevel = blurLevel;
                backgroundBlur.setBlurLevel(currentBlurLevel);
            }
            backgroundBlur.update();
        }
        if (backgroundBitmapRenderer != null) {
            backgroundBitmapRenderer.update();
        }

    }

    /**
     * Draws the blur background, then the bitmap background, then the layer texture. The renderer
     * is rebuilt when the view size no longer matches, for example after setSize with a new view
     * size.
     */
    protected void renderLayer() {
        if (enabled) {
            if ((renderer.getWidth() != viewWidth) || (renderer.getHeight() != viewHeight)) { /*显示区域大小发生变化.*/
                renderer.release();
                renderer = null;
                renderer = new FrameRenderer();
                renderer.setup(viewWidth, viewHeight);
            }

            if (backgroundBlur != null) {
                backgroundBlur.draw();
            }

            if (backgroundBitmapRenderer != null) {
                backgroundBitmapRenderer.draw();
            }
            renderer.draw(textureId);
        }
    }

    protected final void startRenderer() {
        if (renderer != null) {
            renderer.start();
        }
    }

    protected final void stopRenderer() {
        if (renderer != null) {
            renderer.stop();
        }
    }

    /////////////////////////////////////////////////////////////////////////////////

    public int getLayerIndex() {
        return 0;
    }

    public int getLayerType() {
        return this.layerType;
    }

    /**
     * Concat layers are types 1 and 2.
     */
    public boolean isConcatLayer() {
        return (layerType == 2 || layerType == 1);
    }

    public boolean isConcatVideoLayer() {
        return (layerType == 1);
    }

    public boolean isConcatBitmapLayer() {
        return (layerType == 2);
    }


    public boolean isBitmapLayer() {
        return (layerType == 3);
    }

    public boolean isMVLayer() {
        return (layerType == 5);
    }

    /**
     * 获取图层原始的宽度,和高度
     *
     * @return
     */
    public int getOriginalWidth() {
        return originalWidth;
    }

    public int getOriginalHeight() {
        return originalHeight;
    }

    public long getStartTimeOfComp() {
        return startTimeOfComp;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public String getVideoPath() {
        return originalPath;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Concat layers refuse a start time, and negative times are ignored without a log.
     */
    public void setStartTimeOfComp(long timeUs) {
        if (isConcatLayer()) {
            LSOLog.e("setStartTimeOfComp error. layer is concat layer");
            return;
        }

        if (timeUs >= 0) {
            this.startTimeOfComp = timeUs;
        }
    }

    /**
     * 获取当前图层的时长.
     *
     * @return
     */
    public long getDisplayDurationUs() {
        return displayDurationUs;
    }

    /**
     * 获取图层实际原始素材的长度.
     *
     * @return
     */
    public long getOriginalDurationUs() {
        return originalDurationUs;
    }

    /**
     * 获取缩略图的时长.
     *
     * @return
     */
    public long getThumbnailDurationUs() {
        return thumbnailDurationUs;
    }

    /**
     * 获取图层当前缩放后的宽度,不是旋转过的宽度.
     *
     * @return
     */
    public float getScaleWidth() {
        return layerWidth;
    }

    public float getScaleHeight() {
        return layerHeight;
    }

    /**
     * 获取当前图层渲染后的宽度
     *
     * @return
     */
    public float getLayerWidth() {
        return layerWidth;
    }

    public float getLayerHeight() {
        return layerHeight;
    }

    /**
     * 设置用户自定义的对象.
     */
    public void setUserObject(Object obj) {
        userObject = obj;
    }

    public Object getUserObject() {
        return userObject;
    }

    /**
     * Base version only logs an error.
     */
    public void getThumbnailAsync(OnLanSongSDKThumbnailBitmapListener onThumbnailBitmapListener) {
        LSOLog.e("parent layer getThumbnailAsync call failed . error");
    }

    /**
     * Base version logs and returns null.
     */
    public List<Bitmap> getThumbnailListWithCount(int count) {
        LSOLog.e("parent layer getThumbnailAsync call failed . error");
        return null;
    }


    /*
        获取图层的中心在显示View中的位置
         */
    public LSOPoint getCenterPositionInView() {
        //从合成坐标换算到View坐标
        float centerXInView = (positionX * viewWidth) / canvasWidth;
        // Maps the composition centre into view pixels: position (540, 960) on a 1080x1920 canvas
        // shown in a 540x960 view gives (270, 480).
        float centerYInView = (positionY * viewHeight) / canvasHeight;

        return new LSOPoint(centerXInView, centerYInView);
    }

    /**
     * 根据显示View中的坐标, 设置图层的中心位置.
     */
    public void setCenterPositionInView(float centerX, float centerY) {
        // Inverse of getCenterPositionInView: view (270, 480) maps back to (540, 960) in the
        // example above; a zero view size gives non-finite coordinates through float division.
        float x = (centerX * canvasWidth) / viewWidth;
        float y = (centerY * canvasHeight) / viewHeight;
        setPosition(x, y);
    }

    /*获取当前实际绝对大小的矩形, 基于合成视图界面*/
    public LSORect getCurrentRectInComp() {
        // Top-left corner from the centre: position (540, 960) and size 1080x608 give (0, 656,
        // 1080, 608).
        return new LSORect((positionX - layerWidth / 2), (positionY - layerHeight / 2), layerWidth, layerHeight);
    }

    /**
     * return current LSORect,which layer display rect in displayView.
     * <p>
     * 返回当前图层位于显示View中的 矩形.
     */
    public LSORect getCurrentRectInView() {
        // Same rect as getCurrentRectInComp, scaled per axis: canvas 1080x1920 shown at 540x960
        // gives factors 0.5, so (0, 656, 1080, 608) becomes (0, 328, 540, 304).
        float widthScale = viewWidth / (float) canvasWidth;
        float heightScale = viewHeight / (float) canvasHeight;

        LSORect rect = new LSORect((positionX - layerWidth / 2) * widthScale, (positionY - layerHeight / 2) * heightScale,
                layerWidth * widthScale, layerHeight * heightScale);
        return rect;
    }

    public float getBrightnessPercent2X() {
        return brightness;
    }

    public float getContrastFilterPercent2X() {
        return contrast;
    }

    public float getSaturationFilterPercent2X() {
        return saturation;
    }

    public float getWhiteBalanceFilterPercent2X() {
        return whiteBalance;
    }

    public float getSharpFilterPercent2X() {
        return sharpness;
    }

    public float getHueFilterPercent2X() {
        return hue;
    }

    public float getExposurePercent2X() {
        return exposure;
    }

    public float getBeautyLevel() {
        return beautyLevel;
    }

    public void setBrightnessPercent2X(float percent) {
        // Each colour setter makes sure the chain exists, caches the value for the getter and
        // forwards it; the chain is applied on the next applyFilters.
        ensureColorFilterChain();
        this.brightness = percent;
        if (colorFilterChain != null) {
            colorFilterChain.setBrightness(percent);
        }
    }

    public void setContrastFilterPercent2X(float percent) {
        ensureColorFilterChain();
        this.contrast = percent;
        if (colorFilterChain != null) {
            colorFilterChain.setContrast(percent);
        }
    }

    public void setSaturationFilterPercent2X(float percent) {
        ensureColorFilterChain();
        this.saturation = percent;
        if (colorFilterChain != null) {
            colorFilterChain.setSaturation(percent);
        }
    }

    public void setWhiteBalanceFilterPercent2X(float percent) {
        ensureColorFilterChain();
        this.whiteBalance = percent;
        if (colorFilterChain != null) {
            colorFilterChain.setWhiteBalance(percent);
        }
    }

    public void setHueFilterPercent2X(float percent) {
        ensureColorFilterChain();
        this.hue = percent;
        if (colorFilterChain != null) {
            colorFilterChain.setHue(percent);
        }
    }

    public void setExposurePercent2X(float percent) {
        ensureColorFilterChain();
        this.exposure = percent;
        if (colorFilterChain != null) {
            colorFilterChain.setExposure(percent);
        }
    }

    public void setSharpFilterPercent2X(float percent) {
        ensureColorFilterChain();
        this.sharpness = percent;
        if (colorFilterChain != null) {
            LSOLog.e("后期提供 lsdelete.");
        }
    }

    /**
     * 设置美颜级别, 0 表示关闭美颜.
     */
    public void setBeautyLevel(float level) {
        // A level of 0 keeps the filter object and only disables it. Creation and the level are
        // set under the lock.
        this.beautyLevel = level;
        synchronized (lock) {
            if (beautyFilter == null) {
                beautyFilter = new BeautyFilter();
            }
            if (level == 0.0f) {
                beautyFilter.disable();
                return;
            }
            beautyFilter.setLevel(level);
        }
    }

    /**
     * 设置背景的颜色
     *
     * @param color 背景色
     */
    public void setBackGroundColor(int color) {
        // Choosing a colour turns off blur and bitmap backgrounds. Channels become 0 to 1, so
        // 0x80FF0000 gives red 1.0, green 0, blue 0 and alpha about 0.502.
        backgroundBlurEnabled.set(false);
        backgroundBitmapEnabled.set(false);

        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        int a = Color.alpha(color);
        float redPercent = r / 255f;
        float greenPercent = g / 255f;
        float bluePercent = b / 255f;
        float alphaPercent = a / 255f;

        // The colour is cached only when a transform exists, so updateFrame can replay it after a
        // rebuild.
        if (transformer != null) {
            backgroundColor = new float[]{redPercent, greenPercent, bluePercent, alphaPercent};
            transformer.setBackgroundColor(redPercent, greenPercent, bluePercent, alphaPercent);
        }
    }

    /**
     * 设置背景图片, 只支持图片类型的素材.
     *
     * @param asset
     */
    public void setBackGroundBitmap(LSOAsset asset) {
        // A transparent background colour lets the bitmap show through; blur is turned off either
        // way.
        if (transformer != null) {
            backgroundColor = new float[]{0, 0, 0, 0};
            transformer.setBackgroundColor(0, 0, 0, 0);
        }
        backgroundBlurEnabled.set(false);
        // Only bitmap assets enable the background; null or any other asset turns it off.
        if (asset != null && asset.isBitmap()) {
            this.backgroundBitmap = asset.backgroundBitmap;
            backgroundBitmapEnabled.set(true);
        } else {
            backgroundBitmapEnabled.set(false);
        }
    }

    /**
     * Any level above 0 enables blur with that level, 0 or below turns it off; the value is not
     * clamped to getMaxBlurLevel here.
     */
    public void setBackGroundBlurLevel(float blurLevel) {
        if (transformer != null) {
            backgroundColor = new float[]{0, 0, 0, 0};
            transformer.setBackgroundColor(0, 0, 0, 0);
        }

        backgroundBitmapEnabled.set(false);
        if (blurLevel > 0) {
            backgroundBlurEnabled.set(true);
            this.blurLevel = blurLevel;
        } else {
            backgroundBlurEnabled.set(false);
        }
    }

    public float getMaxBlurLevel() {
        return 8.0f;
    }

    public boolean isBackGroundBlur() {
        return backgroundBlurEnabled.get();
    }

    public boolean isBackGroundBitmap() {
        return backgroundBitmapEnabled.get();
    }

    /**
     * 获取图层当前的裁剪起始时间
     *
     * @return
     */
    public long getCutStartTimeUs() {
        return this.cutStartTimeUs;
    }

    /**
     * 获取图层当前的裁剪结束时间
     *
     * @return
     */
    public long getCutEndTimeUs() {
        return this.cutEndTimeUs;
    }

    /**
     * 设置视频图层的裁剪起始和结束时间, 结束时间不超过原始时长.
     */
    public void setCutDurationUs(long startUs, long endUs) {
        // Only types 7 and 1 accept a cut. The end is clamped to the asset length: with
        // originalDurationUs 10000000, (2000000, 15000000) becomes (2000000, 10000000).
        if (layerType != 7 && layerType != 1) {
            LSOLog.e("setCutEndTimeUs error. layer type is not video ");
            return;
        }
        if (endUs > originalDurationUs) {
            endUs = originalDurationUs;
        }
        // An end not after the start is rejected; an accepted range stops looping and marks the
        // layer for update.
        if (endUs > startUs) {
            cutStartTimeUs = startUs;
            cutEndTimeUs = endUs;
            needsUpdate.set(true);
            looping.set(false);
            return;
        }
        LSOLog.e("setCutDurationUs error. end Time <= start Time ");
    }

    /**
     * 获得图层的属性.
     */

    public float getRotation() {
        return this.rotation;
    }

    public float getPositionX() {
        return this.positionX;
    }

    public float getPositionY() {
        return this.positionY;
    }

    /**
     * 获取视频的速度.
     *
     * @return
     */
    public float getVideoSpeed() {
        LSOLog.e("get Video speed error. call parent API");
        return 1;
    }

    /**
     * 设置视频的音量
     */
    public void setAudioVolume(float volume) {
    }

    public float getAudioVolume() {
        LSOLog.e("get Audio  Volume error. use parent LSOLayer method");
        return 1.0f;
    }

    /**
     * 视频是否倒序.
     *
     * @return
     */
    public boolean isVideoReverse() {
        LSOLog.e("LSOLayer isVideoReverse mothed call error. return false");
        return false;
    }


    /**
     * 获取 背景音乐的音频路径.如果有.
     *
     * @return
     */
    public String getAudioStereoPcmPath() {
        return null;
    }

    /**
     * get,is This layer is selected.<br>
     * <p>
     * 获取图层是否被选中
     *
     * @return true | false
     */
    public boolean isSelected() {
        return selected.get();
    }

    /**
     * This layer is Matting, matted green color.
     * <p>
     * 图层是否开启了绿幕扣图.
     *
     * @return boolean
     */
    public boolean isGreenMatting() {
        return greenMatting.get();
    }

    /**
     * 图层当前是否正在触摸中
     *
     * @return boolean
     */
    public boolean isTouching() {
        return touching.get();
    }

    public void setTouching(boolean isTouching) {
        touching.set(isTouching);
    }

    public void setTouchRotateAngle(float angle) {
        this.touchRotateAngle = angle;
    }


    public boolean getTouchEnable() {
        return touchEnable.get();
    }

    public boolean isVideoLayer() {
        // Video layers are types 7 and 1.
        return (layerType == 7 || layerType == 1);
    }

    public boolean isDisplayAtCurrentTime() {
        return isVisibleNow();
    }

    public boolean isMirrorX() {
        return this.mirrorX;

    }

    public boolean isMirrorY() {

        return this.mirrorY;
    }

    /**
     * Mirror flags are stored only when a transform exists; updateFrame reapplies them after a
     * rebuild.
     */
    public void setLayerMirror(boolean mirrorX, boolean mirrorY) {
        if (transformer != null) {
            this.mirrorX = mirrorX;
            this.mirrorY = mirrorY;
            transformer.setMirror(mirrorX, mirrorY);
        }
    }

    public void cancelLayerMirror() {
        if (transformer != null) {
            mirrorX = false;
            mirrorY = false;
            transformer.cancelMirror();
        }
    }

    public void setVisibility(int visi) {
        // Only VISIBLE and INVISIBLE are kept; any other value is stored as 0, which equals
        // View.VISIBLE, so isVisibleNow then reports the layer as visible.
        if (visi == View.VISIBLE || visi == View.INVISIBLE) {
            visibility.set(visi);
        } else {
            visibility.set(0);
        }
    }

    public void setVisibility(boolean visible) {
        if (visible) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 获取图层的设置的可见性, 还是隐藏.. 仅仅属性
     *
     * @return
     */
    public int getVisibility() {
        return visibility.get();
    }


    /**
     * 视频图层,画面截取. 相对原始画面百分比.
     *
     * @param left   左
     * @param top    上
     * @param right  右
     * @param bottom 下
     */
    public void setCropRectPercent(float left, float top, float right, float bottom) {
        // Logs for non-video layers; no crop is stored at this level.
        if (layerType != 7 && layerType != 1) {
            LSOLog.e("setCropRect error. only video layer support.");
        }
    }

    public void setCropRect(LSORect rect) {
        if (layerType != 7 && layerType != 1) {
            LSOLog.e("setCropRect error. only video layer support.");
        }
    }

    public LSORect getCropRect() {
        LSOLog.e("crop rect error. call parent method .");
        // Returns the full original size as the crop rect.
        return new LSORect(0, 0, originalWidth, originalHeight);
    }

    /*reset crop rect*/
    public void setCropRectToOriginal() {
        LSOLog.e("setCropRectToOriginal error. call parent method .");
    }


    /**
     * 视频,图片等画面的可见范围.
     *
     * @param left
     * @param top
     * @param right
     * @param bottom
     */
    public void setVisibleRect(float left, float top, float right, float bottom) {
        // Cached and applied only when a transform exists; updateFrame replays it after a rebuild.
        if (transformer != null) {
            visibleRect = new float[]{left, top, right, bottom};
            transformer.setVisibleRect(left, top, right, bottom);
        }
    }

    public void setTouchEnable(boolean touchEnable) {
        this.touchEnable.set(touchEnable);
        // Turning touch off deselects the layer in the transform, but the selected flag keeps its
        // value.
        if (!touchEnable) {
            if (transformer != null) {
                transformer.setSelected(false);
            }
        }
    }

    /**
     * 设置 图层是否被选中
     *
     * @param isSelect
     */
    public void setSelected(boolean isSelect) {
        selected.set(isSelect);
        if (transformer != null) {
            transformer.setSelected(isSelect);
        }
    }

    /**
     * 设置选中时,选中线的 颜色;
     */
    public void setSelectedColor(int color) {
        // Alpha is ignored: 0xFF00FF00 gives (0, 1, 0).
        if (transformer != null) {
            int r = Color.red(color);
            int g = Color.green(color);
            int b = Color.blue(color);
            float redPercent = r / 255f;
            float greenPercent = g / 255f;
            float bluePercent = b / 255f;
            transformer.setSelectedColor(redPercent, greenPercent, bluePercent);
        }
    }

    /**
     * This layer is opened green matting.
     * <p>
     * 设置图层开启绿幕扣图, enable=true表示开启
     *
     * @param enable true|false
     */
    public void setGreenMattingEnable(boolean enable) {
        // Only sets the flag; applyLayerEffects builds or frees the matting stages on the next
        // frame.
        greenMatting.set(enable);
    }

    public void setRedPercent(float percent) {
        if (transformer != null) {
            transformer.setRedPercent(percent);
        }
    }

    public void setGreenPercent(float percent) {
        if (transformer != null) {
            transformer.setGreenPercent(percent);
        }
    }

    public void setBluePercent(float percent) {
        if (transformer != null) {
            transformer.setBluePercent(percent);
        }
    }

    /**
     * Gives the same value to the red, green, blue and alpha percents. It is cached only when a
     * transform exists, and updateFrame reapplies it after a rebuild whenever it is not 1.
     */
    public void setOpacityPercent(float percent) {
        if (transformer != null) {
            this.opacity = percent;
            transformer.setRedPercent(percent);
            transformer.setGreenPercent(percent);
            transformer.setBluePercent(percent);
            transformer.setAlphaPercent(percent);
        }
    }

    /**
     * 设置图层中心在合成中的位置.
     */
    public void setPosition(float x, float y) {
        // Flips y into render coordinates: on a 1920-high canvas, y 100 becomes 1820. When called
        // from the anchor variant, positionSet is true so the anchor is kept, then cleared; a
        // direct call resets the anchor to NONE.
        positionX = x;
        positionY = y;
        if (!positionSet) {
            layerPosition = LSOLayerPosition.NONE;
        }
        positionSet = false;
        //合成坐标的Y轴与渲染坐标相反
        float yInRender = canvasHeight - y;
        transformer.setPosition(x, yInRender);
    }

    public void setPosition(LSOLayerPosition position) {
        // Anchors use the current layer size in composition coordinates: a 540x304 layer on a
        // 1080x1920 canvas at RIGHT_BOTTOM gets centre (810, 1768). Anchors not listed leave the
        // position unchanged.
        float compHeight = canvasHeight;
        layerPosition = position;
        positionSet = true;
        if (position == LSOLayerPosition.LEFT_TOP) {
            setPosition(layerWidth / 2f, layerHeight / 2f);
            return;
        }
        if (position == LSOLayerPosition.LEFT_BOTTOM) {
            setPosition(layerWidth / 2f, compHeight - layerHeight / 2f);
            return;
        }
        if (position == LSOLayerPosition.RIGHT_TOP) {
            setPosition(canvasWidth - layerWidth / 2f, layerHeight / 2f);
            return;
        }
        if (position == LSOLayerPosition.RIGHT_BOTTOM) {
            setPosition(canvasWidth - layerWidth / 2f, compHeight - layerHeight / 2f);
            return;
        }
        if (position == LSOLayerPosition.LEFT) {
            setPosition(layerWidth / 2f, canvasHeight / 2f);
            return;
        }
        if (position == LSOLayerPosition.RIGHT) {
            setPosition(canvasWidth - layerWidth / 2f, canvasHeight / 2f);
            return;
        }
        if (position == LSOLayerPosition.TOP) {
            setPosition(canvasWidth / 2f, layerHeight / 2f);
            return;
        }
        if (position == LSOLayerPosition.BOTTOM) {
            setPosition(canvasWidth / 2f, compHeight - layerHeight / 2f);
            return;
        }
        if (position == LSOLayerPosition.CENTER) {
            setPosition(canvasWidth / 2f, canvasHeight / 2f);
        }
    }

    public void setRotation(float angle) {
        // The raw angle is stored; the transform gets a copy folded into 0 to 360, so -90 becomes
        // 270 and 725 becomes 5.
        rotation = angle;
        //角度限制在0-360之间
        for (; angle >= 360.0f; angle -= 360.0f) {
        }
        for (; angle < 0.0f; angle += 360.0f) {
        }
        if (transformer != null) {
            transformer.setRotation(angle);
        }
    }

    /**
     * 基于缩放类型计算出的大小, 按比例缩放图层.
     */
    public void setScaleFactor(float factor) {
        // Scales the base size: base 540x960 with factor 1.5 gives 810x1440, which also becomes
        // layerWidth and layerHeight. Nothing changes without a transform.
        if (transformer != null) {
            if (baseWidth == 0.0f || baseHeight == 0.0f) {
                baseWidth = assetWidth;
                baseHeight = assetHeight;
            }
            float width = baseWidth * factor;
            float height = baseHeight * factor;
            transformer.setScaledSize(width, height);
            layerWidth = width;
            layerHeight = height;
        }
    }

    public void setScaleType(LSOScaleType type) {
        // VIDEO_SCALE_TYPE and CROP_FILL_COMPOSITION sizes come from ScaleUtils using the asset
        // and canvas sizes, FILL_COMPOSITION uses the canvas size, and any other type the asset
        // size. The result becomes both the base size for setScaleFactor and the current layer
        // size.
        this.scaleType = type;
        ScaledSize size;
        if (type == LSOScaleType.VIDEO_SCALE_TYPE) {
            size = ScaleUtils.getVideoScaleSize(assetWidth, assetHeight, canvasWidth, canvasHeight);
        } else if (type == LSOScaleType.CROP_FILL_COMPOSITION) {
            size = ScaleUtils.getCropFillSize(assetWidth, assetHeight, canvasWidth, canvasHeight);
        } else if (type == LSOScaleType.FILL_COMPOSITION) {
            size = new ScaledSize(canvasWidth, canvasHeight);
        } else {
            size = new ScaledSize(assetWidth, assetHeight);
        }
        float width = size.width;
        baseWidth = width;
        float height = size.height;
        baseHeight = height;
        layerWidth = width;
        layerHeight = height;
        if (transformer != null) {
            transformer.setScaledSize(width, height);
        }
    }

    public void setScaledValue(float width, float height) {
        // Clearing the scale type stops rebuilds and canvas changes from overwriting this size;
        // the base size is left alone, so setScaleFactor still multiplies the earlier base.
        scaleType = LSOScaleType.NONE;
        if (transformer != null) {
            transformer.setScaledSize(width, height);
            this.layerWidth = width;
            this.layerHeight = height;
        }
    }


    //当前是否可见
    protected final boolean isVisibleNow() {
        return (visibility.get() == View.VISIBLE);
    }


    /**
     * 获取第一个马赛克框, 如果没有,则创建.
     *
     * @return
     */
    public LSOMosaicRect getMosaicRect1() {

        // Created on first request with the asset size, view size and the layer's top-left corner
        // in the view, then the same object is returned until releaseResources; the other three
        // getters work the same way.
        synchronized (lock) {
            if (mosaicRect1 == null) {
                LSORect rect = getCurrentRectInView();
                mosaicRect1 = new LSOMosaicRect(assetWidth, assetHeight, viewWidth, viewHeight, rect.x, rect.y);
            }
            return mosaicRect1;
        }

    }

    /**
     * 获取第二个马赛克框, 如果没有,则创建.
     *
     * @return
     */
    public LSOMosaicRect getMosaicRect2() {
        synchronized (lock) {

            if (mosaicRect2 == null) {
                LSORect rect = getCurrentRectInView();
                mosaicRect2 = new LSOMosaicRect(assetWidth, assetHeight, viewWidth, viewHeight, rect.x, rect.y);
            }
            return mosaicRect2;
        }
    }

    public LSOMosaicRect getMosaicRect3() {
        synchronized (lock) {

            if (mosaicRect3 == null) {
                LSORect rect = getCurrentRectInView();
                mosaicRect3 = new LSOMosaicRect(assetWidth, assetHeight, viewWidth, viewHeight, rect.x, rect.y);
            }
            return mosaicRect3;
        }

    }

    public LSOMosaicRect getMosaicRect4() {
        synchronized (lock) {

            if (mosaicRect4 == null) {
                LSORect rect = getCurrentRectInView();
                mosaicRect4 = new LSOMosaicRect(assetWidth, assetHeight, viewWidth, viewHeight, rect.x, rect.y);
            }
            return mosaicRect4;
        }
    }

    /**
     * get layer opacity .
     *
     * @return float   0-1.0f
     */
    public float getOpacityPercent() {
        return this.opacity;
    }

    @Override
    public String toString() {
        return "Layer Size: "+this.getLayerWidth() +" x "+getLayerHeight()+"\n position:"+getPositionX()+" x "+getPositionY();
    }

    /**
     * 为图层设置滤镜, 会替换已有的滤镜.
     *
     * @param filter {@link ImageFilter}的子类
     */
    public void setFilter(ImageFilter filter) {
        // Replaces everything: current filters are queued for release, pending additions are
        // dropped, and a FilterPair or FilterGroup is split into its first and second filters as
        // two wrappers.
        synchronized (lock) {
            if (filters.size() > 0) {
                filtersToRemove.addAll(filters);
                filters.clear();
            }
            filtersToAdd.clear();

            if (filter != null) {
                if (filter instanceof FilterPair) {
                    filtersToAdd.add(new FilterWrapper(((FilterPair) filter).getFirstFilter()));
                    filtersToAdd.add(new FilterWrapper(((FilterPair) filter).getSecondFilter()));
                } else if (filter instanceof FilterGroup) {
                    filtersToAdd.add(new FilterWrapper(((FilterGroup) filter).getFirstFilter()));
                    filtersToAdd.add(new FilterWrapper(((FilterGroup) filter).getSecondFilter()));
                } else {
                    filtersToAdd.add(new FilterWrapper(filter));
                }
            }
        }
    }

    /**
     * 从图层中 移除指定的滤镜.
     *
     * @param filter {@link ImageFilter}的子类
     */
    public void removeFilter(ImageFilter filter) {
        // Queues every applied wrapper whose filter is equal; the list itself changes only on the
        // next applyFilters.
        synchronized (lock) {
            if (filter != null) {
                for (FilterWrapper filter2 : filters) {
                    if (filter.equals(filter2.filter)) {
                        filtersToRemove.add(filter2);
                    }
                }
            }
        }
    }

    /**
     * 从此图层中 移除所有滤镜
     */
    public void removeAllFilter() {
        // Queues all applied filters for release; pending additions stay queued.
        synchronized (lock) {
            if (filters.size() > 0) {
                filtersToRemove.addAll(filters);
                filters.clear();
            }
        }
    }

    /**
     * 设置图层显示时长, 视频图层不支持.
     *
     * @param timeUs 显示时长
     */
    public void setDisplayDurationUs(long timeUs) {
        // Non-video layers take the duration as given, with no clamp to the asset length; looping
        // stops and the layer is marked for update.
        if (layerType == 1 || layerType == 7) {
            LSOLog.e("video not support setLayerDurationUs. 视频不支持设置图层时长, 请用setCutStartTimeUs或 setCutEndTimeUs");
        } else {
            looping.set(false);
            displayDurationUs = timeUs;
            needsUpdate.set(true);
        }
    }

    /**
     * 设置是否循环播放.<br>
     * 拼接图层不支持循环播放.
     *
     * @param looper ture:循环播放.
     */
    public void setLooping(boolean looper) {
        if (isConcatLayer()) {
            LSOLog.w("concat layer not support looping. (拼接图层不支持循环)");
        } else {
            looping.set(looper);
        }
    }


    //==========================================
    protected void releaseResources() {
        // Frees the filters, mosaic rects, effects, animations, transform, backgrounds, matting
        // stages and renderer under the lock, then clears the rendering flag so a later
        // prepareRender can rebuild.
        synchronized (lock) {
            if (colorFilterChain != null) {
                colorFilterChain.release();
                colorFilterChain = null;
            }

            if (beautyFilter != null) {
                beautyFilter.release();
                beautyFilter = null;
            }

            for (FilterWrapper filter : filtersToRemove) {
                filter.release();
            }
            filtersToRemove.clear();

            for (FilterWrapper filter2 : filters) {
                filter2.release();
            }
            filters.clear();

            if (mosaicRect1 != null) {
                mosaicRect1.release();
                mosaicRect1 = null;
            }
            if (mosaicRect2 != null) {
                mosaicRect2.release();
                mosaicRect2 = null;
            }
            if (mosaicRect3 != null) {
                mosaicRect3.release();
                mosaicRect3 = null;
            }
            if (mosaicRect4 != null) {
                mosaicRect4.release();
                mosaicRect4 = null;
            }

            // Animations and effects are destroyed from the last to the first.
            if (animations != null && animations.size() > 0) {
                for (int i = animations.size() - 1; i >= 0; i--) {
                    LSOAnimation tmpani = animations.get(i);
                    tmpani.destroy();
                }
            }
            if (effects != null && effects.size() > 0) {
                for (int i = effects.size() - 1; i >= 0; i--) {
                    LSOEffect tmpeffect = effects.get(i);
                    tmpeffect.destroy();
                }
            }

            if (transformer != null) {
                transformer.release();
                transformer = null;
            }

            if (backgroundBlur != null) {
                backgroundBlur.release();
                backgroundBlur = null;
            }
            if (backgroundBitmapRenderer != null) {
                backgroundBitmapRenderer.release();
                backgroundBitmapRenderer = null;
            }

            for (FilterStage stage : postProcessStages) {
                stage.release();
            }
            postProcessStages.clear();

            if (renderer != null) {
                renderer.release();
                renderer = null;
            }
        }
        rendering.set(false);
    }

    public void setVideoReverseAsync(boolean reverse, OnVideoReverseListener listener) {
        // Only types 7 and 1 accept this; at this level the call only marks the layer for update.
        if (layerType != 7 && layerType != 1) {
            LSOLog.e("set video reverse error. only video support video reverse.(只是视频支持倒序) ");
            return;
        }
        needsUpdate.set(true);
    }

    public void setVideoSpeed(float speed) {
        // Only types 7 and 1 accept this; at this level the call only marks the layer for update.
        if (layerType != 7 && layerType != 1) {
            LSOLog.e("set video speed error. only video support video speed.(只是视频支持调速) ");
            return;
        }
        needsUpdate.set(true);
    }

    public void switchBitmapWithRecycle(Bitmap bitmap, boolean recycle) {
        // Types other than 2 and 3 only get a debug log here.
        if (layerType != 2 && layerType != 3) {
            LSOLog.d("switchBitmapWithRecycle error. only bitmap layer support this method");
        }
    }
}
