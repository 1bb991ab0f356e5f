/*
 * Copies an animation folder into destDir/remoteAnimations/<hash of animation>, so the same
 * animation name always maps to the same target folder; failures are logged and not rethrown.
 */
package com.aldatro.video.ui.edit.imagefix;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.utils.HashUtils;

import org.apache.commons.io.FilenameUtils;

import java.io.File;

public class RemoteAnimationCopier {
    public static void copyRemoteAnimation(String destDir,String origDir,String animation){
        try {
            FileUtils.copyDirectory(origDir, FilenameUtils.concat(destDir, "remoteAnimations")
                    .concat(File.separator + HashUtils.md5Lower16(animation)));
        } catch (Exception e) {
            LogUtils.error("Copy", e.getMessage());
        }
    }
}
