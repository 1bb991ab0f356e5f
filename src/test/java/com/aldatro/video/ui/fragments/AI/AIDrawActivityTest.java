package com.aldatro.video.ui.fragments.AI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.ui.fragments.home.HomeCells;
import com.aldatro.video.ui.img.SignActivityTest;
import com.aldatro.video.ui.picselect.fragment.MaterialDrawFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Tool 40: the AI drawing screen hosts the drawing page, which asks for a description before anything else. */
@RunWith(RobolectricTestRunner.class)
@Config(application = JFTBaseApplication.class, qualifiers = "w360dp-h760dp-xhdpi")
public class AIDrawActivityTest {

    @Test
    public void hostsTheDrawingPageWhichAsksForADescription() throws Exception {
        AIDrawActivity activity = SignActivityTest.route("/ui/func/AIDrawActivity", AIDrawActivity.class).get();
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.fl_ai_draw);
        assertTrue(page instanceof MaterialDrawFragment);
        SignActivityTest.settle(100);
        HomeCells.touch(page.getView().findViewById(R.id.generateView));
        SignActivityTest.settle(100);
        assertEquals("请描述您的图像", ShadowToast.getTextOfLatestToast());
    }
}
