package com.aldatro.video.ui.edit.handler;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.Size;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.model.VevEditorBean;
import com.aldatro.video.ui.edit.handler.callback.ZoomableTimelineHost;
import com.aldatro.video.ui.edit.handler.canvas.VideoMainHandler;
import com.aldatro.video.ui.edit.menu.MenuManager;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.edit.view.TimelineEditorLayout;
import com.aldatro.video.model.EnumCenterItemType;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.ui.template.timeline.TemplateTimelineController;
import com.meicam.sdk.NvsLiveWindowExt;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.EnumMap;
import java.util.Map;

/**
 * The video editor's main handler as VEditorActivity builds it once its canvas is laid out (VideoMainHandler on an
 * EditState, with the panels and timeline rows the activity hands it), on pictures the test makes, one clip each.
 * Clips are selected and tools started the way the timeline and MenuView do it.
 */
final class EditorScreen {
    public static class Host extends JFTBaseActivity {
    }

    private static final java.util.List<com.aldatro.video.server.AppServerStandIn> OPEN = new java.util.ArrayList<>();

    /** Stops the servers the editors of a test started and clears the app's pointer to them. */
    static void closeAll() {
        for (com.aldatro.video.server.AppServerStandIn server : OPEN) {
            server.stop();
        }
        OPEN.clear();
    }

    final JFTBaseActivity activity;
    final com.aldatro.video.server.AppServerStandIn server;
    final EditState state;
    final VideoMainHandler handler;
    final TemplateMediaAssetsComposition composition;
    final TemplateTimelineController editor;
    final RelativeLayout content;
    final Map<EnumCenterItemType, RelativeLayout> rows = new EnumMap<>(EnumCenterItemType.class);

    /** Opens the editor on the named clips: a .png is a 3 s picture, an .mp4 a video that keeps the
     * default 3 s range of media the engine stand-in can't read. */
    EditorScreen(String... clips) throws Exception {
        java.lang.reflect.Method register = Class.forName("com.aldatro.video.ui.RoutesInBuild").getDeclaredMethod("register");
        register.setAccessible(true);
        register.invoke(null);
        activity = Robolectric.buildActivity(Host.class).setup().get();
        File dir = new File(activity.getFilesDir(), "project");
        dir.mkdirs();
        composition = new TemplateMediaAssetsComposition(dir.getPath());
        for (String name : clips) {
            File file = new File(dir, name);
            if (name.endsWith(".png")) {
                picture(file, name.hashCode() | 0xff000000);
            } else {
                java.nio.file.Files.write(file.toPath(), new byte[64]);
            }
            composition.getAssets().add(new MediaAsset(file.getPath(), com.aldatro.video.ui.edit.imagefix.TimelineUtils.getDefaultTimeRange(file.getPath()), dir.getPath()));
        }
        composition.customRatio = 320f / 180f;
        MenuManager.getInstance().reset();
        server = com.aldatro.video.server.AppServerStandIn.start(activity);
        OPEN.add(server);
        state = new EditState(activity);
        content = new RelativeLayout(activity);
        RelativeLayout canvas = new RelativeLayout(activity);
        RelativeLayout header = new RelativeLayout(activity);
        ScrollView scroll = new ScrollView(activity);
        activity.setContentView(content);
        // views of the editor's screen the panels look up in the activity
        android.widget.ImageView loupe = new android.widget.ImageView(activity);
        loupe.setId(com.aldatro.video.R.id.loupeImage);
        content.addView(loupe);
        handler = new VideoMainHandler<>(state, new NvsLiveWindowExt(activity), canvas, new TimelineEditorLayout(activity), composition,
                new Size(1080, 1920), new Size(1080, 608), new ZoomableTimelineHost() {
            @Override public void getEditor() { }
            @Override public void getWatermark() { }
            @Override public void setZoomLevel(int levelIndex) { }
            @Override public void updateTimeRange(long start, long end) { }
            @Override public void onPositionChanged(long start, long end) { }
            @Override public RelativeLayout getCanvasLayout() { return canvas; }
            @Override public ViewGroup getCenterItemView(EnumCenterItemType type) {
                return rows.computeIfAbsent(type, t -> new RelativeLayout(activity));
            }
            @Override public void notifyChanged() { }
            @Override public RelativeLayout getContentLayout() { return content; }
            @Override public ScrollView getScrollView() { return scroll; }
            @Override public void onPlaybackEnded() { }
            @Override public RelativeLayout getHeaderLayout() { return header; }
        });
        MenuManager.getInstance().setEditor(state);
        editor = state.getTemplateSession();
        // the engine timeline, where the handler has not built it yet
        if (editor.videoTrack == null) {
            editor.buildTimeline();
        }
        idle();
    }

    static File picture(File file, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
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

    /** Taps the item of the given function in the menu now shown, as MenuView does. */
    void tap(int func) {
        boolean offered = false;
        for (VevEditorBean bean : MenuManager.getInstance().getCurrentBeans()) {
            offered |= bean.getType() == func;
        }
        for (VevEditorBean bean : MenuManager.getInstance().getCurrentInfo().getNormalFuncs()) {
            offered |= bean.getType() == func;
        }
        assertTrue("menu " + MenuManager.getInstance().getCurrentType() + " offers no " + func, offered);
        MenuManager.getInstance().getCurrentInfo().getClickCallback().onItemClick(func);
        idle();
    }
}
