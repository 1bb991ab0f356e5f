/*
 * Binds fragment_effect to typed fields: inflate produces the view tree, and bind resolves a
 * BubbleSeekBar, an ImageView, a nested LinearLayout and a RecyclerView by ID before calling the
 * private constructor. The root is also a LinearLayout, distinct from the llBottomTime field, and
 * getRoot returns that root.
 */
package com.aldatro.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.aldatro.video.R;
import com.widget.BubbleSeekBar;

public final class FragmentEffectBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BubbleSeekBar bubbleSeekBar;

  @NonNull
  public final ImageView ivOk;

  @NonNull
  public final LinearLayout llBottomTime;

  @NonNull
  public final RecyclerView rvSames;

  private FragmentEffectBinding(@NonNull LinearLayout rootView,
      @NonNull BubbleSeekBar bubbleSeekBar, @NonNull ImageView ivOk,
      @NonNull LinearLayout llBottomTime, @NonNull RecyclerView rvSames) {
    this.rootView = rootView;
    this.bubbleSeekBar = bubbleSeekBar;
    this.ivOk = ivOk;
    this.llBottomTime = llBottomTime;
    this.rvSames = rvSames;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEffectBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false, the only valid pairing when there is
    // no container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEffectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the returned View as the layout's own root, which
    // bind then needs to cast; the manual addView supplies the attach behaviour.
    View root = inflater.inflate(R.layout.fragment_effect, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEffectBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.bubbleSeekBar;
      BubbleSeekBar bubbleSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (bubbleSeekBar == null) {
        break missingId;
      }

      id = R.id.iv_ok;
      ImageView ivOk = ViewBindings.findChildViewById(rootView, id);
      if (ivOk == null) {
        break missingId;
      }

      id = R.id.ll_bottom_time;
      // Found by ID like the other children; it has to be a descendant of rootView, not the root
      // itself, for the lookup to succeed.
      LinearLayout llBottomTime = ViewBindings.findChildViewById(rootView, id);
      if (llBottomTime == null) {
        break missingId;
      }

      id = R.id.rv_sames;
      RecyclerView rvSames = ViewBindings.findChildViewById(rootView, id);
      if (rvSames == null) {
        break missingId;
      }

      // Reaching here means all four lookups succeeded, so every field gets a non-null view.
      return new FragmentEffectBinding((LinearLayout) rootView, bubbleSeekBar, ivOk, llBottomTime,
          rvSames);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
