package com.aldatro.video.ui.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aldatro.video.R;

import com.aldatro.video.TestMedia;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.ui.RoutesInBuild;
import com.aldatro.video.ui.fragments.home.HomeCells;
import com.aldatro.video.ui.picselect.MyCustomPic2SelectActivity;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.ui.template.model.TimeRange;
import com.alibaba.android.arouter.launcher.ARouter;
import com.elvalia.croppylib.main.CroppyActivity;
import com.google.gson.JsonArray;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

/** A downloaded timeline template opens in its editor, which lists the texts the user may replace. */
@RunWith(RobolectricTestRunner.class)
@Config(application = JFTBaseApplication.class, qualifiers = "w360dp-h760dp-xhdpi")
public class TemplateActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private TemplateActivity open(int isFree, String categoryId, String templateName, String... pictures) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RoutesInBuild.register();
        File dir = tmp.newFolder();
        JsonArray assets = new JsonArray();
        for (String name : pictures) {
            File picture = new File(dir, name);
            if (!name.endsWith(".png")) {
                TestMedia.video(picture, 320, 180, 3);
            } else {
                try (FileOutputStream out = new FileOutputStream(picture)) {
                    Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            }
            MediaAsset asset = new MediaAsset(picture.getPath(), new TimeRange(0.0, 3.0), dir.getPath());
            asset.replaceable = true;
            assets.add(asset.toJson());
        }
        Files.write(new File(dir, TemplateMediaAssetsComposition.COMPOSITION_FILE).toPath(),
                ("{\"uuid\":\"u1\",\"assets\":" + assets + ",\"previewBaseSize\":[720,1280],"
                        + "\"videoTextEntities\":[{\"id\":\"a\",\"text\":\"Title\",\"replaceable\":true,\"start\":0,\"end\":3},"
                        + "{\"id\":\"b\",\"text\":\"Logo\",\"start\":0,\"end\":3}]}").getBytes(StandardCharsets.UTF_8));
        ARouter.getInstance().build("/ui/same/TemplateMeiCeActivity")
                .withString("filePath", dir.getPath())
                .withInt("isFree", isFree)
                .withString("categoryId", categoryId)
                .withString("templateName", templateName)
                .withParcelableArrayList("medias", new ArrayList<>())
                .navigation(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        return Robolectric.buildActivity(TemplateActivity.class, intent).setup().visible().get();
    }

    @Test
    public void opensTheTemplateWithItsReplaceableTexts() throws Exception {
        TemplateActivity screen = open(1, "1", "旅行相册");
        for (int i = 0; i < 500 && screen.textAdapter.getItemCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, screen.textAdapter.getItemCount());
        assertEquals("Title", screen.textAdapter.getData().get(0).getText());
        assertEquals("导出", screen.btnOutput.getText().toString());
    }

    @Test
    public void tappedPictureOffersCropAndReplaceAndReplaceOpensThePicker() throws Exception {
        TemplateActivity screen = open(1, "1", "旅行相册", "a.png");
        for (int i = 0; i < 500 && screen.rvImgs.getChildCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // a tap on the picture offers 裁剪 and 替换; 替换 opens the picker
        HomeCells.touch(screen.rvImgs.getChildAt(0));
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        TextView crop = popup.findViewById(R.id.btn_crop);
        TextView replace = popup.findViewById(R.id.btn_replace);
        for (int i = 0; i < 500 && replace.getWidth() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertEquals("裁剪", crop.getText().toString());
        assertEquals("替换", replace.getText().toString());
        HomeCells.touch(replace);
        assertEquals(MyCustomPic2SelectActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCamcorderClipCroppedFromItsPopupTakesTheCrop() throws Exception {
        TemplateActivity screen = open(1, "1", "旅行相册", "clip.mts");
        MediaAsset clip = screen.mediaComposition.getAssets().get(0);
        // the clip's middle frame (1.5 s), which the crop screen shows
        ShadowMediaMetadataRetriever.addFrame(screen.mediaComposition.getUrl(clip), 1500000L,
                Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 500 && screen.rvImgs.getChildCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        HomeCells.touch(screen.rvImgs.getChildAt(0));
        TextView crop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_crop);
        for (int i = 0; i < 500 && crop.getWidth() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        HomeCells.touch(crop);
        ShadowActivity.IntentForResult started = null;
        for (int i = 0; i < 500 && started == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(screen).getNextStartedActivityForResult();
        }
        CroppyActivity cropScreen = Robolectric.buildActivity(CroppyActivity.class, started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView ratios = cropScreen.findViewById(R.id.recyclerViewAspectRatios);
        HomeCells.touch(ratios.findViewHolderForAdapterPosition(1).itemView); // 1:1
        HomeCells.touch(cropScreen.findViewById(R.id.imageViewApply));
        shadowOf(screen).receiveResult(started.intent, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());
        assertEquals(180f / 320f, clip.metadata.croppedRect.width, 0.01f);
        assertEquals(1f, clip.metadata.croppedRect.height, 0.01f);
    }

    @Test
    public void exportLabelNamesVipAndIntroOrOutroTemplates() throws Exception {
        // a paid template, the user no VIP
        assertEquals("VIP导出", open(0, "1", "旅行相册").btnOutput.getText().toString());
        // intro/outro templates: "片头" in the name makes it an intro, anything else an outro
        assertEquals("导出片头", open(1, "flag_tail_template_tag", "片头-简约").btnOutput.getText().toString());
        assertEquals("导出片尾", open(1, "flag_tail_template_tag", null).btnOutput.getText().toString());
    }
}
