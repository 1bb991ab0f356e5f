/*
 * Binds the four view fields of PureColorFragment to views looked up by id in the inflated layout
 * and clears them on unbind; ButterKnife.bind in the fragment creates it and returns it as the
 * Unbinder.
 */
package com.aldatro.video.ui.picselect.fragment;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aldatro.video.R;

public class PureColorFragment_ViewBinding implements Unbinder {
  private PureColorFragment target;

  @UiThread
  public PureColorFragment_ViewBinding(PureColorFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, naming the field in
    // the message.
    target.preview = Utils.findRequiredViewAsType(source, R.id.preview, "field 'preview'", ImageView.class);
    target.colorListView = Utils.findRequiredViewAsType(source, R.id.color_list_view, "field 'colorListView'", RecyclerView.class);
    target.ratioListView = Utils.findRequiredViewAsType(source, R.id.ratio_list_view, "field 'ratioListView'", RecyclerView.class);
    target.addImageView = Utils.findRequiredViewAsType(source, R.id.add_iv, "field 'addImageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PureColorFragment target = this.target;
    // A second unbind throws, because the first one cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.preview = null;
    target.colorListView = null;
    target.ratioListView = null;
    target.addImageView = null;
  }
}
