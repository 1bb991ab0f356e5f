/*
 * Copies intent extras into the @Autowired fields of a VEditorActivity passed to inject. The two
 * strings are read only when the extras bundle exists. All four fields keep their current value
 * when their key is absent.
 */
package com.aldatro.video.ui.edit;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class VEditorActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    VEditorActivity substitute = (VEditorActivity)target;
    substitute.radioType = substitute.getIntent().getExtras() == null ? substitute.radioType : substitute.getIntent().getExtras().getString("type_radio", substitute.radioType);
    substitute.templateFile = substitute.getIntent().getExtras() == null ? substitute.templateFile : substitute.getIntent().getExtras().getString("type_template_file", substitute.templateFile);
    // getIntExtra falls back to the field's current value, which is -1 unless it was changed
    // earlier, so a missing key leaves the default in place.
    substitute.initSelectedTool = substitute.getIntent().getIntExtra("tools_init_selected", substitute.initSelectedTool);
    substitute.initSecondSelectedTool = substitute.getIntent().getIntExtra("tools_init_second_selected", substitute.initSecondSelectedTool);
  }
}
