/*
 * Copies the values PuzzleActivity receives through ARouter from its launching intent into its
 * fields when ARouter injects it. Each field keeps its current value when its key is missing.
 */
package com.aldatro.video.ui.edit.puzzle;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class PuzzleActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    PuzzleActivity substitute = (PuzzleActivity)target;
    // The two string fields are read only when an extras bundle exists. getIntExtra needs no such
    // check because it returns the supplied default when there are no extras.
    substitute.typeRadio = substitute.getIntent().getExtras() == null ? substitute.typeRadio : substitute.getIntent().getExtras().getString("type_radio", substitute.typeRadio);
    substitute.templateFile = substitute.getIntent().getExtras() == null ? substitute.templateFile : substitute.getIntent().getExtras().getString("type_template_file", substitute.templateFile);
    substitute.initialToolIndex = substitute.getIntent().getIntExtra("tools_init_selected", substitute.initialToolIndex);
  }
}
