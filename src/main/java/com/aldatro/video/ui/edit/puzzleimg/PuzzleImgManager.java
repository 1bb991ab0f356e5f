/*
 * Keeps the puzzle layout lists, under the keys puzzleImg1 to puzzleImg9, in a concurrent map
 * shared through a lazily created singleton. Creating the instance starts a background load of the
 * bundled puzzles.json asset. downloadPuzzles can later fetch a file and load it over the same
 * keys. Readers get whatever has been loaded so far, so an early call may see an empty list.
 */
package com.aldatro.video.ui.edit.puzzleimg;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import base.media.app.download.FileDownloader;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.model.PuzzleImgModel;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.editor.file.FileUtils;
import com.aldatro.video.utils.MainThreadHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class PuzzleImgManager {

    private static PuzzleImgManager instance = null;


    /**
     * Created on the first call; that call also starts the background load of the bundled puzzles.
     */
    public static PuzzleImgManager getInstance() {
        if (instance == null) {
            instance = new PuzzleImgManager();
        }

        return instance;
    }

    private static final String TAG = "q";

    public static int puzzleTypeCount = 9;
    /**
     * Concurrent so the background loaders can write while other threads read. Each key maps to
     * the whole list parsed for it, replaced as a unit on reload.
     */
    private Map<String, List<PuzzleImgModel>> puzzleMap = new ConcurrentHashMap<>();

    private PuzzleImgManager() {
        MainThreadHelper.getInstance().runOnBackground(this::loadDefaultPuzzles);
    }

    /**
     * Reads the asset line by line and joins the lines without separators, which keeps the JSON
     * valid because line breaks there are only whitespace. Errors are logged; keys stored before a
     * failure stay stored.
     */
    private void loadPuzzlesFromAssets() {
        try {
            InputStreamReader inputReader = new InputStreamReader(
                    JFTBaseApplication.instance.getAssets().open("puzzles.json"), "UTF-8");
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line;
            StringBuilder Result = new StringBuilder();
            while ((line = bufReader.readLine()) != null)
                Result.append(line);
            bufReader.close();
            inputReader.close();
            // 1. 初始化
            JSONObject jsonObject = new JSONObject(Result.toString());

            Gson gson = new Gson();
            // Reads keys puzzleImg1 through puzzleImg9; a key missing from the JSON leaves any
            // list already stored under it in place.
            for (int i = 1; i < 10; i++) {
                String key = "puzzleImg" + i;
                if (jsonObject.has(key)) {
                    Object models = gson.fromJson(jsonObject.get(key).toString(), new TypeToken<List<PuzzleImgModel>>() {
                    }.getType());
                    puzzleMap.put(key, (List<PuzzleImgModel>) models);
                }
            }
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
    }

    /**
     * Parses the same way as the asset loader but from a file path. Keys present in the file
     * overwrite the bundled lists, and keys absent from it keep them.
     */
    private void loadPuzzlesFromFile(String path) {
        try {
            String fileContent = FileUtils.readTextFile(path);
            // 1. 初始化
            JSONObject jsonObject = new JSONObject(fileContent);

            Gson gson = new Gson();
            for (int i = 1; i < 10; i++) {
                String key = "puzzleImg" + i;
                if (jsonObject.has(key)) {
                    Object models = gson.fromJson(jsonObject.get(key).toString(), new TypeToken<List<PuzzleImgModel>>() {
                    }.getType());
                    puzzleMap.put(key, (List<PuzzleImgModel>) models);
                }
            }
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
    }

    private void loadDefaultPuzzles() {
        loadPuzzlesFromAssets();
    }

    /**
     * Does nothing for a null or empty URL. The download goes to the cached path derived from the
     * URL; on success that same path is treated as a directory, and its puzzles.json is parsed on
     * a background thread if it exists.
     */
    public void downloadPuzzles(String templateListUrl) {
        if (TextUtils.isEmpty(templateListUrl)) {
            return;
        }
        String fileUnzipDir = MediaFileHelper.getCachedFilePath(templateListUrl);
        File file = new File(fileUnzipDir);
        FileDownloader.DownloadItem downloadInfo = new FileDownloader.DownloadItem(templateListUrl, file.getParent(), file.getName(), true, true);
        FileDownloader.downloadAll(Collections.singletonList(downloadInfo), new FileDownloader.DownloadCallback() {
            @Override
            public void onDownloadSuccess() {
                super.onDownloadSuccess();
                MainThreadHelper.getInstance().runOnBackground(() -> loadPuzzlesFromDir(fileUnzipDir));
            }

            private void loadPuzzlesFromDir(String fileUnzipDir) {
                String puzzlesPath = fileUnzipDir + File.separator + "puzzles.json";
                File puzzlesFile = new File(puzzlesPath);
                if (puzzlesFile.exists()) {
                    loadPuzzlesFromFile(puzzlesPath);
                }
            }
        });
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's changes affect the shared map. For
     * example, index 3 reads key puzzleImg3. An index outside 1 to 9, or a key not yet loaded,
     * gives a new empty list.
     */
    public List<PuzzleImgModel> getPuzzleImgList(int index) {
        ArrayList<PuzzleImgModel> models = new ArrayList<>();
        List<PuzzleImgModel> value = puzzleMap.get("puzzleImg" + index);
        if (value != null) {
            return value;
        }
        return models;
    }
}
