package com.aldatro.video.ui.img.hwrender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.aldatro.video.R;
import com.aldatro.video.ui.fragments.home.HomeCells;
import com.aldatro.video.ui.img.render.ImageRenderManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Tool 18: an image is added through the parameter form, preview writes the render script and
 * asks the Image Render kit for a view; the kit is not on the device, so its failure code is shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class HWImageEditRenderActivityTest {

    @Test
    public void previewWritesTheScriptAndShowsTheKitFailure() throws Exception {
        HWImageEditRenderActivity activity = Robolectric.buildActivity(HWImageEditRenderActivity.class).setup().get();
        File manifest = new File(ImageRenderManager.getInstance().getSourceDir(activity), "manifest.xml");
        manifest.delete();

        HomeCells.touch(activity.findViewById(R.id.btn_add));
        AlertDialog form = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        LinearLayout fields = (LinearLayout) ((ScrollView) shadowOf(form).getView()).getChildAt(0);
        ((EditText) fields.getChildAt(0)).setText("star");
        ((EditText) fields.getChildAt(1)).setText("star.png");
        ((EditText) fields.getChildAt(2)).setText("40");
        HomeCells.touch(form.getButton(DialogInterface.BUTTON_POSITIVE));
        HomeCells.touch(activity.findViewById(R.id.btn_preview));
        for (int i = 0; i < 1000 && !"渲染失败：44".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }

        String script = new String(Files.readAllBytes(manifest.toPath()), StandardCharsets.UTF_8);
        assertTrue(script, script.startsWith("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<Root screenWidth=\""));
        assertTrue(script, script.contains("<Image name=\"star\" src=\"star.png\" x=\"40\" y=\"0\""));
        assertTrue(script, script.endsWith("</Image>\n</Root>\n"));
        // 44: the kit's dynamic module is not installed.
        assertEquals("渲染失败：44", ShadowToast.getTextOfLatestToast());
        HomeCells.touch(activity.findViewById(R.id.iv_close));
        assertTrue(activity.isFinishing());
    }
}
