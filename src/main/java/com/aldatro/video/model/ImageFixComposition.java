/*
 * Holds the state of one image repair edit: the source bitmap and its path, a mask bitmap, the
 * blur and brush sizes, painted paths, doodle strokes and the selected rects with their
 * replacement images. It joins the template property system through copyProperty, which duplicates
 * the editable lists but shares the mask. Because the mask is shared, calling release on one
 * composition recycles it for every copy.
 */
package com.aldatro.video.model;

import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.Size;

import com.google.gson.JsonElement;

import com.aldatro.video.ui.template.base.AbstractTemplateProperty;
import com.aldatro.video.utils.MediaUtils2;

import java.util.ArrayList;
import java.util.List;

public class ImageFixComposition extends AbstractTemplateProperty<ImageFixComposition> {
    private int blurSize = 10;
    private Bitmap originBitmap;
    private String originFilePath;
    private Bitmap maskBitmap;
    /**
     * Starts as an empty list. getLineFixPaths hands out this same list object, so paths added
     * through it change the composition directly; the other list getters behave the same way.
     */
    private List<Path> lineFixPaths = new ArrayList<>();
    // 界面上涂抹的笔刷宽度
    private int paintWidth = 60;
    private List<DoodlePaintBean> doodlePaintBeanList = new ArrayList<>();
    private List<ImageFixRect> imageFixRects = new ArrayList<>();
    /**
     * Has no default, and copyProperty here never assigns it, so a copy keeps whatever canvasSize
     * it already had.
     */
    private Size canvasSize;

    public int getBlurSize() {
        return blurSize;
    }

    public Size getCanvasSize() {
        return canvasSize;
    }

    public List<DoodlePaintBean> getDoodlePaintBeanList() {
        return doodlePaintBeanList;
    }

    public List<ImageFixRect> getImageFixRects() {
        return imageFixRects;
    }

    public List<Path> getLineFixPaths() {
        return lineFixPaths;
    }

    public Bitmap getMaskBitmap() {
        return maskBitmap;
    }

    public Bitmap getOriginBitmap() {
        return originBitmap;
    }

    public String getOriginFilePath() {
        return originFilePath;
    }

    public int getPaintWidth() {
        return paintWidth;
    }

    /**
     * Only drops the reference to originBitmap, without recycling it. The mask is recycled only
     * while it is still live, so a second call does nothing to it.
     */
    public void release() {
        originBitmap = null;
        if (maskBitmap != null && !maskBitmap.isRecycled()) {
            maskBitmap.recycle();
        }
    }

    public void setBlurSize(int blurSize) {
        this.blurSize = blurSize;
    }

    public void setCanvasSize(Size canvasSize) {
        this.canvasSize = canvasSize;
    }

    public void setDoodlePaintBeanList(List<DoodlePaintBean> doodlePaintBeanList) {
        this.doodlePaintBeanList = doodlePaintBeanList;
    }

    public void setLineFixPaths(List<Path> lineFixPaths) {
        this.lineFixPaths = lineFixPaths;
    }

    public void setMaskBitmap(Bitmap maskBitmap) {
        this.maskBitmap = maskBitmap;
    }

    public void setOriginBitmap(Bitmap originBitmap) {
        this.originBitmap = originBitmap;
    }

    public void setOriginFilePath(String originFilePath) {
        this.originFilePath = originFilePath;
    }

    public void setPaintWidth(int paintWidth) {
        this.paintWidth = paintWidth;
    }

    /**
     * originBitmap and canvasSize are not copied, and the mask bitmap is shared by reference.
     * Rects and doodles go through MediaUtils2.copyPropertyList.
     */
    @Override
    public void copyProperty(ImageFixComposition comp) {
        super.copyProperty(comp);
        comp.originFilePath = this.originFilePath;
        MediaUtils2.copyPropertyList(comp.imageFixRects, this.imageFixRects, ImageFixRect.class);
        // A new ArrayList holding the same Path objects. Adding or removing paths on the copy
        // leaves this list alone, but editing a Path changes both.
        comp.lineFixPaths = new ArrayList<>(this.lineFixPaths);
        // Because the bitmap is shared, calling release on either object recycles the bitmap that
        // the other still holds.
        comp.maskBitmap = this.maskBitmap;
        comp.blurSize = this.blurSize;
        comp.paintWidth = this.paintWidth;
        MediaUtils2.copyPropertyList(comp.doodlePaintBeanList, this.doodlePaintBeanList, DoodlePaintBean.class);
    }

    @Override
    public JsonElement toJson() {
        return null;
    }

    /**
     * A selected region plus the generated image that replaces it, copied through the same
     * property mechanism as its parent.
     */
    public static class ImageFixRect extends AbstractTemplateProperty<ImageFixRect> {
        // 矫正时选中的区域
        public Rect rect;

        // 区域内采用的替换的生成图片
        public String imageUrl;

        @Override
        public void copyProperty(ImageFixRect prop) {
            super.copyProperty(prop);
            // Builds a fresh Rect from the four edges, so the copy can be moved or resized without
            // changing the source. this.rect must be non-null, or this line throws
            // NullPointerException.
            prop.rect = new Rect(this.rect.left, this.rect.top, this.rect.right, this.rect.bottom);
            prop.imageUrl = this.imageUrl;
        }

        @Override
        public JsonElement toJson() {
            return null;
        }
    }
}
