package com.aldatro.video.ui.editor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.ui.RoutesInBuild;
import com.aldatro.video.ui.fragments.home.HomeCells;
import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;


/**
 * Frame capture (tool 12, route /ui/other/ExtractImgActivity with videoUrl): the capture button takes the frame at the play
 * position into the list once; a long image needs two frames.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = JFTBaseApplication.class, qualifiers = "w360dp-h760dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExtractImgActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void capturedFrameIsListedOnce() throws Exception {
        String video = tmp.newFile("walk.mp4").getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        ShadowMediaMetadataRetriever.addFrame(video, 0, Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888));
        RoutesInBuild.register();
        ARouter.getInstance().build("/ui/other/ExtractImgActivity").withString("videoUrl", video)
                .navigation(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        ExtractImgActivity screen = Robolectric.buildActivity(ExtractImgActivity.class, intent).setup().get();
        RecyclerView frames = screen.findViewById(R.id.rv_items);
        HomeCells.touch(screen.findViewById(R.id.btnTrack));
        assertEquals(1, frames.getAdapter().getItemCount());

        HomeCells.touch(screen.findViewById(R.id.btnTrack));
        assertEquals(1, frames.getAdapter().getItemCount());
        assertEquals(screen.getString(R.string.clip_current_frame_has_added), ShadowToast.getTextOfLatestToast());

        HomeCells.touch(screen.findViewById(R.id.llPuzzleImg));
        assertEquals("请至少截取两张图片", ShadowToast.getTextOfLatestToast());

        // closing asks first
        HomeCells.touch(screen.findViewById(R.id.iv_close));
        HomeCells.touch(ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure));
        assertTrue(screen.isFinishing());
    }
}
