/*
 * Copies two launch extras into the activity's autowired fields: "type_template_file" into
 * templateFilePath and "recode_name" into recordName. When the intent has no extras bundle, or a
 * key is missing, the field keeps the value it already had.
 */
package com.aldatro.video.ui.edit.videorecorder;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class AudioRecorderActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    // The cast throws ClassCastException unless target is an AudioRecorderActivity.
    AudioRecorderActivity substitute = (AudioRecorderActivity)target;
    substitute.templateFilePath = substitute.getIntent().getExtras() == null ? substitute.templateFilePath : substitute.getIntent().getExtras().getString("type_template_file", substitute.templateFilePath);
    substitute.recordName = substitute.getIntent().getExtras() == null ? substitute.recordName : substitute.getIntent().getExtras().getString("recode_name", substitute.recordName);

  }
}
