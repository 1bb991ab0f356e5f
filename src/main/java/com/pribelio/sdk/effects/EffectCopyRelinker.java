/*
 * Takes the original and copied effect lists together in one relinking call.
 */
package com.pribelio.sdk.effects;

import java.util.List;

public interface EffectCopyRelinker {
   void relinkCopiedEffects(List<? extends Effect> originalEffects, List<? extends Effect> copiedEffects);
}
