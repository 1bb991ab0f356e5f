package com.aldatro.video.widget.dragview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.aldatro.video.widget.sign.MoveLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DragViewTest {

    @Test
    public void twoPlainChildrenMeasureToTheGivenSize() {
        Context context = RuntimeEnvironment.getApplication();
        DragView dragView = new DragView(context);
        dragView.addView(new View(context));
        dragView.addView(new View(context));
        dragView.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        assertEquals(400, dragView.getMeasuredWidth());
        assertEquals(300, dragView.getMeasuredHeight());
    }

    @Test
    public void aMovableChildThatFillsTheContainerMeasuresItToTheGivenSize() {
        Context context = RuntimeEnvironment.getApplication();
        DragView dragView = new DragView(context);
        dragView.addView(new MoveLayout(context, null), new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dragView.addView(new View(context));
        dragView.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        assertEquals(400, dragView.getMeasuredWidth());
        assertEquals(300, dragView.getMeasuredHeight());
    }

    @Test
    public void aDrawGivesAMovableChildTheContainersSize() {
        Context context = RuntimeEnvironment.getApplication();
        DragView dragView = new DragView(context);
        int[] maxSize = new int[2];
        dragView.addView(new MoveLayout(context, null) {
            @Override
            public void setMaxSize(int width, int height) {
                maxSize[0] = width;
                maxSize[1] = height;
            }
        });
        dragView.layout(0, 0, 400, 300);
        dragView.draw(new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
        assertArrayEquals(new int[]{400, 300}, maxSize);
    }
}
