package com.aldatro.video.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.utils.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The home tool grid and the editor toolbar as VevEditBean builds them from the settings. */
@RunWith(RobolectricTestRunner.class)
@Config(application = JFTBaseApplication.class)
public class VevEditBeanTest {
    private Context context;
    private final VevEditBean bean = VevEditBean.getInstance();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        UserSession session = UserSession.getInstance();
        session.setDisabledFeatures(new ArrayList<>());
        session.setEnableBookVideo(false);
        session.setEnableVideoScript(false);
        session.setMagicAiDraw(false);
    }

    private static List<Integer> types(List<ToolCell> cells) {
        List<Integer> types = new ArrayList<>();
        for (ToolCell cell : cells) {
            types.add(cell.type);
        }
        return types;
    }

    @Test
    public void homeGridDropsToolsTheServerDisabledOrDidNotEnable() {
        List<Integer> shown = types(bean.getMainDefaultToolCells2(context));
        assertEquals(29, shown.size());
        assertFalse(shown.contains(24));
        assertFalse(shown.contains(34));
        assertFalse(shown.contains(40));

        UserSession.getInstance().setEnableBookVideo(true);
        UserSession.getInstance().setEnableVideoScript(true);
        UserSession.getInstance().setMagicAiDraw(true);
        UserSession.getInstance().setDisabledFeatures(Arrays.asList("7", "38"));
        shown = types(bean.getMainDefaultToolCells2(context));
        assertEquals(30, shown.size());
        assertTrue(shown.containsAll(Arrays.asList(24, 34, 40)));
        assertFalse(shown.contains(7));
        assertFalse(shown.contains(38));
    }

    @Test
    public void homeGridKeepsTheSavedOrderAndBadgesNewToolsUntilUsed() {
        List<ToolCell> all = bean.getAllToolCells(context);
        Collections.reverse(all);
        bean.cacheAllToolCell(all.subList(0, 2));
        List<ToolCell> shown = bean.getMainDefaultToolCells2(context);
        assertEquals(Arrays.asList(42, 41, 1), types(shown).subList(0, 3));
        assertTrue(shown.get(0).showNewTool);

        JFTBaseApplication.instance.getSettings().putBoolean(shown.get(0).key(), true);
        assertFalse(bean.getMainDefaultToolCells2(context).get(0).showNewTool);
    }

    @Test
    public void editorToolbarShowsTheChosenToolsInOrderThenMore() {
        List<VevEditorBean> tools = bean.getEditorDefaultToolsCells(context);
        VevEditorBean text = tools.get(2);
        text.setShow(false);
        tools.get(1).setPosition(0);
        bean.cacheAllEditorCell(tools);

        List<VevEditorBean> bar = bean.getSelectedEditorCell(context);
        assertEquals(tools.get(1).getType(), bar.get(0).getType());
        for (VevEditorBean cell : bar) {
            assertTrue(cell.getType() != text.getType());
        }
        assertEquals(VevEditBean.EDITOR_MORE, bar.get(bar.size() - 1).getType());
        assertFalse(bean.getEditorDefaultToolsCells(context).get(2).isShow());
    }
}
