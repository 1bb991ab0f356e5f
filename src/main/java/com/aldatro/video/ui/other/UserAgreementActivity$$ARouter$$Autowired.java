/*
 * Copies the "tag_to_recharge" boolean extra from the launching intent into
 * UserAgreementActivity.toRecharge when ARouter injects the activity.
 */
package com.aldatro.video.ui.other;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class UserAgreementActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    UserAgreementActivity substitute = (UserAgreementActivity)target;
    // Without the extra, the field keeps its initial false.
    substitute.toRecharge = substitute.getIntent().getBooleanExtra("tag_to_recharge", substitute.toRecharge);
  }
}
