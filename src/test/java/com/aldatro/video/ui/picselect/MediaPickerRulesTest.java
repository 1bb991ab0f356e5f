package com.aldatro.video.ui.picselect;

import static com.aldatro.video.ui.picselect.MediaPickerTest.check;
import static com.aldatro.video.ui.picselect.MediaPickerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.aldatro.video.R;
import com.aldatro.video.ui.fragments.home.HomeCells;
import com.aldatro.video.utils.MediaFileUtils;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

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
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

/** The picker's rules: which media each kind of pick lists, how many and which items may be picked, the result order. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class MediaPickerRulesTest {
    private TestMediaStore store;
    private File camera;
    private String photo1, photo2, photo3, gif, clip3s, clip6s;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
        store = TestMediaStore.install();
        camera = new File(app.getExternalFilesDir(null), "Camera");
        camera.mkdirs();
        // added oldest first: the grid lists newest first
        photo1 = store.add(camera, "p1.png", "image/png", 64, 48, 0);
        photo2 = store.add(camera, "p2.png", "image/png", 64, 48, 0);
        photo3 = store.add(camera, "p3.png", "image/png", 64, 48, 0);
        gif = store.add(camera, "a.gif", "image/gif", 64, 48, 0);
        clip3s = store.add(camera, "c3.mp4", "video/mp4", 1280, 720, 3000);
        clip6s = store.add(camera, "c6.mp4", "video/mp4", 1280, 720, 6000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Starts a pick the way the app's callers do, from an activity, and opens the picker it starts. */
    private RecyclerView open(Consumer<Activity> pick) throws Exception {
        // the builder ignores a second start within its double-tap window
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Activity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        pick.accept(caller);
        MyCustomPic2SelectActivity picker = Robolectric.buildActivity(MyCustomPic2SelectActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        RecyclerView grid = picker.findViewById(R.id.picture_recycler);
        waitFor(() -> MediaPickerTest.listedCount(grid) > 0);
        this.picker = picker;
        return grid;
    }

    private MyCustomPic2SelectActivity picker;

    private static OnResultCallbackListener<LocalMedia> collect() {
        return new OnResultCallbackListener<LocalMedia>() {
            @Override
            public void onResult(List<LocalMedia> list) {
            }

            @Override
            public void onCancel() {
            }
        };
    }

    private List<String> listed(RecyclerView grid) {
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < MediaPickerTest.listedCount(grid); i++) {
            paths.add(((com.aldatro.video.ui.picselect.adapter.MyCustomPictureImageGridAdapter) grid.getAdapter()).getItem(i).getRealPath());
        }
        return paths;
    }

    @Test
    public void eachKindOfPickListsOnlyItsMediaNewestFirstAndNoGifs() throws Exception {
        assertEquals(Arrays.asList(photo3, photo2, photo1), listed(open(a -> MediaFileUtils.pickImage(a, 1, collect()))));
        assertEquals(Arrays.asList(clip6s, clip3s), listed(open(a -> MediaFileUtils.pickVideo(a, 1, collect()))));
        // a pick of both kinds opens on the videos
        RecyclerView grid = open(a -> MediaFileUtils.pickMedia(a, 1, collect()));
        assertEquals(Arrays.asList(clip6s, clip3s), listed(grid));
        MediaPickerTest.showAll(picker, grid, 5);
        assertEquals(Arrays.asList(clip6s, clip3s, photo3, photo2, photo1), listed(grid));
    }

    @Test
    public void theResultKeepsTheTapOrderAndAnUntappedItemLeavesIt() throws Exception {
        RecyclerView grid = open(a -> MediaFileUtils.pickImage(a, 9, collect()));
        check(grid, 0); // photo3
        check(grid, 2); // photo1
        check(grid, 1); // photo2
        check(grid, 0); // photo3 again: taken out, the others renumbered
        TextView number = MediaPickerTest.cell(grid, 1).findViewById(R.id.tvCheck);
        assertEquals("2", number.getText().toString());
        assertEquals(Arrays.asList(photo1, photo2), paths(MyCustomPic2SelectActivity.selectedMedia));
    }

    @Test
    public void aPickTakesNoMoreThanItsLimitAndASinglePickSwapsItsItem() throws Exception {
        RecyclerView grid = open(a -> MediaFileUtils.pickImage(a, 2, collect()));
        check(grid, 0);
        check(grid, 1);
        check(grid, 2); // a third is refused
        assertEquals(Arrays.asList(photo3, photo2), paths(MyCustomPic2SelectActivity.selectedMedia));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.picture_message_max_num, 2), ShadowToast.getTextOfLatestToast());

        grid = open(a -> MediaFileUtils.pickImage(a, 1, collect()));
        check(grid, 0);
        check(grid, 1);
        assertEquals(Collections.singletonList(photo2), paths(MyCustomPic2SelectActivity.selectedMedia));
    }

    @Test
    public void aPickOfBothKindsKeepsToTheKindPickedFirst() throws Exception {
        RecyclerView grid = open(a -> MediaFileUtils.openMediaPickerWithSelection(a, 9, Collections.emptyList(), collect()));
        MediaPickerTest.showAll(picker, grid, 5);
        check(grid, 2); // photo3
        check(grid, 0); // clip6s: refused
        assertEquals(Collections.singletonList(photo3), paths(MyCustomPic2SelectActivity.selectedMedia));
    }

    @Test
    public void theEditorsImportMixesKindsAndSkipsPathsAlreadyUsed() throws Exception {
        RecyclerView grid = open(a -> MediaFileUtils.pickEditMedia(a, Collections.singletonList(photo1), collect()));
        MediaPickerTest.showAll(picker, grid, 5);
        check(grid, 2);
        check(grid, 0);
        check(grid, 1); // a second video
        check(grid, 4); // photo1, already in the project
        assertEquals(Arrays.asList(photo3, clip6s, clip3s), paths(MyCustomPic2SelectActivity.selectedMedia));
    }

    @Test
    public void aReplacementClipMustBeAsLongAsTheClipItReplaces() throws Exception {
        // replacing a 5 s clip: the 3 s one is too short
        RecyclerView grid = open(a -> MediaFileUtils.openAllMediaPickerWithDuration(a, 5_000_000L, collect()));
        check(grid, 1);
        assertEquals(Collections.emptyList(), MyCustomPic2SelectActivity.selectedMedia);
        check(grid, 0);
        assertEquals(Collections.singletonList(clip6s), paths(MyCustomPic2SelectActivity.selectedMedia));
    }

    @Test
    public void aTemplateWithMoreSlotsThanFaceFlagsEndsItsFaceCheck() throws Exception {
        // two slots, the first needing a face
        RecyclerView grid = open(a -> MediaFileUtils.openMediaPickerWithFlags(a, 2, false, false, new String[]{"a3.0", "b3.0"},
                Collections.singletonList(true), collect()));
        check(grid, 0);
        check(grid, 1);
        HomeCells.clearTapGuards();
        HomeCells.touch(picker.findViewById(R.id.picture_tv_ok));
        // no face is found on the first picture: the wait ends with the prompt
        waitFor(() -> !picker.loadingDialog.isShowing());
        assertEquals("请选择合适的图片，特殊图片需要人脸", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());
    }

    private static List<String> paths(List<LocalMedia> media) {
        List<String> paths = new ArrayList<>();
        for (LocalMedia m : media) {
            paths.add(m.getRealPath());
        }
        return paths;
    }
}
