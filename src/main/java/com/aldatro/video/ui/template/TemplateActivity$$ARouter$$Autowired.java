/*
 * Copies the activity's launch extras into the matching public fields of TemplateActivity when
 * ARouter injection runs for it. Each string or int extra falls back to the field's current value
 * when it is absent, so defaults set on the field survive.
 */
package com.aldatro.video.ui.template;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;

public class TemplateActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    TemplateActivity substitute = (TemplateActivity)target;
    // If the Intent carries no extras bundle, the field is left as is; otherwise getString returns
    // the current value when the key is missing.
    substitute.filePath = substitute.getIntent().getExtras() == null ? substitute.filePath : substitute.getIntent().getExtras().getString("filePath", substitute.filePath);
    substitute.isFree = substitute.getIntent().getIntExtra("isFree", substitute.isFree);
    substitute.templateName = substitute.getIntent().getExtras() == null ? substitute.templateName : substitute.getIntent().getExtras().getString("templateName", substitute.templateName);
    substitute.categoryId = substitute.getIntent().getExtras() == null ? substitute.categoryId : substitute.getIntent().getExtras().getString("categoryId", substitute.categoryId);
    // This has no fallback: when the "medias" extra is absent, getSerializableExtra yields null
    // and the field becomes null.
    substitute.medias = (ArrayList<LocalMedia>) substitute.getIntent().getSerializableExtra("medias");
  }
}
