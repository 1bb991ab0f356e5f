/*
 * Binds the activity_text_audio layout: a LinearLayout root and ten required views, namely an
 * EditText, a Button, an ImageView, three LinearLayouts, three TextViews and a VideoPreviewView.
 * Both inflate overloads funnel into bind, which looks the ids up one by one. It builds the
 * binding only when all ten are found; the first missing id ends the search and becomes the
 * NullPointerException message.
 */
package com.aldatro.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.aldatro.video.R;
import com.pribelio.sdk.preview.VideoPreviewView;

public final class ActivityTextAudioBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnSubmit;

  /**
   * Typed as EditText, so the view under et_feed_content must be an EditText or a subclass;
   * another class fails with ClassCastException inside bind.
   */
  @NonNull
  public final EditText etFeedContent;

  @NonNull
  public final ImageView ivDelete;

  @NonNull
  public final LinearLayout llRate;

  @NonNull
  public final LinearLayout llSelectAudio;

  @NonNull
  public final LinearLayout llSelectAudioBg;

  /**
   * Declared with the SDK's VideoPreviewView type, so the layout must place that class under
   * mLiveWindow.
   */
  @NonNull
  public final VideoPreviewView mLiveWindow;

  @NonNull
  public final TextView tvRate;

  @NonNull
  public final TextView tvSelectedBgName;

  @NonNull
  public final TextView tvSelectedName;

  /**
   * Private: bind is the only caller and passes views in field order, so every field is non-null
   * once a binding exists.
   */
  private ActivityTextAudioBinding(@NonNull LinearLayout rootView, @NonNull Button btnSubmit,
      @NonNull EditText etFeedContent, @NonNull ImageView ivDelete, @NonNull LinearLayout llRate,
      @NonNull LinearLayout llSelectAudio, @NonNull LinearLayout llSelectAudioBg,
      @NonNull VideoPreviewView mLiveWindow, @NonNull TextView tvRate,
      @NonNull TextView tvSelectedBgName, @NonNull TextView tvSelectedName) {
    this.rootView = rootView;
    this.btnSubmit = btnSubmit;
    this.etFeedContent = etFeedContent;
    this.ivDelete = ivDelete;
    this.llRate = llRate;
    this.llSelectAudio = llSelectAudio;
    this.llSelectAudioBg = llSelectAudioBg;
    this.mLiveWindow = mLiveWindow;
    this.tvRate = tvRate;
    this.tvSelectedBgName = tvSelectedBgName;
    this.tvSelectedName = tvSelectedName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTextAudioBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTextAudioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching with addView afterwards keeps root pointing at the inflated layout itself; with
    // attachToRoot true the inflater would return parent instead.
    View root = inflater.inflate(R.layout.activity_text_audio, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTextAudioBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: each failed lookup breaks here with id left at the failing id, so only the
    // first missing view is reported. For example, with ll_rate absent, the lookups for
    // btn_submit, et_feed_content and iv_delete pass, and ll_select_audio onward are never
    // searched.
    missingId: {
      id = R.id.btn_submit;
      Button btnSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmit == null) {
        break missingId;
      }

      id = R.id.et_feed_content;
      EditText etFeedContent = ViewBindings.findChildViewById(rootView, id);
      if (etFeedContent == null) {
        break missingId;
      }

      id = R.id.iv_delete;
      ImageView ivDelete = ViewBindings.findChildViewById(rootView, id);
      if (ivDelete == null) {
        break missingId;
      }

      id = R.id.ll_rate;
      LinearLayout llRate = ViewBindings.findChildViewById(rootView, id);
      if (llRate == null) {
        break missingId;
      }

      id = R.id.ll_select_audio;
      LinearLayout llSelectAudio = ViewBindings.findChildViewById(rootView, id);
      if (llSelectAudio == null) {
        break missingId;
      }

      id = R.id.ll_select_audio_bg;
      LinearLayout llSelectAudioBg = ViewBindings.findChildViewById(rootView, id);
      if (llSelectAudioBg == null) {
        break missingId;
      }

      id = R.id.mLiveWindow;
      VideoPreviewView mLiveWindow = ViewBindings.findChildViewById(rootView, id);
      if (mLiveWindow == null) {
        break missingId;
      }

      id = R.id.tv_rate;
      TextView tvRate = ViewBindings.findChildViewById(rootView, id);
      if (tvRate == null) {
        break missingId;
      }

      id = R.id.tv_selected_bg_name;
      TextView tvSelectedBgName = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectedBgName == null) {
        break missingId;
      }

      id = R.id.tv_selected_name;
      TextView tvSelectedName = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectedName == null) {
        break missingId;
      }

      // Reached only when all ten lookups succeeded; a root that is not a LinearLayout still fails
      // at this cast.
      return new ActivityTextAudioBinding((LinearLayout) rootView, btnSubmit, etFeedContent,
          ivDelete, llRate, llSelectAudio, llSelectAudioBg, mLiveWindow, tvRate, tvSelectedBgName,
          tvSelectedName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
