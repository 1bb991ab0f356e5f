package com.aldatro.video.ui.template.model;

import android.text.TextUtils;

import b.j.b.e_2;
import b.j.b.h_2;
import b.j.b.k;
import b.j.b.n;
import b.j.b.c0.a_2;

import com.base.basetoolutilsmodule.util.StringUtils2;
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
     * Scans row by row and returns the first cell whose assetId matches. Returns null when the
     * grid is null or nothing matches. Every cell is dereferenced, so no cell may be null.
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

    /**
     * Returns the live list. setLinePath likewise stores the list it is given.
     */
    public List<PuzzlePath> getLinePath() {
        return puzzlePaths;
    }

    public int getPlayOrder() {
        return playOrder;
    }
    /**
     * Returns a new list, which is empty when the grid is null. Cells with zero width or zero
     * height are skipped.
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
     * Uses the same test as getTempRealRect, so the result always equals getTempRealRect().size().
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

    public PuzzleRect[][] getTempViewRect() {
        return tempViewRect;
    }

    /**
     * Every row is allocated with the length of rects[0], so rects must be non-empty and no later
     * row may be longer than the first. Each PuzzleRect keeps the given Rect itself, not a copy.
     */
    public void initTempViewRect(Rect[][] rects) {
        tempViewRect = new PuzzleRect[rects.length][rects[0].length];
        for (int row = 0; row < rects.length; row++) {
            for (int col = 0; col < rects[row].length; col++) {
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


        @Override
        public k toJson() {
            n json = new n();
            // 路径点
            String array = new e_2().t(points);
            json.r("linePath", array);
            return json;
        }

        public PuzzlePath(n json) {
            // 路径点
            if (json.w("points")) {
                // points keeps its empty list when the key is absent or its string is empty.
                String jsonStr = json.t("points").j();
                if (!TextUtils.isEmpty(jsonStr)) {
                    e_2 gson = new e_2();
                    points = gson.l(gson.k(jsonStr, h_2.class).toString(), new a_2<List<Point>>() {
                    }.getType());
                }
            }
        }
        @Override
        public void copyProperty(PuzzlePath bean) {
            super.copyProperty(bean);
            if (null == bean) return;
            MediaUtils2.syncListItems(bean.points, points, Point.class);
        }
    }

    public static class PuzzleRect extends AbstractTemplateProperty<PuzzleRect> {
        public Rect rect = new Rect();

        /**
         * Only rect and assetId are hashed, so two cells that differ only in corner hash alike.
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
        public k toJson() {
            n json = new n();
            json.o("rect", rect.toJson());
            json.r("assetId", assetId);
            json.q("corner", corner);
            return json;
        }

        /**
         * Keeps the passed Rect, so later changes to it show through this cell.
         */
        public PuzzleRect(Rect rect) {
            this.rect = rect;
        }

        public PuzzleRect(n json) {
            super();
            // Without a rect key, the empty Rect from the field initializer is kept.
            if (json.w("rect")) {
                rect = new Rect(json.t("rect"));
            }
            assetId = ModelUtils.getString(json.t("assetId"), "");
            corner = ModelUtils.getFloat(json.t("corner"), 0f);
        }

        @Override
        public void copyProperty(PuzzleRect bean) {
            super.copyProperty(bean);
            if (null == bean) return;
            bean.assetId = assetId;
            bean.corner = corner;
            // A fresh Rect is built so that bean does not share this cell's rect.
            bean.rect = new Rect(rect.x, rect.y, rect.width, rect.height);
        }
    }

    @Override
    public k toJson() {
        n json = new n();
        if (tempViewRect != null) {
            final h_2 outerArray = new h_2();
            for (int row = 0; row < tempViewRect.length; row++) {
                h_2 innerArray = new h_2();
                for (int col = 0; col < tempViewRect[row].length; col++) {
                    innerArray.o(tempViewRect[row][col].toJson());
                }
                outerArray.o(innerArray);
            }
            k outerArrayJson = outerArray;
            json.o("tempViewRect", outerArrayJson);
        }
        // 路径点
        String linePathJson = new e_2().t(puzzlePaths);
        // The path list is stored as one string value rather than as nested arrays. The json
        // constructor reads it back from that string form.
        json.r("puzzlePaths", linePathJson);

        json.q("borderWidth", borderWidth);
        json.q("playOrder", playOrder);
        return json;
    }

    @Override
    public void copyProperty(Puzzle bean) {
        super.copyProperty(bean);
        if (null == bean) return;
        MediaUtils2.syncListItems(bean.puzzlePaths, puzzlePaths, PuzzlePath.class);
        bean.borderWidth = borderWidth;
        bean.playOrder = playOrder;
        // Deep-copies the grid by writing it out and reading it back, so bean gets cells of its
        // own. The json constructor always allocates 9 by 9, so a 3x2 grid comes back as a 9x9
        // grid with 6 filled cells and the rest null. A null grid is left out of toJson, so
        // bean.tempViewRect becomes null.
        bean.tempViewRect = new Puzzle((n)toJson()).tempViewRect;
    }

    public Puzzle(n json) {
        if (json.w("tempViewRect") && json.t("tempViewRect").k()) {
            h_2 array = json.t("tempViewRect").e();
            // The grid is fixed at 9 by 9. Input with more than 9 rows or columns throws, and
            // cells past the input's size stay null.
            tempViewRect = new PuzzleRect[9][9];
            for (int i = 0; i < array.size(); i++) {
                h_2 rowArray = array.r(i).e();
                for (int j = 0; j < rowArray.size(); j++) {
                    tempViewRect[i][j] = new PuzzleRect(rowArray.r(j).f());
                }
            }
        }
        // 路径点
        if (json.w("puzzlePaths")) {
            String jsonStr = json.t("puzzlePaths").j();
            if (!TextUtils.isEmpty(jsonStr)) {
                e_2 gson = new e_2();
                puzzlePaths = gson.l(gson.k(jsonStr, h_2.class).toString(), new a_2<List<PuzzlePath>>() {
                }.getType());
            }
        }

        borderWidth = ModelUtils.getFloat(json.t("borderWidth"), 0f);
        // playOrder is read as an int, unlike the float fields.
        playOrder = ModelUtils.getInt(json.t("playOrder"), 0);
    }

}
