package com.aldatro.video.ui.editor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.model.AllTemplateBean;
import com.aldatro.video.ui.fragments.home.HomeCells;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The drafts list of the Mine tab as DraftsListFragment runs it: the saved drafts without the
 * audio drafts (type 6), and a confirmed delete that removes the draft's folder and its entry.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = JFTBaseApplication.class, qualifiers = "w360dp-h760dp-xhdpi")
public class DraftsManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private AllTemplateBean.TemplateItem draft(String name, int type) throws Exception {
        AllTemplateBean.TemplateItem item = new AllTemplateBean.TemplateItem();
        item.name = name;
        item.type = type;
        File folder = tmp.newFolder(name);
        new File(folder, "composition.json").createNewFile();
        item.templateFolder = folder.getAbsolutePath();
        return item;
    }

    private static List<String> names(List<AllTemplateBean.TemplateItem> items) {
        return items.stream().map(i -> i.name).collect(Collectors.toList());
    }

    @Test
    public void listLeavesOutAudioDraftsAndConfirmedDeleteRemovesFolderAndEntry() throws Exception {
        AllTemplateBean saved = new AllTemplateBean();
        saved.items.add(draft("trip", 0));
        saved.items.add(draft("puzzle", 2));
        saved.items.add(draft("voice", 6));
        JFTBaseApplication.instance.getSettings().putObject("templateAllItem", saved);

        JFTBaseActivity<?> activity = Robolectric.buildActivity(JFTBaseActivity.class).setup().get();
        List<List<AllTemplateBean.TemplateItem>> shown = new ArrayList<>();
        DraftsManager drafts = new DraftsManager(activity, R.layout.drafts_list_fragment, shown::add);
        drafts.removeByTypes(6);
        for (long end = System.currentTimeMillis() + 20000; shown.isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of("trip", "puzzle"), names(shown.get(0)));

        AllTemplateBean.TemplateItem trip = shown.get(0).get(0);
        List<AllTemplateBean.TemplateItem> selected = new ArrayList<>(List.of(trip));
        boolean[] done = {false};
        drafts.deleteDrafts(selected, () -> done[0] = true);
        HomeCells.touch(ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure));

        assertTrue(done[0]);
        assertTrue(selected.isEmpty());
        assertFalse(new File(trip.templateFolder).exists());
        assertEquals(List.of("puzzle"), names(shown.get(0)));
        AllTemplateBean stored = JFTBaseApplication.instance.getSettings().getObject("templateAllItem", AllTemplateBean.class);
        assertEquals(List.of("puzzle", "voice"), names(stored.items));
    }
}
