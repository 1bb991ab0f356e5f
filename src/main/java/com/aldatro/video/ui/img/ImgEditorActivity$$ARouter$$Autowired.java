/*
 * Reads the launching intent's "imagePath" string extra into ImgEditorActivity's imagePath field
 * when ARouter injects into that activity.
 */
package com.aldatro.video.ui.img;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class ImgEditorActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        ImgEditorActivity substitute = (ImgEditorActivity) target;
        // The field is null when the intent carries no such extra.
        substitute.imagePath = substitute.getIntent().getStringExtra("imagePath");
    }
}
