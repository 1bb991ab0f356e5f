package com.aldatro.video.ui.edit.imagefix;

import b.j.b.d0.a_2;
import b.j.b.h_2;
import b.j.b.n;
import b.j.b.p;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.ui.template.model.ModelUtils;
import com.aldatro.video.ui.template.model.RemoteEffects;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;

public class EffectConfigLoader {
    private static final String TAG = EffectConfigLoader.class.getSimpleName();

    /**
     * The GeneralEffect directory takes priority over config.json, and neither present returns
     * null. A GeneralEffect directory without generalEffect.json returns null.
     */
    public static RemoteEffects.ImageFrameInfo loadImageFrameInfo(String localPath) {
        try {
            a_2 reader;
            if (new File(localPath + File.separator + "GeneralEffect").exists()) {
                reader = new a_2(new FileReader(localPath + "/GeneralEffect/generalEffect.json"));
            } else if (new File(localPath + "/config.json").exists()) {
                // 旧格式：config.json + images 目录
                reader = new a_2(new FileReader(localPath + "/config.json"));
                n config = new p().a(reader).f();
                RemoteEffects.ImageFrameInfo obj = new RemoteEffects.ImageFrameInfo();
                obj.setBlend(ModelUtils.getInt(config.t("blendMode"), 0));
                // Blend values of 1000 or more lose 1000, so 1003 becomes 3.
                if (obj.getBlend() >= 1000) {
                    obj.setBlend(obj.getBlend() - 1000);
                }
                obj.setFps(ModelUtils.getInt(config.t("fps"), 15));
                obj.setLoop(ModelUtils.getBool(config.t("loop"), true));
                File imageDir = new File(localPath + File.separator + "images");
                if (imageDir.exists()) {
                    File[] files = imageDir.listFiles();
                    if (files != null) {
                        for (File subFile : files) {
                            // Hidden files are skipped. The list is sorted before returning, so
                            // directory order does not matter.
                            if (subFile.getName().startsWith(".")) {
                                continue;
                            }
                            obj.getImages().add(subFile.getPath());
                        }
                    }
                }
                obj.sort();
                return obj;
            } else {
               return null;
            }
            // In the GeneralEffect branch, fps and loop are never set here, so they keep the
            // object's own defaults.
            n json = new p().a(reader).f();
            try {
                RemoteEffects.ImageFrameInfo obj = new RemoteEffects.ImageFrameInfo();
                if (json.w("effect")) {
                    // Only the first effect's fUniforms are read. Of these, only the first data
                    // value of the blendMode uniform is used.
                    h_2 uniforms = json.t("effect").e().r(0).f().t("fUniforms").e();
                    for (int i =0;i<uniforms.size();i++) {
                        n tmp = uniforms.r(i).f();
                        String name = ModelUtils.getString(tmp.t("name"),"");
                        if (name.equals("blendMode")) {
                            int blend = ModelUtils.getInt( tmp.t("data").e().r(0),0);
                            obj.setBlend(blend);
                            if (obj.getBlend() >= 1000) {
                                obj.setBlend(obj.getBlend() - 1000);
                            }
                        }
                    }

                }
                File file = new File(localPath + File.separator + "GeneralEffect/resource1/texture");
                if (file.exists()) {
                    File[] files = file.listFiles();
                    if (files != null) {
                        for (File subFile : files) {
                            if (subFile.getName().startsWith(".")) {
                                continue;
                            }
                            obj.getImages().add(subFile.getPath());
                        }
                    }
                }
                obj.sort();
                return obj;
            }catch (Exception e) {
                LogUtils.debug(RemoteEffects.class.getName(), e.getMessage());
            }
        } catch (FileNotFoundException e) {
            LogUtils.exception(TAG, e);
        }
        return null;
    }
}
