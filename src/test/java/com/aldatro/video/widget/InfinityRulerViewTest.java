package com.aldatro.video.widget;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InfinityRulerViewTest {

    @Test
    public void marksAndIndicatorKeepTheirDpLengthsOnADenseScreen() {
        // As in the layouts: match_parent by 120dp, here 600 by 360 px at 3 px per dp.
        InfinityRulerView ruler = new InfinityRulerView(RuntimeEnvironment.getApplication());
        ruler.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY));
        ruler.layout(0, 0, 600, 360);
        Bitmap bitmap = Bitmap.createBitmap(600, 360, Bitmap.Config.ARGB_8888);
        ruler.draw(new Canvas(bitmap));
        // The 50dp (150 px) band holds a 65 px indicator at y 42..108 and 30 px small marks at
        // y 60..90, one 20dp (60 px) gap from the centre.
        int indicator = 0xff50b586, small = 0xff888888, background = 0xfffcfffc;
        assertEquals(indicator, bitmap.getPixel(300, 75));
        assertEquals(background, bitmap.getPixel(300, 20));
        assertEquals(background, bitmap.getPixel(300, 130));
        assertEquals(small, bitmap.getPixel(360, 75));
        assertEquals(background, bitmap.getPixel(360, 100));
    }

    @Test
    public void paddingStaysInsideTheExactSize() {
        InfinityRulerView ruler = new InfinityRulerView(RuntimeEnvironment.getApplication());
        ruler.setPadding(30, 30, 30, 30);
        ruler.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY));
        assertEquals(600, ruler.getMeasuredWidth());
        assertEquals(360, ruler.getMeasuredHeight());
    }

    @Test
    public void colourSetAfterConstructionIsDrawn() {
        InfinityRulerView ruler = new InfinityRulerView(RuntimeEnvironment.getApplication());
        ruler.setSmallScaleColor(0xffff0000);
        ruler.setBgColor(0xff0000ff);
        ruler.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY));
        ruler.layout(0, 0, 600, 360);
        Bitmap bitmap = Bitmap.createBitmap(600, 360, Bitmap.Config.ARGB_8888);
        ruler.draw(new Canvas(bitmap));
        // The small mark one gap right of the centre, and the background above the band.
        assertEquals(0xffff0000, bitmap.getPixel(360, 75));
        assertEquals(0xff0000ff, bitmap.getPixel(300, 20));
    }
}
