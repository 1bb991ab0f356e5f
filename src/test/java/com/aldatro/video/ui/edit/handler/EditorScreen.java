package com.aldatro.video.ui.edit.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.aldatro.video.R;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.model.VevEditorBean;
import com.aldatro.video.server.AppServerStandIn;
import com.aldatro.video.ui.MainV3Activity;
import com.aldatro.video.ui.RoutesInBuild;
import com.aldatro.video.ui.edit.BaseEditorActivity;
import com.aldatro.video.ui.edit.VEditorActivity;
import com.aldatro.video.ui.edit.handler.canvas.VideoMainHandler;
import com.aldatro.video.ui.edit.menu.MenuManager;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.fragments.home.HomeFragment;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.ui.template.timeline.TemplateTimelineController;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The video editor as the program opens it: the home screen's create button starts the picker, the picked files go
 * to VEditorActivity by its route, and the screen builds its main handler once its canvas is laid out. Clips are
 * pictures (or videos) the test makes; they are selected and tools started the way the timeline and MenuView do it.
 */
final class EditorScreen {
    private static final List<AppServerStandIn> OPEN = new ArrayList<>();

    /** Stops the servers the editors of a test started and clears the app's pointer to them. */
    static void closeAll() {
        for (AppServerStandIn server : OPEN) {
            server.stop();
        }
        OPEN.clear();
    }

    final VEditorActivity activity;
    final EditState state;
    final VideoMainHandler<?> handler;
    final TemplateMediaAssetsComposition composition;
    final TemplateTimelineController editor;
    /** Where the editor's panels are shown. */
    final RelativeLayout content;

    /** Opens the editor on the named clips: a .png is a 320x180 picture of 3 s, an .mp4 a 320x180 video of 3 s. */
    EditorScreen(String... clips) throws Exception {
        // a phone's screen (360x760 dp, xhdpi: a 720x1520 px window)
        RuntimeEnvironment.setQualifiers("w360dp-h760dp-xhdpi");
        Application app = RuntimeEnvironment.getApplication();
        OPEN.add(AppServerStandIn.start(app));
        RoutesInBuild.register();
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_MEDIA_IMAGES",
                "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_AUDIO");
        com.aldatro.video.utils.AdSdkManager.initAdSdk(app, null); // as the splash screen does
        resetStatic(butterknife.internal.DebouncingOnClickListener.class, "enabled", true);
        resetStatic(cn.forward.androids.utils.ClickUtils.class, "lastClickTime", 0L);
        resetStatic(com.luck.picture.lib.tools.DoubleUtils.class, "lastClickTime", 0L);
        resetStatic(com.aldatro.video.utils.ClickGuard.class, "lastClickTime", 0L);
        MenuManager.getInstance().reset();
        // screens earlier tests left open would otherwise reload the draft pictures on each save, keeping the picture loader busy
        com.aldatro.video.ui.fragments.home.HomeCells.startOnFreshEventBus();

