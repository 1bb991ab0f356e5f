/*
 * Connects GifFragment's grid field to the R.id.rv_audios view when constructed and clears that
 * field in unbind. GifFragment obtains it through ButterKnife.bind in onCreateView and releases it
 * in onDestroyView.
 */
package com.aldatro.video.ui.editor.view.text;

import android.view.View;
import android.widget.GridView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aldatro.video.R;

public class GifFragment_ViewBinding implements Unbinder {
    private GifFragment target;

    @UiThread
    public GifFragment_ViewBinding(GifFragment target, View source) {
        this.target = target;

        // Fails at bind time, naming the field, if the id is absent from the view or is not a
        // GridView.
        target.rvAudios = Utils.findRequiredViewAsType(source, R.id.rv_audios, "field 'rvAudios'", GridView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        GifFragment target = this.target;
        // A second unbind throws because the first one nulled target, so GifFragment may unbind
        // only once per bind.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rvAudios = null;
    }
}
