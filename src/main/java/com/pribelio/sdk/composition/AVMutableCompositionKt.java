package com.pribelio.sdk.composition;

import com.pribelio.sdk.effects.Effect;
import com.pribelio.sdk.effects.EffectCopyRelinker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import collections.CollectionsKt;

public final class AVMutableCompositionKt {
   /**
    * Deep-copies each effect in order, so copy i matches original i and the result has the input's
    * size.
    */
   static final List<Effect> copyEffectList(List<? extends Effect> effects) {
      ArrayList<Effect> copiedEffects = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(effects, 10));
      for (Effect effect : effects) {
         copiedEffects.add(effect.copy());
      }

      // Copies that reference other effects re-point those references at the new copies.
      ArrayList<EffectCopyRelinker> relinkers = new ArrayList<>();
      // Relinking starts only after every copy exists, since a copy may point at an effect later
      // in the list.
      for (Effect copy : copiedEffects) {
         if (copy instanceof EffectCopyRelinker) {
            relinkers.add((EffectCopyRelinker) copy);
         }
      }

      Iterator<EffectCopyRelinker> iterator = relinkers.iterator();

      while(iterator.hasNext()) {
         iterator.next().relinkCopiedEffects(effects, copiedEffects);
      }

      return copiedEffects;
   }
}
