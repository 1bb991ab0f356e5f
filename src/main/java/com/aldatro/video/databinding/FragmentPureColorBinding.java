/*
 * Binds a LinearLayout-rooted layout with an ImageView, a RoundAngleImageView from this app's
 * widget package and two RecyclerViews. bind looks up all four children by id and constructs the
 * binding only when each is present. The inflate overloads inflate the layout and then call bind.
 */
package com.aldatro.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.aldatro.video.R;
import com.aldatro.video.widget.RoundAngleImageView;

public final class FragmentPureColorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView addImage;

  @NonNull
  public final RoundAngleImageView previewImage;

  @NonNull
  public final RecyclerView colorsList;

  @NonNull
  public final RecyclerView functionsList;

  private FragmentPureColorBinding(@NonNull LinearLayout rootView, @NonNull ImageView addImage,
      @NonNull RoundAngleImageView previewImage, @NonNull RecyclerView colorsList,
      @NonNull RecyclerView functionsList) {
    this.rootView = rootView;
    this.addImage = addImage;
    this.previewImage = previewImage;
    this.colorsList = colorsList;
    this.functionsList = functionsList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPureColorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false, because otherwise addView is called on
   * it. Even when attaching, the tree is first inflated detached so that the inflater returns the
   * layout root for bind.
   */
  @NonNull
  public static FragmentPureColorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_pure_color, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPureColorBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of this block skips the return, so control always reaches the throw with id
    // naming the child that was absent. With iv_add and iv_preview found but rv_colors missing,
    // rv_functions is not searched and rv_colors is reported.
    missingId: {
      id = R.id.iv_add;
      ImageView addImage = ViewBindings.findChildViewById(rootView, id);
      if (addImage == null) {
        break missingId;
      }

      id = R.id.iv_preview;
      RoundAngleImageView previewImage = ViewBindings.findChildViewById(rootView, id);
      if (previewImage == null) {
        break missingId;
      }

      id = R.id.rv_colors;
      RecyclerView colorsList = ViewBindings.findChildViewById(rootView, id);
      if (colorsList == null) {
        break missingId;
      }

      id = R.id.rv_functions;
      RecyclerView functionsList = ViewBindings.findChildViewById(rootView, id);
      if (functionsList == null) {
        break missingId;
      }

      // Casting the root to LinearLayout ties this binding to the type of the layout's outermost
      // element.
      return new FragmentPureColorBinding((LinearLayout) rootView, addImage, previewImage,
          colorsList, functionsList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
