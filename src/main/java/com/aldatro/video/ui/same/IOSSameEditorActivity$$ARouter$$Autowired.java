/*
 * When ARouter injects an IOSSameEditorActivity, the filePath, isFree and medias extras from its
 * launching Intent are copied into the matching fields. If an extra is absent, isFree keeps its
 * current field value, while filePath and medias are set to null.
 */
package com.aldatro.video.ui.same;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

import java.util.ArrayList;

public class IOSSameEditorActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    IOSSameEditorActivity substitute = (IOSSameEditorActivity)target;
    substitute.filePath = substitute.getIntent().getStringExtra("filePath");
    substitute.isFree = substitute.getIntent().getIntExtra("isFree", substitute.isFree);
    substitute.medias = (ArrayList<com.luck.picture.lib.entity.LocalMedia>)substitute.getIntent().getSerializableExtra("medias");
  }
}
