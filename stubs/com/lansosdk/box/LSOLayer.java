/*
 * Stand-in for com.lansosdk.box.LSOLayer of the LanSong video SDK (vendor jar with native code, served by
 * no registry): a layer of an LSOEditPlayer composition: a clip of the concat track (video or picture), a
 * picture overlay or a sound. On top of what its base keeps, it keeps the sound volume, video speed, crop,
 * transition, mosaic area and picture; a video clip lasts its cut range over its speed, and a concat clip starts where
 * the clip before it ends. It draws nothing.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;

public class LSOLayer extends LSOFakeLayer {
    private static final int TYPE_AUDIO = 4;

    private Bitmap bitmap;
    private float audioVolume = 1f;
    private float videoSpeed = 1f;
    private LSORect cropRect;
    private String transitionMaskPath;
    private long transitionDurationUs;
    private LSOLayer previousConcatLayer;
    private LSORect mosaicRect;

    /** (For LSOEditPlayer) a clip of the concat track (concat) or an overlay, of this asset. */
    public LSOLayer(LSOAsset asset, boolean concat, int compWidth, int compHeight) {
        super(asset.isVideo() ? (concat ? 1 : 7) : (concat ? 2 : 3));
        if (asset.isBitmap()) {
            bitmap = asset.imageSource.bitmap;
        }
        setAsset(asset.path, asset.width, asset.height, asset.durationUs);
        setSize(compWidth, compHeight, compWidth, compHeight);
        setScaleType(LSOScaleType.VIDEO_SCALE_TYPE);
    }

    /** (For LSOEditPlayer) a picture overlay lasting durationUs. */
    public LSOLayer(Bitmap bitmap, long durationUs, int compWidth, int compHeight) {
        super(3);
        this.bitmap = bitmap;
        setAsset(null, bitmap.getWidth(), bitmap.getHeight(), durationUs);
        setSize(compWidth, compHeight, compWidth, compHeight);
    }

    /** (For LSOEditPlayer) a sound lasting durationUs. */
    public LSOLayer(String audioPath, long durationUs) {
        super(TYPE_AUDIO);
        setAsset(audioPath, 0, 0, durationUs);
    }

    /** (For LSOEditPlayer) the concat clip this one follows; null for the first. */
    public void setPreviousConcatLayer(LSOLayer layer) {
        previousConcatLayer = layer;
    }

    @Override
    public long getStartTimeOfComp() {
        if (isConcatLayer()) {
            return previousConcatLayer == null ? 0
                    : previousConcatLayer.getStartTimeOfComp() + previousConcatLayer.getDisplayDurationUs();
        }
        return super.getStartTimeOfComp();
    }

    @Override
    public long getDisplayDurationUs() {
        if (isVideoLayer()) {
            return (long) ((getCutEndTimeUs() - getCutStartTimeUs()) / videoSpeed);
        }
        return super.getDisplayDurationUs();
    }

    @Override
    public void setAudioVolume(float volume) {
        audioVolume = volume;
    }

    @Override
    public float getAudioVolume() {
        return audioVolume;
    }

    @Override
    public void setVideoSpeed(float speed) {
        super.setVideoSpeed(speed);
        if (isVideoLayer() && speed > 0) {
            videoSpeed = speed;
        }
    }

    @Override
    public float getVideoSpeed() {
        return videoSpeed;
    }

    @Override
    public void setCropRect(LSORect rect) {
        super.setCropRect(rect);
        if (isVideoLayer()) {
            cropRect = rect;
        }
    }

    @Override
    public LSORect getCropRect() {
        return cropRect != null ? cropRect : super.getCropRect();
    }

    @Override
    public void setCropRectToOriginal() {
        cropRect = null;
    }

    /** The area that is drawn as a mosaic (null: none). */
    public void setMosaicRect(LSORect rect) {
        mosaicRect = rect;
    }

    public LSORect getMosaicRect() {
        return mosaicRect;
    }

    public void setTransitionMaskPath(String path) {
        transitionMaskPath = path;
    }

    public void setTransitionDurationUs(long durationUs) {
        transitionDurationUs = durationUs;
    }

    @Override
    public void switchBitmapWithRecycle(Bitmap bitmap, boolean recycle) {
        super.switchBitmapWithRecycle(bitmap, recycle);
        if (isConcatBitmapLayer() || isBitmapLayer()) {
            if (recycle && this.bitmap != null && this.bitmap != bitmap) {
                this.bitmap.recycle();
            }
            this.bitmap = bitmap;
        }
    }
}
