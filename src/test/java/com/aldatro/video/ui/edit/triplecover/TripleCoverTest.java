package com.aldatro.video.ui.edit.triplecover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.ui.fragments.home.HomeCells;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The triple cover: an image cropped at 2.07:1, a text put on it, saved to the album as three tiles side by side. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = JFTBaseApplication.class, qualifiers = "w360dp-h760dp-xhdpi")
public class TripleCoverTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        TripleCoverActivity.savedImagePath = null;
    }

    private static void waitFor(BooleanSupplier done, int maxMs) throws InterruptedException {
        for (int i = 0; i < maxMs / 20 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A 1242x600 image (2.07:1, all of it in the crop frame): red, green and blue thirds. */
    private File makeImage() throws Exception {
        Bitmap image = Bitmap.createBitmap(1242, 600, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        Paint paint = new Paint();
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < 3; i++) {
            paint.setColor(colors[i]);
            canvas.drawRect(i * 414, 0, (i + 1) * 414, 600, paint);
        }
        File file = tmp.newFile("cover.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void theCropWithItsTextIsSavedAsThreeTiles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TripleCoverActivity.persistImagePath(makeImage().getPath());
        ShadowContentResolver resolver = shadowOf(app.getContentResolver());
        Map<Uri, ByteArrayOutputStream> files = new HashMap<>();
        for (int id = 1; id <= 10; id++) {
            Uri uri = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + id);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            files.put(uri, out);
            resolver.registerOutputStream(uri, out);
        }

        TripleCoverActivity screen = Robolectric.buildActivity(TripleCoverActivity.class).setup().get();
        TripleCoverCropView cropView = screen.findViewById(R.id.tripleCoverCropView);
        // the frame is placed when the view is laid out or drawn with its image: the image is decoded off the main
        // thread and may come after the first layout, so the wait draws the view as the display would (Robolectric
        // doesn't draw)
        Canvas frame = new Canvas(Bitmap.createBitmap(360, 240, Bitmap.Config.ARGB_8888));
        waitFor(() -> {
            cropView.draw(frame);
            return cropView.getNormalizedCropRect() != null;
        }, 20000);
        assertNotNull(cropView.getNormalizedCropRect());

        // a text, typed into the text editor the add button opens
        HomeCells.touch(screen.findViewById(R.id.btn_add_text));
        ViewGroup head = screen.findViewById(R.id.rl_top_head);
        EditText input = find(head, EditText.class, null);
        assertNotNull(input);
        input.setText("TRIPLE COVER");
        HomeCells.touch(find(head, TextView.class, screen.getString(R.string.finish)));
        assertEquals(null, find(head, EditText.class, null));

        HomeCells.touch(screen.findViewById(R.id.btn_next));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 20000);
        assertEquals(screen.getString(R.string.triple_cover_saved_to_album), ShadowToast.getTextOfLatestToast());

        // three JPEGs, the rightmost saved first and the leftmost last (the newest, shown first in the album)
        List<ShadowContentResolver.InsertStatement> inserts = resolver.getInsertStatements();
        assertEquals(3, inserts.size());
        List<Bitmap> tiles = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            ContentValues values = inserts.get(i).getContentValues();
            assertTrue(values.getAsString(MediaStore.Images.Media.DISPLAY_NAME).endsWith("_cover" + (2 - i) + ".jpg"));
            byte[] jpeg = files.get(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + (i + 1))).toByteArray();
            tiles.add(0, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
        }
        long firstTaken = inserts.get(0).getContentValues().getAsLong(MediaStore.Images.Media.DATE_TAKEN);
        assertTrue(inserts.get(2).getContentValues().getAsLong(MediaStore.Images.Media.DATE_TAKEN) >= firstTaken + 2000);

        // the thirds of the crop, side by side: each tile a third of the image, in its own colour
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        int width = 0;
        for (int i = 0; i < 3; i++) {
            Bitmap tile = tiles.get(i);
            assertEquals(600, tile.getHeight(), 2);
            width += tile.getWidth();
            int c = tile.getPixel(tile.getWidth() / 2, 10);
            assertEquals(Color.red(colors[i]), Color.red(c), 40);
            assertEquals(Color.green(colors[i]), Color.green(c), 40);
            assertEquals(Color.blue(colors[i]), Color.blue(c), 40);
        }
        assertEquals(1242, width, 3);
        // the text typed stays on the cover, its layer laid over the crop frame
        TripleCoverTextLayer textLayer = screen.findViewById(R.id.tripleCoverTextLayer);
        assertEquals("TRIPLE COVER", textLayer.getSelectedEntity().getText());
        assertEquals(View.VISIBLE, textLayer.getVisibility());
        assertEquals(Math.round(cropView.getCropRect().width()), textLayer.getLayoutParams().width);
    }

    @Test
    public void aCoverWithTextIsSavedTwice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TripleCoverActivity.persistImagePath(makeImage().getPath());
        for (int id = 1; id <= 10; id++) {
            shadowOf(app.getContentResolver()).registerOutputStream(
                    Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + id), new ByteArrayOutputStream());
        }
        TripleCoverActivity screen = Robolectric.buildActivity(TripleCoverActivity.class).setup().get();
        TripleCoverCropView cropView = screen.findViewById(R.id.tripleCoverCropView);
        Canvas frame = new Canvas(Bitmap.createBitmap(360, 240, Bitmap.Config.ARGB_8888));
        waitFor(() -> {
            cropView.draw(frame);
            return cropView.getNormalizedCropRect() != null;
        }, 20000);
        HomeCells.touch(screen.findViewById(R.id.btn_add_text));
        ViewGroup head = screen.findViewById(R.id.rl_top_head);
        find(head, EditText.class, null).setText("TRIPLE COVER");
        HomeCells.touch(find(head, TextView.class, screen.getString(R.string.finish)));

        // the crop takes the whole image, and the image stays the cover after the first save: the second save works too
        for (int save = 0; save < 2; save++) {
            int toasts = ShadowToast.shownToastCount();
            HomeCells.clearTapGuards();
            HomeCells.touch(screen.findViewById(R.id.btn_next));
            waitFor(() -> ShadowToast.shownToastCount() > toasts, 20000);
            assertEquals(screen.getString(R.string.triple_cover_saved_to_album), ShadowToast.getTextOfLatestToast());
        }
    }
}
