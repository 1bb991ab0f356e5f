/*
 * Binds the activity_web layout. inflate builds the tree with a LinearLayout root and calls bind,
 * which resolves a LoadingView, a WebView, a FrameLayout and a plain View below that root. It then
 * passes them to the private constructor to be stored in final fields. bind checks the four IDs in
 * order and throws a NullPointerException naming the first one absent.
 */
package com.aldatro.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.aldatro.video.R;
import com.aldatro.video.loadingdrawable.LoadingView;

public final class ActivityWebBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LoadingView loadingView;

  /**
   * Filled from R.id.mWebView, not from an ID matching the field name.
   */
  @NonNull
  public final WebView webView;

  /**
   * Bound from R.id.targetView as a FrameLayout, so a view of another class at that ID throws
   * ClassCastException in bind.
   */
  @NonNull
  public final FrameLayout targetView;

  /**
   * Typed as plain View, so any view class at R.id.v_keyboard passes the assignment in bind.
   */
  @NonNull
  public final View vKeyboard;

  private ActivityWebBinding(@NonNull LinearLayout rootView, @NonNull LoadingView loadingView,
      @NonNull WebView webView, @NonNull FrameLayout targetView, @NonNull View vKeyboard) {
    this.rootView = rootView;
    this.loadingView = loadingView;
    this.webView = webView;
    this.targetView = targetView;
    this.vKeyboard = vKeyboard;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWebBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_web, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWebBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's ID.
    int id;
    missingId: {
      // loading_view is checked first, so it is the ID reported whenever it is missing, regardless
      // of the others.
      id = R.id.loading_view;
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.mWebView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      id = R.id.targetView;
      FrameLayout targetView = ViewBindings.findChildViewById(rootView, id);
      if (targetView == null) {
        break missingId;
      }

      id = R.id.v_keyboard;
      View vKeyboard = ViewBindings.findChildViewById(rootView, id);
      if (vKeyboard == null) {
        break missingId;
      }

      // Runs only after all four lookups succeed. The cast checks that the root is a LinearLayout.
      return new ActivityWebBinding((LinearLayout) rootView, loadingView, webView, targetView,
          vKeyboard);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
