/*
 * Copies launch extras into the activity. filePath, moduleName and musicPath keep their current
 * values when the intent has no extras or lacks the key. medias is read as a serializable extra
 * and is null when absent, and isMainPag defaults to its current value.
 */
package com.aldatro.video.ui.template;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

import java.util.ArrayList;

public class PagTemplateActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    PagTemplateActivity substitute = (PagTemplateActivity)target;
    substitute.filePath = substitute.getIntent().getExtras() == null ? substitute.filePath : substitute.getIntent().getExtras().getString("filePath", substitute.filePath);
    substitute.moduleName = substitute.getIntent().getExtras() == null ? substitute.moduleName : substitute.getIntent().getExtras().getString("moduleName", substitute.moduleName);
    substitute.musicPath = substitute.getIntent().getExtras() == null ? substitute.musicPath : substitute.getIntent().getExtras().getString("musicPath", substitute.musicPath);
    // The unchecked cast assumes the extra holds LocalMedia items.
    substitute.medias = (ArrayList<com.luck.picture.lib.entity.LocalMedia>) substitute.getIntent().getSerializableExtra("medias");
    substitute.isMainPag = substitute.getIntent().getBooleanExtra("isMainPag", substitute.isMainPag);
  }
}
