/*
 * Binds MyMusicListFragment's list, empty view and keyword field from the given view, and clears
 * those fields again on unbind.
 */
package com.aldatro.video.ui.editor.music;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aldatro.video.R;

public class MyMusicListFragment_ViewBinding implements Unbinder {
    private MyMusicListFragment target;

    @UiThread
    public MyMusicListFragment_ViewBinding(MyMusicListFragment target, View source) {
        this.target = target;
        // findRequiredViewAsType throws if the id is missing or the view has another type, so a
        // layout without these views fails at bind time.
        target.rvAudios = Utils.findRequiredViewAsType(source, R.id.rv_audios, "field 'rvAudios'", RecyclerView.class);
        target.rlEmpty = Utils.findRequiredViewAsType(source, R.id.rl_empty, "field 'rlEmpty'", RelativeLayout.class);
        target.etKeyword = Utils.findRequiredViewAsType(source, R.id.et_keyword, "field 'etKeyword'", EditText.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MyMusicListFragment target = this.target;
        if (target == null) {
            // A second unbind call is rejected with an exception rather than ignored.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Nulling the fields releases the views after the fragment's view is destroyed.
        target.rvAudios = null;
        target.rlEmpty = null;
        target.etKeyword = null;
    }
}
