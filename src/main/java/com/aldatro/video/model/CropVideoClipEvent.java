/*
 * Event carrying one crop Rect from the template model.
 */
package com.aldatro.video.model;

import com.aldatro.video.ui.template.model.Rect;

public class CropVideoClipEvent extends BaseEvent {
   public Rect rect;
   public CropVideoClipEvent(Rect rect){
      this.rect = rect;
   }
}
