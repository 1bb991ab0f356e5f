package com.aldatro.video.ui.img.render;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.MediaSaveHelper;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.huawei.hms.image.render.IStreamCallBack;
import com.huawei.hms.image.render.ImageRender;
import com.huawei.hms.image.render.ImageRenderImpl;
import com.huawei.hms.image.render.RenderView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * Runs the Image Render kit for the render screen: the script is written as manifest.xml into the
 * render source folder, the kit parses that folder into a view that plays it, and export records
 * the playing view into a video saved to the album.
 */
public class ImageRenderManager {
    private static final String TAG = "ImageRenderManager";
    private static final ImageRenderManager INSTANCE = new ImageRenderManager();

    public interface RenderViewCallback {
        void onViewCreated(View contentView);
    }

    private ImageRenderImpl imageRender;

    public static ImageRenderManager getInstance() {
        return INSTANCE;
    }

    public File getSourceDir(Context context) {
        File base = context.getExternalFilesDir(null);
        File dir = new File(base != null ? base : context.getFilesDir(), "hwrender");
        dir.mkdirs();
        return dir;
    }

    /**
     * Writes the script off the main thread; onLoaded runs there once the file is written.
     */
    public void loadScript(StringBuilder script, Runnable onLoaded) {
        final String text = script.toString();
        MainThreadHelper.getInstance().runOnBackground(() -> {
            File manifest = new File(getSourceDir(JFTBaseApplication.instance), "manifest.xml");
            try (FileOutputStream out = new FileOutputStream(manifest)) {
                out.write(text.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                LogUtils.exception(TAG, e);
                MainThreadHelper.getInstance().runOnMain(() ->
                        Toast.makeText(JFTBaseApplication.instance, "渲染失败", Toast.LENGTH_SHORT).show());
                return;
            }
            onLoaded.run();
        });
    }

    /**
     * Loads the kit, binds it to the source folder and hands the view over to play. Any failure
     * code of the kit is shown to the user.
     */
    public void createRenderView(Activity activity, RenderViewCallback callback) {
        ImageRender.getInstance(activity, new ImageRender.RenderCallBack() {
            @Override
            public void onSuccess(ImageRenderImpl render) {
                imageRender = render;
                int code = render.doInit(getSourceDir(activity).getPath(), readGrant(activity));
                if (code != 0) {
                    showFailure(activity, code);
                    return;
                }
                RenderView renderView = render.getRenderView();
                if (renderView.getResultCode() != 0 || renderView.getView() == null) {
                    showFailure(activity, renderView.getResultCode());
                    return;
                }
                callback.onViewCreated(renderView.getView());
                render.playAnimation();
            }

            @Override
            public void onFailure(int errorCode) {
                showFailure(activity, errorCode);
            }
        });
    }

    /**
     * Records the view that is playing into a video in the render folder and saves it to the
     * album.
     */
    public void export(Activity activity) {
        if (imageRender == null) {
            Toast.makeText(activity, "请先预览", Toast.LENGTH_SHORT).show();
            return;
        }
        final File output = new File(getSourceDir(activity), "render_" + System.currentTimeMillis() + ".mp4");
        JSONObject config = new JSONObject();
        try {
            config.put("recordType", 1);
            config.put("outputPath", output.getPath());
        } catch (JSONException e) {
            LogUtils.exception(TAG, e);
        }
        int code = imageRender.startRecord(config, new IStreamCallBack() {
            @Override
            public void onProgress(int result) {
            }

            @Override
            public void onRecordSuccess(HashMap<String, Object> result) {
                boolean saved = MediaSaveHelper.saveMediaFile(output.getPath(), activity, "mp4");
                MainThreadHelper.getInstance().runOnMain(() ->
                        Toast.makeText(activity, saved ? "导出成功" : "导出失败", Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onRecordFailure(HashMap<String, Object> result) {
                MainThreadHelper.getInstance().runOnMain(() ->
                        Toast.makeText(activity, "导出失败", Toast.LENGTH_SHORT).show());
            }
        });
        if (code != 0) {
            showFailure(activity, code);
        }
    }

    public void release() {
        if (imageRender != null) {
            imageRender.stopAnimation();
            imageRender.removeRenderView();
            imageRender = null;
        }
    }

    /**
     * The kit's grant comes from the app's AppGallery Connect file in the assets; without it the
     * grant is empty and the kit refuses it.
     */
    private static JSONObject readGrant(Context context) {
        JSONObject grant = new JSONObject();
        try (InputStream in = context.getAssets().open("agconnect-services.json")) {
            byte[] bytes = new byte[in.available()];
            int read = in.read(bytes);
            JSONObject client = new JSONObject(new String(bytes, 0, Math.max(read, 0), StandardCharsets.UTF_8)).getJSONObject("client");
            grant.put("projectId", client.optString("project_id"));
            grant.put("appId", client.optString("app_id"));
            grant.put("authApiKey", client.optString("api_key"));
            grant.put("clientSecret", client.optString("client_secret"));
            grant.put("clientId", client.optString("client_id"));
        } catch (IOException | JSONException e) {
            LogUtils.exception(TAG, e);
        }
        return grant;
    }

    private static void showFailure(Activity activity, int code) {
        MainThreadHelper.getInstance().runOnMain(() ->
                Toast.makeText(activity, "渲染失败：" + code, Toast.LENGTH_SHORT).show());
    }
}
