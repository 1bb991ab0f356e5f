/*
 * Reports how many items are selected out of the total.
 */
package com.aldatro.video.ui.picselect.listener;

public interface SelectionCallback {
    void onSelectionChanged(int selectedCount, int totalCount);
}
