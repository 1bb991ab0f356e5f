package com.aldatro.video.ui.edit.view;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.aldatro.video.base.JFTBaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** An edit tool item shows the text it is given. */
@RunWith(RobolectricTestRunner.class)
@Config(application = JFTBaseApplication.class)
public class EditToolItemViewTest {

    @Test
    public void anItemShowsItsText() {
        EditToolItemView item = new EditToolItemView(RuntimeEnvironment.getApplication(), null);
        item.setText("片头");
        int shown = 0;
        for (int i = 0; i < item.getChildCount(); i++) {
            View child = item.getChildAt(i);
            if (child instanceof TextView && child.getVisibility() == View.VISIBLE && "片头".contentEquals(((TextView) child).getText())) shown++;
        }
        assertEquals(1, shown);
    }
}
