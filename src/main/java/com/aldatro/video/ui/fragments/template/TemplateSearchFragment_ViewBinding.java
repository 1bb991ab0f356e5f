/*
 * Binds TemplateSearchFragment's keyword field and result grid from the inflated view, and clears
 * them on unbind. The constructor fails if either view is missing or has another type. A second
 * unbind throws, since target is already null by then.
 */
package com.aldatro.video.ui.fragments.template;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aldatro.video.R;

public class TemplateSearchFragment_ViewBinding implements Unbinder {
  private TemplateSearchFragment target;

  @UiThread
  public TemplateSearchFragment_ViewBinding(TemplateSearchFragment target, View source) {
    this.target = target;

    target.etKey = Utils.findRequiredViewAsType(source, R.id.etKey, "field 'etKey'", EditText.class);
    target.rvSames = Utils.findRequiredViewAsType(source, R.id.rv_sames, "field 'rvSames'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TemplateSearchFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etKey = null;
    target.rvSames = null;
  }
}
