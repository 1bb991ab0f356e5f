/*
 * Copies intent extras into a NewCoverActivity when ARouter injects it: "type_radio" goes to
 * radioType and "type_template_file" goes to templateFilePath. Each field keeps its current value
 * when the activity has no extras bundle, or when its key is missing, because that value is the
 * getString default.
 */
package com.aldatro.video.ui.edit.neweditor.handler.cover;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

import com.alibaba.android.arouter.launcher.ARouter;

public class NewCoverActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = (SerializationService) ARouter.getInstance().navigation(SerializationService.class);
    NewCoverActivity substitute = (NewCoverActivity) target;
    substitute.radioType = substitute.getIntent().getExtras() == null ? substitute.radioType : substitute.getIntent().getExtras().getString("type_radio", substitute.radioType);
    substitute.templateFilePath = substitute.getIntent().getExtras() == null ? substitute.templateFilePath : substitute.getIntent().getExtras().getString("type_template_file", substitute.templateFilePath);
  }
}
