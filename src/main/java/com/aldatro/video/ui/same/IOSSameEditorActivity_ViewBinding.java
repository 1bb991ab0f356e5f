/*
 * Binds the editor activity's views to its fields from a source view, sends clicks on eight of
 * them to the activity's onViewClicked, and undoes all of this in unbind. The constructor looks up
 * each view by resource id. For the clickable ones it also keeps a private reference and attaches
 * a debouncing listener. unbind clears the target's fields, then uses those references to detach
 * the listeners, and it can succeed only once per binding.
 */
package com.aldatro.video.ui.same;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;

import com.lansosdk.videoeditor.LSOEditPlayer;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * Holds the binding state for one activity instance: the target plus the eight clickable views
 * whose listeners unbind has to remove.
 */
public class IOSSameEditorActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind runs. unbind uses a null value here to detect a second
   * call.
   */
  private IOSSameEditorActivity target;

  /**
   * Each of these eight fields holds the same object as the matching target field. It is kept here
   * because unbind nulls the target fields before it removes the listeners.
   */
  private View closeView;

  private View outputView;

  private View funcPicsView;

  private View bottomView;

  private View videoPlayView;

  private View selectAllView;

  private View vipLogoView;

  private View vipOutView;

  /**
   * Annotated to run on the UI thread. Each lookup of a missing id throws, and so does each cast
   * to the wrong widget class, so a layout mismatch fails here rather than at first use.
   */
  @UiThread
  public IOSSameEditorActivity_ViewBinding(IOSSameEditorActivity target, View source) {
    this.target = target;

    target.bannerContainer = butterknife.internal.Utils.findRequiredViewAsType(source, 2131296358, "field 'bannerContainer'", FrameLayout.class);
    // Reused for each clickable view. It is fetched once as a plain View so that one object can be
    // cast into the typed field, stored for unbind and given a listener.
    View view;
    view = butterknife.internal.Utils.findRequiredView(source, 2131296728, "field 'ivClose' and method 'onViewClicked'");
    target.ivClose = butterknife.internal.Utils.castView(view, 2131296728, "field 'ivClose'", ImageView.class);
    closeView = view;
    // DebouncingOnClickListener ignores further clicks until a re-enable posted to the main thread
    // runs. Rapid repeated taps therefore reach doClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All eight clickable views share this one handler, and the activity tells them apart by
        // p0, the clicked view. The anonymous class captures target, so the view keeps the
        // activity reachable until its listener is removed.
        target.onViewClicked(p0);
      }
    });
    view = butterknife.internal.Utils.findRequiredView(source, 2131296419, "field 'btnOutput' and method 'onViewClicked'");
    target.btnOutput = butterknife.internal.Utils.castView(view, 2131296419, "field 'btnOutput'", TextView.class);
    outputView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.ivAdClose = butterknife.internal.Utils.findRequiredViewAsType(source, 2131296716, "field 'ivAdClose'", ImageView.class);
    target.rlMainVideo = butterknife.internal.Utils.findRequiredViewAsType(source, 2131297109, "field 'rlMainVideo'", RelativeLayout.class);
    target.rvImgs = butterknife.internal.Utils.findRequiredViewAsType(source, 2131297149, "field 'rvImgs'", RecyclerView.class);
    view = butterknife.internal.Utils.findRequiredView(source, 2131297097, "field 'rlFuncPics' and method 'onViewClicked'");
    target.rlFuncPics = butterknife.internal.Utils.castView(view, 2131297097, "field 'rlFuncPics'", RelativeLayout.class);
    funcPicsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.rvTexts = butterknife.internal.Utils.findRequiredViewAsType(source, 2131297159, "field 'rvTexts'", RecyclerView.class);
    // The view at this id is cast to RecyclerView, so a layout that puts any other widget class
    // here makes the cast throw.
    target.rlBottomActionSame = butterknife.internal.Utils.findRequiredViewAsType(source, 2131297083, "field 'rlBottomActionSame'", RecyclerView.class);
    view = butterknife.internal.Utils.findRequiredView(source, 2131296818, "field 'llBottom' and method 'onViewClicked'");
    target.llBottom = butterknife.internal.Utils.castView(view, 2131296818, "field 'llBottom'", LinearLayout.class);
    bottomView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvCurrentTotal = butterknife.internal.Utils.findRequiredViewAsType(source, 2131297576, "field 'tvCurrentTotal'", TextView.class);
    target.tvSplit = butterknife.internal.Utils.findRequiredViewAsType(source, 2131297632, "field 'tvSplit'", TextView.class);
    target.tvCurrentTime = butterknife.internal.Utils.findRequiredViewAsType(source, 2131297575, "field 'tvCurrentTime'", TextView.class);
    view = butterknife.internal.Utils.findRequiredView(source, 2131296783, "field 'ivVideoPlay' and method 'onViewClicked'");
    target.ivVideoPlay = butterknife.internal.Utils.castView(view, 2131296783, "field 'ivVideoPlay'", ImageView.class);
    videoPlayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = butterknife.internal.Utils.findRequiredView(source, 2131297619, "field 'tvSelectedAll' and method 'onViewClicked'");
    target.tvSelectedAll = butterknife.internal.Utils.castView(view, 2131297619, "field 'tvSelectedAll'", TextView.class);
    selectAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.avLoading = butterknife.internal.Utils.findRequiredViewAsType(source, 2131296353, "field 'avLoading'", AVLoadingIndicatorView.class);
    target.concatCompView = butterknife.internal.Utils.findRequiredViewAsType(source, 2131296688, "field 'concatCompView'", LSOEditPlayer.class);
    // Bound as a plain View with no type check, so any widget at this id is accepted.
    target.viewCenterPosition = butterknife.internal.Utils.findRequiredView(source, 2131297686, "field 'viewCenterPosition'");
    target.ivAdd = butterknife.internal.Utils.findRequiredViewAsType(source, 2131296717, "field 'ivAdd'", ImageView.class);
    view = butterknife.internal.Utils.findRequiredView(source, 2131296785, "field 'ivVipLogo' and method 'onViewClicked'");
    target.ivVipLogo = butterknife.internal.Utils.castView(view, 2131296785, "field 'ivVipLogo'", ImageView.class);
    vipLogoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = butterknife.internal.Utils.findRequiredView(source, 2131296876, "field 'llVipOut' and method 'onViewClicked'");
    target.llVipOut = butterknife.internal.Utils.castView(view, 2131296876, "field 'llVipOut'", LinearLayout.class);
    vipOutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Last lookup. If any lookup above throws, the target is left with some fields set and the
    // binding object is never returned.
    target.tvTotal = butterknife.internal.Utils.findRequiredViewAsType(source, 2131297640, "field 'tvTotal'", TextView.class);
  }

  /**
   * CallSuper requires any override to call this method so that every field and listener still
   * gets cleared.
   */
  @Override
  @CallSuper
  public void unbind() {
    IOSSameEditorActivity target = this.target;
    // A second call throws instead of returning quietly, because the first call nulled the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so that a call to unbind made while the clearing below is still running also
    // reports that the bindings are already cleared.
    this.target = null;

    target.bannerContainer = null;
    target.ivClose = null;
    target.btnOutput = null;
    target.ivAdClose = null;
    target.rlMainVideo = null;
    target.rvImgs = null;
    target.rlFuncPics = null;
    target.rvTexts = null;
    target.rlBottomActionSame = null;
    target.llBottom = null;
    target.tvCurrentTotal = null;
    target.tvSplit = null;
    target.tvCurrentTime = null;
    target.ivVideoPlay = null;
    target.tvSelectedAll = null;
    target.avLoading = null;
    target.concatCompView = null;
    target.viewCenterPosition = null;
    target.ivAdd = null;
    target.ivVipLogo = null;
    target.llVipOut = null;
    target.tvTotal = null;

    // Setting the listener to null drops the listener's captured reference to the activity, so the
    // views no longer keep it alive. Each stored view is nulled right after, so unbind releases
    // every view it held.
    closeView.setOnClickListener(null);
    closeView = null;
    outputView.setOnClickListener(null);
    outputView = null;
    funcPicsView.setOnClickListener(null);
    funcPicsView = null;
    bottomView.setOnClickListener(null);
    bottomView = null;
    videoPlayView.setOnClickListener(null);
    videoPlayView = null;
    selectAllView.setOnClickListener(null);
    selectAllView = null;
    vipLogoView.setOnClickListener(null);
    vipLogoView = null;
    vipOutView.setOnClickListener(null);
    vipOutView = null;
  }
}
