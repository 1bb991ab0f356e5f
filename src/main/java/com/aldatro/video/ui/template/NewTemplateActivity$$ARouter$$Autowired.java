/*
 * Copies launch extras from the intent into NewTemplateActivity's public fields, with each field
 * named after its extra key; inject is called with the activity as target.
 */
package com.aldatro.video.ui.template;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

import java.util.ArrayList;

import com.alibaba.android.arouter.launcher.ARouter;

public class NewTemplateActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        NewTemplateActivity substitute = (NewTemplateActivity) target;
        // When the intent has no extras bundle, or the bundle lacks the key, the string field
        // keeps the value it already holds; templateName and categoryId follow the same rule.
        substitute.filePath = substitute.getIntent().getExtras() == null
            ? substitute.filePath : substitute.getIntent().getExtras().getString("filePath", substitute.filePath);
        // isFree falls back to its current value when the intent has no such extra.
        substitute.isFree = substitute.getIntent().getIntExtra("isFree", substitute.isFree);
        substitute.templateName = substitute.getIntent().getExtras() == null
            ? substitute.templateName : substitute.getIntent().getExtras().getString("templateName", substitute.templateName);
        substitute.categoryId = substitute.getIntent().getExtras() == null
            ? substitute.categoryId : substitute.getIntent().getExtras().getString("categoryId", substitute.categoryId);
        // medias is overwritten outright: with no "medias" extra it becomes null, which the later
        // setup checks handle.
        substitute.medias = (ArrayList) substitute.getIntent().getSerializableExtra("medias");
    }
}
