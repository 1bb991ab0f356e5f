/*
 * Copies the "selectedType" int extra from a SelectSameActivity's launch intent into its
 * selectedType field, and keeps the current value (0 by default) when the extra is absent.
 */
package com.aldatro.video.ui.same;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class SelectSameActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    SelectSameActivity substitute = (SelectSameActivity)target;
    substitute.selectedType = substitute.getIntent().getIntExtra("selectedType", substitute.selectedType);
  }
}
