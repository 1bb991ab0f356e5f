/*
 * Runs on the main thread and opens the editor with the resolved paths under type_all_urls, the
 * key MainActivity also uses for gallery results.
 */
package com.aldatro.video.ui;

import com.alibaba.android.arouter.launcher.ARouter;

import java.util.ArrayList;

class OpenEditorRunnable implements Runnable {
    final ArrayList urls;

    OpenEditorRunnable(CopyPathRunnable copyPathRunnable, ArrayList urls) {
        this.urls = urls;
    }

    @Override
    public void run() {
        ARouter.getInstance().build("/ui/editor/EditorActivity").withStringArrayList("type_all_urls", urls).navigation();
    }
}
