/*
 * Binds a LinearLayout-rooted layout to typed references for a search EditText, a container
 * LinearLayout and a RecyclerView. Callers either inflate, which builds the tree, optionally adds
 * it to a parent and then calls bind, or call bind on an existing tree. bind returns a binding
 * only when all three children are found, so a returned binding never holds a null child.
 */
package com.aldatro.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.aldatro.video.R;

public final class TemplateSearchFragmentBinding implements ViewBinding {
  private final LinearLayout root;

  public final EditText searchInput;

  public final LinearLayout containerLayout;

  public final RecyclerView samesList;

  private TemplateSearchFragmentBinding(LinearLayout root, EditText searchInput,
      LinearLayout containerLayout, RecyclerView samesList) {
    this.root = root;
    this.searchInput = searchInput;
    this.containerLayout = containerLayout;
    this.samesList = samesList;
  }

  @Override
  public LinearLayout getRoot() {
    return root;
  }

  public static TemplateSearchFragmentBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static TemplateSearchFragmentBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so the call returns the inflated root rather than the
    // parent, which bind needs; attaching is left to addView.
    View root = inflater.inflate(R.layout.template_search_fragment, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true fails here with NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  public static TemplateSearchFragmentBinding bind(View rootView) {
    // Looks up each required child; the first missing one leaves the block and is reported by id.
    int id;
    missingId: {
      id = R.id.et_key;
      EditText searchInput = ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      id = R.id.ll_container;
      LinearLayout containerLayout = ViewBindings.findChildViewById(rootView, id);
      if (containerLayout == null) {
        break missingId;
      }

      id = R.id.rv_sames;
      RecyclerView samesList = ViewBindings.findChildViewById(rootView, id);
      if (samesList == null) {
        break missingId;
      }

      // Expects the layout's top element to be a LinearLayout; any other root type throws
      // ClassCastException.
      return new TemplateSearchFragmentBinding((LinearLayout) rootView, searchInput,
          containerLayout, samesList);
    }
    // getResourceName turns the numeric id into its readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
