/*
 * Binds MEDoodleImgActivity's layout to its fields and routes clicks on five ids (close, output,
 * play, add image, delete) to onViewClick. Each clickable view is looked up, cast to its field
 * type, remembered in its own field and given a DebouncingOnClickListener; the other views are
 * only looked up and cast. unbind clears the activity's fields, then removes those five listeners,
 * and throws if called twice.
 */
package com.aldatro.video.ui.editor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;
import com.lansosdk.videoeditor.LSOEditPlayer;
import com.aldatro.video.R;

public class MEDoodleImgActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a later unbind sees null and throws.
   */
  private MEDoodleImgActivity target;

  /**
   * Kept so unbind can remove the close click listener; the other View fields below do the same
   * for their buttons.
   */
  private View ivCloseView;

  private View btnOutputView;

  private View ivVideoPlayView;

  private View addImageView;

  private View ivDeleteView;

  @UiThread
  public MEDoodleImgActivity_ViewBinding(MEDoodleImgActivity target, View source) {
    this.target = target;

    View view;
    // The description string becomes part of the IllegalStateException message when the id is
    // missing; castView throws likewise if the view is not an ImageView.
    view = Utils.findRequiredView(source, R.id.iv_close, "field 'ivClose' and method 'onViewClick'");
    target.ivClose = Utils.castView(view, R.id.iv_close, "field 'ivClose'", ImageView.class);
    ivCloseView = view;
    // ButterKnife's debouncing listener drops a click that arrives before the previous debounced
    // click's re-enable has run on the main thread, so a fast double tap reaches onViewClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Uses the constructor parameter, so the listener keeps calling the activity until unbind
        // removes it.
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_output, "field 'btnOutput' and method 'onViewClick'");
    target.btnOutput = Utils.castView(view, R.id.btn_output, "field 'btnOutput'", Button.class);
    btnOutputView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    // Views without click handling are looked up and typed in one call.
    target.videoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'videoView'", RelativeLayout.class);
    target.concatCompView = Utils.findRequiredViewAsType(source, R.id.concatCompView, "field 'concatCompView'", LSOEditPlayer.class);
    target.rlMainVideo = Utils.findRequiredViewAsType(source, R.id.rlMainVideo, "field 'rlMainVideo'", RelativeLayout.class);
    target.tvCurrentTotal = Utils.findRequiredViewAsType(source, R.id.tvCurrentTotal, "field 'tvCurrentTotal'", TextView.class);
    target.tvSplit = Utils.findRequiredViewAsType(source, R.id.tvSplit, "field 'tvSplit'", TextView.class);
    target.tvCurrentTime = Utils.findRequiredViewAsType(source, R.id.tvCurrentTime, "field 'tvCurrentTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_video_play, "field 'ivVideoPlay' and method 'onViewClick'");
    target.ivVideoPlay = Utils.castView(view, R.id.iv_video_play, "field 'ivVideoPlay'", ImageView.class);
    ivVideoPlayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.addImage, "field 'addImage' and method 'onViewClick'");
    target.addImage = Utils.castView(view, R.id.addImage, "field 'addImage'", TextView.class);
    addImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    target.llCenterBitmap = Utils.findRequiredViewAsType(source, R.id.ll_center_bitmap, "field 'llCenterBitmap'", LinearLayout.class);
    target.llCenterMusic = Utils.findRequiredViewAsType(source, R.id.ll_center_music, "field 'llCenterMusic'", LinearLayout.class);
    target.rlAllImgs = Utils.findRequiredViewAsType(source, R.id.rlAllImgs, "field 'rlAllImgs'", RelativeLayout.class);
    target.rlMusicContent = Utils.findRequiredViewAsType(source, R.id.rl_music_content, "field 'rlMusicContent'", HorizontalScrollView.class);
    // Bound as a plain ViewGroup, so any container type in the layout passes the check.
    target.rlClipContainer = Utils.findRequiredViewAsType(source, R.id.rl_clip_container, "field 'rlClipContainer'", ViewGroup.class);
    target.rlCenterParent = Utils.findRequiredViewAsType(source, R.id.rl_center_parent, "field 'rlCenterParent'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_delete, "field 'ivDelete' and method 'onViewClick'");
    target.ivDelete = Utils.castView(view, R.id.iv_delete, "field 'ivDelete'", ImageView.class);
    ivDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    // The ad view and its container must both exist in the layout, like every other required view.
    target.bottomAdView = Utils.findRequiredViewAsType(source, R.id.bottom_ad, "field 'bottomAdView'", AdView.class);
    target.bannerContainer = Utils.findRequiredViewAsType(source, R.id.banner_container, "field 'bannerContainer'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MEDoodleImgActivity target = this.target;
    // A second unbind throws instead of clearing fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the activity's references to its views; code reading them
    // afterwards gets null.
    target.ivClose = null;
    target.btnOutput = null;
    target.videoView = null;
    target.concatCompView = null;
    target.rlMainVideo = null;
    target.tvCurrentTotal = null;
    target.tvSplit = null;
    target.tvCurrentTime = null;
    target.ivVideoPlay = null;
    target.addImage = null;
    target.llCenterBitmap = null;
    target.llCenterMusic = null;
    target.rlAllImgs = null;
    target.rlMusicContent = null;
    target.rlClipContainer = null;
    target.rlCenterParent = null;
    target.ivDelete = null;
    target.bottomAdView = null;
    target.bannerContainer = null;

    // Listeners are detached before the view references are dropped, so the views no longer hold
    // listeners that call the activity.
    ivCloseView.setOnClickListener(null);
    ivCloseView = null;
    btnOutputView.setOnClickListener(null);
    btnOutputView = null;
    ivVideoPlayView.setOnClickListener(null);
    ivVideoPlayView = null;
    addImageView.setOnClickListener(null);
    addImageView = null;
    ivDeleteView.setOnClickListener(null);
    ivDeleteView = null;
  }
}
