/*
 * When ARouter injection runs for a MEDoodleImgActivity, copies the launching intent's "videoUrl"
 * string extra into its videoUrl field, leaving it null if the extra is absent.
 */
package com.aldatro.video.ui.editor;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class MEDoodleImgActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    MEDoodleImgActivity substitute = (MEDoodleImgActivity)target;
    substitute.videoUrl = substitute.getIntent().getStringExtra("videoUrl");
  }
}
