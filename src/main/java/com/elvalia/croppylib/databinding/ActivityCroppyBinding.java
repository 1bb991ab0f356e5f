/*
 * Declares the binding for the activity_croppy layout and exposes its single FrameLayout as
 * containerCroppy. The inflate and bind overloads without a component argument fetch
 * DataBindingUtil's default component and forward to the deprecated overloads. Those overloads
 * call ViewDataBinding.inflateInternal or bind with R.layout.activity_croppy. No bindable variable
 * is declared, so the binding serves only to reach the container view.
 */
package com.elvalia.croppylib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.elvalia.croppylib.R;

public abstract class ActivityCroppyBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout containerCroppy;

  protected ActivityCroppyBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout containerCroppy) {
    super(_bindingComponent, _root, _localFieldCount);
    // Assigned once here; the view comes from the slot that the subclass picks out of its mapped
    // array.
    this.containerCroppy = containerCroppy;
  }

  @NonNull
  public static ActivityCroppyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // root may be null; attachToRoot decides whether the inflated tree is added to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityCroppyBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the returned tree is detached.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  public static ActivityCroppyBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityCroppyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id fixes which layout is inflated, so the result can be returned as this binding
    // type.
    return ViewDataBinding.<ActivityCroppyBinding>inflateInternal(inflater, R.layout.activity_croppy, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ActivityCroppyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent and false keep the tree unattached, and with no parent the root element's
    // layout params are not applied.
    return ViewDataBinding.<ActivityCroppyBinding>inflateInternal(inflater, R.layout.activity_croppy, null, false, component);
  }

  @Deprecated
  public static ActivityCroppyBinding bind(@NonNull View view, @Nullable Object component) {
    // The result of the base bind is cast to this type, with the layout id passed along to
    // identify the layout.
    return (ActivityCroppyBinding)bind(component, view, R.layout.activity_croppy);
  }
}
