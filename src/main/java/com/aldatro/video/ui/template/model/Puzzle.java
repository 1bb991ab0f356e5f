/*
 * Holds a grid of PuzzleRect cells, a list of PuzzlePath point lists, a border width and a play
 * order, and converts them to and from Gson JSON. The grid is set from a Rect[][] through
 * initTempViewRect, directly through setTempViewRect, or from JSON. When read from JSON it is
 * always allocated 9 by 9 and filled only as far as the stored rows reach. The lookup methods scan
 * the grid row by row. Paths are stored as a JSON string nested inside the outer object and read
 * back through Gson reflection, and copyProperty deep-copies the grid by serializing this object
 * and parsing it again.
 */
package com.aldatro.video.ui.template.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import com.base.basetoolutilsmodule.text.StringUtils2;
import com.aldatro.video.ui.template.base.AbstractTemplateProperty;
import com.aldatro.video.utils.MediaUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Puzzle extends AbstractTemplateProperty<Puzzle> {

    private float borderWidth = 0; // 线粗细
    private int playOrder = 0; // 播放顺序
    private List<PuzzlePath> puzzlePaths = new ArrayList<>(); // 路径线坐标
    private PuzzleRect[][] tempViewRect; // 视图区域网格

    public Puzzle() {
    }

    public float getBorderWidth() {
        return borderWidth;
    }
    /**
     * Returns the first cell, in row-major order, whose assetId matches according to
     * StringUtils2.isEqual. Returns null when nothing matches or when no grid is set.
     */
    public PuzzleRect getByAssetId(String assetId) {
        if (tempViewRect == null) return null;
        for (PuzzleRect[] puzzleRect : tempViewRect) {
            for (PuzzleRect item : puzzleRect) {
                if (StringUtils2.isEqual(item.assetId, assetId)) {
                    return item;
                }
            }
        }
        return null;
    }

    public List<PuzzlePath> getLinePath() {
        return puzzlePaths;
    }

    public int getPlayOrder() {
        return playOrder;
    }
    /**
     * Collects cells with non-zero width and non-zero height in row-major order. For example, a 2
     * by 2 grid with one zero-width cell gives three entries. getTempRectRealSize counts with the
     * same test, so the two must change together.
     */
    public List<PuzzleRect> getTempRealRect() {
        List<PuzzleRect> puzzleRectList = new ArrayList<>();
        if (tempViewRect == null) return puzzleRectList;
        for (PuzzleRect[] puzzleRects : tempViewRect) {
            for (PuzzleRect item : puzzleRects) {
                if (item.width() != 0 && item.height() != 0) {
                    puzzleRectList.add(item);
                }
            }
        }
        return puzzleRectList;
    }
    /**
     * Gives the same number as getTempRealRect().size() without building the list.
     */
    public int getTempRectRealSize() {
        if (tempViewRect == null) return 0;
        int size = 0;
        for (PuzzleRect[] puzzleRects : tempViewRect) {
            for (PuzzleRect item : puzzleRects) {
                if (item.width() != 0 && item.height() != 0) {
                    size++;
                }
            }
        }
        return size;
    }

    /**
     * Returns the live array, not a copy, so a caller editing its cells changes this puzzle.
     */
    public PuzzleRect[][] getTempViewRect() {
        return tempViewRect;
    }

    /**
     * The column count comes from the first row, so rects must have at least one row and no row
     * longer than the first. An empty array throws ArrayIndexOutOfBoundsException at rects[0].
     */
    public void initTempViewRect(Rect[][] rects) {
        tempViewRect = new PuzzleRect[rects.length][rects[0].length];
        for (int row = 0; row < rects.length; row++) {
            for (int col = 0; col < rects[row].length; col++) {
                // Each cell wraps the caller's Rect object itself, because PuzzleRect(Rect) stores
                // the reference without copying it.
                tempViewRect[row][col] = new PuzzleRect(rects[row][col]);
            }
        }
    }

    public void setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
    }

    public void setLinePath(List<PuzzlePath> puzzlePaths) {
        this.puzzlePaths = puzzlePaths;
    }

    public void setPlayOrder(int playOrder) {
        this.playOrder = playOrder;
    }

    public void setTempViewRect(PuzzleRect[][] tempViewRect) {
        this.tempViewRect = tempViewRect;
    }

    public static class PuzzlePath extends AbstractTemplateProperty<PuzzlePath> {
        private List<Point> points = new ArrayList<>();

        public PuzzlePath() {
        }

        public List<Point> getPoints() {
            return points;
        }

        public void setPoints(List<Point> points) {
            this.points = points;
        }


        /**
         * points is written as a Gson-produced JSON string under the points key rather than as a
         * nested array, which is why the constructor reads it with getAsString.
         */
        @Override
        public JsonElement toJson() {
            JsonObject json = new JsonObject();
            // 路径点
            String array = new Gson().toJson(points);
            json.addProperty("points", array);
            return json;
        }

        /**
         * Parses the string to a JsonArray, turns it back into text, then fills a List<Point>
         * through Gson reflection. A missing or empty string keeps the empty list from the field
         * initializer.
         */
        public PuzzlePath(JsonObject json) {
            // 路径点
            if (json.has("points")) {
                String jsonStr = json.get("points").getAsString();
                if (!TextUtils.isEmpty(jsonStr)) {
                    Gson gson = new Gson();
                    points = gson.fromJson(gson.fromJson(jsonStr, JsonArray.class).toString(), new TypeToken<List<Point>>() {
                    }.getType());
                }
            }
        }
        @Override
        public void copyProperty(PuzzlePath bean) {
            super.copyProperty(bean);
            if (null == bean) return;
            MediaUtils2.copyPropertyList(bean.points, points, Point.class);
        }
    }

    public static class PuzzleRect extends AbstractTemplateProperty<PuzzleRect> {
        public Rect rect = new Rect();

        /**
         * corner is left out of the hash, so two cells that differ only in corner radius hash
         * alike.
         */
        @Override
        public int hashCode() {
            return Objects.hash(rect, assetId);
        }

        public float corner = 0;  // 圆角
        public String assetId = "";

        public float height() {
            return rect.height;
        }

        public float width() {
            return rect.width;
        }

        public float x() {
            return rect.x;
        }

        public float y() {
            return rect.y;
        }

        @Override
        public JsonElement toJson() {
            JsonObject json = new JsonObject();
            json.add("rect", rect.toJson());
            json.addProperty("assetId", assetId);
            json.addProperty("corner", corner);
            return json;
        }

        /**
         * Keeps the passed Rect reference, replacing the Rect from the field initializer.
         */
        public PuzzleRect(Rect rect) {
            this.rect = rect;
        }

        public PuzzleRect(JsonObject json) {
            super();
            // Without a rect key, the default Rect from the field initializer stays.
            if (json.has("rect")) {
                rect = new Rect(json.get("rect"));
            }
            assetId = ModelUtils.getString(json.get("assetId"), "");
            corner = ModelUtils.getFloat(json.get("corner"), 0f);
        }

        @Override
        public void copyProperty(PuzzleRect bean) {
            super.copyProperty(bean);
            if (null == bean) return;
            bean.assetId = assetId;
            bean.corner = corner;
            // A new Rect is built from the four values, so the target never shares this cell's
            // Rect.
            bean.rect = new Rect(rect.x, rect.y, rect.width, rect.height);
        }
    }

    /**
     * Writes the grid as an array of row arrays, calling each cell's toJson; the grid key is
     * omitted when no grid is set.
     */
    @Override
    public JsonElement toJson() {
        JsonObject json = new JsonObject();
        if (tempViewRect != null) {
            final JsonArray outerArray = new JsonArray();
            for (int row = 0; row < tempViewRect.length; row++) {
                JsonArray innerArray = new JsonArray();
                for (int col = 0; col < tempViewRect[row].length; col++) {
                    innerArray.add(tempViewRect[row][col].toJson());
                }
                outerArray.add(innerArray);
            }
            JsonElement outerArrayJson = outerArray;
            json.add("tempViewRect", outerArrayJson);
        }
        // 路径点
        String linePathJson = new Gson().toJson(puzzlePaths);
        // Stored as a string, double-encoded like PuzzlePath.points, and read back with
        // getAsString in the JsonObject constructor.
        json.addProperty("puzzlePaths", linePathJson);

        json.addProperty("borderWidth", borderWidth);
        json.addProperty("playOrder", playOrder);
        return json;
    }

    @Override
    public void copyProperty(Puzzle bean) {
        super.copyProperty(bean);
        if (null == bean) return;
        MediaUtils2.copyPropertyList(bean.puzzlePaths, puzzlePaths, PuzzlePath.class);
        bean.borderWidth = borderWidth;
        bean.playOrder = playOrder;
        // The grid is deep-copied by a toJson round trip through the JsonObject constructor. The
        // target therefore gets fresh PuzzleRect and Rect objects in a 9 by 9 array.
        bean.tempViewRect = new Puzzle((JsonObject)toJson()).tempViewRect;
    }

    public Puzzle(JsonObject json) {
        if (json.has("tempViewRect") && json.get("tempViewRect").isJsonArray()) {
            JsonArray array = json.get("tempViewRect").getAsJsonArray();
            // Always 9 by 9 whatever the stored size. Cells beyond the stored rows and columns
            // stay null, and stored data past index 8 throws ArrayIndexOutOfBoundsException.
            tempViewRect = new PuzzleRect[9][9];
            for (int i = 0; i < array.size(); i++) {
                JsonArray rowArray = array.get(i).getAsJsonArray();
                for (int j = 0; j < rowArray.size(); j++) {
                    tempViewRect[i][j] = new PuzzleRect(rowArray.get(j).getAsJsonObject());
                }
            }
        }
        // 路径点
        if (json.has("puzzlePaths")) {
            // A missing or empty puzzlePaths string keeps the empty list from the field
            // initializer.
            String jsonStr = json.get("puzzlePaths").getAsString();
            if (!TextUtils.isEmpty(jsonStr)) {
                Gson gson = new Gson();
                puzzlePaths = gson.fromJson(gson.fromJson(jsonStr, JsonArray.class).toString(), new TypeToken<List<PuzzlePath>>() {
                }.getType());
            }
        }

        borderWidth = ModelUtils.getFloat(json.get("borderWidth"), 0f);
        playOrder = ModelUtils.getInt(json.get("playOrder"), 0);
    }

}
