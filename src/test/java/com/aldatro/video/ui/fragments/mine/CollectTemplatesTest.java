package com.aldatro.video.ui.fragments.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.model.PhotoMovieListBean;
import com.aldatro.video.server.AppServerStandIn;
import com.aldatro.video.ui.MainV3Activity;
import com.aldatro.video.ui.RoutesInBuild;
import com.aldatro.video.ui.fragments.home.HomeCells;
import com.aldatro.video.ui.fragments.template.TemplateMagicFragment;
import com.aldatro.video.ui.fragments.template.TemplateSearchFragment;
import com.aldatro.video.ui.fragments.template.TemplateTabFragment;
import com.aldatro.video.ui.same.TemplateFragment;
import com.aldatro.video.ui.template.TemplateActivity;
import com.aldatro.video.utils.UserSession;
import com.aldatro.video.widget.popwindow.SamePreviewDialog;
import com.base.basemodule.cache.DataCache;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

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
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** The main screen's templates tab, and the Mine tab's collected templates: preview, un-favourite, make the same. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class CollectTemplatesTest {
    private AppServerStandIn server;
    private Application app;
    private MainV3Activity main;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        resetStatic(DataCache.class, DataCache.getInstance(), "prefs", null);
        server = AppServerStandIn.start(app);
        RoutesInBuild.register();
        resetStatic(com.aldatro.video.utils.AdSdkManager.class, null, "initialized", false);
        resetStatic(com.aldatro.video.ui.ad.FeedAdLoader.class, null, "instance", null);
        JFTBaseApplication.instance.initSdksAsync(); // as the splash screen does after the first-run consent
        resetStatic(butterknife.internal.DebouncingOnClickListener.class, null, "enabled", true);
        resetStatic(cn.forward.androids.utils.ClickUtils.class, null, "lastClickTime", 0L);
        DataCache.getInstance().putBoolean("hasShowSamePreviewGuild", true);
        main = Robolectric.buildActivity(MainV3Activity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(app).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void resetStatic(Class<?> owner, Object target, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    static void await(BooleanSupplier done) throws Exception {
        boolean met = done.getAsBoolean();
        for (int i = 0; i < 1000 && !met; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            met = done.getAsBoolean();
        }
        assertTrue(met);
    }

    private <T extends Fragment> T find(Class<T> type, androidx.fragment.app.FragmentManager manager) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            T inner = f.isAdded() ? find(type, f.getChildFragmentManager()) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    /**
     * The page that pager shows, laid out with a size, the pager's scroll settled on it. Robolectric draws no frames:
     * each check runs the pager's scroll a step, as a frame's draw does.
     */
    static boolean shows(ViewPager pager, int page) {
        pager.computeScroll();
        Fragment shown = ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(page);
        return pager.getCurrentItem() == page && shown.getView() != null && shown.getView().getWidth() > 0
                && pager.getScrollX() == page * pager.getWidth();
    }

    @Test
    public void templatesTabHasAPagePerServerCategoryTheMagicPageAndSearchLast() throws Exception {
        UserSession.getInstance().setEnableMagic(true); // as the magic settings' answer (a POST here) sets them
        UserSession.getInstance().setMagicOrder(1);
        HomeCells.touch(main.findViewById(R.id.tab_matting));
        TemplateTabFragment tab = find(TemplateTabFragment.class, main.getSupportFragmentManager());
        ViewPager pager = tab.getView().findViewById(R.id.viewpager);
        await(() -> pager.getAdapter() != null && shows(pager, 0));
        androidx.fragment.app.FragmentPagerAdapter pages = (androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter();
        // the stand-in's one category "推荐", the magic page at its order, then the search page
        assertEquals(3, pages.getCount());
        assertEquals("推荐", pages.getPageTitle(0).toString());
        assertEquals("1", ((TemplateFragment) pages.getItem(0)).category.id);
        assertTrue(pages.getItem(1) instanceof TemplateMagicFragment);
        assertTrue(pages.getItem(2) instanceof TemplateSearchFragment);
        SmartTabLayout titles = tab.getView().findViewById(R.id.viewpagertab);
        for (int page : new int[]{2, 1, 0, 2}) {
            HomeCells.touch(titles.getTabAt(page));
            await(() -> shows(pager, page));
        }
        HomeCells.touch(main.findViewById(R.id.tab_home));
        await(() -> tab.isHidden());
        HomeCells.touch(main.findViewById(R.id.tab_matting));
        await(() -> !tab.isHidden() && tab.getView().getWidth() > 0);
        HomeCells.touch(titles.getTabAt(0));
        await(() -> shows(pager, 0));
        assertEquals(3, pager.getAdapter().getCount());
    }

    /** A favourite as the preview's favourite button stores it, and the Mine tab's collected page opened on it. */
    private CollectFragment collectedPageWith(PhotoMovieListBean.PhotoMovieItem item) throws Exception {
        DataCache.getInstance().putBoolean(item.id, true);
        new SamePreviewDialog().saveCollectCache(true, item);
        HomeCells.touch(main.findViewById(R.id.tab_me));
        MineFragment mine = find(MineFragment.class, main.getSupportFragmentManager());
        HomeCells.touch(((SmartTabLayout) mine.getView().findViewById(R.id.viewpagertab)).getTabAt(2)); // 我的收藏
        await(() -> shows(mine.getView().findViewById(R.id.viewpager), 2));
        CollectFragment collect = find(CollectFragment.class, main.getSupportFragmentManager());
        await(() -> collect.rvSames.getChildCount() == 1);
        return collect;
    }

    /** A timeline template (type "11") whose zip the stand-in serves. */
    private PhotoMovieListBean.PhotoMovieItem template() {
        PhotoMovieListBean.PhotoMovieItem item = new PhotoMovieListBean.PhotoMovieItem();
        item.id = "pm1";
        item.type = "11";
        item.title = "旅行相册";
        item.free = 1;
        item.ratio = 0.5625f;
        item.preview = server.baseUrl() + "/assets/image.png";
        item.thumbnail = item.preview;
        item.zip = server.baseUrl() + "/assets/template.zip";
        return item;
    }

    @Test
    public void aCollectedTemplateOpensInThePreviewAndUnFavouritingRemovesIt() throws Exception {
        CollectFragment collect = collectedPageWith(template());
        assertEquals(View.GONE, collect.tvNoCollected.getVisibility());
        HomeCells.touch(collect.rvSames.getChildAt(0));
        SamePreviewDialog dialog = (SamePreviewDialog) collect.getChildFragmentManager().findFragmentByTag("SamePreviewDialog2");
        assertNotNull(dialog);
        assertEquals("旅行相册", ((TextView) dialog.getView().findViewById(R.id.tvTitle)).getText().toString());
        View collected = dialog.getView().findViewById(R.id.collectedIcon);
        assertEquals(View.VISIBLE, collected.getVisibility());
        HomeCells.touch(collected);
        await(() -> collect.tvNoCollected.getVisibility() == View.VISIBLE && collect.rvSames.getChildCount() == 0);
        assertEquals("暂无收藏", collect.tvNoCollected.getText().toString());
        assertEquals(View.VISIBLE, dialog.getView().findViewById(R.id.uncollectedIcon).getVisibility());
        assertFalse(DataCache.getInstance().getBoolean("pm1"));
    }

    @Test
    public void makeTheSameDownloadsTheTemplateAndOpensItsEditor() throws Exception {
        CollectFragment collect = collectedPageWith(template());
        HomeCells.touch(collect.rvSames.getChildAt(0));
        SamePreviewDialog dialog = (SamePreviewDialog) collect.getChildFragmentManager().findFragmentByTag("SamePreviewDialog2");
        HomeCells.touch(dialog.getView().findViewById(R.id.applyButton));
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        await(() -> (started[0] = shadowOf(main).getNextStartedActivityForResult()) != null);
        Intent intent = started[0].intent;
        assertEquals(TemplateActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, started[0].requestCode);
        assertFalse(dialog.isAdded());
        assertTrue(new File(intent.getStringExtra("filePath"), "composition.json").isFile());
        assertEquals("旅行相册", intent.getStringExtra("templateName"));
        // the report of the use (tryPhotoMovie) that follows is a POST: it stops at RequestManager.post
        TemplateActivity editor = Robolectric.buildActivity(TemplateActivity.class, intent).setup().get();
        await(() -> editor.textAdapter.getItemCount() == 1);
        assertEquals("Title", editor.textAdapter.getData().get(0).getText());
    }
}
