/*
 * Declares the binding for the fragment_image_crop layout. It has twelve final view fields, among
 * them a CropView and an AspectRatioRecyclerView, plus a bindable CropFragmentViewState. The
 * constructor assigns each view once. The state is written only through the abstract setViewState
 * in a subclass and read back by getViewState. The inflate and bind overloads without a component
 * argument fetch DataBindingUtil's default component and forward to the deprecated overloads,
 * which inflate or bind R.layout.fragment_image_crop.
 */
package com.elvalia.croppylib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.elvalia.aspectratiorecyclerviewlib.aspectratio.AspectRatioRecyclerView;
import com.elvalia.croppylib.R;
import com.elvalia.croppylib.cropview.CropView;
import com.elvalia.croppylib.state.CropFragmentViewState;

public abstract class FragmentImageCropBinding extends ViewDataBinding {
  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final AppCompatTextView buttonSizeHeight;

  @NonNull
  public final AppCompatTextView buttonSizeWidth;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final CropView cropView;

  @NonNull
  public final AppCompatImageView imageViewApply;

  @NonNull
  public final AppCompatImageView imageViewCancel;

  @NonNull
  public final ImageView ivFlipH;

  @NonNull
  public final ImageView ivFlipV;

  @NonNull
  public final ImageView ivRotation;

  @NonNull
  public final LinearLayout llFunction;

  @NonNull
  public final AspectRatioRecyclerView recyclerViewAspectRatios;

  /**
   * Null until setViewState runs; the subclass draws the width and height button texts from this
   * state.
   */
  @Bindable
  protected CropFragmentViewState mViewState;

  /**
   * Views arrive in a fixed position order, and FragmentImageCropBindingImpl follows that order
   * when it casts its array slots; each argument is stored unchanged in the matching field.
   */
  protected FragmentImageCropBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppBarLayout appBarLayout, AppCompatTextView buttonSizeHeight,
      AppCompatTextView buttonSizeWidth, CoordinatorLayout coordinatorLayout, CropView cropView,
      AppCompatImageView imageViewApply, AppCompatImageView imageViewCancel, ImageView ivFlipH,
      ImageView ivFlipV, ImageView ivRotation, LinearLayout llFunction,
      AspectRatioRecyclerView recyclerViewAspectRatios) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appBarLayout = appBarLayout;
    this.buttonSizeHeight = buttonSizeHeight;
    this.buttonSizeWidth = buttonSizeWidth;
    this.coordinatorLayout = coordinatorLayout;
    this.cropView = cropView;
    this.imageViewApply = imageViewApply;
    this.imageViewCancel = imageViewCancel;
    this.ivFlipH = ivFlipH;
    this.ivFlipV = ivFlipV;
    this.ivRotation = ivRotation;
    this.llFunction = llFunction;
    this.recyclerViewAspectRatios = recyclerViewAspectRatios;
  }

  /**
   * Implementations store the state, mark it dirty and schedule a rebind.
   */
  public abstract void setViewState(@Nullable CropFragmentViewState viewState);

  @Nullable
  public CropFragmentViewState getViewState() {
    return mViewState;
  }

  @NonNull
  public static FragmentImageCropBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // root and attachToRoot pass to inflateInternal unchanged; a null root with false yields a
    // detached tree.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentImageCropBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  public static FragmentImageCropBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentImageCropBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The fixed layout id makes the inflated result castable to this binding type.
    return ViewDataBinding.<FragmentImageCropBinding>inflateInternal(inflater, R.layout.fragment_image_crop, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static FragmentImageCropBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent and false leave the returned tree unattached.
    return ViewDataBinding.<FragmentImageCropBinding>inflateInternal(inflater, R.layout.fragment_image_crop, null, false, component);
  }

  @Deprecated
  public static FragmentImageCropBinding bind(@NonNull View view, @Nullable Object component) {
    // The base bind result is cast to this type, with the layout id passed to identify the layout.
    return (FragmentImageCropBinding)bind(component, view, R.layout.fragment_image_crop);
  }
}
