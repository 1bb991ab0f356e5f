package com.aldatro.video.adapter;

import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;

/**
 * Empty defaults for a and b, so subclasses override only the callbacks they need.
 */
public abstract class SeekBarAdapter implements OnSeekChangeListener {
    @Override
    public void a(IndicatorSeekBar seekBar) {

    }

    @Override
    public void b(IndicatorSeekBar seekBar) {

    }
}
