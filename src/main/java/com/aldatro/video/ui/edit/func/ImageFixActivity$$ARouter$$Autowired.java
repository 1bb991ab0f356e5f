/*
 * Copies intent extras into ImageFixActivity's fields: "imageUrl" into imagePath and "fromEdit"
 * into fromEdit.
 */
package com.aldatro.video.ui.edit.func;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class ImageFixActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    ImageFixActivity substitute = (ImageFixActivity)target;
    // When an extra is absent, or the extras bundle is null, the field keeps its current value.
    substitute.imagePath = substitute.getIntent().getExtras() == null ? substitute.imagePath : substitute.getIntent().getExtras().getString("imageUrl", substitute.imagePath);
    substitute.fromEdit = substitute.getIntent().getBooleanExtra("fromEdit", substitute.fromEdit);
  }
}
