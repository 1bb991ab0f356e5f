package com.aldatro.video.widget.badge;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BadgeFactoryTest {

    @Test
    public void dotSitsInTheTopEndCornerAndFollowsTheCellUntilHidden() {
        Context context = RuntimeEnvironment.getApplication();
        LinearLayout cell = new LinearLayout(context);
        cell.layout(0, 0, 200, 100);
        BadgeView badge = BadgeFactory.create(context).setStyle(BadgeFactory.STYLE_DOT)
                .setGravity(Gravity.END | Gravity.TOP).setSize(10, 10).bind(cell);
        int side = Math.round(10 * context.getResources().getDisplayMetrics().density);
        assertEquals(200 - side, badge.getLeft());
        assertEquals(0, badge.getTop());
        assertEquals(side, badge.getWidth());

        // A re-laid-out cell moves the dot along.
        cell.layout(0, 0, 300, 100);
        assertEquals(300 - side, badge.getLeft());

        badge.hide();
        assertEquals(null, badge.getParent());
        cell.layout(0, 0, 400, 100);
        assertEquals(300 - side, badge.getLeft());
    }
}
