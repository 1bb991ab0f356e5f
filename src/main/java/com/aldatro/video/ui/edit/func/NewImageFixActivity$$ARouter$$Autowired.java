/*
 * Fills NewImageFixActivity's injected fields from its launching intent. imagePath comes from the
 * "imageUrl" extra and fromEdit from the "fromEdit" extra, and each field keeps its current value
 * when the extra is absent.
 */
package com.aldatro.video.ui.edit.func;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class NewImageFixActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object obj) {
        this.serializationService = ARouter.getInstance().navigation(SerializationService.class);
        NewImageFixActivity newImageFixActivity = (NewImageFixActivity) obj;
        // When the intent has no extras bundle, the lookup is skipped and imagePath stays as it
        // was.
        newImageFixActivity.imagePath = newImageFixActivity.getIntent().getExtras() == null ? newImageFixActivity.imagePath : newImageFixActivity.getIntent().getExtras().getString("imageUrl", newImageFixActivity.imagePath);
        newImageFixActivity.fromEdit = newImageFixActivity.getIntent().getBooleanExtra("fromEdit", newImageFixActivity.fromEdit);
    }
}
