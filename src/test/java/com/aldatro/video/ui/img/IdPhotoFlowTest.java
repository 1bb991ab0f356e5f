package com.aldatro.video.ui.img;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.ui.fragments.home.HomeCells;
import com.aldatro.video.ui.img.idphoto.PhotoSpec;
import com.base.basemodule.cache.DataCache;
import com.base.basetoolutilsmodule.density.DensityUtils;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Collections;

/**
 * The second ID-photo flow: the spec list (tabs and search), a spec's detail, a photo from the album or from the
 * camera screen opens the editor at that spec; the result screen goes back to the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = JFTBaseApplication.class, qualifiers = "w360dp-h760dp-xhdpi")
public class IdPhotoFlowTest {
    private Application app;
    private File photo;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Field prefs = DataCache.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(DataCache.getInstance(), null);
        // the picker opens once per 800 ms of the clock, which starts again with each test
        Field lastClick = com.luck.picture.lib.tools.DoubleUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.set(null, 0L);
        photo = new File(app.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @After
    public void tearDown() {
        // the picker lets go of its launch's listeners when it closes; here it never opened
        PictureSelectionConfig.destroy();
    }

    private void pick(File file) {
        LocalMedia picked = new LocalMedia();
        picked.setRealPath(file.getPath());
        PictureSelectionConfig.listener.onResult(Collections.singletonList(picked));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent next(Class<?> screen) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void aSearchedSpecAndAnAlbumPhotoOpenTheEditorAtThatSpecAndTheResultGoesBackToTheList() throws Exception {
        LicencePhotoSpecActivity specs = Robolectric.buildActivity(LicencePhotoSpecActivity.class).setup().visible().get();
        RecyclerView list = specs.findViewById(R.id.rv_specs);
        assertEquals(PhotoSpec.byTab(0).size(), list.getAdapter().getItemCount());
        ((EditText) specs.findViewById(R.id.et_search)).setText("签证");
        assertEquals(2, list.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idle();
        HomeCells.touch(list.getChildAt(0));
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals("美国签证", ((TextView) detail.findViewById(R.id.tv_detail_name)).getText().toString());
        HomeCells.touch(detail.findViewById(R.id.btn_album));
        pick(photo);

        Intent intent = next(LicencePhotoActivity.class);
        assertEquals("visa_us", intent.getStringExtra("id_photo_spec"));
        assertEquals(photo.getPath(), intent.getStringExtra("id_photo_path"));
        LicencePhotoActivity editor = Robolectric.buildActivity(LicencePhotoActivity.class, intent).setup().get();
        View background = editor.findViewById(R.id.iv_photo_bg);
        // 51 mm square at 5 dp a millimetre, on the spec's first colour (white)
        int side = (int) DensityUtils.dpToPx(editor, 255);
        assertEquals(side, background.getLayoutParams().width);
        assertEquals(side, background.getLayoutParams().height);
        assertEquals(0xFFFFFFFF, ((ColorDrawable) background.getBackground()).getColor());

        LicencePhotoResultActivity.start(editor, PhotoSpec.fromKey("visa_us"), photo.getPath(), photo.getPath(), 4);
        LicencePhotoResultActivity result = Robolectric.buildActivity(LicencePhotoResultActivity.class, next(LicencePhotoResultActivity.class)).setup().get();
        assertTrue(((TextView) result.findViewById(R.id.tv_photo_spec)).getText().toString().startsWith("美国签证"));
        HomeCells.touch(result.findViewById(R.id.btn_again));
        Intent back = next(LicencePhotoSpecActivity.class);
        assertFalse(back.getBooleanExtra("id_photo_finish_flow", true));
        assertTrue(result.isFinishing());
    }

    @Test
    public void theCameraScreensAlbumPhotoComesBackToTheSpecFlow() throws Exception {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        LicencePhotoSpecActivity specs = Robolectric.buildActivity(LicencePhotoSpecActivity.class).setup().visible().get();
        RecyclerView list = specs.findViewById(R.id.rv_specs);
        shadowOf(Looper.getMainLooper()).idle();
        HomeCells.touch(list.getChildAt(0));
        HomeCells.touch(ShadowDialog.getLatestDialog().findViewById(R.id.btn_camera));
        Intent open = shadowOf(specs).getNextStartedActivityForResult().intent;
        assertEquals(IdPhotoCameraActivity.class.getName(), open.getComponent().getClassName());

        IdPhotoCameraActivity camera = Robolectric.buildActivity(IdPhotoCameraActivity.class, open).setup().get();
        HomeCells.touch(camera.findViewById(R.id.ll_album));
        pick(photo);
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        shadowOf(specs).receiveResult(open, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        Intent editor = next(LicencePhotoActivity.class);
        assertEquals(PhotoSpec.byTab(0).get(0).key, editor.getStringExtra("id_photo_spec"));
        assertEquals(photo.getPath(), editor.getStringExtra("id_photo_path"));
    }
}
