/*
 * Holds the pieces of one template composition for the music album editor: fixed opening and
 * closing assets, replaceable slots, attached music, effects, background, text, layers and sizing.
 * TemplateResourceManager.loadComposition fills it field by field and then calls
 * replaceOriginalIds, which swaps every asset in the three asset lists for a copy built against
 * the editor directory.
 */
package com.aldatro.video.ui.musicalbum;

import android.util.Size;

import com.aldatro.video.ui.template.model.LayerAssetComposition;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.MediaAssetsComposition;
import com.aldatro.video.ui.template.model.VideoEffects;
import com.aldatro.video.ui.template.model.VideoTextEntity;

import java.util.ArrayList;
import java.util.List;

public class AlbumAssetBundle {
    public final String templateId;
    public List<MediaAsset> endAssets = new ArrayList<>();
    public List<MediaAsset> startAssets = new ArrayList<>();
    public List<MediaAsset> replaceableAssets = new ArrayList<>();
    public List<MediaAssetsComposition.AttachedMusic> attachedMusic = new ArrayList<>();
    public List<VideoEffects> effects = new ArrayList<>();
    public MediaAssetsComposition.BackgroundEnv backgroundEnv;
    public List<VideoTextEntity> videoTextEntities = new ArrayList<>();
    /**
     * Defaults stay in place until the loader overwrites them; both ratios start at 1.0 and the
     * base size at 0 by 0.
     */
    public double customRatio = 1.0;
    public double originCustomRatio = 1.0;
    public Size templateEditBaseSize = new Size(0, 0);
    public List<LayerAssetComposition> layers = new ArrayList<>();

    AlbumAssetBundle(String templateId) {
        this.templateId = templateId;
    }

    /**
     * Builds new lists instead of editing in place, so a caller still holding an old list keeps
     * the original assets; order and count in each list are preserved.
     */
    public void replaceOriginalIds(String editorDirectory) {
        List<MediaAsset> tempEndList = new ArrayList<>();
        for (MediaAsset end : endAssets) {
            tempEndList.add(end.copyWithOriginalId(editorDirectory));
        }
        this.endAssets = tempEndList;
        List<MediaAsset> tempStartList = new ArrayList<>();
        for (MediaAsset start : startAssets) {
            tempStartList.add(start.copyWithOriginalId(editorDirectory));
        }
        this.startAssets = tempStartList;
        List<MediaAsset> tempReplaceList = new ArrayList<>();
        for (MediaAsset replaceable : replaceableAssets) {
            tempReplaceList.add(replaceable.copyWithOriginalId(editorDirectory));
        }
        this.replaceableAssets = tempReplaceList;
    }
}
