/*
 * Fills GifCustomActivity.videoPath from the launching intent's "videoUrl" extra when ARouter
 * injects into the activity.
 */
package com.aldatro.video.ui.img;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class GifCustomActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    GifCustomActivity substitute = (GifCustomActivity)target;
    // With no extras bundle, or no such key in it, the field keeps whatever value it already held.
    substitute.videoPath = substitute.getIntent().getExtras() == null ? substitute.videoPath : substitute.getIntent().getExtras().getString("videoUrl", substitute.videoPath);
  }
}
