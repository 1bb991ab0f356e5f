/*
 * Copies the selectedType and selectFrom intent extras into a SelectAudioActivity, keeping the
 * field's current value as the default when an extra is absent.
 */
package com.aldatro.video.ui.editor.music;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class SelectAudioActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        SelectAudioActivity substitute = (SelectAudioActivity)target;
        // Example: an intent without "selectedType" leaves the field at 0, its initial value.
        substitute.selectedType = substitute.getIntent().getIntExtra("selectedType", substitute.selectedType);
        substitute.selectFrom = substitute.getIntent().getIntExtra("selectFrom", substitute.selectFrom);
    }
}
