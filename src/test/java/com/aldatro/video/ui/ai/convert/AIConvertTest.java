package com.aldatro.video.ui.ai.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.model.AIRedBookResultBean;
import com.aldatro.video.server.AppServerStandIn;
import com.aldatro.video.ui.fragments.home.HomeCells;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * The share-link converter: its results are cards kept across visits, each with a menu; free users get three
 * conversions. (The conversion request is a POST, which stops at the app's hidden signing key here.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = JFTBaseApplication.class, qualifiers = "w360dp-h760dp-xhdpi")
public class AIConvertTest {
    private AppServerStandIn server;

    @Before
    public void setUp() throws Exception {
        server = AppServerStandIn.start(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static AIDYConvertRBActivity open() throws InterruptedException {
        AIDYConvertRBActivity screen = Robolectric.buildActivity(AIDYConvertRBActivity.class).setup().get();
        waitFor(() -> screen.resultAdapter != null);
        assertNotNull(screen.resultAdapter);
        return screen;
    }

    @Test
    public void aConvertedResultIsACardKeptUntilDeletedFromItsMenu() throws Exception {
        AIDYConvertRBActivity screen = open();
        AIRedBookResultBean.Data result = new AIRedBookResultBean.Data();
        result.title = "周末探店";
        result.text = "一家藏在巷子里的咖啡馆";
        // as the picked-video path hands on the server's answer
        screen.convertManager.addResult(result);
        screen.resultAdapter.setData(screen.convertManager.getItems());

        RecyclerView list = open().findViewById(R.id.rv_items);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("周末探店", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());

        HomeCells.touch(list.getChildAt(0).findViewById(R.id.iv_more));
        Dialog menu = ShadowDialog.getLatestDialog();
        ViewGroup rows = (ViewGroup) menu.findViewById(android.R.id.content);
        HomeCells.touch(((ViewGroup) rows.getChildAt(0)).getChildAt(0));
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(0, open().resultAdapter.getItemCount());
    }

    @Test
    public void aFreeUserIsStoppedAtTheFourthConversion() throws Exception {
        AIDYConvertRBActivity screen = open();
        ((EditText) screen.findViewById(R.id.et_url)).setText("https://v.example/share/1");
        for (int i = 0; i < 3; i++) {
            HomeCells.touch(screen.findViewById(R.id.tv_convert));
            assertTrue(ShadowToast.getTextOfLatestToast() == null);
        }
        HomeCells.touch(screen.findViewById(R.id.tv_convert));
        assertEquals(screen.getString(R.string.free_times_used_up), ShadowToast.getTextOfLatestToast());
        assertTrue(server.posted("/app/ai/convert/redbook").isEmpty());
    }
}
