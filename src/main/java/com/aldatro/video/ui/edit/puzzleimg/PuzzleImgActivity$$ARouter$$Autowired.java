/*
 * Copies three intent extras into the PuzzleImgActivity passed to inject. Each field keeps its
 * current value when its extra is absent, and the two string fields also keep it when the intent
 * has no extras bundle.
 */
package com.aldatro.video.ui.edit.puzzleimg;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class PuzzleImgActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    PuzzleImgActivity substitute = (PuzzleImgActivity) target;
    substitute.typeRadio = substitute.getIntent().getExtras() == null ? substitute.typeRadio : substitute.getIntent().getExtras().getString("type_radio", substitute.typeRadio);
    substitute.templateFile = substitute.getIntent().getExtras() == null ? substitute.templateFile : substitute.getIntent().getExtras().getString("type_template_file", substitute.templateFile);
    // No bundle check is needed here, because getIntExtra returns the default when the intent
    // carries no extras.
    substitute.toolsInitSelected = substitute.getIntent().getIntExtra("tools_init_selected", substitute.toolsInitSelected);
  }
}
