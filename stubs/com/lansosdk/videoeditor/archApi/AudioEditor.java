/*
 * Stand-in for com.lansosdk.videoeditor.archApi.AudioEditor of the LanSong video SDK (vendor jar with
 * native code, served by no registry): sound file editing. It runs no codec: a merge gives a copy of the
 * main sound (the others are not mixed in), or null when the main sound file is missing.
 */
package com.lansosdk.videoeditor.archApi;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

public class AudioEditor {
    public static String mergeAudios(String mainAudio, List<String> audios) {
        if (mainAudio == null || !new File(mainAudio).isFile()) {
            return null;
        }
        String name = new File(mainAudio).getName();
        String suffix = name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".m4a";
        File dir = new File(System.getProperty("java.io.tmpdir"), "lansongBox");
        dir.mkdirs();
        File out = new File(dir, "merged_" + System.currentTimeMillis() + suffix);
        try {
            Files.copy(new File(mainAudio).toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return out.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }
}
