package com.aldatro.video.ui.imgeffects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.server.AppServerStandIn;
import com.aldatro.video.ui.MainV3Activity;
import com.aldatro.video.ui.RoutesInBuild;
import com.aldatro.video.ui.fragments.AI.AIEffectPreviewDialog;
import com.aldatro.video.ui.fragments.home.HomeCells;
import com.aldatro.video.ui.img.SignActivityTest;
import com.aldatro.video.ui.picselect.MediaPickerTest;
import com.aldatro.video.ui.picselect.MyCustomPic2SelectActivity;
import com.aldatro.video.ui.picselect.TestMediaStore;
import com.aldatro.video.ui.picselect.adapter.MyCustomPictureImageGridAdapter;
import com.aldatro.video.utils.ClickGuard;
import com.luck.picture.lib.tools.DoubleUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/**
 * Tool 23: the AI image effects screen lists the server's effects; a tap opens the effect's preview, whose
 * start button picks a photo, compresses it and uploads it (the effect request after it is a POST, which stops at
 * the key the code hides).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = JFTBaseApplication.class, qualifiers = "w360dp-h760dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageEffectsActivityTest {

    @Test
    public void theEffectsPreviewCompressesThePickedPhotoAndUploadsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppServerStandIn server = AppServerStandIn.start(app);
        try {
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
            File camera = new File(app.getExternalFilesDir(null), "Camera");
            camera.mkdirs();
            TestMediaStore.install().add(camera, "face.png", "image/png", 640, 480, 0);
            RoutesInBuild.register();
            for (Field guard : new Field[]{ClickGuard.class.getDeclaredField("lastClickTime"), DoubleUtils.class.getDeclaredField("lastClickTime")}) {
                guard.setAccessible(true);
                guard.setLong(null, 0L);
            }
            MainV3Activity main = Robolectric.buildActivity(MainV3Activity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            HomeCells.tap(main, 23);
            ImageEffectsActivity activity = Robolectric.buildActivity(ImageEffectsActivity.class,
                    shadowOf(app).getNextStartedActivity()).setup().visible().get();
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
            HomeCells.touch(list.getChildAt(0));
            SignActivityTest.settle(200);
            AIEffectPreviewDialog preview = null;
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                preview = f instanceof AIEffectPreviewDialog ? (AIEffectPreviewDialog) f : preview;
            }
            assertNotNull(preview);

            // start: the picker, then the picked photo compressed into the cache and uploaded
            HomeCells.touch(preview.getView().findViewById(R.id.action_tv));
            MyCustomPic2SelectActivity picker = Robolectric.buildActivity(MyCustomPic2SelectActivity.class,
                    shadowOf(app).getNextStartedActivity()).setup().get();
            RecyclerView grid = picker.findViewById(R.id.picture_recycler);
            MediaPickerTest.waitFor(() -> MediaPickerTest.listedCount(grid) == 1);
            int first = ((MyCustomPictureImageGridAdapter) grid.getAdapter()).isShowCamera() ? 1 : 0;
            HomeCells.touch(grid.findViewHolderForAdapterPosition(first).itemView.findViewById(R.id.btnCheck));
            HomeCells.touch(picker.findViewById(R.id.picture_tv_ok));
            File uploads = new File(app.getCacheDir(), "appserver/oss/once");
            MediaPickerTest.waitFor(() -> uploads.list() != null && uploads.list().length == 1);
            byte[] uploaded = Files.readAllBytes(uploads.listFiles()[0].toPath());
            // a JPEG of at most 200 KB, as BitmapUtils2.compressImage writes it
            assertEquals((byte) 0xFF, uploaded[0]);
            assertEquals((byte) 0xD8, uploaded[1]);
            assertTrue(uploaded.length <= 200 * 1024);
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
