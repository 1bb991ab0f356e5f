/*
 * Describes a photo collage layout: a shared corner radius, inner and outer spacing, and one
 * ShapeMode per cell giving its image, path, transform and center. It is a mutable bean with
 * getters and setters and no validation.
 */
package com.aldatro.video.model;

import com.aldatro.video.ui.template.model.Point;
import com.aldatro.video.ui.template.model.Puzzle;

import java.util.ArrayList;
import java.util.List;

public class PuzzleImgModel {
    // 圆角
    private float corners;
    // 内间距
    private float innerPadding;
    // 外间距
    private float outPadding;

    /**
     * Starts empty rather than null, so callers can add cells without setting a list first.
     */
    private List<ShapeMode> shapeModes = new ArrayList<>();

    public PuzzleImgModel() {
    }

    public float getCorners() {
        return corners;
    }

    public float getInnerPadding() {
        return innerPadding;
    }

    public float getOutPadding() {
        return outPadding;
    }

    /**
     * Returns the live list, so changes made through it change this model.
     */
    public List<ShapeMode> getShapeModes() {
        return shapeModes;
    }

    public void setCorners(float corners) {
        this.corners = corners;
    }

    public void setInnerPadding(float innerPadding) {
        this.innerPadding = innerPadding;
    }

    public void setOutPadding(float outPadding) {
        this.outPadding = outPadding;
    }

    /**
     * Stores the reference it is given; passing null makes getShapeModes return null.
     */
    public void setShapeModes(List<ShapeMode> shapeModes) {
        this.shapeModes = shapeModes;
    }

    /**
     * One collage cell: the image file, its cut path, and the rotation, horizontal scale, offsets
     * and flips applied to it. The defaults leave a new cell untransformed: rotation 0, scale 1,
     * offsets 0, flips false.
     */
    public static class ShapeMode {

        private String filePath;
        //旋转角度
        private float rotation = 0;
        // 缩放
        private float scaleX = 1;

        private Puzzle.PuzzlePath path;

        private float offsetX;

        private float offsetY;

        private boolean flipX;

        private boolean flipY;

        //中心点
        private Point center = new Point();

        /**
         * The center starts as a fresh Point rather than null.
         */
        public Point getCenter() {
            return center;
        }

        public String getFilePath() {
            return filePath;
        }

        public boolean getFlipX() {
            return flipX;
        }

        public boolean getFlipY() {
            return flipY;
        }

        public float getOffsetX() {
            return offsetX;
        }

        public float getOffsetY() {
            return offsetY;
        }

        public Puzzle.PuzzlePath getPath() {
            return path;
        }

        public float getRotation() {
            return rotation;
        }

        /**
         * Only a horizontal scale is stored; this class has no vertical counterpart.
         */
        public float getScaleX() {
            return scaleX;
        }

        /**
         * Replaces the Point object; null is accepted and later returned by getCenter.
         */
        public void setCenter(Point center) {
            this.center = center;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public void setFlipX(boolean flipX) {
            this.flipX = flipX;
        }

        public void setFlipY(boolean flipY) {
            this.flipY = flipY;
        }

        public void setOffsetX(float offsetX) {
            this.offsetX = offsetX;
        }

        public void setOffsetY(float offsetY) {
            this.offsetY = offsetY;
        }

        public void setPath(Puzzle.PuzzlePath path) {
            this.path = path;
        }

        public void setRotation(float rotation) {
            this.rotation = rotation;
        }

        public void setScaleX(float scaleX) {
            this.scaleX = scaleX;
        }

        public ShapeMode() {
        }
    }
}
