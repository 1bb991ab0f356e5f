/*
 * Copies the "imagePath" string extra from the launching intent into UserFilterActivity.imagePath
 * when ARouter injects the activity. If the intent has no extras or no such key, the field keeps
 * its current value.
 */
package com.aldatro.video.ui.img.views;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class UserFilterActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    UserFilterActivity substitute = (UserFilterActivity)target;
    substitute.imagePath = substitute.getIntent().getExtras() == null ? substitute.imagePath : substitute.getIntent().getExtras().getString("imagePath", substitute.imagePath);
  }
}
