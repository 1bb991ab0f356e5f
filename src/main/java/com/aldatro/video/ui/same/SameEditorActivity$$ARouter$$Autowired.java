/*
 * Called by ARouter to fill SameEditorActivity fields from its launch Intent. filePath becomes
 * templateDir, moduleName becomes materialDir and musicPath becomes audioPath. isMainPag sets
 * isImageMode, which keeps its current value when the extra is absent.
 */
package com.aldatro.video.ui.same;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class SameEditorActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;


    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        SameEditorActivity substitute = (SameEditorActivity)target;
        substitute.templateDir = substitute.getIntent().getStringExtra("filePath");
        substitute.materialDir = substitute.getIntent().getStringExtra("moduleName");
        substitute.audioPath = substitute.getIntent().getStringExtra("musicPath");
        substitute.isImageMode = substitute.getIntent().getBooleanExtra("isMainPag",substitute.isImageMode);
    }
}
