/*
 * Fills a PictureSelectionConfig for one launch of the picture selector and then starts the
 * matching activity. Most setters copy one value into that config and return this, so calls chain.
 * setImageEngine and setWindowAnimationStyle write static fields on PictureSelectionConfig
 * instead, which later launches also read. start() chooses the activity from the camera and style
 * flags, launches it through the launcher's fragment or activity, and applies the enter animation.
 */
package com.aldatro.video.ui.picselect;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.StyleRes;
import androidx.fragment.app.Fragment;

import com.luck.picture.lib.PictureCustomCameraActivity;
import com.luck.picture.lib.PictureSelectorCameraEmptyActivity;
import com.luck.picture.lib.PictureSelectorWeChatStyleActivity;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.luck.picture.lib.style.PictureWindowAnimationStyle;
import com.luck.picture.lib.tools.DoubleUtils;
import com.aldatro.video.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class PictureSelectionBuilder {
    private PictureSelectorLauncher launcher;
    private PictureSelectionConfig config;

    /**
     * The choose mode is set first because setWithVideoImage reads it.
     */
    public PictureSelectionBuilder(PictureSelectorLauncher launcher, int chooseMode) {
        this.launcher = launcher;
        this.config = PictureSelectionConfig.getCleanInstance();
        this.config.chooseMode = chooseMode;
    }

    public PictureSelectionBuilder setTimeImgsUs(String[] timeImgsUs) {
        this.config.timeImgsUs = (timeImgsUs);
        return this;
    }




    public PictureSelectionBuilder setShowMaterial(boolean showMaterial) {
        this.config.showMaterial = showMaterial;
        return this;
    }

    public PictureSelectionBuilder setShowVideoMaterial(boolean showVideoMaterial) {
        this.config.showVideoMaterial = showVideoMaterial;
        return this;
    }

    public PictureSelectionBuilder setThemeStyleId(@StyleRes int themeStyleId) {
        this.config.themeStyleId = themeStyleId;
        return this;
    }


    public PictureSelectionBuilder setVideoDuration(long videoDuration) {
        this.config.videoDuration = videoDuration;
        return this;
    }

    public PictureSelectionBuilder setAspectRatio(int aspect_ratio_x, int aspect_ratio_y) {
        this.config.aspect_ratio_x = aspect_ratio_x;
        this.config.aspect_ratio_y = aspect_ratio_y;
        return this;
    }

    public PictureSelectionBuilder setCropSize(int cropWidth, int cropHeight) {
        this.config.cropWidth = cropWidth;
        this.config.cropHeight = cropHeight;
        return this;
    }

    /**
     * The whole call is skipped silently on a fast double click, or when the activity behind the
     * weak reference is gone.
     */
    public void start(OnResultCallbackListener listener) {
        if (!DoubleUtils.isFastDoubleClick()) {
            Activity activity = this.launcher.getActivity();
            if (activity != null && this.config != null) {
                // Wrapping in a WeakReference and calling get() at once returns the same listener
                // object, so the static field holds the listener itself.
                PictureSelectionConfig.listener = new WeakReference<>(listener).get();
                this.config.isCallbackMode = true;
                Intent intent;
                // Priority is custom camera (camera plus isUseCustomCamera), then plain camera,
                // then the WeChat-style or the custom picker; setCameraEnabled writes isCamera,
                // which is a different field from the camera flag tested here.
                if (this.config.camera && this.config.isUseCustomCamera) {
                    intent = new Intent(activity, PictureCustomCameraActivity.class);
                } else if (this.config.camera) {
                    intent = new Intent(activity, PictureSelectorCameraEmptyActivity.class);
                } else {
                    intent = this.config.isWeChatStyle ? new Intent(activity, PictureSelectorWeChatStyleActivity.class) : new Intent(activity, MyCustomPic2SelectActivity.class);
                }

                // A fragment that is still referenced starts the activity in preference to the
                // activity.
                Fragment fragment = this.launcher.getFragment();
                if (fragment != null) {
                    fragment.startActivity(intent);
                } else {
                    activity.startActivity(intent);
                }

                int activityEnterAnimation;
                // A non-zero enter animation from the static window style wins; otherwise the
                // default enter animation is used, with a fade-in as the exit animation in both
                // cases.
                if (PictureSelectionConfig.windowAnimationStyle != null && PictureSelectionConfig.windowAnimationStyle.activityEnterAnimation != 0) {
                    activityEnterAnimation = PictureSelectionConfig.windowAnimationStyle.activityEnterAnimation;
                } else {
                    activityEnterAnimation = R.anim.picture_anim_enter;
                }
                activity.overridePendingTransition(activityEnterAnimation, R.anim.picture_anim_fade_in);
            }
        }
    }

    public PictureSelectionBuilder setHideBottomControls(boolean hideBottomControls) {
        this.config.hideBottomControls = hideBottomControls;
        return this;
    }

    public PictureSelectionBuilder setImageEngine(ImageEngine engine) {
        // Writes a static field, so the engine stays in place for every later launch, not just
        // this builder's.
        if (PictureSelectionConfig.imageEngine != engine) {
            PictureSelectionConfig.imageEngine = (engine);
        }
        return this;
    }

    public PictureSelectionBuilder setImageSpanCount(int imageSpanCount) {
        this.config.imageSpanCount = imageSpanCount;
        return this;
    }

    public PictureSelectionBuilder setAddBg(boolean isAddBg) {
        this.config.isAddBg = isAddBg;
        return this;
    }

    public PictureSelectionBuilder setAndroidQTransform(boolean isAndroidQTransform) {
        this.config.isAndroidQTransform = isAndroidQTransform;
        return this;
    }

    public PictureSelectionBuilder setCompress(boolean isCompress) {
        this.config.isCompress = isCompress;
        return this;
    }

    public PictureSelectionBuilder setEnableCrop(boolean enableCrop) {
        this.config.enableCrop = enableCrop;
        return this;
    }

    public PictureSelectionBuilder setGif(boolean isGif) {
        this.config.isGif = isGif;
        return this;
    }

    public PictureSelectionBuilder setReturnEmpty(boolean returnEmpty) {
        this.config.returnEmpty = returnEmpty;
        return this;
    }

    public PictureSelectionBuilder setWithVideoImage(boolean withVideoImage) {
        // Evaluated when called: the flag is true only if selection mode is not SINGLE and the
        // choose mode is ofAll, so setSelectionMode must come first; e.g. setting SINGLE
        // afterwards leaves an earlier true in place.
        this.config.isWithVideoImage = config.selectionMode != PictureConfig.SINGLE && this.config.chooseMode == PictureMimeType.ofAll() && withVideoImage;
        return this;
    }

    public PictureSelectionBuilder setMaxSelectNum(int maxSelectNum) {
        this.config.maxSelectNum = maxSelectNum;
        return this;
    }

    public PictureSelectionBuilder setMaxVideoSelectNum(int maxVideoSelectNum) {
        this.config.maxVideoSelectNum = maxVideoSelectNum;
        return this;
    }

    public PictureSelectionBuilder setMinSelectNum(int minSelectNum) {
        this.config.minSelectNum = minSelectNum;
        return this;
    }

    public PictureSelectionBuilder setMinVideoSelectNum(int minVideoSelectNum) {
        this.config.minVideoSelectNum = minVideoSelectNum;
        return this;
    }

    public PictureSelectionBuilder setSelectionMode(int selectionMode) {
        this.config.selectionMode = selectionMode;
        return this;
    }

    public PictureSelectionBuilder setEnableSettings(boolean enableSettings) {
        this.config.enableSettings = enableSettings;
        return this;
    }

    public PictureSelectionBuilder setBookTemp(boolean isBookTemp) {
        this.config.isBookTemp = isBookTemp;
        return this;
    }

    public PictureSelectionBuilder setPag(boolean isPag) {
        this.config.isPag = isPag;
        return this;
    }

    public PictureSelectionBuilder setTemplate(boolean isTemplate) {
        this.config.isTemplate = isTemplate;
        return this;
    }

    public PictureSelectionBuilder setLanguage(int language) {
        this.config.language = language;
        return this;
    }

    public PictureSelectionBuilder setNeedFaces(List<Boolean> needFaces) {
        // The caller's list itself is stored, so later changes to it show up in the config.
        this.config.needFaces = needFaces;
        return this;
    }




    public PictureSelectionBuilder setWindowAnimationStyle(PictureWindowAnimationStyle windowAnimationStyle) {
        // Static like the image engine; start() reads it for the enter animation of this and later
        // launches.
        PictureSelectionConfig.windowAnimationStyle = windowAnimationStyle;
        return this;
    }

    public PictureSelectionBuilder setSameSelectImgs(boolean sameSelectImgs) {
        this.config.sameSelectImgs = sameSelectImgs;
        return this;
    }

    public PictureSelectionBuilder setCameraEnabled(boolean cameraEnabled) {
        this.config.isCamera = cameraEnabled;
        return this;
    }

    public PictureSelectionBuilder setSelectedPaths(List<String> selectedPaths) {
        // Stores the caller's list itself, not a copy of its entries.
        this.config.selectedPaths = selectedPaths;
        return this;
    }
}
