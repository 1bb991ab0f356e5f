/*
 * Three phases that AnimType.categoryType assigns from each animation's id range.
 */
package com.aldatro.video.ui.edit.data

enum class AnimCategoryType{
   IN,
   OUT,
   LOOP
}
