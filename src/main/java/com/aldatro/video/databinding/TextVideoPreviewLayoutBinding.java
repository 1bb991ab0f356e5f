/*
 * Binds a RelativeLayout-rooted preview layout to typed references for eight children: a loading
 * LinearLayout, a download Button, two ImageViews, a top LinearLayout, two nested RelativeLayouts
 * and a SurfaceView. inflate builds the tree, optionally adds it to a parent, and passes the root
 * to bind; bind can also be called directly on an already inflated tree. bind either returns a
 * binding with every child set or throws, so callers can use each public final field without null
 * checks.
 */
package com.aldatro.video.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.aldatro.video.R;

public final class TextVideoPreviewLayoutBinding implements ViewBinding {
  private final RelativeLayout root;

  public final LinearLayout avLoading;

  public final Button downloadButton;

  public final ImageView okIcon;

  public final ImageView pauseIcon;

  public final LinearLayout topLayout;

  public final RelativeLayout contentLayout;

  public final RelativeLayout previewLayout;

  public final SurfaceView surfaceView;

  private TextVideoPreviewLayoutBinding(RelativeLayout root, LinearLayout avLoading,
      Button downloadButton, ImageView okIcon, ImageView pauseIcon, LinearLayout topLayout,
      RelativeLayout contentLayout, RelativeLayout previewLayout, SurfaceView surfaceView) {
    this.root = root;
    this.avLoading = avLoading;
    this.downloadButton = downloadButton;
    this.okIcon = okIcon;
    this.pauseIcon = pauseIcon;
    this.topLayout = topLayout;
    this.contentLayout = contentLayout;
    this.previewLayout = previewLayout;
    this.surfaceView = surfaceView;
  }

  @Override
  public RelativeLayout getRoot() {
    return root;
  }

  public static TextVideoPreviewLayoutBinding inflate(LayoutInflater inflater) {
    // A null parent means the root's layout attributes get no layout params from a container and
    // the view is returned detached.
    return inflate(inflater, null, false);
  }

  public static TextVideoPreviewLayoutBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the call returns the inflated root, not the parent, which bind
    // must cast; attaching happens separately below.
    View root = inflater.inflate(R.layout.text_video_preview_layout, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null or addView throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  public static TextVideoPreviewLayoutBinding bind(View rootView) {
    // Looks up each required child; the first missing one leaves the block and is reported by id.
    int id;
    missingId: {
      // Lookups run in a fixed order, so if both btn_download and surfaceView are absent, id still
      // holds btn_download when the block is left and only that one is reported.
      id = R.id.avLoading;
      LinearLayout avLoading = ViewBindings.findChildViewById(rootView, id);
      if (avLoading == null) {
        break missingId;
      }

      id = R.id.btn_download;
      Button downloadButton = ViewBindings.findChildViewById(rootView, id);
      if (downloadButton == null) {
        break missingId;
      }

      id = R.id.iv_ok;
      ImageView okIcon = ViewBindings.findChildViewById(rootView, id);
      if (okIcon == null) {
        break missingId;
      }

      id = R.id.iv_pause;
      ImageView pauseIcon = ViewBindings.findChildViewById(rootView, id);
      if (pauseIcon == null) {
        break missingId;
      }

      id = R.id.ll_top;
      LinearLayout topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      id = R.id.rl_content;
      RelativeLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.rl_preview;
      RelativeLayout previewLayout = ViewBindings.findChildViewById(rootView, id);
      if (previewLayout == null) {
        break missingId;
      }

      id = R.id.surfaceView;
      SurfaceView surfaceView = ViewBindings.findChildViewById(rootView, id);
      if (surfaceView == null) {
        break missingId;
      }

      // Expects the layout's top element to be a RelativeLayout; any other root type throws
      // ClassCastException here even after every child was found.
      return new TextVideoPreviewLayoutBinding((RelativeLayout) rootView, avLoading, downloadButton,
          okIcon, pauseIcon, topLayout, contentLayout, previewLayout, surfaceView);
    }
    // getResourceName converts the last tried id into its resource name so the message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
