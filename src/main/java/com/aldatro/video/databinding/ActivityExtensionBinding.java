/*
 * Binds the activity_extension layout: a LinearLayout root with an AVLoadingIndicatorView loading
 * indicator and a Button. inflate creates the root and passes it to bind. bind finds av_loading,
 * then btn_download, and builds the binding, or throws NullPointerException naming the first id
 * that has no view.
 */
package com.aldatro.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.aldatro.video.R;
import com.wang.avi.AVLoadingIndicatorView;

public final class ActivityExtensionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * From the AVLoadingIndicatorView library; held as found, with no visibility or animation set
   * here.
   */
  @NonNull
  public final AVLoadingIndicatorView loadingIndicator;

  @NonNull
  public final Button downloadButton;

  private ActivityExtensionBinding(@NonNull LinearLayout rootView,
      @NonNull AVLoadingIndicatorView loadingIndicator, @NonNull Button downloadButton) {
    this.rootView = rootView;
    this.loadingIndicator = loadingIndicator;
    this.downloadButton = downloadButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityExtensionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityExtensionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with parent but not attached; when attachToParent is true it is added below, so a
    // null parent then throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_extension, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityExtensionBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Lookups follow id-name order, so if both views are missing only av_loading is named, e.g.
      // com.aldatro.video:id/av_loading.
      id = R.id.av_loading;
      AVLoadingIndicatorView loadingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (loadingIndicator == null) {
        break missingId;
      }

      // Reached only after av_loading was found, so a failure here leaves id as btn_download.
      id = R.id.btn_download;
      Button downloadButton = ViewBindings.findChildViewById(rootView, id);
      if (downloadButton == null) {
        break missingId;
      }

      // Casting the root to LinearLayout throws ClassCastException if the layout's top view is
      // another type.
      return new ActivityExtensionBinding((LinearLayout) rootView, loadingIndicator,
          downloadButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
