/*
 * Injects routing arguments into the activity: the "fromIntent" int extra of the launching Intent
 * is copied into fromType. When the extra is absent, the field keeps the value it already holds.
 */
package com.aldatro.video.ui.edit.func;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class MultTextAudioActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    MultTextAudioActivity substitute = (MultTextAudioActivity)target;
    substitute.fromType = substitute.getIntent().getIntExtra("fromIntent", substitute.fromType);
  }
}
