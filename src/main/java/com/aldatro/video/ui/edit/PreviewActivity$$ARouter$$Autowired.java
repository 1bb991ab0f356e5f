/*
 * Copies the launch extras from the starting intent into the four public fields of
 * PreviewActivity. A key that is missing leaves the field at its current value, which acts as the
 * default.
 */
package com.aldatro.video.ui.edit;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class PreviewActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    PreviewActivity substitute = (PreviewActivity)target;
    // Only the string extra reads the Bundle directly, so it needs the null check. The Intent
    // getters on the next lines already return the given default when there are no extras.
    substitute.templateFile = substitute.getIntent().getExtras() == null ? substitute.templateFile : substitute.getIntent().getExtras().getString("type_template_file", substitute.templateFile);
    substitute.landscape = substitute.getIntent().getBooleanExtra("type_orientation_landscape", substitute.landscape);
    substitute.playing = substitute.getIntent().getBooleanExtra("type_is_playing", substitute.playing);
    substitute.currentTime = substitute.getIntent().getLongExtra("type_is_current_time", substitute.currentTime);
  }
}
