package com.aldatro.video.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.aldatro.video.R;
import com.aldatro.video.ui.fragments.home.HomeCells;
import com.aldatro.video.ui.other.DevelopActivity;
import com.alibaba.android.arouter.launcher.ARouter;
import com.base.basemodule.cache.DataCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/** The developer screen (Settings → develop, route /ui/DevelopActivity): its switches turn features under test on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class DevelopSwitchTest {

    @Test
    public void theLutFilterSwitchTurnsTheFeatureOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Field prefs = DataCache.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(DataCache.getInstance(), null);
        RoutesInBuild.register();
        ARouter.getInstance().build("/ui/DevelopActivity").navigation();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(DevelopActivity.class.getName(), intent.getComponent().getClassName());
        DevelopActivity screen = Robolectric.buildActivity(DevelopActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = screen.findViewById(R.id.rv_develop_item);
        SwitchCompat lut = (SwitchCompat) ((ViewGroup) list.getChildAt(0)).getChildAt(0);
        assertFalse(DevelopActivity.isSwitchOn("id_lut_filter"));
        HomeCells.touch(lut);
        assertTrue(DevelopActivity.isSwitchOn("id_lut_filter"));
    }
}
