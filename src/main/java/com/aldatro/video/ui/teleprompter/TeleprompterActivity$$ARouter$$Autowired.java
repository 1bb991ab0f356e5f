/*
 * Copies the launching intent's "Flag_open_camera" boolean extra into the TeleprompterActivity's
 * openCamera field, keeping the field's current value when the extra is absent; the target passed
 * to inject must be that activity or the cast fails.
 */
package com.aldatro.video.ui.teleprompter;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class TeleprompterActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    TeleprompterActivity t = (TeleprompterActivity) target;
    t.openCamera = t.getIntent().getBooleanExtra("Flag_open_camera", t.openCamera);
  }
}
