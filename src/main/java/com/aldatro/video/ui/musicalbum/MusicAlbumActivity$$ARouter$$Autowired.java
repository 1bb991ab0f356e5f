/*
 * Copies the "templateFolder" string extra from the launching Intent into a MusicAlbumActivity's
 * field, keeping the field's current value when the Intent has no extras or lacks that key.
 */
package com.aldatro.video.ui.musicalbum;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class MusicAlbumActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    // The target must be a MusicAlbumActivity, or this cast throws ClassCastException.
    MusicAlbumActivity substitute = (MusicAlbumActivity)target;
    substitute.templateFolder = substitute.getIntent().getExtras() == null ? substitute.templateFolder : substitute.getIntent().getExtras().getString("templateFolder", substitute.templateFolder);
  }
}
