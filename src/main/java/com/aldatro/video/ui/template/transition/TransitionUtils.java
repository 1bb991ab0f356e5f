/*
 * Turns transition types into ClipTransInfo records by checking which shader, image and animation
 * files exist on disk. Local transitions are read from the jy_new_trans folder under the app's
 * external files directory. Remote ones are read from a project folder or the download cache.
 * buildTransitionInfo first folds several types onto shared shader sets and then collects up to
 * ten numbered shader files. buildRemoteTransitionInfo tries the remote locations in a fixed order
 * and falls back to buildTransitionInfo. listTransitionsByCategory returns fixed, ordered lists of
 * local transitions, and toBlendModeValue maps blend types to integer codes.
 */
package com.aldatro.video.ui.template.transition;

import android.content.Context;
import android.text.TextUtils;

import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.template.model.BlendType;
import com.aldatro.video.ui.template.model.ClipTransInfo;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.RemoteEffects;
import com.aldatro.video.utils.HashUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TransitionUtils {

    /**
     * The image uses the requested type's name, while shader lookup uses the normalized type. For
     * example, m1 keeps M1.jpg but loads the myv shaders.
     */
    public static ClipTransInfo buildTransitionInfo(Context context, MediaAsset.ClipTranslationType type) {
        String filePath = MediaFileHelper.getExternalFilesDirPath(context) + File.separator + "jy_new_trans";
        String imagePath = filePath + File.separator + getTransitionImageName(type);
        // With an empty name the path would be the folder itself, which may exist, so the
        // emptiness check is needed as well as the existence check.
        if (!new File(imagePath).exists() || TextUtils.isEmpty(getTransitionImageName(type))) {
            imagePath = "";
        }

        MediaAsset.ClipTranslationType finalType = normalizeTranslationType(type);
        List<String> shaders = new ArrayList<>();
        // The base file trans_<value>.glsl comes first, followed by trans_<value>_1 to _9 in index
        // order, and missing files are skipped. For example, if the base, _1 and _3 exist, the
        // list is base, _1, _3.
        String firstPath = filePath
                + File.separator + "trans_" + finalType.value + ".glsl";
        if (new File(firstPath).exists()) {
            shaders.add(firstPath);
        }
        for (int index = 1; index < 10; index++) {
            String shaderPath = filePath
                    + File.separator + "trans_" + finalType.value + "_" + index + ".glsl";
            if (new File(shaderPath).exists()) {
                shaders.add(shaderPath);
            }
        }

        // The normalized type and the requested type are passed separately, with an empty last
        // string. buildRemoteTransitionInfo uses that last slot for a default.pag path.
        return new ClipTransInfo(finalType, type, shaders, imagePath, "");
    }

    /**
     * Maps each blend type to an integer code. screen and alpha both give 3, and any type not
     * listed gives 0. A null type throws NullPointerException at the switch.
     */
    public static int toBlendModeValue(BlendType type) {
        switch (type) {
            case multiply:
                return 1;
            case screen:
                return 3;
            case alpha:
                return 3;
            case dim:
                return 6;
            case colorBurn:
                return 7;
            case add:
                return 4;
            case cascolorDodge:
                return 10;
            case light:
                return 9;
            case hardLight:
                return 13;
            case softLight:
                return 12;
            default:
                return 0;
        }
    }

    /**
     * mod, machine, barSwipe, tunnel and pinch reuse the dissolve shaders, and m1 to m8 share the
     * myv shaders. Every other type maps to itself.
     */
    private static MediaAsset.ClipTranslationType normalizeTranslationType(MediaAsset.ClipTranslationType type) {
        switch (type) {
            case mod:
            case machine:
            case dissolve:
            case barSwipe:
            case tunnel:
            case pinch:
                return MediaAsset.ClipTranslationType.dissolve;
            case m1:
            case m2:
            case m3:
            case m4:
            case m5:
            case m6:
            case m7:
            case m8:
                return MediaAsset.ClipTranslationType.myv;
        }
        return type;
    }

    /**
     * Only a remoteUrl tail is looked up remotely. Its folder is projectFolder/remoteAnimations/
     * plus HashUtils.md5Lower16 of tailId. Any other tail goes straight to buildTransitionInfo.
     */
    public static ClipTransInfo buildRemoteTransitionInfo(String projectFolder, double ratio, Context context, MediaAsset.ClipTranslationPair transPair) {
        if (transPair.getTail() == MediaAsset.ClipTranslationType.remoteUrl) {
            String subFile = org.apache.commons.io.FilenameUtils.concat(org.apache.commons.io.FilenameUtils.concat(projectFolder, "remoteAnimations"), HashUtils.md5Lower16(transPair.tailId));
            String shaderFile = org.apache.commons.io.FilenameUtils.concat(subFile, "default.glsl");
            File file = new File(shaderFile);
            // A project shader named default.glsl takes priority and gives a shader-only info with
            // no image or animation.
            if (file.exists()) {
                List<String> shaders = new ArrayList<>();
                shaders.add(shaderFile);
                return new ClipTransInfo(MediaAsset.ClipTranslationType.remoteUrl, MediaAsset.ClipTranslationType.remoteUrl, shaders, "", "");
            }

            // If the project folder exists, only its ratio-specific subfolder, picked by
            // RemoteEffects.getFolder, is searched for default.pag. When that file is missing,
            // control falls through to the local fallback and the cache is not tried.
            if (new File(subFile).exists()) {
                String ani = org.apache.commons.io.FilenameUtils.concat(subFile, RemoteEffects.getFolder(subFile, ratio));
                String imagePath = org.apache.commons.io.FilenameUtils.concat(ani, "default.pag");
                if (new File(imagePath).exists()) {
                    return new ClipTransInfo(MediaAsset.ClipTranslationType.remoteUrl, MediaAsset.ClipTranslationType.remoteUrl, Collections.emptyList(), "", org.apache.commons.io.FilenameUtils.concat(ani, "default.pag"));
                }
            } else {
                // When there is no project folder, the same default.pag lookup is made under the
                // cached file path for tailId.
                String cachedPath = MediaFileHelper.getCachedFilePath(transPair.tailId);
                String ani = org.apache.commons.io.FilenameUtils.concat(cachedPath, RemoteEffects.getFolder(cachedPath, ratio));
                String imagePath = org.apache.commons.io.FilenameUtils.concat(ani, "default.pag");
                if (new File(imagePath).exists()) {
                    File aniFile = new File(org.apache.commons.io.FilenameUtils.concat(ani, "default.pag"));
                    if (aniFile.exists()) {
                        return new ClipTransInfo(MediaAsset.ClipTranslationType.remoteUrl, MediaAsset.ClipTranslationType.remoteUrl, Collections.emptyList(), "", org.apache.commons.io.FilenameUtils.concat(ani, "default.pag"));
                    }
                }
            }

        }
        // Reached for non-remote tails and for remote tails with no file found; the tail type is
        // passed unchanged, including remoteUrl.
        return buildTransitionInfo(context, transPair.getTail());
    }

    /**
     * Only types that need an image have a name here. All other types get an empty string, which
     * buildTransitionInfo turns into an empty image path.
     */
    private static String getTransitionImageName(MediaAsset.ClipTranslationType type) {
        switch (type) {
            case noise:
                return "noise.png";
            case m1:
                return "M1.jpg";
            case m2:
                return "M2.png";
            case m3:
                return "M3.jpg";
            case m4:
                return "M4.jpg";
            case m5:
                return "M5.jpg";
            case m6:
                return "M6.jpg";
            case m7:
                return "M7.jpg";
            case m8:
                return "M7.png";
        }
        return "";
    }

    /**
     * Builds a new list on each call, in display order, and checks the disk for every entry. The
     * none and pags categories have no case, so they return an empty list.
     */
    public static List<ClipTransInfo> listTransitionsByCategory(Context context, TransitionCategory category) {

        List<ClipTransInfo> transInfoList = new ArrayList<>();
        switch (category) {
            case base:
                // Every listed type gets an entry even when its files are missing; such an entry
                // simply has an empty shader list and image path.
                transInfoList.add(buildTransitionInfo(context, MediaAsset.ClipTranslationType.dissolve));
                transInfoList.add(buildTransitionInfo(context, MediaAsset.ClipTranslationType.boundingLeft));
                transInfoList.add(buildTransitionInfo(context, MediaAsset.ClipTranslationType.boundingRight));
                transInfoList.add(buildTransitionInfo(context, MediaAsset.ClipTranslationType.boundingUp));
                transInfoList.add(buildTransitionInfo(context, MediaAsset.ClipTranslationType.boundingDown));
                transInfoList.add(buildTransitionInfo(context, MediaAsset.ClipTranslationType.fade));
                transInfoList.add(buildTransitionInfo(context, MediaAsset.ClipTranslationType.draemyZoom));

                transInfoList.add(buildTransitionInfo(context, MediaAsset.ClipTranslationType.swapUp));
                transInfoList.add(buildTransitionInfo(context, MediaAsset.ClipTranslationType.swapDown));
                transInfoList.add(buildTransitionInfo(context, MediaAsset.ClipTranslationType.swapRight));
                transInfoList.add(buildTransitionInfo(context, MediaAsset.ClipTranslationType.swapLeft));

                break;
            case motion:
                transInfoList.add(buildTransitionInfo(context, MediaAsset.ClipTranslationType.zoomNearIn));
                transInfoList.add(buildTransitionInfo(context, MediaAsset.ClipTranslationType.zoomNearOut));
                transInfoList.add(buildTransitionInfo(context, MediaAsset.ClipTranslationType.leftStretchTranslation));
                transInfoList.add(buildTransitionInfo(context, MediaAsset.ClipTranslationType.rightStretchTranslation));
                transInfoList.add(buildTransitionInfo(context, MediaAsset.ClipTranslationType.rotatedScale));
                transInfoList.add(buildTransitionInfo(context, MediaAsset.ClipTranslationType.rotatedRight));
                transInfoList.add(buildTransitionInfo(context, MediaAsset.ClipTranslationType.rotatedLeft));
                transInfoList.add(buildTransitionInfo(context, MediaAsset.ClipTranslationType.topLeftMove));
                transInfoList.add(buildTransitionInfo(context, MediaAsset.ClipTranslationType.bottomLeftMove));
                transInfoList.add(buildTransitionInfo(context, MediaAsset.ClipTranslationType.topRightMove));
                transInfoList.add(buildTransitionInfo(context, MediaAsset.ClipTranslationType.bottomRightMove));
                break;
            case effect:
                transInfoList.add(buildTransitionInfo(context, MediaAsset.ClipTranslationType.film));
                transInfoList.add(buildTransitionInfo(context, MediaAsset.ClipTranslationType.flash));
                transInfoList.add(buildTransitionInfo(context, MediaAsset.ClipTranslationType.ripple));
                transInfoList.add(buildTransitionInfo(context, MediaAsset.ClipTranslationType.pageCurl));
                transInfoList.add(buildTransitionInfo(context, MediaAsset.ClipTranslationType.horizontalGlitch));
                transInfoList.add(buildTransitionInfo(context, MediaAsset.ClipTranslationType.verticalGlitch));
                transInfoList.add(buildTransitionInfo(context, MediaAsset.ClipTranslationType.colorDissolve));
                transInfoList.add(buildTransitionInfo(context, MediaAsset.ClipTranslationType.noise));
                transInfoList.add(buildTransitionInfo(context, MediaAsset.ClipTranslationType.dissolveStyle1));
                transInfoList.add(buildTransitionInfo(context, MediaAsset.ClipTranslationType.dissolveStyle2));
                transInfoList.add(buildTransitionInfo(context, MediaAsset.ClipTranslationType.mosaic));
                transInfoList.add(buildTransitionInfo(context, MediaAsset.ClipTranslationType.glitchMemories));
                break;
            case shape:
                transInfoList.add(buildTransitionInfo(context, MediaAsset.ClipTranslationType.cross3D));
                transInfoList.add(buildTransitionInfo(context, MediaAsset.ClipTranslationType.cross3D2));
                transInfoList.add(buildTransitionInfo(context, MediaAsset.ClipTranslationType.gridFip));
                transInfoList.add(buildTransitionInfo(context, MediaAsset.ClipTranslationType.cube));
                transInfoList.add(buildTransitionInfo(context, MediaAsset.ClipTranslationType.circleCrop));
                transInfoList.add(buildTransitionInfo(context, MediaAsset.ClipTranslationType.doomScreen));
                transInfoList.add(buildTransitionInfo(context, MediaAsset.ClipTranslationType.heart));
                transInfoList.add(buildTransitionInfo(context, MediaAsset.ClipTranslationType.pinwheel));
                transInfoList.add(buildTransitionInfo(context, MediaAsset.ClipTranslationType.squeeze));
                transInfoList.add(buildTransitionInfo(context, MediaAsset.ClipTranslationType.windowSlice));

                break;
        }
        return transInfoList;
    }

    /**
     * Transition groups, each carrying a display label that getLabel returns; only base, motion,
     * effect and shape have entries in listTransitionsByCategory.
     */
    public enum TransitionCategory {
        none("无"),
        base("基本转场"),
        motion("运动转场"),
        effect("特效转场"),
        pags("创意转场"),
        shape("形状转场");
        String label;

        TransitionCategory(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

}
