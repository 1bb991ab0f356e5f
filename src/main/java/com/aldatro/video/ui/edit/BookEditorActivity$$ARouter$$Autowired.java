/*
 * Copies the "type_radio" and "type_template_file" intent extras into BookEditorActivity's
 * matching public fields when ARouter injects the activity. A field keeps its current value when
 * the extras bundle is null or the key is absent, so the field initialisers in the activity act as
 * defaults.
 */
package com.aldatro.video.ui.edit;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class BookEditorActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    BookEditorActivity substitute = (BookEditorActivity)target;
    substitute.radioType = substitute.getIntent().getExtras() == null ? substitute.radioType : substitute.getIntent().getExtras().getString("type_radio", substitute.radioType);
    substitute.templateFilePath = substitute.getIntent().getExtras() == null ? substitute.templateFilePath : substitute.getIntent().getExtras().getString("type_template_file", substitute.templateFilePath);
  }
}
