/*
 * Binds the activity_teleprompter layout, holding its LinearLayout root, the Button btn_add_words
 * and the RecyclerView rv_items. Both inflate methods go through bind, which checks the two ids in
 * that order and throws on the first one missing. Callers therefore never receive a partly filled
 * binding.
 */
package com.aldatro.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.aldatro.video.R;

public final class ActivityTeleprompterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnAddWords;

  @NonNull
  public final RecyclerView rvItems;

  private ActivityTeleprompterBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnAddWords, @NonNull RecyclerView rvItems) {
    this.rootView = rootView;
    this.btnAddWords = btnAddWords;
    this.rvItems = rvItems;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTeleprompterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTeleprompterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_teleprompter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTeleprompterBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the id currently being checked, so after a break it names the missing view.
    missingId: {
      id = R.id.btn_add_words;
      Button btnAddWords = ViewBindings.findChildViewById(rootView, id);
      if (btnAddWords == null) {
        break missingId;
      }

      // Reached only when btn_add_words was found. If rv_items is then absent, the message ends in
      // id/rv_items.
      id = R.id.rv_items;
      RecyclerView rvItems = ViewBindings.findChildViewById(rootView, id);
      if (rvItems == null) {
        break missingId;
      }

      return new ActivityTeleprompterBinding((LinearLayout) rootView, btnAddWords, rvItems);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
