/*
 * Fills the target activity's chatModule field from the "chatModule" int extra of its launch
 * intent, falling back to the field's current value when the extra is absent. The target must be a
 * WechatRecordActivity, or the cast fails.
 */
package com.aldatro.video.ui.same;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class WechatRecordActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        WechatRecordActivity substitute = (WechatRecordActivity)target;
        substitute.chatModule = substitute.getIntent().getIntExtra("chatModule", substitute.chatModule);
    }
}
