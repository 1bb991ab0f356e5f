package com.aldatro.video.ui.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.ui.RoutesInBuild;
import com.aldatro.video.ui.fragments.home.HomeCells;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.picselect.MyCustomPic2SelectActivity;
import com.aldatro.video.ui.template.effect.DraftManager;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.ui.template.model.TimeRange;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/** The template editor on the in-repo SDK, opened by its route: it plays the template and lets the user reword its replaceable text. */
@RunWith(RobolectricTestRunner.class)
@Config(application = JFTBaseApplication.class, qualifiers = "w360dp-h760dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewTemplateActivityTest {

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    @Test
    public void opensByItsRouteAndRewordsAReplaceableText() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RoutesInBuild.register();
        // the route is not in the project's tables (nothing opens the screen): it is the one its @Route names
        RoutesInBuild.routeTo("/ui/same/NewTemplateActivity", NewTemplateActivity.class);

        // a template of one 3 s replaceable picture with a replaceable title
        TemplateMediaAssetsComposition template = new TemplateMediaAssetsComposition(MediaFileHelper.getOrCreateOutputPath(""));
        File picture = new File(template.editorDirectory, "red.png");
        Bitmap red = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
        new Canvas(red).drawColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        template.getAssets().add(new MediaAsset(picture.getPath(), new TimeRange(0.0, 3.0), template.editorDirectory));
        AtomicBoolean saved = new AtomicBoolean();
        DraftManager.Companion.getInstance().saveDraft(template, null, false, () -> saved.set(true));
        await(saved::get);
        // a draft keeps no "replaceable" flags: the template's picture and texts are written as a template file holds them
        File file = new File(template.editorDirectory, TemplateMediaAssetsComposition.COMPOSITION_FILE);
        JsonObject json = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        json.getAsJsonArray("assets").get(0).getAsJsonObject().addProperty("replaceable", true);
        JsonArray texts = new JsonArray();
        texts.add(JsonParser.parseString("{\"id\":\"a\",\"text\":\"Title\",\"replaceable\":true,\"start\":0,\"end\":3}"));
        json.add("videoTextEntities", texts);
        Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));

        ARouter.getInstance().build("/ui/same/NewTemplateActivity").withString("filePath", template.editorDirectory)
                .withInt("isFree", 1).withString("categoryId", "1").withString("templateName", "旅行相册").navigation(app);
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        ActivityController<NewTemplateActivity> controller = Robolectric.buildActivity(NewTemplateActivity.class, intent).setup().visible();
        NewTemplateActivity screen = controller.get();
        await(() -> screen.toolPanel != null && screen.textAdapter.getItemCount() > 0 && screen.assetAdapter.getItemCount() > 0);
        assertEquals(3_000_000L, screen.presenter.getDuration());
        assertEquals(1, screen.textAdapter.getItemCount());

        // the pictures show first: a tap on the picture offers 裁剪 and 替换; 替换 opens the picker
        RecyclerView pictures = screen.findViewById(R.id.rv_imgs);
        await(() -> pictures.getChildCount() > 0);
        HomeCells.touch(pictures.getChildAt(0));
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        TextView crop = popup.findViewById(R.id.tv_crop);
        TextView replace = popup.findViewById(R.id.tv_replace);
        await(() -> replace.getWidth() > 0);
        assertEquals("裁剪", crop.getText().toString());
        assertEquals("替换", replace.getText().toString());
        HomeCells.touch(replace);
        assertEquals(MyCustomPic2SelectActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // the second tab shows the texts
        RecyclerView tabs = screen.findViewById(R.id.rl_bottom_action_same);
        HomeCells.touch(tabs.getChildAt(1));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rv_texts).getVisibility());

        // the title in the list opens for rewording; the new words go into the template
        RecyclerView list = screen.findViewById(R.id.rv_texts);
        await(() -> list.getChildCount() > 0);
        HomeCells.touch(list.getChildAt(0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        ((EditText) dialog.findViewById(R.id.et_content)).setText("Hello");
        HomeCells.touch(dialog.findViewById(R.id.tv_sure));
        assertEquals("Hello", screen.composition.getReplaceableTextEntity().get(0).getText());
        controller.pause().stop().destroy();
    }
}
