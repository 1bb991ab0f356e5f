/*
 * Binds TextAndEmoticonActivity's view fields to the views in its layout and routes clicks on
 * eight of them to the activity's onViewClick. The constructor looks up each view by id, casts it
 * and assigns the field, and keeps each clickable view in a field of its own. unbind reverses this
 * by clearing the activity's fields and those listeners, and it may be called only once.
 */
package com.aldatro.video.ui.editor.view;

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

public class TextAndEmoticonActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses it to detect a second call.
   */
  private TextAndEmoticonActivity target;

  /**
   * The clickable views are kept in these fields only so unbind can remove their listeners, each
   * of which holds the activity.
   */
  private View closeView;

  private View outputView;

  private View playView;

  private View addImageView;

  private View deleteView;

  private View sizeView;

  private View editView;

  private View animView;

  /**
   * Must run on the main thread. Each required lookup throws IllegalStateException, with the
   * description string in its message, when the id is absent or the view has the wrong type, so a
   * layout change fails binding at once instead of leaving a null field.
   */
  @UiThread
  public TextAndEmoticonActivity_ViewBinding(final TextAndEmoticonActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView followed by castView is used for views that also get a click listener,
    // since the uncast View is kept and wired up below.
    view = Utils.findRequiredView(source, R.id.iv_track_video_close, "field 'ivClose' and method 'onViewClick'");
    target.ivClose = Utils.castView(view, R.id.iv_track_video_close, "field 'ivClose'", ImageView.class);
    closeView = view;
    // The debouncing listener drops further clicks until the re-enable it posts has run, so a fast
    // double tap reaches onViewClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Passes the clicked view, whose id onViewClick switches on.
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_track_video_output, "field 'btnOutput' and method 'onViewClick'");
    target.btnOutput = Utils.castView(view, R.id.btn_track_video_output, "field 'btnOutput'", Button.class);
    outputView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    // Views without a click handler are found and cast in one call.
    target.videoView = Utils.findRequiredViewAsType(source, R.id.rl_emo_video_view, "field 'videoView'", RelativeLayout.class);
    // The player view in the layout must really be an LSOEditPlayer, or this type check throws.
    target.concatCompView = Utils.findRequiredViewAsType(source, R.id.concatCompView, "field 'concatCompView'", LSOEditPlayer.class);
    target.rlMainVideo = Utils.findRequiredViewAsType(source, R.id.rl_main_video, "field 'rlMainVideo'", RelativeLayout.class);
    target.tvCurrentTotal = Utils.findRequiredViewAsType(source, R.id.tv_current_total, "field 'tvCurrentTotal'", TextView.class);
    target.tvSplit = Utils.findRequiredViewAsType(source, R.id.tv_mp_split, "field 'tvSplit'", TextView.class);
    target.tvCurrentTime = Utils.findRequiredViewAsType(source, R.id.tv_current_time, "field 'tvCurrentTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_video_play, "field 'ivVideoPlay' and method 'onViewClick'");
    target.ivVideoPlay = Utils.castView(view, R.id.iv_video_play, "field 'ivVideoPlay'", ImageView.class);
    playView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_track_video_add_bitmap, "field 'addImage' and method 'onViewClick'");
    target.addImage = Utils.castView(view, R.id.tv_track_video_add_bitmap, "field 'addImage'", TextView.class);
    addImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.llCenterBitmap = Utils.findRequiredViewAsType(source, R.id.ll_center_bitmap, "field 'llCenterBitmap'", LinearLayout.class);
    target.llCenterMusic = Utils.findRequiredViewAsType(source, R.id.ll_center_music, "field 'llCenterMusic'", LinearLayout.class);
    target.rlAllImgs = Utils.findRequiredViewAsType(source, R.id.rl_all_imgs, "field 'rlAllImgs'", RelativeLayout.class);
    target.rlMusicContent = Utils.findRequiredViewAsType(source, R.id.rl_music_content, "field 'rlMusicContent'", HorizontalScrollView.class);
    // Bound as a plain ViewGroup, so any container type in the layout passes the cast.
    target.rlClipContainer = Utils.findRequiredViewAsType(source, R.id.rl_clip_container, "field 'rlClipContainer'", ViewGroup.class);
    target.rlCenterParent = Utils.findRequiredViewAsType(source, R.id.rl_center_parent, "field 'rlCenterParent'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_delete, "field 'ivDelete' and method 'onViewClick'");
    target.ivDelete = Utils.castView(view, R.id.iv_delete, "field 'ivDelete'", ImageView.class);
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.llEditContainer = Utils.findRequiredViewAsType(source, R.id.ll_edit_container, "field 'llEditContainer'", LinearLayout.class);
    target.rlEditParent = Utils.findRequiredViewAsType(source, R.id.rl_edit_parent, "field 'rlEditParent'", RelativeLayout.class);
    target.rlAnimParent = Utils.findRequiredViewAsType(source, R.id.rl_anim_parent, "field 'rlAnimParent'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_size, "field 'ivSize' and method 'onViewClick'");
    target.ivSize = Utils.castView(view, R.id.iv_size, "field 'ivSize'", ImageView.class);
    sizeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_edit, "field 'ivEdit' and method 'onViewClick'");
    target.ivEdit = Utils.castView(view, R.id.iv_edit, "field 'ivEdit'", ImageView.class);
    editView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.bottomAdView = Utils.findRequiredViewAsType(source, R.id.admod_bottom_banner_layout, "field 'bottomAdView'", AdView.class);
    target.bannerContainer = Utils.findRequiredViewAsType(source, R.id.ad_bottom_banner_layout, "field 'bannerContainer'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_anim, "field 'ivAnim' and method 'onViewClick'");
    target.ivAnim = Utils.castView(view, R.id.iv_anim, "field 'ivAnim'", ImageView.class);
    animView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TextAndEmoticonActivity target = this.target;
    // A second call fails here because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, the activity's view fields read as null.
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
    target.llEditContainer = null;
    target.rlEditParent = null;
    target.rlAnimParent = null;
    target.ivSize = null;
    target.ivEdit = null;
    target.bottomAdView = null;
    target.bannerContainer = null;
    target.ivAnim = null;

    // Removing the listeners drops the views' references to them, and through them to the
    // activity, before the saved views are released.
    closeView.setOnClickListener(null);
    closeView = null;
    outputView.setOnClickListener(null);
    outputView = null;
    playView.setOnClickListener(null);
    playView = null;
    addImageView.setOnClickListener(null);
    addImageView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
    sizeView.setOnClickListener(null);
    sizeView = null;
    editView.setOnClickListener(null);
    editView = null;
    animView.setOnClickListener(null);
    animView = null;
  }
}
