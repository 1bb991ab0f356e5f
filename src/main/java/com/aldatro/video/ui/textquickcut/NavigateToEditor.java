/*
 * Runnable that leaves the text quick-cut screen for the editor: unless navigation was cancelled
 * or the activity is finishing, it releases editing resources, opens the editor route with the
 * project's editor directory and then finishes the activity.
 */
package com.aldatro.video.ui.textquickcut;

import com.alibaba.android.arouter.launcher.ARouter;

class NavigateToEditor implements Runnable {
    final TextQuickCutActivity activity;

    NavigateToEditor(TextQuickCutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.navigationCancelled && !activity.isFinishing()) {
            activity.editController.release();
            activity.releaseResources();
            activity.dismissLoadingLater();
            ARouter.getInstance().build("/ui/edit/ActivityNewEditor").withString("type_template_file", activity.project.editorDirectory).navigation();
            activity.finish();
        }
    }
}
