package com.aldatro.video.ui.template;

import android.content.Intent;

import j9.ExportListener;

/**
 * Used only for header/footer exports. The start and error callbacks do nothing.
 */
class ExportCallback implements ExportListener.Callback {
    final NewTemplateActivity activity;

    ExportCallback(final NewTemplateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onFinished(String path) {
        // 片头尾模板，导出完成关闭页面
        if ("flag_tail_template_tag".equals(activity.categoryId)) {
            Intent intent = new Intent();
            intent.putExtra("flag_tail_template_path", path);
            activity.setResult(1014, intent);
            activity.finish();
        }
    }

    @Override
    public void onError() {

    }
}
