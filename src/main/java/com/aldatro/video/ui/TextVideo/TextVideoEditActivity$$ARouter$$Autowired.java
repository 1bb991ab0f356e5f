/*
 * Copies route extras from the launching intent into the activity's @Autowired fields when ARouter
 * calls inject with the activity as target. Each field keeps its current value when its extra is
 * absent. The string extras are skipped entirely when the intent carries no extras bundle.
 */
package com.aldatro.video.ui.TextVideo;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class TextVideoEditActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        TextVideoEditActivity substitute = (TextVideoEditActivity)target;
        substitute.autoResource = substitute.getIntent().getBooleanExtra("isAutoResource", substitute.autoResource);
        substitute.text = substitute.getIntent().getExtras() == null ? substitute.text : substitute.getIntent().getExtras().getString("text", substitute.text);
        substitute.configString = substitute.getIntent().getExtras() == null ? substitute.configString : substitute.getIntent().getExtras().getString("configString", substitute.configString);
        substitute.templateFolder = substitute.getIntent().getExtras() == null ? substitute.templateFolder : substitute.getIntent().getExtras().getString("templateFolder", substitute.templateFolder);
        // The injected fromDraft does not last: parseConfig in the activity recomputes it from
        // configString, setting it to true whenever configString is empty.
        substitute.fromDraft = substitute.getIntent().getBooleanExtra("isFromDraft", substitute.fromDraft);
    }
}
