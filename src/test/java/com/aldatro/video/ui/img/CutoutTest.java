package com.aldatro.video.ui.img;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.aldatro.video.R;
import com.aldatro.video.server.AppServerStandIn;
import com.aldatro.video.ui.MainV3Activity;
import com.aldatro.video.ui.RoutesInBuild;
import com.aldatro.video.ui.audiofx.ImageSegmenter;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.fragments.home.HomeCells;
import com.aldatro.video.ui.img.idphoto.PhotoSpec;
import com.aldatro.video.ui.picselect.MyCustomPic2SelectActivity;
import com.aldatro.video.ui.picselect.TestMediaStore;
import com.aldatro.video.ui.picselect.adapter.MyCustomPictureImageGridAdapter;
import com.aldatro.video.widget.SaveImageDialog;
import com.base.basemodule.cache.DataCache;
import com.base.basetoolutilsmodule.density.DensityUtils;
import com.luck.picture.lib.config.PictureSelectionConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Random;
import java.util.function.BooleanSupplier;

/**
 * Tool 17: the person cut out of a picked photo is saved with a transparent background; the first ID-photo flow: the
 * dialog's second button opens the ID photo screen on the cut-out, which exports it at the chosen size and colour.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class CutoutTest {
    private static final int WALL = 0xFF3A7BD5;
    private Application app;
    private AppServerStandIn server;
    private Bitmap photo;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        resetStatic(DataCache.class, DataCache.getInstance(), "prefs", null);
        resetStatic(butterknife.internal.DebouncingOnClickListener.class, null, "enabled", true);
        resetStatic(com.luck.picture.lib.tools.DoubleUtils.class, null, "lastClickTime", 0L);
        resetStatic(com.aldatro.video.utils.ClickGuard.class, null, "lastClickTime", 0L);
        // the segmenter keeps its last cut-out and loading dialog across calls
        resetStatic(ImageSegmenter.class, null, "instance", null);
        server = AppServerStandIn.start(app);
        RoutesInBuild.register();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
    }

    @After
    public void tearDown() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        resetStatic(ImageSegmenter.class, null, "instance", null);
        PictureSelectionConfig.destroy();
        server.stop();
    }

    private static void resetStatic(Class<?> owner, Object target, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }

    /** Home tool 17 on a photo of a dark figure before a plain wall, picked in the picker: the dialog showing the cut-out. */
    private SaveImageDialog cutOut() throws Exception {
        photo = Bitmap.createBitmap(90, 120, Bitmap.Config.ARGB_8888);
        photo.eraseColor(WALL);
        Random random = new Random(7);
        for (int y = 0; y < 120; y++) {
            for (int x = 0; x < 90; x++) {
                if ((x - 45) * (x - 45) / 625f + (y - 66) * (y - 66) / 1600f <= 1) {
                    photo.setPixel(x, y, 0xFF000000 | random.nextInt(0x60) << 16 | random.nextInt(0x60) << 8 | random.nextInt(0x60));
                }
            }
        }
        File camera = new File(app.getExternalFilesDir(null), "Camera");
        camera.mkdirs();
        String path = TestMediaStore.install().add(camera, "me.png", "image/png", 90, 120, 0);
        try (FileOutputStream out = new FileOutputStream(path)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MainV3Activity main = Robolectric.buildActivity(MainV3Activity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        HomeCells.tap(main, 17);
        shadowOf(Looper.getMainLooper()).idle();
        MyCustomPic2SelectActivity picker = Robolectric.buildActivity(MyCustomPic2SelectActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView grid = picker.findViewById(R.id.picture_recycler);
        waitFor(() -> grid.getAdapter() != null && ((MyCustomPictureImageGridAdapter) grid.getAdapter()).getSize() == 1);
        int first = ((MyCustomPictureImageGridAdapter) grid.getAdapter()).isShowCamera() ? 1 : 0;
        HomeCells.touch(grid.findViewHolderForAdapterPosition(first).itemView.findViewById(R.id.btnCheck));
        HomeCells.touch(picker.findViewById(R.id.picture_tv_ok));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SaveImageDialog);
        return (SaveImageDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void e4TheSavedCutOutIsTransparentWhereTheWallWas() throws Exception {
        HomeCells.touch(cutOut().findViewById(R.id.btn_neg));
        assertEquals("保存成功, 请至相册查看", ShadowToast.getTextOfLatestToast());
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);
        Bitmap cutout = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(90, cutout.getWidth());
        for (int y = 0; y < 120; y++) {
            for (int x = 0; x < 90; x++) {
                int expected = photo.getPixel(x, y) == WALL ? 0 : photo.getPixel(x, y);
                assertEquals("at " + x + "," + y, expected, cutout.getPixel(x, y));
            }
        }
    }

    @Test
    public void e5TheIdPhotoIsExportedAtTheChosenSizeOnTheChosenColour() throws Exception {
        HomeCells.touch(cutOut().findViewById(R.id.btn_pos));
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(LicencePhotoActivity.class.getName(), open.getComponent().getClassName());
        LicencePhotoActivity screen = Robolectric.buildActivity(LicencePhotoActivity.class, open).setup().visible().get();
        HomeCells.touch(screen.findViewById(R.id.rivColor));
        HomeCells.touch(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btnRed));
        HomeCells.touch(screen.findViewById(R.id.btn_size));
        HomeCells.touch(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btnTwoInch));
        HomeCells.touch(screen.findViewById(R.id.btn_output));
        EditText name = ShadowDialog.getLatestDialog().findViewById(R.id.et_content);
        HomeCells.touch(name);
        name.setText("id");
        HomeCells.touch(ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure));
        waitFor(() -> app.getString(R.string.media_saved_to_album).equals(ShadowToast.getTextOfLatestToast()));

        Bitmap exported = BitmapFactory.decodeFile(FileUtils.getTmpDownloadDir() + "id.png");
        // 2 inch: 175 x 250 dp, red behind the figure
        assertEquals((int) DensityUtils.dpToPx(screen, 175), exported.getWidth());
        assertEquals((int) DensityUtils.dpToPx(screen, 250), exported.getHeight());
        assertEquals(0xFFF9001C, exported.getPixel(2, 2));
        assertEquals(0xFFF9001C, exported.getPixel(exported.getWidth() - 3, exported.getHeight() - 3));
        int centre = exported.getPixel(exported.getWidth() / 2, exported.getHeight() / 2);
        assertTrue(Integer.toHexString(centre), Color.alpha(centre) == 0xFF && Color.red(centre) < 0x60
                && Color.green(centre) < 0x60 && Color.blue(centre) < 0x60);

        // closing asks first
        HomeCells.touch(screen.findViewById(R.id.iv_close));
        HomeCells.touch(ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aSpecWithOnlyAPixelSizeIs125DpWideAtItsAspectOnItsFirstColour() {
        Activity specs = Robolectric.buildActivity(Activity.class).setup().get();
        LicencePhotoActivity.start(specs, PhotoSpec.fromKey("computer_exam"), null, true);
        LicencePhotoActivity screen = Robolectric.buildActivity(LicencePhotoActivity.class,
                shadowOf(specs).getNextStartedActivity()).setup().get();
        View background = screen.findViewById(R.id.iv_photo_bg);
        // no print size, 144 x 192 px: 125 dp wide, 166.7 dp high (rounded), on blue, its first colour
        assertEquals((int) DensityUtils.dpToPx(screen, 125), background.getLayoutParams().width);
        assertEquals((int) DensityUtils.dpToPx(screen, 167), background.getLayoutParams().height);
        assertEquals(0xFF438EDB, ((ColorDrawable) background.getBackground()).getColor());
    }
}
