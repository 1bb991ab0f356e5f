package com.base.uimondule;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AutofitLayoutTest {

    @Test
    public void aPrecisionAttributeLeavesTextThatFitsAtItsSize() {
        Context context = RuntimeEnvironment.getApplication();
        AutofitLayout layout = new AutofitLayout(context,
                Robolectric.buildAttributeSet().addAttribute(R.attr.precision, "0.5").build());
        TextView text = new TextView(context);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40);
        text.setSingleLine();
        text.setText("OK");
        layout.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 1000, 200);
        assertEquals(40f, text.getTextSize(), 0.01f);
    }
}
