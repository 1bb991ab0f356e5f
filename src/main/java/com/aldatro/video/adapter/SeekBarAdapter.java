package com.aldatro.video.adapter;

import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;

/**
 * Empty defaults for onStartTrackingTouch and onStopTrackingTouch, so subclasses override only the callbacks they need.
 */
public abstract class SeekBarAdapter implements OnSeekChangeListener {
    @Override
    public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

    }
}
