/*
 * Maps each EditItemType to a drawable resource id: getIconResId returns the normal icon and
 * getAltIconResId its _alt variant. Several types share the image or sticker drawables.
 */
package com.aldatro.video.ui.edit.imagefix

import com.aldatro.video.R

class EditItemIconResources {

    companion object {

         fun getIconResId(type: EditItemType): Int {
             // The when has no else branch, so a new enum constant fails to compile until it gets
             // a branch here and in getAltIconResId.
             return when (type) {
                 EditItemType.EFFECT -> R.drawable.icon_edit_image
                 EditItemType.STICK -> R.drawable.icon_edit_sticker
                 EditItemType.TEXT -> R.drawable.icon_edit_text
                 EditItemType.MUSIC -> R.drawable.icon_edit_matching
                 EditItemType.LAYER -> R.drawable.icon_edit_sticker// "分层"
                 EditItemType.EMOJI -> R.drawable.icon_edit_sticker
                 EditItemType.SHAPE_MASK-> R.drawable.icon_edit_image
                 EditItemType.MOSAIC-> R.drawable.icon_edit_image
                 EditItemType.Watermarking-> R.drawable.icon_edit_image
             }
         }

        fun getAltIconResId(type: EditItemType): Int {
             // Each branch returns the _alt counterpart of the drawable that getIconResId picks
             // for the same type.
             return when (type) {
                 EditItemType.EFFECT -> R.drawable.icon_edit_image_alt
                 EditItemType.STICK -> R.drawable.icon_edit_sticker_alt
                 EditItemType.TEXT -> R.drawable.icon_edit_text_alt
                 EditItemType.MUSIC -> R.drawable.icon_edit_matching_alt
                 EditItemType.LAYER -> R.drawable.icon_edit_sticker_alt// "分层"
                 EditItemType.EMOJI -> R.drawable.icon_edit_sticker_alt
                 EditItemType.SHAPE_MASK-> R.drawable.icon_edit_image_alt
                 EditItemType.MOSAIC-> R.drawable.icon_edit_image_alt
                 EditItemType.Watermarking->R.drawable.icon_edit_image_alt
             }
         }
    }
}
