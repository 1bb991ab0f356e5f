/*
 * Looks up ARouter's SerializationService, then copies the launching intent's "videoUrl" string
 * extra into SchoolmateActivity.videoUrl. The target passed to inject must be a
 * SchoolmateActivity, or the cast throws ClassCastException.
 */
package com.aldatro.video.ui.editor.view;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class SchoolmateActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    SchoolmateActivity substitute = (SchoolmateActivity)target;
    substitute.videoUrl = substitute.getIntent().getStringExtra("videoUrl");
  }
}
