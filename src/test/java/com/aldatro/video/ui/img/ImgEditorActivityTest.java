package com.aldatro.video.ui.img;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.model.VevFilterBean;
import com.aldatro.video.ui.RoutesInBuild;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.fragments.home.HomeCells;
import com.alibaba.android.arouter.launcher.ARouter;
import com.base.basemodule.cache.DataCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;

/** The picture editor, opened by its route with the picture: a saved custom filter is applied and the export keeps it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = JFTBaseApplication.class, qualifiers = "w360dp-h760dp-xhdpi")
public class ImgEditorActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // a phone with OpenGL ES 2.0, which the GPU picture view asks for
        android.content.pm.ConfigurationInfo gl = new android.content.pm.ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        shadowOf((android.app.ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        Field prefs = DataCache.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(DataCache.getInstance(), null);
        Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
        RoutesInBuild.register();
    }

    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void aSavedCustomFilterIsAppliedAndTheExportKeepsIt() throws Exception {
        File photo = new File(app.getCacheDir(), "photo.png");
        Bitmap picture = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(200, 100, 50));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        VevFilterBean saved = new VevFilterBean();
        saved.filters = new LinkedHashMap<>();
        saved.filters.put("red only", new float[]{1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0});
        DataCache.getInstance().putObject("vev_filters", saved);

        ARouter.getInstance().build("/ui/img/ImgEditorActivity").withString("imagePath", photo.getPath()).navigation(app);
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ImgEditorActivity.class.getName(), intent.getComponent().getClassName());
        ImgEditorActivity editor = Robolectric.buildActivity(ImgEditorActivity.class, intent).setup().visible().get();

        // the "custom" tab lists the original and the saved filter; the saved one colours the picture
        RecyclerView actions = editor.findViewById(R.id.rl_bottom_action);
        shadowOf(Looper.getMainLooper()).idle();
        HomeCells.touch(actions.getChildAt(1));
        RecyclerView presets = editor.findViewById(R.id.rvDefFilter);
        assertEquals(View.VISIBLE, presets.getVisibility());
        assertEquals(2, presets.getAdapter().getItemCount());
        HomeCells.touch(presets.getChildAt(1));
        waitFor(() -> ((android.widget.ImageView) editor.findViewById(R.id.iv_def_filter)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable);

        HomeCells.touch(editor.findViewById(R.id.btn_output));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        EditText name = dialog.findViewById(R.id.et_input);
        HomeCells.touch(name);
        name.setText("mine");
        HomeCells.touch(dialog.findViewById(R.id.pos));
        File exported = new File(MediaFileHelper.getCacheDirPath(app) + "/img/mine.png");
        // the file shows before its bytes are all written
        waitFor(() -> BitmapFactory.decodeFile(exported.getPath()) != null);
        Bitmap result = BitmapFactory.decodeFile(exported.getPath());
        int middle = result.getPixel(result.getWidth() / 2, result.getHeight() / 2);
        assertEquals(Color.rgb(200, 0, 0), middle);
    }

    @Test
    public void theParametersTabThatTheCustomTabBringsOpensTheParameters() throws Exception {
        File photo = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ARouter.getInstance().build("/ui/img/ImgEditorActivity").withString("imagePath", photo.getPath()).navigation(app);
        shadowOf(Looper.getMainLooper()).idle();
        ImgEditorActivity editor = Robolectric.buildActivity(ImgEditorActivity.class, shadowOf(app).getNextStartedActivity()).setup().visible().get();

        // the "custom" tab (second) puts the parameters tab second; a touch on it shows the parameters' sliders
        RecyclerView actions = editor.findViewById(R.id.rl_bottom_action);
        shadowOf(Looper.getMainLooper()).idle();
        HomeCells.touch(actions.getChildAt(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.tab_param), ((TextView) actions.getChildAt(1).findViewById(R.id.tvName)).getText().toString());
        HomeCells.touch(actions.getChildAt(1));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.ll_params).getVisibility());
    }
}
