/*
 * Returns a finished export to the caller and closes the editor, but only when the editor is in
 * the header/footer category; on any other category a successful export leaves the screen open.
 */
package com.aldatro.video.ui.template;

import android.content.Intent;

import com.aldatro.video.ui.template.timeline.ExportController;

/**
 * Used only for header/footer exports. The failure and cancel callbacks do nothing.
 */
class ExportCallback implements ExportController.ExportListener {
    /**
     * Editor whose categoryId decides whether a success closes it.
     */
    final NewTemplateActivity activity;

    ExportCallback(final NewTemplateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String path) {
        // 片头尾模板，导出完成关闭页面
        if ("flag_tail_template_tag".equals(activity.categoryId)) {
            Intent intent = new Intent();
            intent.putExtra("flag_tail_template_path", path);
            // The caller receives result code 1014 with the exported file path in the extra.
            activity.setResult(1014, intent);
            activity.finish();
        }
    }

    @Override
    public void onFailed() {

    }

    @Override
    public void onCancel() {

    }
}
