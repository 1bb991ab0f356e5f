/*
 * Copies route extras from the launching Intent into the autowired fields of QuickShearActivity
 * when ARouter injects it, and keeps each field's own initial value as the default when an extra
 * is missing.
 */
package com.aldatro.video.ui.quickshear;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class QuickShearActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    QuickShearActivity substitute = (QuickShearActivity)target;
    substitute.fromTool = substitute.getIntent().getBooleanExtra("fromTool", substitute.fromTool);
    // String extras are read only when the Intent carries an extras Bundle. Without one,
    // selectedAssetId and editorDirectory keep their initial values.
    substitute.selectedAssetId = substitute.getIntent().getExtras() == null ? substitute.selectedAssetId : substitute.getIntent().getExtras().getString("selectedAssetId", substitute.selectedAssetId);
    substitute.editorDirectory = substitute.getIntent().getExtras() == null ? substitute.editorDirectory : substitute.getIntent().getExtras().getString("editorDirectory", substitute.editorDirectory);
  }
}
