/*
 * Finds the 26 id-bearing views of the activity_cover layout under a LinearLayout root and keeps
 * them as final fields. inflate inflates the layout, adds it to a parent if asked, and hands the
 * root to bind. bind looks up each id in IDS order into an array. The private constructor then
 * casts each array slot by index into a field, grouping some slots into the nested GuideLayout,
 * TrackLabelLayout and TrackLayout holders. The IDS order and the constructor's indexes must stay
 * in step.
 */
package com.aldatro.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.aldatro.video.R;
import com.aldatro.video.ui.edit.view.CoverTimelineLayout;
import com.aldatro.video.ui.edit.view.DragLayout;
import com.aldatro.video.ui.edit.view.ObservableScrollView;
import com.aldatro.video.widget.dragview.CropView;

/**
 * Holds a reference to each id-bearing view of the activity_cover layout (the cover screen of the
 * in-repo SDK editor), resolved once in bind.
 */
public final class ActivityCoverBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot; bind casts the view it is given to LinearLayout, so
   * a layout with another root type fails with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;
  @NonNull
  public final FrameLayout adContainer;
  @NonNull
  public final TextView clearButton;
  @NonNull
  public final ImageView closeButton;
  @NonNull
  public final LinearLayout contentLayout;
  @NonNull
  public final ImageView coverImageView;
  @NonNull
  public final CoverTimelineLayout coverTimeline;
  @NonNull
  public final CropView cropView;
  @NonNull
  public final TextView currentTimeText;
  @NonNull
  public final DragLayout dragLayout;
  @NonNull
  public final TextView durationText;
  /**
   * Built from the rl_x_center and rl_y_center views, in that order, as the vertical and
   * horizontal lines.
   */
  @NonNull
  public final GuideLayout guideLayout;
  /**
   * Typed as plain View, like selectionFrame and touchLayer, so the constructor assigns it without
   * a cast.
   */
  @NonNull
  public final View maskArea;
  @NonNull
  public final RadioGroup modeRadioGroup;
  @NonNull
  public final RelativeLayout overlayContainer;
  @NonNull
  public final ImageView playButton;
  @NonNull
  public final RelativeLayout previewContainer;
  @NonNull
  public final TextView saveButton;
  @NonNull
  public final View selectionFrame;
  @NonNull
  public final RelativeLayout textContainer;
  @NonNull
  public final LinearLayout timeLayout;
  @NonNull
  public final View touchLayer;
  @NonNull
  public final TrackLabelLayout trackLabelLayout;
  @NonNull
  public final TrackLayout trackLayout;
  @NonNull
  public final CheckBox wechatCoverCheckBox;

  /** The centre guide lines over the preview. */
  public static final class GuideLayout {
    @NonNull
    public final View verticalGuideLine;
    @NonNull
    public final View horizontalGuideLine;

    /**
     * Package-private; in this file only the enclosing constructor creates one.
     */
    GuideLayout(@NonNull View verticalGuideLine, @NonNull View horizontalGuideLine) {
      this.verticalGuideLine = verticalGuideLine;
      this.horizontalGuideLine = horizontalGuideLine;
    }
  }

  /** The labels column beside the tracks. */
  public static final class TrackLabelLayout {
    @NonNull
    public final NestedScrollView labelScrollView;

    TrackLabelLayout(@NonNull NestedScrollView labelScrollView) {
      this.labelScrollView = labelScrollView;
    }
  }

  /** The tracks under the cover timeline. */
  public static final class TrackLayout {
    @NonNull
    public final ObservableScrollView trackScrollView;
    @NonNull
    public final View trackTouchArea;

    TrackLayout(@NonNull ObservableScrollView trackScrollView, @NonNull View trackTouchArea) {
      this.trackScrollView = trackScrollView;
      this.trackTouchArea = trackTouchArea;
    }
  }

  /**
   * Index i of v holds the view found for IDS[i]; e.g. v[10] is rl_x_center and v[11] is
   * rl_y_center. Each cast throws ClassCastException if the layout gives that id a different view
   * class.
   */
  private ActivityCoverBinding(@NonNull LinearLayout rootView, @NonNull View[] v) {
    this.rootView = rootView;
    this.adContainer = (FrameLayout) v[0];
    this.clearButton = (TextView) v[1];
    this.closeButton = (ImageView) v[2];
    this.contentLayout = (LinearLayout) v[3];
    this.coverImageView = (ImageView) v[4];
    this.coverTimeline = (CoverTimelineLayout) v[5];
    this.cropView = (CropView) v[6];
    this.currentTimeText = (TextView) v[7];
    this.dragLayout = (DragLayout) v[8];
    this.durationText = (TextView) v[9];
    this.guideLayout = new GuideLayout(v[10], v[11]);
    this.maskArea = v[12];
    this.modeRadioGroup = (RadioGroup) v[13];
    this.overlayContainer = (RelativeLayout) v[14];
    this.playButton = (ImageView) v[15];
    this.previewContainer = (RelativeLayout) v[16];
    this.saveButton = (TextView) v[17];
    this.selectionFrame = v[18];
    this.textContainer = (RelativeLayout) v[19];
    this.timeLayout = (LinearLayout) v[20];
    this.touchLayer = v[21];
    // Slots 22 to 24 are wrapped the same way: 22 into TrackLabelLayout, 23 and 24 into
    // TrackLayout.
    this.trackLabelLayout = new TrackLabelLayout((NestedScrollView) v[22]);
    this.trackLayout = new TrackLayout((ObservableScrollView) v[23], v[24]);
    this.wechatCoverCheckBox = (CheckBox) v[25];
  }

  /**
   * Sets the slot order for bind's array: 26 ids, slots 0 to 25, matched one for one by the
   * constructor's indexes. Inserting or reordering an id here shifts every later slot and needs
   * the same change there.
   */
  private static final int[] IDS = {
      R.id.ad_container, R.id.tv_clear, R.id.iv_close, R.id.content_layout, R.id.iv_cover_image,
      R.id.cover_timeline, R.id.crop_view, R.id.tv_current_time, R.id.dragLayout, R.id.tv_duration,
      R.id.rl_x_center, R.id.rl_y_center, R.id.mask_area, R.id.rg_mode, R.id.overlay_container,
      R.id.iv_play, R.id.preview_container, R.id.tv_save, R.id.selection_frame, R.id.text_container,
      R.id.ll_time, R.id.touch_layer, R.id.label_scroll_view, R.id.track_scroll_view,
      R.id.track_touch_area, R.id.cb_wechat_cover};

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCoverBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a parent and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCoverBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent but always false, so the parent can supply layout params while attaching is
    // done separately below.
    View root = inflater.inflate(R.layout.activity_cover, parent, false);
    if (attachToParent) {
      // With attachToParent true, parent must not be null or this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  /** Throws NullPointerException naming the first id the layout lacks. */
  @NonNull
  public static ActivityCoverBinding bind(@NonNull View rootView) {
    // Fills one slot per id; the first id with no descendant view stops the loop, so later ids are
    // not checked.
    View[] views = new View[IDS.length];
    for (int i = 0; i < IDS.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, IDS[i]);
      if (views[i] == null) {
        throw new NullPointerException("Missing required view with ID: "
            .concat(rootView.getResources().getResourceName(IDS[i])));
      }
    }
    return new ActivityCoverBinding((LinearLayout) rootView, views);
  }
}
