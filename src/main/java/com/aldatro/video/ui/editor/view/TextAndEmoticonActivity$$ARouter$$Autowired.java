/*
 * Fills a TextAndEmoticonActivity's videoUrl field from the launching intent's "videoUrl" string
 * extra when ARouter injection runs for it, after looking up the SerializationService.
 */
package com.aldatro.video.ui.editor.view;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class TextAndEmoticonActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    TextAndEmoticonActivity substitute = (TextAndEmoticonActivity)target;
    // Gets null when the intent carries no such extra.
    substitute.videoUrl = substitute.getIntent().getStringExtra("videoUrl");
  }
}
