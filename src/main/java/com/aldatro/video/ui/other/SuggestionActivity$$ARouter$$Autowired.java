/*
 * Copies the "type_suggestion" int extra from the launching intent into SuggestionActivity.type
 * when ARouter injects the activity.
 */
package com.aldatro.video.ui.other;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class SuggestionActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    SuggestionActivity substitute = (SuggestionActivity)target;
    // The field's current value is the default, so without the extra, type stays 0.
    substitute.type = substitute.getIntent().getIntExtra("type_suggestion", substitute.type);
  }
}
