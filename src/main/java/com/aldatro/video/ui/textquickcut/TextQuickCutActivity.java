package com.aldatro.video.ui.textquickcut;

import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.ui.edit.imagefix.TextRenderer;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;

import presenter.EditorPresenterImpl;

/**
 * Text-based quick cut on the in-repo SDK: the project it cuts, its editor, and the hand-over to the new editor
 * (NavigateToEditor) unless the user cancelled.
 */
public class TextQuickCutActivity extends JFTBaseActivity {
    /** Set when the user cancels; NavigateToEditor then does nothing. */
    volatile boolean navigationCancelled;
    EditorPresenterImpl editController;
    /** The project being cut; the new editor opens its folder. */
    TemplateMediaAssetsComposition project;

    /** Frees the text bitmaps the cut's captions were drawn into. */
    void releaseResources() {
        TextRenderer.getInstance().releaseBitmaps();
    }
}
