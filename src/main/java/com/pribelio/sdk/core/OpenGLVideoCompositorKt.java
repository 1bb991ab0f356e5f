package com.pribelio.sdk.core;

import com.pribelio.sdk.effects.Effect;
import com.pribelio.sdk.effects.TimeShiftedEffect;

public final class OpenGLVideoCompositorKt {
   // Strips time-shift wrappers down to the original effect.
   static final Effect unwrap(Effect effect) {
      Effect current;
      // Follows nested wrappers to the innermost effect; a non-wrapper, including null, is
      // returned unchanged.
      for(current = effect; current instanceof TimeShiftedEffect; current = ((TimeShiftedEffect)current).getOriginalEffect$videoeditor_release()) {
      }

      return current;
   }
}
