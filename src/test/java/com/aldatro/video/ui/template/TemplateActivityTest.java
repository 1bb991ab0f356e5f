package com.aldatro.video.ui.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/** C2: a downloaded timeline template opens in its editor, which lists the texts the user may replace. */
@RunWith(RobolectricTestRunner.class)
@Config(application = JFTBaseApplication.class, qualifiers = "w360dp-h760dp")
public class TemplateActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void opensTheTemplateWithItsReplaceableTexts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Method register = Class.forName("com.aldatro.video.ui.RoutesInBuild").getDeclaredMethod("register");
        register.setAccessible(true);
        register.invoke(null);
        File dir = tmp.newFolder("template");
        Files.write(new File(dir, TemplateMediaAssetsComposition.COMPOSITION_FILE).toPath(),
                ("{\"uuid\":\"u1\",\"assets\":[],\"previewBaseSize\":[720,1280],"
                        + "\"videoTextEntities\":[{\"id\":\"a\",\"text\":\"Title\",\"replaceable\":true,\"start\":0,\"end\":3},"
                        + "{\"id\":\"b\",\"text\":\"Logo\",\"start\":0,\"end\":3}]}").getBytes(StandardCharsets.UTF_8));

        ARouter.getInstance().build("/ui/same/TemplateMeiCeActivity")
                .withString("filePath", dir.getPath())
                .withInt("isFree", 1)
                .withString("categoryId", "1")
                .withString("templateName", "旅行相册")
                .withParcelableArrayList("medias", new ArrayList<>())
                .navigation(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        TemplateActivity screen = Robolectric.buildActivity(TemplateActivity.class, intent).setup().get();
        for (int i = 0; i < 100 && screen.textAdapter.getItemCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, screen.textAdapter.getItemCount());
        assertEquals("Title", screen.textAdapter.getData().get(0).getText());
        assertEquals("导出", screen.btnOutput.getText().toString());
    }
}
