/*
 * Binds the activity_splash layout, a RelativeLayout root, to a holder with two FrameLayouts and
 * one ImageView. Both inflate overloads build the tree and delegate to bind. bind looks up
 * id_play_texture, mSplashContainer and surfaceView in that order and throws a
 * NullPointerException naming the first one absent.
 */
package com.aldatro.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.aldatro.video.R;

public final class ActivitySplashBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout idPlayTexture;

  @NonNull
  public final FrameLayout mSplashContainer;

  /**
   * Typed as ImageView: bind casts the view found at R.id.surfaceView to ImageView, so a view of
   * any other class there throws ClassCastException.
   */
  @NonNull
  public final ImageView surfaceView;

  private ActivitySplashBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout idPlayTexture, @NonNull FrameLayout mSplashContainer,
      @NonNull ImageView surfaceView) {
    this.rootView = rootView;
    this.idPlayTexture = idPlayTexture;
    this.mSplashContainer = mSplashContainer;
    this.surfaceView = surfaceView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so root-level layout_ attributes get no LayoutParams and the tree
    // stays unattached until the caller attaches it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; addView below does so only when asked, and that path needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error below.
    int id;
    missingId: {
      id = R.id.id_play_texture;
      FrameLayout idPlayTexture = ViewBindings.findChildViewById(rootView, id);
      if (idPlayTexture == null) {
        break missingId;
      }

      id = R.id.mSplashContainer;
      FrameLayout mSplashContainer = ViewBindings.findChildViewById(rootView, id);
      if (mSplashContainer == null) {
        break missingId;
      }

      id = R.id.surfaceView;
      ImageView surfaceView = ViewBindings.findChildViewById(rootView, id);
      if (surfaceView == null) {
        break missingId;
      }

      // The RelativeLayout cast runs only after all three lookups succeed; another root type
      // throws ClassCastException here.
      return new ActivitySplashBinding((RelativeLayout) rootView, idPlayTexture, mSplashContainer,
          surfaceView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
