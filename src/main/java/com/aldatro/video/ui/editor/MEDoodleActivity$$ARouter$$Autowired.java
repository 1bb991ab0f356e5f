/*
 * When ARouter injection runs for a MEDoodleActivity, reads the launching intent's "localMedias"
 * serializable extra into its localMedias field.
 */
package com.aldatro.video.ui.editor;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

import java.util.ArrayList;

public class MEDoodleActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    MEDoodleActivity substitute = (MEDoodleActivity)target;
    // The cast is unchecked, and a missing extra yields null, which MEDoodleActivity later
    // iterates.
    substitute.localMedias = (ArrayList) substitute.getIntent().getSerializableExtra("localMedias");
  }
}
