package com.aldatro.video.ui.edit.func;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aldatro.video.R;
import com.aldatro.video.model.ImageFixComposition;
import com.aldatro.video.server.AppServerStandIn;
import com.aldatro.video.ui.MainV3Activity;
import com.aldatro.video.ui.RoutesInBuild;
import com.aldatro.video.ui.fragments.home.HomeCells;
import com.aldatro.video.ui.picselect.MyCustomPic2SelectActivity;
import com.aldatro.video.ui.picselect.TestMediaStore;
import com.aldatro.video.ui.picselect.adapter.MyCustomPictureImageGridAdapter;
import com.base.basemodule.cache.DataCache;
import com.base.networkmodule.request.RequestManager;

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
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The eraser from the home tool: a picked picture, a mask stroke undone and redone, the repair up to its POST, the save. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class ImageFixTest {
    private Application app;
    private AppServerStandIn server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        resetStatic(DataCache.class, "prefs", DataCache.getInstance(), null);
        server = AppServerStandIn.start(app);
        RoutesInBuild.register();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
        resetStatic(butterknife.internal.DebouncingOnClickListener.class, "enabled", null, true);
        resetStatic(com.aldatro.video.utils.ClickGuard.class, "lastClickTime", null, 0L);
        resetStatic(com.luck.picture.lib.tools.DoubleUtils.class, "lastClickTime", null, 0L);
    }

    @After
    public void tearDown() {
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    private static void resetStatic(Class<?> owner, String name, Object on, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(on, value);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    private static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static NewImageFixActivity open(Intent route) throws InterruptedException {
        NewImageFixActivity screen = Robolectric.buildActivity(NewImageFixActivity.class, route).setup().visible().get();
        waitFor(() -> field(screen, "composition").getOriginBitmap() != null);
        return screen;
    }

    /** Touches the tool at that place of the tool list. */
    private static void choose(NewImageFixActivity screen, int tool, String name) throws Exception {
        View item = ((RecyclerView) screen.findViewById(R.id.rv_funcs)).findViewHolderForAdapterPosition(tool).itemView;
        assertEquals(name, ((TextView) item.findViewById(R.id.tv_action)).getText().toString());
        HomeCells.touch(item);
    }

    /** A stroke through the window from (dx, dy) off the middle of the picture to the opposite point. */
    private static void stroke(NewImageFixActivity screen, float dx, float dy) {
        View picture = screen.imageFixView.findViewById(R.id.move_layout);
        int[] at = new int[2];
        picture.getLocationInWindow(at);
        View window = screen.getWindow().getDecorView();
        float x = at[0] + picture.getWidth() / 2f, y = at[1] + picture.getHeight() / 2f;
        touch(window, MotionEvent.ACTION_DOWN, x + dx, y + dy);
        touch(window, MotionEvent.ACTION_MOVE, x - dx, y - dy);
        touch(window, MotionEvent.ACTION_UP, x - dx, y - dy);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Home cell 29 and the picture picked in the media store open the eraser on it. */
    private NewImageFixActivity openFromHome() throws Exception {
        // a picture red on the left, blue on the right, in the device's media store
        TestMediaStore store = TestMediaStore.install();
        File camera = new File(app.getExternalFilesDir(null), "Camera");
        camera.mkdirs();
        String photo = store.add(camera, "photo.png", "image/png", 64, 48, 0);
        Bitmap image = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        canvas.drawRect(32, 0, 64, 48, blue);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        MainV3Activity main = Robolectric.buildActivity(MainV3Activity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(app).clearNextStartedActivities();
        HomeCells.tap(main, 29);
        shadowOf(Looper.getMainLooper()).idle();
        MyCustomPic2SelectActivity picker = Robolectric.buildActivity(MyCustomPic2SelectActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        RecyclerView grid = picker.findViewById(R.id.picture_recycler);
        waitFor(() -> grid.getAdapter() != null && ((MyCustomPictureImageGridAdapter) grid.getAdapter()).getSize() == 1);
        int cell = ((MyCustomPictureImageGridAdapter) grid.getAdapter()).isShowCamera() ? 1 : 0;
        HomeCells.touch(grid.findViewHolderForAdapterPosition(cell).itemView.findViewById(R.id.btnCheck));
        HomeCells.touch(picker.findViewById(R.id.picture_tv_ok));
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(NewImageFixActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(photo, opened.getStringExtra("imageUrl"));

        return open(opened);
    }

    @Test
    public void aMaskStrokeIsUndoneAndRedoneTheRepairStopsAtItsPostAndTheSaveKeepsThePicture() throws Exception {
        NewImageFixActivity screen = openFromHome();
        // the box tool, then a stroke over the picture
        choose(screen, 1, "框选");
        stroke(screen, -60, -20);
        assertEquals(1, field(screen, "composition").getLineFixPaths().size());
        assertEquals(View.VISIBLE, screen.btnFix.getVisibility());
        assertTrue(screen.btnUndo.isEnabled());
        assertFalse(screen.btnRedo.isEnabled());

        HomeCells.touch(screen.btnUndo);
        assertTrue(field(screen, "composition").getLineFixPaths().isEmpty());
        assertFalse(screen.btnUndo.isEnabled());
        assertTrue(screen.btnRedo.isEnabled());
        HomeCells.touch(screen.btnRedo);
        assertEquals(1, field(screen, "composition").getLineFixPaths().size());
        assertTrue(screen.btnUndo.isEnabled());

        // the erase uploads the marked part and asks the server's repair, a POST: it stops at the hidden key,
        // and the screen, told of the failure, takes its tip down over the unchanged picture
        ShadowLog.clear();
        HomeCells.touch(screen.btnFix);
        waitFor(() -> reachedPost());
        assertEquals("图片修复中，请稍等", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_tips)).getText().toString());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(field(screen, "composition").getImageFixRects().isEmpty());

        // saving writes the picture the screen shows, without the blue mask stroke, to the album
        File album = new File(com.aldatro.video.ui.editor.bitmap.MediaFileHelper.getCameraDirectory());
        HomeCells.touch(screen.findViewById(R.id.btn_ok));
        waitFor(() -> album.list() != null && album.list().length == 1);
        Bitmap saved = BitmapFactory.decodeFile(new File(album, album.list()[0]).getPath());
        assertEquals(64 / 48f, saved.getWidth() / (float) saved.getHeight(), 0.05f);
        assertEquals(Color.RED, saved.getPixel(saved.getWidth() / 4, saved.getHeight() / 2));
        assertEquals(Color.RED, saved.getPixel(25, 20));
        assertEquals(Color.BLUE, saved.getPixel(saved.getWidth() * 3 / 4, saved.getHeight() / 2));
    }

    @Test
    public void anAppliedPaintLayerIsUndoneWithItsStrokesBackAndRedoneOverThem() throws Exception {
        NewImageFixActivity screen = openFromHome();
        choose(screen, 0, "涂抹");
        // the pen panel shows under the picture, which keeps its room
        View picture = screen.findViewById(R.id.video_view);
        View panel = screen.findViewById(R.id.image_fix_doodle_view);
        waitFor(() -> panel.getHeight() > 0 && picture.getHeight() > panel.getHeight());
        int[] at = new int[2];
        picture.getLocationOnScreen(at);
        int[] under = new int[2];
        panel.getLocationOnScreen(under);
        assertTrue(under[1] >= at[1] + picture.getHeight());
        stroke(screen, -60, -10);
        assertFalse(field(screen, "composition").getDoodlePaintBeanList().isEmpty());
        assertTrue(screen.btnFix.isShown());
        // the paint is applied on the device: it becomes a layer over the whole picture in place of its strokes
        HomeCells.touch(screen.btnFix);
        ViewGroup layers = screen.imageFixView.getParentView();
        assertEquals(1, field(screen, "composition").getImageFixRects().size());
        assertEquals(1, layers.getChildCount());
        assertTrue(field(screen, "composition").getDoodlePaintBeanList().isEmpty());

        HomeCells.touch(screen.btnUndo);
        assertTrue(field(screen, "composition").getImageFixRects().isEmpty());
        assertEquals(0, layers.getChildCount());
        assertFalse(field(screen, "composition").getDoodlePaintBeanList().isEmpty());
        assertTrue(screen.btnRedo.isEnabled());
        HomeCells.touch(screen.btnRedo);
        assertEquals(1, layers.getChildCount());
        assertTrue(field(screen, "composition").getDoodlePaintBeanList().isEmpty());

        // closing asks first
        HomeCells.touch(screen.ivClose);
        HomeCells.touch(ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aNewStrokeAfterAnUndoTurnsRedoOff() throws Exception {
        NewImageFixActivity screen = openFromHome();
        choose(screen, 1, "框选");
        stroke(screen, -60, -20);
        HomeCells.touch(screen.btnUndo);
        assertTrue(screen.btnRedo.isEnabled());
        stroke(screen, 60, -20);
        assertFalse(screen.btnRedo.isEnabled());
    }

    private static boolean reachedPost() {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            for (StackTraceElement at : item.throwable != null ? item.throwable.getStackTrace() : new StackTraceElement[0]) {
                if (at.getClassName().equals(RequestManager.class.getName()) && at.getMethodName().equals("post")) {
                    return true;
                }
            }
        }
        return false;
    }

    private static ImageFixComposition field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (ImageFixComposition) f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
