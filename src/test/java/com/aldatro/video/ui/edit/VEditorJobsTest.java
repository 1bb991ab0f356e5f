package com.aldatro.video.ui.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aldatro.video.R;
import com.aldatro.video.server.AppServerStandIn;
import com.aldatro.video.ui.MainV3Activity;
import com.aldatro.video.ui.RoutesInBuild;
import com.aldatro.video.ui.fragments.home.HomeCells;
import com.aldatro.video.ui.fragments.home.HomeFragment;
import com.aldatro.video.model.VevEditorBean;
import com.aldatro.video.ui.edit.handler.canvas.CoverEditHandler;
import com.aldatro.video.ui.edit.handler.water.WatermarkingHandler;
import com.aldatro.video.model.FuncItemType;
import com.aldatro.video.ui.edit.menu.MenuManager;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.MosaicLayer;
import com.aldatro.video.ui.template.model.VideoEffects;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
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
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The video editor's jobs, each opened from the home screen as the program opens it, on pictures the test makes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi") // a phone's screen: a 720x1520 px window
public class VEditorJobsTest {
    private AppServerStandIn server;
    private Application app;
    private MainV3Activity main;
    private HomeFragment home;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppServerStandIn.start(app);
        RoutesInBuild.register();
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_MEDIA_IMAGES",
                "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_AUDIO");
        com.aldatro.video.utils.AdSdkManager.initAdSdk(app, null); // as the splash screen does
        resetStatic(butterknife.internal.DebouncingOnClickListener.class, "enabled", true);
        resetStatic(cn.forward.androids.utils.ClickUtils.class, "lastClickTime", 0L);
        resetStatic(com.luck.picture.lib.tools.DoubleUtils.class, "lastClickTime", 0L);
        resetStatic(com.aldatro.video.utils.ClickGuard.class, "lastClickTime", 0L);
        HomeCells.startOnFreshEventBus();
        main = Robolectric.buildActivity(MainV3Activity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.ll_frame_layout);
        shadowOf(app).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        HomeCells.closeWindows();
        server.stop();
    }

    private static void resetStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private void idle(int times) throws Exception {
        for (int i = 0; i < times; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The user's next tap: past the double-tap guards (they read the wall clock), through the window as HomeCells checks it. */
    private void touch(View view) throws Exception {
        HomeCells.clearTapGuards();
        HomeCells.touch(view);
        idle(2);
    }

    /** A request the editor started for a result, once ARouter has passed it on. */
    private ShadowActivity.IntentForResult startedForResult(Activity from, int requestCode) throws Exception {
        ShadowActivity.IntentForResult started = null;
        for (int i = 0; i < 500 && (started == null || started.requestCode != requestCode); i++) {
            idle(1);
            started = shadowOf(from).getNextStartedActivityForResult();
        }
        assertNotNull(started);
        return started;
    }

    private LocalMedia picture(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LocalMedia media = new LocalMedia();
        media.setPath(file.getPath());
        media.setRealPath(file.getPath());
        media.setMimeType("image/png");
        media.setWidth(320);
        media.setHeight(180);
        return media;
    }

    /** The picker the home screen started hands back the picked media; the editor it routes to is built. */
    private VEditorActivity pickAndOpenEditor(List<LocalMedia> picked) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Intent picker = shadowOf(app).getNextStartedActivity();
        assertNotNull("no picker", picker);
        PictureSelectionConfig.listener.onResult(picked);
        return openRoutedEditor();
    }

    private VEditorActivity openRoutedEditor() throws Exception {
        Intent editor = null;
        for (int i = 0; i < 500 && editor == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            editor = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("no editor", editor);
        assertEquals(VEditorActivity.class.getName(), editor.getComponent().getClassName());
        VEditorActivity screen = Robolectric.buildActivity(VEditorActivity.class, editor).setup().visible().get();
        for (int i = 0; i < 1500 && screen.editHandler == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertNotNull("editor not built", screen.editHandler);
        return screen;
    }

    @Test
    public void b1CreatesAVideoFromPickedMediaSplitsItOnTheTimelineAndExportsIt() throws Exception {
        touch(home.getView().findViewById(R.id.ll_chuangzuo));
        List<LocalMedia> picked = new ArrayList<>();
        picked.add(picture("a.png", Color.RED));
        picked.add(picture("b.png", Color.BLUE));
        VEditorActivity screen = pickAndOpenEditor(picked);
        List<MediaAsset> assets = screen.mediaAssetsComposition.getAssets();
        assertEquals(2, assets.size());
        NvsTimeline timeline = screen.editHandler.getTimeline();
        assertEquals(2, screen.editHandler.getVideoTrack().getClipCount());
        long duration = timeline.getDuration();
        assertEquals(assets.get(0).getRange().getDurationL() + assets.get(1).getRange().getDurationL(), duration);

        // the user drags the timeline to a second, taps the first picture on it, and in the small row of its menu taps
        // 分割 (split), which cuts the picture at the playhead
        screen.editHandler.seekTo(1_000_000L, 0);
        screen.editHandler.scrollToTime(1_000_000L);
        touch(((java.util.Map<?, View>) field(screen.mTimeLineEditorLayout, "assetLayouts")).get(assets.get(0)));
        assertEquals(assets.get(0), screen.editHandler.getSelectedMediaAsset());
        touch(((RecyclerView) screen.findViewById(R.id.recyclerTopMenu)).getChildAt(2));
        assertEquals(3, screen.mediaAssetsComposition.getAssets().size());
        assertEquals(3, screen.editHandler.getVideoTrack().getClipCount());
        assertEquals(duration, screen.editHandler.getTimeline().getDuration());
        // the menu's arrow closes the picture's menu, which clears the selection; dragged on past the track labels'
        // column, the timeline shows the labels, and 贴纸 (stickers) opens its tool
        touch(screen.findViewById(R.id.ivMainMenuUpArrow));
        assertNull(screen.editHandler.getSelectedMediaAsset());
        screen.editHandler.scrollToTime(4_000_000L);
        touch(screen.findViewById(R.id.rl_layer));
        assertEquals(FuncItemType.StickerMain, MenuManager.getInstance().getCurrentType());

        File exports = new File(com.aldatro.video.ui.editor.bitmap.MediaFileHelper.getExportDir(app));
        touch(screen.findViewById(R.id.btn_output));
        File[] written = null;
        for (int i = 0; i < 1000 && (written == null || written.length == 0); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            written = exports.listFiles((dir, name) -> name.endsWith(".mp4"));
        }
        assertNotNull(written);
        assertEquals(1, written.length);
        assertTrue(written[0].length() > 0);
    }

    @Test
    public void b3TheCoverEditorReturnsAFrameOfTheVideoAsItsCover() throws Exception {
        touch(home.getView().findViewById(R.id.ll_chuangzuo));
        List<LocalMedia> picked = new ArrayList<>();
        picked.add(picture("a.png", Color.GREEN));
        VEditorActivity screen = pickAndOpenEditor(picked);
        touch(screen.mTimeLineEditorLayout.getCoverView()); // the timeline's cover cell: func 65
        ShadowActivity.IntentForResult open = startedForResult(screen, 10082);
        assertEquals(CoverActivity.class.getName(), open.intent.getComponent().getClassName());
        CoverActivity cover = Robolectric.buildActivity(CoverActivity.class, open.intent).setup().visible().get();
        for (int i = 0; i < 1500 && field(cover, "editor") == null; i++) {
            idle(1);
        }
        assertNotNull("cover editor not built", field(cover, "editor"));
        // the user drags the frame strip to the left and holds it before lifting: the frame under the centre line is past 0
        View strip = cover.mTimeLineEditorLayout;
        touch(strip);
        int[] at = new int[2];
        strip.getLocationInWindow(at);
        float x = at[0] + strip.getWidth() / 2f, y = at[1] + strip.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 4; i++) { // down, two moves, the finger held a second, up
            MotionEvent event = MotionEvent.obtain(t, t + (i < 3 ? i * 100 : i * 600), i == 0 ? MotionEvent.ACTION_DOWN
                    : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, x - Math.min(i, 2) * 60, y, 0);
            cover.getWindow().getDecorView().dispatchTouchEvent(event);
            event.recycle();
        }
        idle(2);
        assertTrue(((CoverEditHandler<?>) field(cover, "editor")).getCurrentTime() > 0);
        // the cover's actions: 相册导入 opens the picker; 添加文字 opens the text panel over the preview, whose text is the cover's
        RecyclerView actions = cover.findViewById(R.id.rl_bottom_action);
        shadowOf(app).clearNextStartedActivities();
        touch(actions.getChildAt(0));
        assertNotNull(shadowOf(app).getNextStartedActivity());
        touch(actions.getChildAt(1));
        touch(cover.findViewById(R.id.et_content));
        ((TextView) cover.findViewById(R.id.et_content)).setText("封面");
        idle(2);
        touch(cover.findViewById(R.id.tv_done));
        assertEquals("封面", cover.mediaAssetsComposition.coverVideoTextEntities.get(0).getText());
        touch(cover.findViewById(R.id.tv_ok));
        for (int i = 0; i < 1500 && !cover.isFinishing(); i++) {
            idle(1);
        }
        assertTrue(cover.isFinishing());
        assertEquals(10132, shadowOf(cover).getResultCode());
        Intent result = shadowOf(cover).getResultIntent();
        String coverPath = result.getStringExtra("cover_file_path");
        assertTrue(coverPath, new File(coverPath).length() > 0);

        shadowOf(screen).receiveResult(open.intent, 10132, result);
        idle(5);
        assertEquals(coverPath, screen.mediaAssetsComposition.getUrl(screen.mediaAssetsComposition.coverAsset));
        assertEquals(100_000L, screen.mediaAssetsComposition.coverAsset.getRange().getDurationL());
    }

    @Test
    public void b4PreviewShowsTheProjectFullScreenAtTheEditorsPlayhead() throws Exception {
        touch(home.getView().findViewById(R.id.ll_chuangzuo));
        List<LocalMedia> picked = new ArrayList<>();
        picked.add(picture("a.png", Color.RED));
        picked.add(picture("b.png", Color.BLUE));
        VEditorActivity screen = pickAndOpenEditor(picked);
        long duration = screen.editHandler.getTimeline().getDuration();
        screen.editHandler.seekTo(duration / 2, 0);
        idle(2);
        touch(screen.findViewById(R.id.iv_preview));
        ShadowActivity.IntentForResult open = startedForResult(screen, 10085);
        assertEquals(PreviewActivity.class.getName(), open.intent.getComponent().getClassName());
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, open.intent).setup().visible().get();
        for (int i = 0; i < 1500 && field(preview, "clipHandler") == null; i++) {
            idle(1);
        }
        idle(10);
        com.aldatro.video.ui.edit.handler.canvas.TemplateClipHandler<?> clips =
                (com.aldatro.video.ui.edit.handler.canvas.TemplateClipHandler<?>) field(preview, "clipHandler");
        assertNotNull("preview not built", clips);
        assertEquals(2, clips.getVideoTrack().getClipCount());
        assertEquals(duration, clips.getDuration2());
        assertEquals(duration / 2, NvsStreamingContext.getInstance().getTimelineCurrentPosition(clips.getTimeline()));
        touch(preview.findViewById(R.id.ivClose));
        assertEquals(10085, shadowOf(preview).getResultCode());
    }

    @Test
    public void b5AnOutroChosenFromTheListIsAppendedToTheVideo() throws Exception {
        touch(home.getView().findViewById(R.id.ll_chuangzuo));
        List<LocalMedia> picked = new ArrayList<>();
        picked.add(picture("a.png", Color.RED));
        VEditorActivity screen = pickAndOpenEditor(picked);
        long before = screen.editHandler.getTimeline().getDuration();
        screen.editHandler.scrollToTime(before); // the user drags the timeline to its end, where the track's "+" is
        touch((View) field(screen.mTimeLineEditorLayout, "insertButtonView"));
        ShadowActivity.IntentForResult open = startedForResult(screen, 10084);
        assertEquals(TailTemplateActivity.class.getName(), open.intent.getComponent().getClassName());
        TailTemplateActivity tails = Robolectric.buildActivity(TailTemplateActivity.class, open.intent).setup().visible().get();
        // it lists the outro category's templates (the list itself is a POST, which no request gets past yet)
        assertTrue(tails.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof com.aldatro.video.ui.same.TemplateFragment);

        // the template screen hands back the outro it exported; the list screen passes it on and closes
        LocalMedia outro = picture("outro.png", Color.BLACK);
        Intent exported = new Intent().putExtra("flag_tail_template_path", outro.getRealPath());
        tails.onActivityResult(0, 1014, exported);
        assertTrue(tails.isFinishing());
        shadowOf(screen).receiveResult(open.intent, shadowOf(tails).getResultCode(), shadowOf(tails).getResultIntent());
        idle(5);
        List<MediaAsset> assets = screen.mediaAssetsComposition.getAssets();
        assertEquals(2, assets.size());
        assertTrue(screen.mediaAssetsComposition.getUrl(assets.get(1)).endsWith("outro.png"));
        assertEquals(2, screen.editHandler.getVideoTrack().getClipCount());
        assertTrue(screen.editHandler.getTimeline().getDuration() > before);
    }

    @Test
    public void b6HidingAToolInTheToolbarSettingsTakesItOffTheEditorsToolbar() throws Exception {
        touch(home.getView().findViewById(R.id.ll_chuangzuo));
        List<LocalMedia> picked = new ArrayList<>();
        picked.add(picture("a.png", Color.RED));
        VEditorActivity screen = pickAndOpenEditor(picked);
        List<VevEditorBean> before = MenuManager.getInstance().getCurrentInfo().getBeans();
        touchMore(screen);
        Intent open = null;
        for (int i = 0; i < 500 && open == null; i++) {
            idle(1);
            open = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(open);
        org.robolectric.android.controller.ActivityController<com.aldatro.video.ui.other.SelectEditorFuncActivity> settings =
                Robolectric.buildActivity(com.aldatro.video.ui.other.SelectEditorFuncActivity.class, open).setup().visible();
        RecyclerView list = settings.get().findViewById(R.id.rv_funcs);
        for (int i = 0; i < 500 && list.getChildCount() == 0; i++) {
            idle(1);
        }
        String hidden = ((TextView) list.getChildAt(0).findViewById(R.id.cell_name)).getText().toString();
        assertEquals(before.get(0).getName(), hidden);
        touch(list.getChildAt(0).findViewById(R.id.ivState));
        touch(settings.get().findViewById(R.id.iv_left));
        idle(2);
        List<VevEditorBean> after = MenuManager.getInstance().getCurrentInfo().getBeans();
        assertEquals(before.size() - 1, after.size());
        for (VevEditorBean bean : after) {
            assertTrue(!hidden.equals(bean.getName()));
        }

        // the settings' 更多 lists the hidden tool, and adding it puts it back on the toolbar
        touchMore(screen);
        open = null;
        for (int i = 0; i < 500 && open == null; i++) {
            idle(1);
            open = shadowOf(app).getNextStartedActivity();
        }
        settings = Robolectric.buildActivity(com.aldatro.video.ui.other.SelectEditorFuncActivity.class, open).setup().visible();
        TextView more = settings.get().findViewById(R.id.tv_right);
        assertTrue(more.isShown());
        assertEquals("更多", more.getText().toString());
        touch(more);
        list = settings.get().findViewById(R.id.rv_funcs);
        assertEquals(hidden, ((TextView) list.getChildAt(0).findViewById(R.id.cell_name)).getText().toString());
        touch(list.getChildAt(0).findViewById(R.id.ivState));
        // back leaves the list of hidden tools (at once when none is left hidden), then the screen, which saves
        for (int i = 0; i < 2 && !settings.get().isFinishing(); i++) {
            settings.get().onBackPressed();
        }
        idle(2);
        assertEquals(before.size(), MenuManager.getInstance().getCurrentInfo().getBeans().size());
    }

    @Test
    public void b7ImagesBecomeAFrameByFrameVideoAtTheChosenRate() throws Exception {
        HomeCells.tap(main, 1);
        assertNotNull(shadowOf(app).getNextStartedActivity());
        List<LocalMedia> picked = new ArrayList<>();
        picked.add(picture("a.png", Color.RED));
        picked.add(picture("b.png", Color.GREEN));
        picked.add(picture("c.png", Color.BLUE));
        PictureSelectionConfig.listener.onResult(picked);
        idle(1);
        PopupWindow rates = shadowOf(app).getLatestPopupWindow();
        assertNotNull(rates);
        touch(rates.getContentView().findViewById(R.id.button_30));
        VEditorActivity screen = openRoutedEditor();
        List<MediaAsset> assets = screen.mediaAssetsComposition.getAssets();
        assertEquals(3, assets.size());
        for (MediaAsset asset : assets) {
            assertEquals(33_333L, asset.getRange().getDurationL());
        }
        assertEquals(3, screen.editHandler.getVideoTrack().getClipCount());
        assertEquals(99_999L, screen.editHandler.getTimeline().getDuration());
        assertEquals(150f, screen.mediaAssetsComposition.pixelPerMicrosecondFactor, 0.01f);
    }

    @Test
    public void b8FaceBlurOpensTheEditorWithAFaceMaskOverThePicture() throws Exception {
        HomeCells.tap(main, 30);
        VEditorActivity screen = pickOneAndOpenEditor();
        assertEquals(1, screen.editHandler.getVideoTrack().getClipCount()); // the picture, with its length
        List<VideoEffects> effects = screen.mediaAssetsComposition.getEffects();
        assertEquals(1, effects.size());
        assertEquals(VideoEffects.EffectsType.faceMask, effects.get(0).type);
        assertTrue(effects.get(0).faceMask != null);
        assertTrue(screen.editHandler.getEditor().effectRecords.containsKey(effects.get(0)));
    }

    @Test
    public void b9MosaicOpensTheEditorWithAMosaicStripOverThePicture() throws Exception {
        HomeCells.tap(main, 37);
        VEditorActivity screen = pickOneAndOpenEditor();
        assertEquals(1, screen.editHandler.getVideoTrack().getClipCount());
        assertEquals(1, screen.mediaAssetsComposition.getMosaics().size());
        MosaicLayer mosaic = screen.mediaAssetsComposition.getMosaics().get(0);
        assertEquals(0.1, mosaic.size.x, 1e-6); // the strip's shape for a landscape picture
        assertEquals(0.4, mosaic.size.y, 1e-6);
    }

    @Test
    public void b10WatermarkOpensTheEditorOnTheWatermarkTool() throws Exception {
        HomeCells.tap(main, 39);
        VEditorActivity screen = pickOneAndOpenEditor();
        assertEquals(1, screen.editHandler.getVideoTrack().getClipCount());
        assertEquals(109, screen.initSelectedTool);
        assertNotNull(screen.editHandler.findHandler(WatermarkingHandler.class));
        assertEquals(FuncItemType.WatermarkingMain, MenuManager.getInstance().getCurrentType());
        // the watermark panel's grid: a tapped template becomes the project's watermark
        RecyclerView grid = screen.findViewById(R.id.rv_watermark_list);
        for (int i = 0; i < 500 && grid.getChildCount() == 0; i++) {
            idle(1);
        }
        View first = grid.getChildAt(0);
        assertTrue(first.getWidth() > 0 && first.getWidth() < grid.getWidth() / 2);
        touch(first);
        assertEquals(1, screen.mediaAssetsComposition.getWatermarks().size());
    }

    @Test
    public void b11AnExportOfANineSecondVideoReadsBackAsLongAsItsTimelineAndSucceeds() throws Exception {
        File video = com.aldatro.video.TestMedia.video(new File(app.getFilesDir(), "nine.mp4"), 160, 90, 9);
        touch(home.getView().findViewById(R.id.ll_chuangzuo));
        LocalMedia media = new LocalMedia();
        media.setPath(video.getPath());
        media.setRealPath(video.getPath());
        media.setMimeType("video/mp4");
        media.setDuration(9000);
        VEditorActivity screen = pickAndOpenEditor(new ArrayList<>(java.util.Collections.singletonList(media)));
        assertTrue(screen.editHandler.getTimeline().getDuration() >= 8_900_000L);

        touch(screen.findViewById(R.id.btn_output));
        // the export's result dialog, or its failure notice
        for (int i = 0; i < 3000 && !(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.aldatro.video.widget.ImageTipDialog)
                && !"导出失败，您手机存储空间可能不足。".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()); i++) {
            idle(1);
        }
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.aldatro.video.widget.ImageTipDialog);
        File[] written = new File(com.aldatro.video.ui.editor.bitmap.MediaFileHelper.getExportDir(app)).listFiles((dir, name) -> name.endsWith(".mp4"));
        assertEquals(1, written.length);
        assertEquals(9.0, Double.parseDouble(com.aldatro.video.TestMedia.probe(written[0]).get("duration")), 0.1);
    }

    /** The toolbar's last cell, 更多 (func 21), scrolled to as a user does. */
    private void touchMore(VEditorActivity screen) throws Exception {
        com.aldatro.video.ui.edit.menu.MenuView menu = screen.findViewById(R.id.menuView);
        int last = menu.mainAdapter.getItemCount() - 1;
        assertEquals(21, menu.mainAdapter.getData().get(last).getType());
        touch(HomeCells.scrolledToWhole(menu.mainRecycler, last)); // the finger drags the row to its end
    }

    private VEditorActivity pickOneAndOpenEditor() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("no picker", shadowOf(app).getNextStartedActivity());
        PictureSelectionConfig.listener.onResult(new ArrayList<>(java.util.Collections.singletonList(picture("a.png", Color.YELLOW))));
        return openRoutedEditor();
    }
}
