package com.aldatro.video.ui.picselect;

import static com.aldatro.video.ui.picselect.MediaPickerTest.cell;
import static com.aldatro.video.ui.picselect.MediaPickerTest.listedCount;
import static com.aldatro.video.ui.picselect.MediaPickerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.aldatro.video.R;
import com.aldatro.video.aitask.ApiRequests;
import com.aldatro.video.server.AppServerStandIn;
import com.aldatro.video.ui.MainV3Activity;
import com.aldatro.video.ui.RoutesInBuild;
import com.aldatro.video.ui.fragments.home.HomeCells;
import com.aldatro.video.ui.picselect.adapter.MyCustomPictureImageGridAdapter;
import com.aldatro.video.ui.picselect.fragment.MaterialLibFragment;
import com.aldatro.video.ui.picselect.fragment.MaterialVideoFavoriteFragment;
import com.base.basemodule.cache.DataCache;
import com.luck.picture.lib.PictureVideoPlayActivity;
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
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/**
 * The picker's online materials: the video-materials tab shows the server's groups as pages, a group page loads
 * its list on its own (a POST, which stops at the key the code hides), and a clip collected in its preview is listed
 * on the favourites page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class MaterialPickerTest {
    private Application app;
    private AppServerStandIn server;
    private TestMediaStore store;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Field prefs = DataCache.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(DataCache.getInstance(), null);
        resetStatics();
        Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
        server = AppServerStandIn.start(app);
        RoutesInBuild.register();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
        store = TestMediaStore.install();
        // the picker's double-tap guards keep their time across tests
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @After
    public void tearDown() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
        resetStatics();
    }

    /** The favourites live in static lists once read; the preview's double-tap guard keeps its last time. */
    private static void resetStatics() throws Exception {
        HomeCells.clearTapGuards();
        for (String name : new String[]{"videoFavorites", "imageFavorites"}) {
            Field list = Class.forName("com.aldatro.video.ui.picselect.fragment.MaterialFavoriteManager").getDeclaredField(name);
            list.setAccessible(true);
            ((List<?>) list.get(null)).clear();
        }
    }

    /** Home's "start creating" opens the picker with the online materials. */
    private MyCustomPic2SelectActivity openPicker() throws Exception {
        MainV3Activity main = Robolectric.buildActivity(MainV3Activity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        HomeCells.touch(main.findViewById(R.id.ll_chuangzuo));
        return Robolectric.buildActivity(MyCustomPic2SelectActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
    }

    /** Taps the video-materials tab; gives the tab once its groups came in as pages. */
    private static MaterialLibFragment videoMaterials(MyCustomPic2SelectActivity picker) throws Exception {
        HomeCells.touch(picker.findViewById(R.id.video_tab));
        MaterialLibFragment materials = null;
        for (Fragment f : picker.getSupportFragmentManager().getFragments()) {
            if (f instanceof MaterialLibFragment) materials = (MaterialLibFragment) f;
        }
        assertTrue(materials != null && materials.isVisible());
        ViewPager pager = materials.getView().findViewById(R.id.viewpager);
        waitFor(() -> pager.getAdapter() != null);
        return materials;
    }

    private static ViewPager pager(MaterialLibFragment materials) {
        return materials.getView().findViewById(R.id.viewpager);
    }

    /** The tab's page of that class, once the pager made it. */
    private static <T extends Fragment> T page(MaterialLibFragment materials, Class<T> type) throws InterruptedException {
        Fragment[] found = new Fragment[1];
        waitFor(() -> {
            for (Fragment f : materials.getChildFragmentManager().getFragments()) {
                if (f.getClass() == type && f.getView() != null) found[0] = f;
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    private static boolean posted(String requestMethod) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.throwable == null) continue;
            for (StackTraceElement at : item.throwable.getStackTrace()) {
                if (at.getClassName().equals(ApiRequests.class.getName()) && at.getMethodName().equals(requestMethod)) return true;
            }
        }
        return false;
    }

    @Test
    public void theVideoMaterialsTabShowsTheServersGroupsAndAGroupPageLoadsItsList() throws Exception {
        MyCustomPic2SelectActivity picker = openPicker();
        // the first visit of the tab already shows the groups: favourites, then each group of the server
        ViewPager pager = pager(videoMaterials(picker));
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("收藏", pager.getAdapter().getPageTitle(0).toString());
        assertEquals("风景", pager.getAdapter().getPageTitle(1).toString());
        // the group page refreshes by itself and asks for its materials (the group's keyword search); the request is a
        // POST and stops where RequestManager.post reads the hidden key
        waitFor(() -> posted("searchVideoMaterials"));
    }

    @Test
    public void aClipCollectedInItsPreviewIsListedOnTheFavouritesPage() throws Exception {
        File camera = new File(app.getExternalFilesDir(null), "Camera");
        camera.mkdirs();
        String clip = store.add(camera, "clip.mp4", "video/mp4", 1280, 720, 3000);
        MyCustomPic2SelectActivity picker = openPicker();
        RecyclerView grid = picker.findViewById(R.id.picture_recycler);
        waitFor(() -> listedCount(grid) == 1);

        // a tap on the clip opens its preview, not yet collected (the picker's start and the preview share one
        // double-tap guard on the wall clock: the tap comes later than it would here)
        resetStatics();
        HomeCells.touch(cell(grid, 0));
        ShadowActivity.IntentForResult preview = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(PictureVideoPlayActivity.class.getName(), preview.intent.getComponent().getClassName());
        LocalMedia shown = preview.intent.getParcelableExtra("mediaKey");
        assertEquals(clip, shown.getRealPath());
        assertFalse(shown.isCollected);

        // the preview's collect button answers 200 with the clip
        shadowOf(picker).receiveResult(preview.intent, 200, new Intent().putExtra("mediaKey", (android.os.Parcelable) shown));
        waitFor(() -> !DataCache.getInstance().getString("MaterialFavorite_Video").isEmpty());

        MaterialVideoFavoriteFragment favourites = page(videoMaterials(picker), MaterialVideoFavoriteFragment.class);
        RecyclerView list = favourites.getView().findViewById(R.id.picture_recycler);
        MyCustomPictureImageGridAdapter adapter = (MyCustomPictureImageGridAdapter) list.getAdapter();
        assertEquals(1, adapter.getSize());
        assertEquals(clip, adapter.getData().get(0).getRealPath());

        // the picture tab brings back the device's media
        HomeCells.touch(picker.findViewById(R.id.picture_tab));
        assertTrue(grid.isShown());
    }
}
