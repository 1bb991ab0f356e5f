/*
 * Copies the optional "videoUrl" string extra from the launching intent into an ExtractImgActivity
 * passed in as a plain Object.
 */
package com.aldatro.video.ui.editor.view;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class ExtractImgActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    ExtractImgActivity substitute = (ExtractImgActivity)target;
    // When the intent has no extras bundle, or the bundle lacks "videoUrl", the field keeps
    // whatever value it already held, because that value is the getString default.
    substitute.videoUrl = substitute.getIntent().getExtras() == null ? substitute.videoUrl : substitute.getIntent().getExtras().getString("videoUrl", substitute.videoUrl);
  }
}
