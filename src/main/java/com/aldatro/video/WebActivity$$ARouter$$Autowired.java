/*
 * When ARouter injects into a WebActivity, this copies its public fields from the launch Intent's
 * extras. A field keeps its current value when there are no extras or its key is missing.
 */
package com.aldatro.video;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class WebActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    WebActivity substitute = (WebActivity) target;
    // getExtras is checked first because calling getString on a null Bundle would throw. The
    // target must be a WebActivity, or the cast throws.
    substitute.loadUrl = substitute.getIntent().getExtras() == null ? substitute.loadUrl : substitute.getIntent().getExtras().getString("loadUrl", substitute.loadUrl);
    substitute.backgroundColor = substitute.getIntent().getExtras() == null ? substitute.backgroundColor : substitute.getIntent().getExtras().getString("backgroundColor", substitute.backgroundColor);
    substitute.title = substitute.getIntent().getExtras() == null ? substitute.title : substitute.getIntent().getExtras().getString("title", substitute.title);

    // getBooleanExtra handles missing extras itself, so no null check is needed here.
    substitute.hideTitle = substitute.getIntent().getBooleanExtra("hideTitle", substitute.hideTitle);
  }
}
