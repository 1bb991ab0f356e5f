/*
 * Fills FilterActivity.videoUrl from the launching intent's "videoUrl" string extra when routing
 * injection runs; the value is null if the extra is absent.
 */
package com.aldatro.video.ui.editor;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class FilterActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    // The serialization service is fetched but not used for this String field.
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    FilterActivity substitute = (FilterActivity) target;
    substitute.videoUrl = substitute.getIntent().getStringExtra("videoUrl");
  }
}
