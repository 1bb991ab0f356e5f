package com.aldatro.video.ui.imgeffects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.server.AppServerStandIn;
import com.aldatro.video.ui.fragments.AI.AIEffectPreviewDialog;
import com.aldatro.video.ui.img.SignActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** F4 (Tool 23): the AI image effects screen lists the server's effects; a tap opens the effect's preview. */
@RunWith(RobolectricTestRunner.class)
@Config(application = JFTBaseApplication.class)
public class ImageEffectsActivityTest {

    @Test
    public void listsTheEffectsAndATapOpensItsPreview() throws Exception {
        AppServerStandIn server = AppServerStandIn.start(RuntimeEnvironment.getApplication());
        try {
            ImageEffectsActivity activity = SignActivityTest.route("/ui/same/ImageEffectsActivity", ImageEffectsActivity.class).get();
            RecyclerView list = null;
            for (int i = 0; i < 500 && (list == null || list.getAdapter() == null || list.getAdapter().getItemCount() == 0); i++) {
                SignActivityTest.settle(50);
                for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                    if (f instanceof ImageEffectsFragment && f.getView() != null) {
                        list = firstList(f.getView());
                    }
                }
            }
            assertEquals(1, list.getAdapter().getItemCount());
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 720, 1280);
            list.getChildAt(0).performClick();
            SignActivityTest.settle(200);
            boolean shown = false;
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                shown |= f instanceof AIEffectPreviewDialog;
            }
            assertTrue(shown);
        } finally {
            server.stop();
        }
    }

    private static RecyclerView firstList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = firstList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
