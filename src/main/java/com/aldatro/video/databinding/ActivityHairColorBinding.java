/*
 * Binds the hair colour screen's layout to typed fields, so callers can reach its fourteen views
 * without looking each one up again. A caller either inflates the layout through inflate, which
 * hands the new tree to bind, or passes an already inflated tree straight to bind. bind resolves
 * every required view before it builds the object, so a returned binding never holds a null field.
 * The first id it cannot find stops the lookup and is reported in an exception.
 */
package com.aldatro.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.aldatro.video.R;

public final class ActivityHairColorBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, typed as the LinearLayout that bind cast it to.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public field is assigned once, from a lookup that bind has already checked for null, so
   * callers can use it without a null check.
   */
  @NonNull
  public final ImageView hairClose;

  @NonNull
  public final LinearLayout hairColors;

  @NonNull
  public final TextView hairCompare;

  @NonNull
  public final LinearLayout hairEmpty;

  @NonNull
  public final LinearLayout hairLoading;

  @NonNull
  public final TextView hairLoadingText;

  @NonNull
  public final TextView hairPickEmpty;

  @NonNull
  public final ImageView hairPreview;

  @NonNull
  public final TextView hairReplace;

  @NonNull
  public final TextView hairRetry;

  @NonNull
  public final TextView hairSave;

  @NonNull
  public final TextView hairStatus;

  @NonNull
  public final SeekBar hairStrength;

  @NonNull
  public final TextView hairStrengthValue;

  /**
   * Private, so the only way to get an instance is through bind, which guarantees that none of
   * these arguments is null.
   */
  private ActivityHairColorBinding(@NonNull LinearLayout rootView, @NonNull ImageView hairClose,
      @NonNull LinearLayout hairColors, @NonNull TextView hairCompare,
      @NonNull LinearLayout hairEmpty, @NonNull LinearLayout hairLoading,
      @NonNull TextView hairLoadingText, @NonNull TextView hairPickEmpty,
      @NonNull ImageView hairPreview, @NonNull TextView hairReplace, @NonNull TextView hairRetry,
      @NonNull TextView hairSave, @NonNull TextView hairStatus, @NonNull SeekBar hairStrength,
      @NonNull TextView hairStrengthValue) {
    this.rootView = rootView;
    this.hairClose = hairClose;
    this.hairColors = hairColors;
    this.hairCompare = hairCompare;
    this.hairEmpty = hairEmpty;
    this.hairLoading = hairLoading;
    this.hairLoadingText = hairLoadingText;
    this.hairPickEmpty = hairPickEmpty;
    this.hairPreview = hairPreview;
    this.hairReplace = hairReplace;
    this.hairRetry = hairRetry;
    this.hairSave = hairSave;
    this.hairStatus = hairStatus;
    this.hairStrength = hairStrength;
    this.hairStrengthValue = hairStrengthValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same top-level LinearLayout that was passed to bind, not a copy or a child view.
    return rootView;
  }

  @NonNull
  public static ActivityHairColorBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): with no parent, the root's layout_ attributes are
    // not resolved against a container, and the view comes back detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHairColorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the root's layout parameters are built for it, but attaching is left
    // false so the inflater returns the new root itself rather than the parent, which bind needs.
    View root = inflater.inflate(R.layout.activity_hair_color, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent, or this call throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHairColorBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labelled block lets any failed lookup jump past the constructor call. id always holds
    // the id currently being tried, so after a break it names the absent view.
    missingId: {
      id = R.id.hair_close;
      // findChildViewById returns null when no view under rootView has this id. Its result is cast
      // to the declared type, so a view of some other type with this id throws ClassCastException
      // instead.
      ImageView hairClose = ViewBindings.findChildViewById(rootView, id);
      if (hairClose == null) {
        break missingId;
      }

      id = R.id.hair_colors;
      LinearLayout hairColors = ViewBindings.findChildViewById(rootView, id);
      if (hairColors == null) {
        break missingId;
      }

      id = R.id.hair_compare;
      TextView hairCompare = ViewBindings.findChildViewById(rootView, id);
      if (hairCompare == null) {
        break missingId;
      }

      id = R.id.hair_empty;
      LinearLayout hairEmpty = ViewBindings.findChildViewById(rootView, id);
      if (hairEmpty == null) {
        break missingId;
      }

      id = R.id.hair_loading;
      LinearLayout hairLoading = ViewBindings.findChildViewById(rootView, id);
      if (hairLoading == null) {
        break missingId;
      }

      id = R.id.hair_loading_text;
      TextView hairLoadingText = ViewBindings.findChildViewById(rootView, id);
      if (hairLoadingText == null) {
        break missingId;
      }

      id = R.id.hair_pick_empty;
      TextView hairPickEmpty = ViewBindings.findChildViewById(rootView, id);
      if (hairPickEmpty == null) {
        break missingId;
      }

      id = R.id.hair_preview;
      ImageView hairPreview = ViewBindings.findChildViewById(rootView, id);
      if (hairPreview == null) {
        break missingId;
      }

      id = R.id.hair_replace;
      TextView hairReplace = ViewBindings.findChildViewById(rootView, id);
      if (hairReplace == null) {
        break missingId;
      }

      id = R.id.hair_retry;
      TextView hairRetry = ViewBindings.findChildViewById(rootView, id);
      if (hairRetry == null) {
        break missingId;
      }

      id = R.id.hair_save;
      TextView hairSave = ViewBindings.findChildViewById(rootView, id);
      if (hairSave == null) {
        break missingId;
      }

      id = R.id.hair_status;
      TextView hairStatus = ViewBindings.findChildViewById(rootView, id);
      if (hairStatus == null) {
        break missingId;
      }

      id = R.id.hair_strength;
      SeekBar hairStrength = ViewBindings.findChildViewById(rootView, id);
      if (hairStrength == null) {
        break missingId;
      }

      id = R.id.hair_strength_value;
      TextView hairStrengthValue = ViewBindings.findChildViewById(rootView, id);
      if (hairStrengthValue == null) {
        break missingId;
      }

      // rootView must itself be a LinearLayout. Any other root type throws ClassCastException
      // here, even after every lookup has succeeded.
      return new ActivityHairColorBinding((LinearLayout) rootView, hairClose, hairColors,
          hairCompare, hairEmpty, hairLoading, hairLoadingText, hairPickEmpty, hairPreview,
          hairReplace, hairRetry, hairSave, hairStatus, hairStrength, hairStrengthValue);
    }
    // Example: if hair_close and hair_colors are found but hair_compare is not, id still equals
    // R.id.hair_compare at the break, and getResourceName turns it into its full
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here, rather than returning null or a partly filled binding, keeps the rule that
    // every field of a returned binding is set.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
