/*
 * Holds typed references to the views of a timeline item layout whose root is a RelativeLayout.
 * The static bind method looks up twelve child views by resource ID in a fixed order and stops at
 * the first one it cannot find. When all twelve are found, it passes them with the root to the
 * private constructor. The root object is stored twice: in the private rootView returned by
 * getRoot, and in the public rootLayout field. Callers get an instance only through bind, which
 * throws instead of returning a partly filled binding.
 */
package com.aldatro.video.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.aldatro.video.R;
import com.aldatro.video.ui.edit.view.ObservableScrollView;

public final class TimeLineItemViewLayoutBinding implements ViewBinding {
  /**
   * Returned by getRoot; after bind runs it is the same object as rootLayout, since both come from
   * casting the one rootView argument.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout effectItem;

  @NonNull
  public final LinearLayout mosaicItem;

  @NonNull
  public final LinearLayout musicItem;

  @NonNull
  public final LinearLayout pInPItem;

  @NonNull
  public final LinearLayout shapeItem;

  @NonNull
  public final LinearLayout stickerItem;

  @NonNull
  public final LinearLayout textItem;

  @NonNull
  public final LinearLayout videoCleanTextItem;

  @NonNull
  public final LinearLayout watermarkingItem;

  @NonNull
  public final ScrollView scrollView;

  /**
   * Typed as ObservableScrollView rather than plain ScrollView, so the view under this ID must be
   * that class for the assignment in bind to succeed.
   */
  @NonNull
  public final ObservableScrollView contentItemsScrollView;

  @NonNull
  public final RelativeLayout itemCenterParent;

  @NonNull
  public final RelativeLayout rootLayout;

  /**
   * Reached only from bind, after every lookup has returned a non-null view, so no field here is
   * ever left null.
   */
  private TimeLineItemViewLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout effectItem, @NonNull LinearLayout mosaicItem,
      @NonNull LinearLayout musicItem, @NonNull LinearLayout pInPItem,
      @NonNull LinearLayout shapeItem, @NonNull LinearLayout stickerItem,
      @NonNull LinearLayout textItem, @NonNull LinearLayout videoCleanTextItem,
      @NonNull LinearLayout watermarkingItem, @NonNull ScrollView scrollView,
      @NonNull ObservableScrollView contentItemsScrollView,
      @NonNull RelativeLayout itemCenterParent, @NonNull RelativeLayout rootLayout) {
    this.rootView = rootView;
    this.effectItem = effectItem;
    this.mosaicItem = mosaicItem;
    this.musicItem = musicItem;
    this.pInPItem = pInPItem;
    this.shapeItem = shapeItem;
    this.stickerItem = stickerItem;
    this.textItem = textItem;
    this.videoCleanTextItem = videoCleanTextItem;
    this.watermarkingItem = watermarkingItem;
    this.scrollView = scrollView;
    this.contentItemsScrollView = contentItemsScrollView;
    this.itemCenterParent = itemCenterParent;
    this.rootLayout = rootLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Each lookup searches beneath rootView, and id is updated before each one. On a miss, id
   * therefore still holds the ID that failed when control breaks out of the labeled block to build
   * the error message.
   */
  @NonNull
  public static TimeLineItemViewLayoutBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets every failed lookup jump straight past the constructor call to the
    // exception code with a plain break.
    missingId: {
      id = R.id.ll_center_item_effect;
      LinearLayout effectItem = ViewBindings.findChildViewById(rootView, id);
      if (effectItem == null) {
        break missingId;
      }

      id = R.id.ll_center_item_mosaic;
      LinearLayout mosaicItem = ViewBindings.findChildViewById(rootView, id);
      if (mosaicItem == null) {
        break missingId;
      }

      id = R.id.ll_center_item_music;
      LinearLayout musicItem = ViewBindings.findChildViewById(rootView, id);
      if (musicItem == null) {
        break missingId;
      }

      id = R.id.ll_center_item_p_in_p;
      LinearLayout pInPItem = ViewBindings.findChildViewById(rootView, id);
      if (pInPItem == null) {
        break missingId;
      }

      id = R.id.ll_center_item_shape;
      LinearLayout shapeItem = ViewBindings.findChildViewById(rootView, id);
      if (shapeItem == null) {
        break missingId;
      }

      id = R.id.ll_center_item_sticker;
      LinearLayout stickerItem = ViewBindings.findChildViewById(rootView, id);
      if (stickerItem == null) {
        break missingId;
      }

      id = R.id.ll_center_item_txt;
      LinearLayout textItem = ViewBindings.findChildViewById(rootView, id);
      if (textItem == null) {
        break missingId;
      }

      id = R.id.ll_center_item_videocleantext;
      LinearLayout videoCleanTextItem = ViewBindings.findChildViewById(rootView, id);
      if (videoCleanTextItem == null) {
        break missingId;
      }

      id = R.id.ll_center_item_watermarking;
      LinearLayout watermarkingItem = ViewBindings.findChildViewById(rootView, id);
      if (watermarkingItem == null) {
        break missingId;
      }

      id = R.id.mScrollView2;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.rl_content_items2;
      ObservableScrollView contentItemsScrollView = ViewBindings.findChildViewById(rootView, id);
      if (contentItemsScrollView == null) {
        break missingId;
      }

      id = R.id.rl_item_center_parent;
      RelativeLayout itemCenterParent = ViewBindings.findChildViewById(rootView, id);
      if (itemCenterParent == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout fails here with ClassCastException, not with the
      // NullPointerException thrown for a missing child.
      RelativeLayout rootLayout = (RelativeLayout) rootView;

      return new TimeLineItemViewLayoutBinding((RelativeLayout) rootView, effectItem, mosaicItem,
          musicItem, pInPItem, shapeItem, stickerItem, textItem, videoCleanTextItem,
          watermarkingItem, scrollView, contentItemsScrollView, itemCenterParent, rootLayout);
    }
    // Example: if ll_center_item_sticker is absent, id is still R.id.ll_center_item_sticker, the
    // lookups after it never run, and getResourceName turns that ID into the full name shown in
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
