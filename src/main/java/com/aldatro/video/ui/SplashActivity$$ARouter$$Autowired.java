/*
 * Copies the isFront boolean extra from the launching Intent into SplashActivity.isFront and keeps
 * the field's current value when the extra is absent. It also looks up the router's serialization
 * service.
 */
package com.aldatro.video.ui;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class SplashActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    SplashActivity substitute = (SplashActivity)target;
    substitute.isFront = substitute.getIntent().getBooleanExtra("isFront", substitute.isFront);
  }
}