        org.robolectric.android.controller.ActivityController<MainV3Activity> homeScreen = Robolectric.buildActivity(MainV3Activity.class).setup();
        MainV3Activity main = homeScreen.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.ll_frame_layout);
        shadowOf(app).clearNextStartedActivities();
        com.aldatro.video.ui.fragments.home.HomeCells.touch(home.getView().findViewById(R.id.ll_chuangzuo));
        assertNotNull("no picker", shadowOf(app).getNextStartedActivity());
        List<LocalMedia> picked = new ArrayList<>();
        for (String name : clips) {
            File file = new File(app.getFilesDir(), name);
            LocalMedia media = new LocalMedia();
            if (name.endsWith(".png")) {
                picture(file, name.hashCode() | 0xff000000);
                media.setMimeType("image/png");
                media.setWidth(320);
                media.setHeight(180);
            } else {
                // a real video: the app reads its size (one it can't read makes a canvas of no width)
                com.aldatro.video.TestMedia.video(file, 320, 180, 3);
                media.setMimeType("video/mp4");
                media.setDuration(3000);
            }
            media.setPath(file.getPath());
            media.setRealPath(file.getPath());
            picked.add(media);
        }
        PictureSelectionConfig.listener.onResult(picked);

        Intent open = null;
        for (int i = 0; i < 100 && open == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            open = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("no editor", open);
        assertEquals(VEditorActivity.class.getName(), open.getComponent().getClassName());
        activity = Robolectric.buildActivity(VEditorActivity.class, open).setup().visible().get();
        // the editor covers the home screen, which the system stops (its picture loads pause)
        homeScreen.pause().stop();
        Field built = BaseEditorActivity.class.getDeclaredField("editHandler");
        built.setAccessible(true);
        for (long end = System.currentTimeMillis() + 20000; built.get(activity) == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        handler = (VideoMainHandler<?>) built.get(activity);
        assertNotNull("editor not built", handler);
        state = handler.editState;
        composition = state.getTemplateComposition();
        editor = state.getTemplateSession();
        content = activity.findViewById(R.id.rlEditParent);
        idle();
        // the next pick is the user's next tap, past the double-tap guards the opening taps armed (they read the wall clock)
        resetStatic(com.luck.picture.lib.tools.DoubleUtils.class, "lastClickTime", 0L);
        resetStatic(com.aldatro.video.utils.ClickGuard.class, "lastClickTime", 0L);
    }

    private static void resetStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    static File picture(File file, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A picture of one colour, written to the file and handed to the open picker as the user's pick. */
    static void pickPicture(File file, int color) throws Exception {
        picture(file, color);
        LocalMedia picked = new LocalMedia();
        picked.setPath(file.getPath());
        picked.setRealPath(file.getPath());
        picked.setMimeType("image/png");
        assertNotNull("no picker", PictureSelectionConfig.listener);
        PictureSelectionConfig.listener.onResult(java.util.Collections.singletonList(picked));
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            idle();
        }
    }

    /** Taps a clip on the timeline: the timeline posts the selection on the editor's event bus. */
    void select(MediaAsset asset) {
        state.getEventBus().post(new SelectedAsset(asset));
        idle();
    }

    /** The view of that id on the panel shown last. */
    <V extends android.view.View> V panelView(int id) {
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            android.view.View panel = content.getChildAt(i);
            V view = panel.getVisibility() == android.view.View.VISIBLE ? panel.findViewById(id) : null;
            if (view != null) {
                return view;
            }
        }
        throw new AssertionError("no panel shows view " + id);
    }

    /** A finger put down in the middle of the view and lifted there. */
    void release(android.view.View view) {
        press(view, 0.5f);
    }

    /** A finger put down on the view at the given fraction of its width and lifted there. */
    void press(android.view.View view, float fraction) {
        long now = android.os.SystemClock.uptimeMillis();
        float x = view.getWidth() * fraction;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The user's next tap (past the double-tap guards, which read the wall clock): a finger put down through the window
     * at the middle of the view and lifted there, as HomeCells.touch checks it. */
    void touch(android.view.View view) throws ReflectiveOperationException {
        com.aldatro.video.ui.fragments.home.HomeCells.clearTapGuards();
        com.aldatro.video.ui.fragments.home.HomeCells.touch(view);
        idle();
    }

    /** Touches the menu's cell of that name (as tap does). */
    void tapCell(String name) throws Exception {
        idle();
        for (VevEditorBean bean : MenuManager.getInstance().getCurrentBeans()) {
            if (name.equals(bean.getName())) {
                tap(bean.getType());
                return;
            }
        }
        throw new AssertionError("the menu offers no " + name);
    }

    /** Touches the cell of that function in the menu the editor shows: MenuView's main row (its beans) or the small
     * row above it (its normal funcs), scrolled by the finger until the whole cell shows. */
    void tap(int func) throws Exception {
        idle();
        boolean offered = false;
        for (VevEditorBean bean : MenuManager.getInstance().getCurrentBeans()) {
            offered |= bean.getType() == func;
        }
        for (VevEditorBean bean : MenuManager.getInstance().getCurrentInfo().getNormalFuncs()) {
            offered |= bean.getType() == func;
        }
        assertTrue("menu " + MenuManager.getInstance().getCurrentType() + " offers no " + func, offered);
        com.aldatro.video.ui.edit.menu.MenuView menu = activity.findViewById(R.id.menuView);
        for (androidx.recyclerview.widget.RecyclerView row : new androidx.recyclerview.widget.RecyclerView[] {menu.mainRecycler, menu.subRecycler}) {
            List<?> beans = ((com.base.basemodule.baseadapter.RecyclerAdapter<?>) row.getAdapter()).getData();
            for (int i = 0; row.isShown() && i < beans.size(); i++) {
                if (((VevEditorBean) beans.get(i)).getType() == func) {
                    touch(com.aldatro.video.ui.fragments.home.HomeCells.scrolledToWhole(row, i));
                    return;
                }
            }
        }
        throw new AssertionError("no cell of " + func + " shows in the menu");
    }
}
