/*
 * Groups two plain holders with public mutable fields: per-clip settings whose defaults are speed
 * 1, not reversed and full volume, and a bundle of an Effect.Output, an Effect.Input and an
 * overlay bitmap.
 */
package com.aldatro.video.ui.edit.imagefix;

import android.graphics.Bitmap;

import com.aldatro.video.effect.Effect;
import com.aldatro.video.ui.template.model.TimeRange;

public class EditModels {

    private EditModels() {
    }

    public static class ClipSettings {
        public float posX;
        public float posY;
        public float rotation;

        /**
         * Each settings object builds its own TimeRange instances, so changing one clip's ranges
         * never touches another clip's.
         */
        public TimeRange trimRange = new TimeRange();
        public TimeRange sourceRange = new TimeRange();

        public float speed = 1.0f;
        public boolean reversed = false;
        public float volume = 1.0f;

        public Bitmap bitmap;
    }

    public static class CallbackBundle {
        public Effect.Output successCallback;
        public Effect.Input failCallback;
        public Bitmap overlayBitmap;

        public CallbackBundle(Effect.Output s, Effect.Input f, Bitmap b) {
            this.successCallback = s;
            this.failCallback = f;
            this.overlayBitmap = b;
        }
    }

}
