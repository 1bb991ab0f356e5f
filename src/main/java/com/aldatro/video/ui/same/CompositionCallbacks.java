package com.aldatro.video.ui.same;

import com.aldatro.video.model.BlendBean;
import com.aldatro.video.model.CompositionBean;
import com.aldatro.video.ui.editor.clip.ClipEditor;

import java.util.List;

/** What a CompositionController tells its screen. */
public class CompositionCallbacks {
    public interface CompositionListener {
        /** The play position (µs) and the composition's length. */
        void onProgress(long current, long total);

        /** A build is in the player; the editor plays, pauses and exports it. */
        void onPlaybackReady(ClipEditor controller);

        /** The composition's slots: its assets and the blend layers over them. */
        void onAssetsLoaded(List<CompositionBean.AssetBean> assets, List<BlendBean> blendBeans);
    }
}
