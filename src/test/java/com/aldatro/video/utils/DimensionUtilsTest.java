package com.aldatro.video.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The timeline's time↔pixel scale follows the editor zoom kept in PathConfig.scale. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class DimensionUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void resetZoom() {
        PathConfig.scale = 1f;
    }

    @Test
    public void oneSecondSpans125dpAtZoomOneAndScalesWithTheZoom() {
        // xhdpi: 2 px per dp, so one second is 250 px.
        assertEquals(250, DimensionUtils.timeToPixels(1_000_000L, context));
        assertEquals(1_000_000L, DimensionUtils.pixelsToTime(250, context));

        PathConfig.scale = 4f;
        assertEquals(1000, DimensionUtils.timeToPixels(1_000_000L, context));
        assertEquals(250_000L, DimensionUtils.pixelsToTime(250, context));
        assertEquals(DimensionUtils.getPixelPerMicrosecond(context), 4 * 250 / 1_000_000.0, 1e-12);
    }

    @Test
    public void conversionsRoundToTheNearestPixelAndMicrosecond() {
        // 250 px per second: 1 px = 4000 µs; 1999 µs is under half a pixel, 2000 µs is half.
        assertEquals(0, DimensionUtils.timeToPixels(1_999L, context));
        assertEquals(1, DimensionUtils.timeToPixels(2_000L, context));
        assertEquals(6_000L, DimensionUtils.pixelsToTime(1.5, context));
    }
}
