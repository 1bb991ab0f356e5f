/*
 * Copies the launch intent's extras into an EditorActivity: "type_all_urls" becomes the
 * serializable string list of media paths, and "wechatType" becomes an int that keeps the field's
 * current value when the extra is absent.
 */
package com.aldatro.video.ui.editor;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class EditorActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    EditorActivity substitute = (EditorActivity)target;
    substitute.typeAllUrls = (java.util.ArrayList<java.lang.String>)substitute.getIntent().getSerializableExtra("type_all_urls");
    substitute.wechatType = substitute.getIntent().getIntExtra("wechatType", substitute.wechatType);
  }
}
