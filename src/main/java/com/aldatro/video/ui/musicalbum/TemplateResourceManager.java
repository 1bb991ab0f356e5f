/*
 * Resolves a template's folder on disk and moves its contents between that folder and an editor's
 * working folder. Paths come from getBaseDir, either the given base path or the theme composition
 * dir plus the template id, with fixed subfolder names appended. loadComposition reads
 * composition.json from that folder and splits its assets into an AlbumAssetBundle.
 * copyResourcesTo copies everything except the JSON description files, and copyAllResources clears
 * target entries that share names with the template's subfolders.
 */
package com.aldatro.video.ui.musicalbum;

import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TemplateResourceManager {
    public static String assetsDirName = "/assets/";
    public static String musicsDirName = "/musics/";
    public static String remoteAnimationsDirName = "/remoteAnimations/";
    public static String effectsDirName = "/effects/";
    public static String fontsDirName = "/fonts/";
    protected final String tag = TemplateResourceManager.class.getSimpleName();

    private String templateId = "";
    private String title = "";
    private String zipName = "";
    private String basePathOverride = "";

    TemplateResourceManager(String templateId, String zipName, String title, String basePath) {
        this.templateId = templateId;
        this.zipName = zipName;
        this.title = title;
        this.basePathOverride = basePath;
    }

    public String getAssetsDir() {
        return getBaseDir() + assetsDirName;
    }

    public String getBaseDir() {
        // A non-empty base path given at construction wins; otherwise the theme composition dir
        // and template id are joined.
        if (!basePathOverride.isEmpty()) return basePathOverride;
        return FileUtils.getThemeCompositionDir() + templateId;
    }

    public String getCompositionFile() {
       return getBaseDir() + "/composition.json";
   }

    /**
     * Copies the tree under srcDir into tgtDir recursively; a missing or unlistable source does
     * nothing. Subfolders are created when absent and recursed into with the same exclusion list,
     * so an excluded name is skipped at every depth, and file names starting with a dot are
     * skipped as well. Every other file goes through FileUtils.copyFile to the same relative path.
     */
    public void copyFilesExcept(String srcDir, String tgtDir, ArrayList<String> excludeFilesName) {
        File srcDirFile = new File(srcDir);
        if (!srcDirFile.exists()) {
            return;
        }
        File[] files = srcDirFile.listFiles();
        if (files == null) return;
        for (File srcFile : files) {
            String fileName = srcFile.getName();
            if (srcFile.isDirectory()) {
                // 当前文件是目录
                String newDirPath = tgtDir + "/" + fileName;
                if (!FileUtils.fileExists(newDirPath)) {
                    File newDir = new File(newDirPath);
                    newDir.mkdir();
                }
                copyFilesExcept(srcFile.getPath(), newDirPath, excludeFilesName);
            } else {
                // 当前文件是文件
                if (fileName.startsWith(".")) {
                    // 以.开头，跳过
                    continue;
                }
                if (excludeFilesName.contains(fileName)) {
                    // 跳过该名字的文件
                    continue;
                }
                String newFilePath = tgtDir + "/" + fileName;
                if (!FileUtils.fileExists(newFilePath)) {
                    File newFile = new File(newFilePath);
                    newFile.mkdir();
                }
                FileUtils.copyFile(srcFile.getPath(), newFilePath);
            }
        }
    }

    public void copyResourcesTo(String targetResourcePath) {
        String resourcePath = getBaseDir();
        // 将composition.json，editor.json文件排除
        ArrayList<String> excludeFilesName = new ArrayList<>();
        // Because exclusion is by name, composition.json or editor.json is skipped in any
        // subfolder too, not only at the top.
        excludeFilesName.add("composition.json");
        excludeFilesName.add("editor.json");
        copyFilesExcept(resourcePath, targetResourcePath, excludeFilesName);
    }

    /**
     * Only the top-level names under srcDir are checked: each one that also exists directly under
     * tgtDir is removed there, file or folder, and nothing is copied. Example: srcDir holding
     * a.png and fx/ deletes tgtDir/a.png and the whole tgtDir/fx.
     */
    public void deleteMatchingFiles(String srcDir, String tgtDir) {
        if (!FileUtils.fileExists(srcDir)) {
            return;
        }
        File file = new File(srcDir);
        File[] files = file.listFiles();
        if (files == null) return;
        for (File currentFile : files) {
            String fileName = currentFile.getName();
            String currentFilePath = tgtDir + "/" + fileName;
            if (FileUtils.fileExists(currentFilePath)) {
                // 当前已存在于目标文件夹 删除
                FileUtils.deleteFileOrDirectory(currentFilePath);
            }
        }
    }

    /**
     * Runs deleteMatchingFiles for the five subfolders, pairing each template subfolder with the
     * same-named one under targetResourcePath; a subfolder missing in the template is skipped.
     */
    public void copyAllResources(String targetResourcePath) {
        // 目标文件夹路径
        String tgtAssetsDir = targetResourcePath + assetsDirName;
        String tgtMusicsDir = targetResourcePath + musicsDirName;
        String tgtRemoteAnimationsDir = targetResourcePath + remoteAnimationsDirName;
        String tgtEffectsDir = targetResourcePath + effectsDirName;
        String tgtFontsDir = targetResourcePath + fontsDirName;
        // 源文件夹路径
        String scrAssetsDir = getAssetsDir();
        String srcMusicsDir = getMusicsDir();
        String srcRemoteAnimationsDir = getRemoteAnimationsDir();
        String srcEffectsDir = getEffectsDir();
        String srcFontsDir = getFontsDir();
        // 执行删除
        deleteMatchingFiles(scrAssetsDir, tgtAssetsDir);
        deleteMatchingFiles(srcMusicsDir, tgtMusicsDir);
        deleteMatchingFiles(srcRemoteAnimationsDir, tgtRemoteAnimationsDir);
        deleteMatchingFiles(srcEffectsDir, tgtEffectsDir);
        deleteMatchingFiles(srcFontsDir, tgtFontsDir);
    }


    public String getEffectsDir() {
        return getBaseDir() + effectsDirName;
    }

    public String getFontsDir() {
        return getBaseDir() + fontsDirName;
    }

    public AlbumAssetBundle loadComposition(String editorDirectory) {
        // 从文件中读取composition
        TemplateMediaAssetsComposition composition = new TemplateMediaAssetsComposition(MediaFileHelper.getOrCreateOutputPath(""), this.getCompositionFile());
        composition.editorDirectory = editorDirectory;

        List<MediaAsset> replaceableAssets = new ArrayList<>();
        List<MediaAsset> mediaAssets = composition.getAssets();
        for (MediaAsset asset : mediaAssets) {
            if (asset.isReplaceable()) {
                replaceableAssets.add(asset);
            }
        }
        AlbumAssetBundle bundle = new AlbumAssetBundle(templateId);
        // Only the first and last assets can become start or end assets, and only when not
        // replaceable; replaceable assets keep their composition order and other fixed assets are
        // left out. Example: A fixed, B and C replaceable, D and E fixed give start [A],
        // replaceable [B, C], end [E], and D is dropped. A single fixed asset lands in both start
        // and end.
        if (mediaAssets.size() > 0) {
            MediaAsset firstAsset = mediaAssets.get(0);
            if (!firstAsset.isReplaceable()) {
                bundle.startAssets.add(firstAsset);
            }
        }
        if (mediaAssets.size() > 0) {
            MediaAsset lastAsset = mediaAssets.get(mediaAssets.size() - 1);
            if (!lastAsset.isReplaceable()) {
                bundle.endAssets.add(lastAsset);
            }
        }
        bundle.replaceableAssets = replaceableAssets;
        bundle.attachedMusic = composition.getAttachedMusic();
        bundle.effects = composition.getEffects();
        bundle.backgroundEnv = composition.getBackgroundEnv();
        bundle.videoTextEntities = composition.videoTextEntities;
        bundle.customRatio = composition.customRatio;
        bundle.originCustomRatio = composition.getOriginCustomRatio();
        bundle.templateEditBaseSize = composition.getTemplateEditBaseSize();
        bundle.layers = composition.getLayers();
        // Must come after the three asset lists are set, since it replaces them with copies tied
        // to the editor directory.
        bundle.replaceOriginalIds(composition.editorDirectory);

        return bundle;
    }

    public String getMusicsDir() {
        return getBaseDir() + musicsDirName;
    }

    public String getRemoteAnimationsDir() {
        return getBaseDir() + remoteAnimationsDirName;
    }
}
