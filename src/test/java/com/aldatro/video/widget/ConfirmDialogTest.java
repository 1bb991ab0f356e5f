package com.aldatro.video.widget;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.aldatro.video.R;
import com.aldatro.video.ui.fragments.home.HomeCells;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The confirm dialog's close icon closes it without confirming; its confirm button confirms. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConfirmDialogTest {
    @Test
    public void theCloseIconClosesWithoutConfirmingAndTheConfirmButtonConfirms() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        boolean[] confirmed = new boolean[1];
        ConfirmDialog dialog = new ConfirmDialog(screen);
        dialog.setCallback(() -> confirmed[0] = true);
        dialog.show();
        HomeCells.touch(dialog.findViewById(R.id.iv_close));
        assertFalse(dialog.isShowing());
        assertFalse(confirmed[0]);

        dialog.show();
        HomeCells.touch(dialog.findViewById(R.id.tv_agree));
        assertFalse(dialog.isShowing());
        assertTrue(confirmed[0]);
    }
}
