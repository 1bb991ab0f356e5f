/*
 * Copies intent extras into the autowired fields of TextVideoTextEditActivity when ARouter injects
 * it. A field keeps its current value when its extra is absent.
 */
package com.aldatro.video.ui.TextVideo;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class TextVideoTextEditActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    TextVideoTextEditActivity substitute = (TextVideoTextEditActivity)target;
    substitute.isAutoResource = substitute.getIntent().getBooleanExtra("isAutoResource", substitute.isAutoResource);
    substitute.isFromDraft = substitute.getIntent().getBooleanExtra("isFromDraft", substitute.isFromDraft);
    // The Bundle is read only when getExtras() is non-null. getBooleanExtra already falls back to
    // its default when there are no extras.
    substitute.templateFolder = substitute.getIntent().getExtras() == null ? substitute.templateFolder : substitute.getIntent().getExtras().getString("templateFolder", substitute.templateFolder);
  }
}
