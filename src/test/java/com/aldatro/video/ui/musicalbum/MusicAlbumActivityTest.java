package com.aldatro.video.ui.musicalbum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.aldatro.video.R;
import com.aldatro.video.server.AppServerStandIn;
import com.aldatro.video.ui.MainV3Activity;
import com.aldatro.video.ui.RoutesInBuild;
import com.aldatro.video.ui.fragments.home.HomeCells;
import com.base.networkmodule.request.RequestManager;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The music photo album from the home tool: the picked photos reach the album. Its templates come from a POST list,
 * which stops at the key the code hides, so no template can be chosen: template, text, music and export need one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class MusicAlbumActivityTest {
    private Application app;
    private AppServerStandIn server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppServerStandIn.start(app);
        RoutesInBuild.register();
        // the home grid drops a second tap within 0.5 s (static; the clock starts alike in each test)
        java.lang.reflect.Field last = com.aldatro.video.utils.ClickGuard.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
        // and the picker opens once in 0.8 s of wall clock (static too)
        java.lang.reflect.Field opened = com.luck.picture.lib.tools.DoubleUtils.class.getDeclaredField("lastClickTime");
        opened.setAccessible(true);
        opened.setLong(null, 0L);
    }

    @After
    public void tearDown() {
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    @Test
    public void thePickedPhotosReachTheAlbumWhoseTemplateListStopsAtTheHiddenKey() throws Exception {
        List<LocalMedia> picked = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            File photo = new File(app.getFilesDir(), "photo" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            LocalMedia media = new LocalMedia();
            media.setRealPath(photo.getPath());
            picked.add(media);
        }
        MainV3Activity main = Robolectric.buildActivity(MainV3Activity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        HomeCells.tap(main, 32);
        PictureSelectionConfig.listener.onResult(picked);
        Intent intent = null;
        for (int i = 0; i < 500 && (intent == null || !intent.getComponent().getClassName().equals(MusicAlbumActivity.class.getName())); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(app).getNextStartedActivity();
        }
        ShadowLog.clear();
        MusicAlbumActivity album = Robolectric.buildActivity(MusicAlbumActivity.class, intent).setup().visible().get();
        // the album builds its preview once the photos are loaded off the main thread; it decides the VIP tip then
        java.lang.reflect.Field preview = MusicAlbumActivity.class.getDeclaredField("editorController");
        preview.setAccessible(true);
        for (long end = System.currentTimeMillis() + 20000; preview.get(album) == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertNotNull(preview.get(album));
        // the seek bar under the preview takes a touch: at its middle it moves to half way (the album is empty until
        // a template is chosen)
        SeekBar seek = album.findViewById(R.id.seekbar);
        HomeCells.touch(seek);
        assertEquals(50, seek.getProgress(), 2);

        // the album opens on its template strip; the template list is a POST, which stops at the hidden key
        LinearLayout display = album.findViewById(R.id.ll_display_view);
        assertTrue(display.getChildAt(0) instanceof MusicAlbumTemplateView);
        assertEquals(0, ((RecyclerView) display.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        boolean stopped = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            for (StackTraceElement at : item.throwable != null ? item.throwable.getStackTrace() : new StackTraceElement[0]) {
                stopped |= at.getClassName().equals(RequestManager.class.getName()) && at.getMethodName().equals("post");
            }
        }
        assertTrue(stopped);
        // a user without VIP sees the VIP tip
        assertEquals(View.VISIBLE, album.findViewById(R.id.vipTipsView).getVisibility());

        // the media page lists the three photos and the add cell
        HomeCells.touch(album.findViewById(R.id.rb_assets));
        assertTrue(display.getChildAt(0) instanceof MusicAlbumAssetsView);
        RecyclerView photos = display.getChildAt(0).findViewById(R.id.recyclerView);
        for (long end = System.currentTimeMillis() + 20000; photos.getAdapter().getItemCount() < 4 && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(4, photos.getAdapter().getItemCount());

        // closing asks first
        HomeCells.touch(album.findViewById(R.id.iv_close));
        HomeCells.touch(ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure));
        assertTrue(album.isFinishing());
    }
}
