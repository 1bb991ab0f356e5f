package com.aldatro.video.widget.dragview;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CropViewTest {

    private static void assertRect(float l, float t, float r, float b, RectF actual) {
        assertEquals(l, actual.left, 0.01f);
        assertEquals(t, actual.top, 0.01f);
        assertEquals(r, actual.right, 0.01f);
        assertEquals(b, actual.bottom, 0.01f);
    }

    @Test
    public void cropRectIsInImageFractionsAndStaysInsideTheImage() {
        CropView view = new CropView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
        // A 2:1 image is shown fit-centre: 400 x 200 from y 100.
        view.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        view.setCropMode(CropView.CropMode.FREE);

        view.setCropRect(0.25f, 0.5f, 0.5f, 0.5f);
        assertRect(100, 200, 300, 300, view.getFrame());

        // Out-of-range values are pulled back into the image.
        view.setCropRect(0.8f, -1f, 0.5f, 2f);
        assertRect(0.5f, 0f, 1f, 1f, view.cropRect);

        // Moving stops at the image edge and keeps the size.
        view.setCropRect(0.1f, 0.1f, 0.5f, 0.5f);
        view.dragBy(-1, true, -0.3f, 0.2f);
        assertRect(0f, 0.3f, 0.5f, 0.8f, view.cropRect);

        // Dragging the top-left corner past the bottom-right keeps the minimum size.
        view.dragBy(0, false, 0.9f, 0.9f);
        assertRect(0.5f - CropView.MIN_FRACTION, 0.8f - CropView.MIN_FRACTION, 0.5f, 0.8f, view.cropRect);
    }
}
