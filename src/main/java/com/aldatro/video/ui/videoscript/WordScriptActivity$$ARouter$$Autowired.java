/*
 * Copies the launching intent's boolean extra "fromTextVideo" into the target activity's field of
 * the same name.
 */
package com.aldatro.video.ui.videoscript;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class WordScriptActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    WordScriptActivity substitute = (WordScriptActivity)target;
    // When the extra is absent, the field keeps its current value, which starts as false.
    substitute.fromTextVideo = substitute.getIntent().getBooleanExtra("fromTextVideo", substitute.fromTextVideo);
  }
}
