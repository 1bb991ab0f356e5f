/*
 * Declares the binding for one aspect-ratio list item. It exposes the container RelativeLayout and
 * the text view as final fields that the constructor fills once. The current AspectRatioViewState
 * is kept in a bindable field, which only a subclass writes, through setViewState. getViewState
 * reads the same field back.
 */
package com.elvalia.aspectratiorecyclerviewlib.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.elvalia.aspectratiorecyclerviewlib.aspectratio.AspectRatioViewState;

public abstract class ItemAspectRatioBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final AppCompatTextView textView;

  @Bindable
  protected AspectRatioViewState mViewState;

  protected ItemAspectRatioBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout container, AppCompatTextView textView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.container = container;
    this.textView = textView;
  }

  /**
   * Implementations must store the state in mViewState and schedule a rebind;
   * ItemAspectRatioBindingImpl does both and accepts null.
   */
  public abstract void setViewState(@Nullable AspectRatioViewState viewState);

  @Nullable
  public AspectRatioViewState getViewState() {
    return mViewState;
  }
}
