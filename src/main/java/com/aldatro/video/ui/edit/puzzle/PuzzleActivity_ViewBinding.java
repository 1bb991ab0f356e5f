/*
 * Binds the views of a puzzle editing screen into a PuzzleActivity's fields and wires its click
 * handling, on top of a base binding that fills the shared fields first. The constructor looks up
 * each view in the source hierarchy by resource id, casts it to the field's type and assigns it.
 * Four views route clicks to the activity's onViewClick through debouncing listeners. unbind
 * reverses the work: it nulls the fields, detaches the listeners, then lets the base binding clear
 * its own part. The constructor must run before unbind, and a second unbind call throws.
 */
package com.aldatro.video.ui.edit.puzzle;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.aldatro.video.ui.edit.view.ResolutionView;
import com.aldatro.video.ui.edit.view.TimelineEditorLayout;
import com.aldatro.video.ui.edit.view.VipTipView;

public class PuzzleActivity_ViewBinding extends BasePuzzleActivity_ViewBinding {
  /**
   * The bound activity; it becomes null after unbind, which is how a repeated unbind is detected.
   */
  private PuzzleActivity target5;

  /**
   * Views that carry click listeners are kept here so unbind can still detach the listeners after
   * the activity's fields are nulled.
   */
  private View btnOutputView;

  private View ivVideoPlayView;

  private View llResolutionView;

  /**
   * This view has a click listener but no matching field on the activity, so this reference is the
   * only handle for detaching it.
   */
  private View extraClickView;

  /**
   * Must run on the UI thread, and the superclass binds its views first. Each required lookup
   * fails with an exception naming the field if the id is absent from source or the view has
   * another type, so a layout that drops one of these ids breaks screen creation.
   */
  @UiThread
  public PuzzleActivity_ViewBinding(PuzzleActivity target, View source) {
    super(target, source);
    this.target5 = target;
    target.ivClose = Utils.findRequiredViewAsType(source, 2131297150, "field 'ivClose'", ImageView.class);
    // The view is fetched once as a plain View and then cast, so the same instance both fills the
    // field and holds the listener.
    View view3 = Utils.findRequiredView(source, 2131296607, "field 'btnOutput' and method 'onViewClick'");
    target.btnOutput = Utils.castView(view3, 2131296607, "field 'btnOutput'", TextView.class);
    this.btnOutputView = view3;
    // The debouncing listener drops repeat clicks until the first one has been handled, so a fast
    // double tap does not call onViewClick twice.
    view3.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onViewClick(view);
      }
    });
    target.rlMainVideo = Utils.findRequiredViewAsType(source, 2131298015, "field 'rlMainVideo'", RelativeLayout.class);
    target.rlVideo = Utils.findRequiredViewAsType(source, 2131298049, "field 'rlVideo'", RelativeLayout.class);
    target.bannerContainer = Utils.findRequiredViewAsType(source, 2131296471, "field 'bannerContainer'", FrameLayout.class);
    target.tvCurrentTotal = Utils.findRequiredViewAsType(source, 2131298485, "field 'tvCurrentTotal'", TextView.class);
    target.tvCurrentTime = Utils.findRequiredViewAsType(source, 2131298484, "field 'tvCurrentTime'", TextView.class);
    View view2 = Utils.findRequiredView(source, 2131297313, "field 'ivVideoPlay' and method 'onViewClick'");
    target.ivVideoPlay = Utils.castView(view2, 2131297313, "field 'ivVideoPlay'", ImageView.class);
    this.ivVideoPlayView = view2;
    view2.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onViewClick(view);
      }
    });
    target.mPreviewView = Utils.findRequiredView(source, 2131297619, "field 'mPreviewView'");
    target.rlEditParent = Utils.findRequiredViewAsType(source, 2131297992, "field 'rlEditParent'", RelativeLayout.class);
    target.mTimeLineEditorLayout = Utils.findRequiredViewAsType(source, 2131297624, "field 'mTimeLineEditorLayout'", TimelineEditorLayout.class);
    target.rlItemView = Utils.findRequiredViewAsType(source, 2131298011, "field 'rlItemView'", RelativeLayout.class);
    View view = Utils.findRequiredView(source, 2131297534, "field 'llResolution' and method 'onViewClick'");
    target.llResolution = Utils.castView(view, 2131297534, "field 'llResolution'", LinearLayout.class);
    this.llResolutionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onViewClick(view);
      }
    });
    target.tvResolution = Utils.findRequiredViewAsType(source, 2131298614, "field 'tvResolution'", TextView.class);
    target.ivResolution = Utils.findRequiredViewAsType(source, 2131297271, "field 'ivResolution'", ImageView.class);
    target.vResolution = Utils.findRequiredViewAsType(source, 2131298733, "field 'vResolution'", ResolutionView.class);
    target.menuRV = Utils.findRequiredViewAsType(source, 2131297661, "field 'menuRV'", RecyclerView.class);
    target.layoutSort = Utils.findRequiredViewAsType(source, 2131297341, "field 'layoutSort'", ViewGroup.class);
    target.ivOrder = Utils.findRequiredViewAsType(source, 2131297238, "field 'ivOrder'", ImageView.class);
    target.vipTipsView = Utils.findRequiredViewAsType(source, 2131298774, "field 'vipTipsView'", VipTipView.class);
    // Only the click is bound here; the view is not stored on the activity.
    View view1 = Utils.findRequiredView(source, 2131297523, "method 'onViewClick'");
    this.extraClickView = view1;
    view1.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onViewClick(view);
      }
    });
  }

  @Override
  public void unbind() {
    // Clears this class's fields and listeners first and calls super.unbind last, the reverse of
    // construction; a second call hits the null check and throws IllegalStateException.
    PuzzleActivity target = this.target5;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target5 = null;
    target.ivClose = null;
    target.btnOutput = null;
    target.rlMainVideo = null;
    target.rlVideo = null;
    target.bannerContainer = null;
    target.tvCurrentTotal = null;
    target.tvCurrentTime = null;
    target.ivVideoPlay = null;
    target.mPreviewView = null;
    target.rlEditParent = null;
    target.mTimeLineEditorLayout = null;
    target.rlItemView = null;
    target.llResolution = null;
    target.tvResolution = null;
    target.ivResolution = null;
    target.vResolution = null;
    target.menuRV = null;
    target.layoutSort = null;
    target.ivOrder = null;
    target.vipTipsView = null;
    // Removing the listeners drops the references from these views to the activity, which each
    // anonymous listener holds.
    this.btnOutputView.setOnClickListener(null);
    this.btnOutputView = null;
    this.ivVideoPlayView.setOnClickListener(null);
    this.ivVideoPlayView = null;
    this.llResolutionView.setOnClickListener(null);
    this.llResolutionView = null;
    this.extraClickView.setOnClickListener(null);
    this.extraClickView = null;
    super.unbind();
  }
}
