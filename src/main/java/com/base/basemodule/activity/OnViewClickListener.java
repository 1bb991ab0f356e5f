package com.base.basemodule.activity;

import android.view.View;

/**
 * Click handler of the base screens; subclasses override onViewClick for their views.
 */
public interface OnViewClickListener {
    void onViewClick(View v);
}
