// Stand-in for LoopView's OnItemSelectedListener (com.weigan:loopview, not served).
package com.weigan.loopview;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
