/*
 * Copies intent extras into the editor activity's public fields when ARouter injects it: radio
 * type, cover flag, template folder and two initial tool indices. Each field keeps its current
 * value when its extra is absent.
 */
package com.aldatro.video.ui.edit.neweditor;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

import com.alibaba.android.arouter.launcher.ARouter;

public class NewEditorActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = (SerializationService) ARouter.getInstance().navigation(SerializationService.class);
    NewEditorActivity substitute = (NewEditorActivity)target;
    // Strings are read through getExtras() behind a null check, while the boolean and int reads
    // use intent getters that take the current field as default, so a missing bundle leaves every
    // field unchanged.
    substitute.radioType = substitute.getIntent().getExtras() == null ? substitute.radioType : substitute.getIntent().getExtras().getString("type_radio", substitute.radioType);
    substitute.isCover = substitute.getIntent().getBooleanExtra("type_cover", substitute.isCover);
    substitute.templateFolder = substitute.getIntent().getExtras() == null ? substitute.templateFolder : substitute.getIntent().getExtras().getString("type_template_file", substitute.templateFolder);
    substitute.initSelectedTool = substitute.getIntent().getIntExtra("tools_init_selected", substitute.initSelectedTool);
    substitute.initSecondSelectedTool = substitute.getIntent().getIntExtra("tools_init_second_selected", substitute.initSecondSelectedTool);
  }
}
