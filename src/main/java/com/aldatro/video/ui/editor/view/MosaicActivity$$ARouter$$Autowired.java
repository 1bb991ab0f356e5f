/*
 * Fills MosaicActivity.videoUrl from the "videoUrl" string extra of the intent that started it; a
 * missing extra leaves the field null.
 */
package com.aldatro.video.ui.editor.view;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class MosaicActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    // The target must be a MosaicActivity, otherwise this cast throws ClassCastException.
    MosaicActivity substitute = (MosaicActivity)target;
    substitute.videoUrl = substitute.getIntent().getStringExtra("videoUrl");
  }
}
