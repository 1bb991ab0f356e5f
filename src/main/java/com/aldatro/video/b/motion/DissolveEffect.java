/*
 * Builds a noise dissolve shader effect that samples a mask image. prepare first copies the mask
 * from the bundled assets into a folder under assetPath, then passes that path as the shader's
 * only texture.
 */
package com.aldatro.video.b.motion;

import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.effect.BaseEffect;
import com.aldatro.video.effect.ShaderSources;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.template.glbase.RemoteShaderEffect;
import com.aldatro.video.utils.MediaUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DissolveEffect extends BaseEffect {
    @Override
    public void prepare() {
        String maskPath = FileUtils.joinPaths(assetPath, "animation", "text", "dissolve", "shader.png");
        // assetPath must be assigned before prepare, since this class has only the no-argument
        // constructor; the copy runs only when the file is absent.
        if (!new File(maskPath).exists()) {
            MediaUtils2.copyAssets(JFTBaseApplication.instance, "text_shader/text_dissolve_shader.png", maskPath);
        }
        List<String> paths = new ArrayList<>();
        paths.add(maskPath);
        String fullShader = ShaderSources.Companion.getNoiseDissolveSource();
        composition = new RemoteShaderEffect(paths, fullShader);
        composition.init();
    }
}
