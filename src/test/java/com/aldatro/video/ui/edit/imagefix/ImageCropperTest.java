package com.aldatro.video.ui.edit.imagefix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.fragments.home.HomeCells;
import com.elvalia.croppylib.main.CroppyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/** The cropper opens the crop screen on a frame and hands back the chosen rectangle. */
@RunWith(RobolectricTestRunner.class)
@Config(application = JFTBaseApplication.class, qualifiers = "w360dp-h760dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCropperTest {

    /** A 400x200 frame, red on the left half and blue on the right. */
    private static String writeFrame(File dir) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLUE);
        canvas.clipRect(0, 0, 200, 200);
        canvas.drawColor(Color.RED);
        File file = new File(dir, "frame.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private static CroppyActivity openCropScreen(Activity host, int requestCode) {
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        assertEquals(CroppyActivity.class.getName(), started.intent.getComponent().getClassName());
        CroppyActivity crop = Robolectric.buildActivity(CroppyActivity.class, started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return crop;
    }

    @Test
    public void squareCropOfAFrameComesBackAsFractionsAndAFile() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        String frame = writeFrame(host.getFilesDir());
        String result = new File(host.getFilesDir(), "out/crop.jpg").getPath();

        ImageCropper.Companion.startCrop(host, frame, result, 10021);
        CroppyActivity crop = openCropScreen(host, 10021);

        RecyclerView ratios = crop.findViewById(R.id.recyclerViewAspectRatios);
        HomeCells.touch(ratios.findViewHolderForAdapterPosition(1).itemView); // 1:1
        HomeCells.touch(crop.findViewById(R.id.imageViewApply));

        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Intent data = shadowOf(crop).getResultIntent();
        assertEquals(0.25f, data.getFloatExtra("crop_x", -1), 0.01f);
        assertEquals(0f, data.getFloatExtra("crop_y", -1), 0.01f);
        assertEquals(0.5f, data.getFloatExtra("crop_width", -1), 0.01f);
        assertEquals(1f, data.getFloatExtra("crop_height", -1), 0.01f);
        assertEquals(result, data.getStringExtra("crop_filePath"));
        Bitmap cropped = BitmapFactory.decodeFile(result);
        assertNotNull(cropped);
        assertEquals(200, cropped.getWidth(), 2);
        assertEquals(200, cropped.getHeight(), 2);
        assertTrue(Color.red(cropped.getPixel(20, 100)) > 200);
        assertTrue(Color.blue(cropped.getPixel(180, 100)) > 200);
    }

    @Test
    public void withoutAResultPathTheCropGoesToTheCacheFileAndTheGifCropHasNoTurnTools() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        String frame = writeFrame(host.getFilesDir());

        ImageCropper.Companion.startCrop(host, frame, "", 10021);
        CroppyActivity crop = openCropScreen(host, 10021);
        assertEquals(View.VISIBLE, crop.findViewById(R.id.ll_function).getVisibility());
        HomeCells.touch(crop.findViewById(R.id.iv_rotation));
        HomeCells.touch(crop.findViewById(R.id.imageViewApply));
        Intent data = shadowOf(crop).getResultIntent();
        assertEquals(90f, data.getFloatExtra("crop_rotation", 0), 0f);
        File cache = new File(FileUtils.getTmpDownloadDir() + "/cropCache.jpg");
        assertEquals(cache.getPath(), new File(data.getStringExtra("crop_filePath")).getPath());
        Bitmap turned = BitmapFactory.decodeFile(cache.getPath());
        assertEquals(200, turned.getWidth(), 2);
        assertEquals(400, turned.getHeight(), 2);

        ImageCropper.Companion.startCropToDestination(host, frame, cache.getPath(), 10091);
        CroppyActivity gifCrop = openCropScreen(host, 10091);
        assertEquals(View.GONE, gifCrop.findViewById(R.id.ll_function).getVisibility());
        assertFalse(gifCrop.isFinishing());
        HomeCells.touch(gifCrop.findViewById(R.id.imageViewCancel));
        assertTrue(gifCrop.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(gifCrop).getResultCode());
    }
}
