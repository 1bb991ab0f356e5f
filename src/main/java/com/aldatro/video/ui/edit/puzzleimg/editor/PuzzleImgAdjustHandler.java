/*
 * Gives every asset in the puzzle-image composition the same adjustment, then has the puzzle
 * effect handler apply it and closes the edit. The menu layout comes from a puzzle-specific
 * resource, and showEditMenu sets the inherited toggled flag after the base class shows the menu.
 */
package com.aldatro.video.ui.edit.puzzleimg.editor;

import android.widget.RelativeLayout;

import com.aldatro.video.R;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.edit.handler.AdjustHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.puzzleimg.PuzzleImgEffectHandler;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.template.model.MediaAsset;

import java.util.List;

public class PuzzleImgAdjustHandler extends AdjustHandler {
    public PuzzleImgAdjustHandler(EditState buttons, RelativeLayout box, TimelineHandler timelineView) {
        super(buttons, box, timelineView);
    }

    @Override
    public void showEditMenu(SelectedAsset selectedAsset) {
        super.showEditMenu(selectedAsset);
        toggled = true;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.puzzle_img_adjust_menu;
    }

    @Override
    protected void applyAdjustValue(boolean isGlobalVolume, float value, String key) {
        List<MediaAsset> assets = getComposition2().getAssets();
        for (MediaAsset mediaAsset : assets) {
            setAdjustValue(mediaAsset.videoAdjust, key, value);
        }
        // Only the first asset goes to the editor, but the loop above gave every asset the same
        // key and value, so it carries the shared adjustment.
        MediaAsset firstAsset = assets.get(0);
        PuzzleImgEffectHandler editor = (PuzzleImgEffectHandler) getEditor();
        editor.applyVideoAdjust(firstAsset);
        finishEdit();
    }
}
