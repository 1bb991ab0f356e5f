/*
 * Builds one collage bitmap from a PuzzleImgModel. Each shape's image is decoded once and cached
 * by file path, cut to that shape's inset polygon with rounded corners, and placed by its flip,
 * scale, rotation and offset. The whole picture is then shrunk for outer padding and mirrored top
 * to bottom. render stores the model and size it receives; selectShapeAt and buildPath read them,
 * and PuzzleDragView reads the model through getModel, so none of them work before the first
 * render. The single shared instance also holds the toggled shape selection.
 */
package com.aldatro.video.ui.edit.puzzleimg.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Size;

import com.aldatro.video.model.PuzzleImgModel;
import com.aldatro.video.ui.editor.bitmap.BitmapUtil;
import com.aldatro.video.ui.template.model.Point;
import com.aldatro.video.ui.template.model.Puzzle;
import com.aldatro.video.utils.MediaUtils2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PuzzleBitmapRenderer {

    /**
     * volatile, so the double-checked lock in getInstance never hands out a partly built instance.
     */
    private static volatile PuzzleBitmapRenderer instance;

    private PuzzleBitmapRenderer() {}

    public static PuzzleBitmapRenderer getInstance() {
        if (instance == null) {
            synchronized (PuzzleBitmapRenderer.class) {
                if (instance == null) {
                    instance = new PuzzleBitmapRenderer();
                }
            }
        }
        return instance;
    }


    /**
     * Keyed by file path and only added to. A null decode result is stored but looks the same as a
     * missing entry, so it is decoded again on the next render.
     */
    private Map<String, Bitmap> bitmapCache = new HashMap<>();

    private PuzzleImgModel.ShapeMode selectedShape;


    /**
     * Divides the caller's point in place from view pixels to unit coordinates, so (540, 960) in a
     * 1080x1920 view becomes (0.5, 0.5). It then takes the first polygon in list order that
     * contains the point. Hitting the shape that is already selected clears the selection, and a
     * miss also leaves nothing selected. The return value only reports whether a shape was hit.
     */
    public boolean selectShapeAt(Point point) {
        if (model == null)return false;

        List<PuzzleImgModel.ShapeMode> shapeModes = model.getShapeModes();
        PuzzleImgModel.ShapeMode selected = null;
        // Normalize the point to the model's unit coordinates
        point.x/=size.getWidth();
        point.y/=size.getHeight();

        for (PuzzleImgModel.ShapeMode shapeMode : shapeModes) {
            if (MediaUtils2.isPointInPolygon(point, shapeMode.getPath().getPoints())) {
                selected = shapeMode;
                break;
            }
        }

        if (selectedShape == selected) {
            selectedShape = null;
        } else {
            selectedShape = selected;
        }
        return selected != null;
    }

    private PuzzleImgModel model;
    private Size size;

    /**
     * Vertices and inner padding are both in unit coordinates. With padding 0.02 and a center x of
     * 0.25, a vertex at 0 moves to 0.02, one at 0.5 to 0.49 and one at 1 to 0.98. On a width of
     * 1000 that gives 20, 490 and 980, so the gap between two cells that share the 0.5 edge equals
     * the outer margin.
     */
    private Path buildPath(Size viewSize, PuzzleImgModel.ShapeMode shapeMode) {
        Path path = new Path();
        if(viewSize==null)return path;
        Puzzle.PuzzlePath puzzlePath = shapeMode.getPath();

        for (int i = 0; i < puzzlePath.getPoints().size(); i++) {
            Point point = puzzlePath.getPoints().get(i);
            float borderWidth = model.getInnerPadding();
            float viewX = (float) point.x;
            float viewY = (float) point.y;
            // Inset each vertex toward the center: full padding on outer edges, half on inner edges
            if (viewX < shapeMode.getCenter().x) {
                viewX += viewX > 0 ? borderWidth / 2 : borderWidth;
            } else if (viewX < 1) {
                viewX -= borderWidth / 2;
            } else {
                viewX -= borderWidth;
            }
            if (viewY < shapeMode.getCenter().y) {
                viewY += viewY > 0 ? borderWidth / 2 : borderWidth;
            } else if (viewY < 1) {
                viewY -= borderWidth / 2;
            } else {
                viewY -= borderWidth;
            }
            viewX *= viewSize.getWidth();
            viewY *= viewSize.getHeight();
            if (i == 0) {
                path.moveTo(viewX, viewY);
            } else {
                path.lineTo(viewX, viewY);
            }
        }
        path.close();
        return path;
    }

    public Bitmap render(PuzzleImgModel model, Size size) {
        this.model = model;
        this.size = size;
        Bitmap bitmap = Bitmap.createBitmap(size.getWidth(), size.getHeight(), Bitmap.Config.ARGB_8888);
        // This first pass only fills the cache, so the drawing pass below can skip shapes whose
        // image did not decode.
        for (PuzzleImgModel.ShapeMode shapeMode : model.getShapeModes()) {
            Bitmap bitmapImg = bitmapCache.get(shapeMode.getFilePath());
            if (bitmapImg == null) {
                bitmapImg = BitmapUtil.decodeSampledBitmap(shapeMode.getFilePath(), size.getWidth(), size.getHeight());
                bitmapCache.put(shapeMode.getFilePath(), bitmapImg);
            }

        }

        Paint paint = new Paint();
        paint.setAntiAlias(false);
        Paint paintM = new Paint();
        paintM.setAntiAlias(false);
        paintM.setColor(Color.WHITE);
        // The corner radius is the corners fraction of half the shorter side; 0.1 on 1080x1920
        // gives 54 px.
        paintM.setPathEffect(new CornerPathEffect(model.getCorners() * Math.min(size.getWidth(), size.getHeight()) / 2));
        paintM.setStyle(Paint.Style.FILL);

        Canvas canvas = new Canvas(bitmap);
        for (PuzzleImgModel.ShapeMode shapeMode : model.getShapeModes()) {
            Bitmap bitmapImg = bitmapCache.get(shapeMode.getFilePath());
            if (bitmapImg != null) {
                Point p = shapeMode.getCenter();

                int canvasShower = canvas.saveLayer(new RectF(0, 0, size.getWidth(), size.getHeight()), paint);

                Bitmap bitmapM = Bitmap.createBitmap(size.getWidth(), size.getHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas canvasM = new Canvas(bitmapM);
                canvasM.drawPath(buildPath(size, shapeMode), paintM);

                Matrix matrix = new Matrix();
                // A negative scale on an axis mirrors the image when the copy below is made.
                matrix.postScale(shapeMode.getFlipX() ? -1:1, shapeMode.getFlipY() ? -1:1);

                // 重新创建镜像后的Bitmap
                bitmapImg = Bitmap.createBitmap(bitmapImg, 0, 0, bitmapImg.getWidth(), bitmapImg.getHeight(), matrix, true);


                Bitmap bitmapM2 = Bitmap.createBitmap(size.getWidth(), size.getHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas canvasM2 = new Canvas(bitmapM2);


                Matrix matrixM2 = new Matrix();
                // Scales by getScaleX on both axes and rotates by the negated angle, both about
                // the image center. It then moves that center to (center + offset) times the
                // output size. A 400x300 image on 1000x1000 with center (0.25, 0.5) is shifted by
                // (50, 350), so its middle lands at (250, 500).
                matrixM2.postScale(shapeMode.getScaleX(), shapeMode.getScaleX(), bitmapImg.getWidth() / 2f, bitmapImg.getHeight() / 2f);
                matrixM2.postRotate(-shapeMode.getRotation(), bitmapImg.getWidth() / 2f, bitmapImg.getHeight() / 2f);
                matrixM2.postTranslate((float) ((p.x + shapeMode.getOffsetX()) * size.getWidth() - bitmapImg.getWidth() / 2f), (float) ((p.y + shapeMode.getOffsetY()) * size.getHeight() - bitmapImg.getHeight() / 2f));
                canvasM2.drawBitmap(bitmapImg, matrixM2, paint);

                Bitmap bitmapAll = Bitmap.createBitmap(size.getWidth(), size.getHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas canvasAll = new Canvas(bitmapAll);
                canvasAll.drawBitmap(bitmapM, 0, 0, null);

                // The mask was drawn first, so SRC_IN keeps image pixels only inside the white
                // polygon and leaves everything else transparent.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));


                canvasAll.drawBitmap(bitmapM2, 0, 0, paint);
                // Cleared so the shared paint does not carry SRC_IN into the next layer save.
                paint.setXfermode(null);
                bitmapM2.recycle();
                bitmapM.recycle();

                canvas.drawBitmap(bitmapAll, 0, 0, null);

                canvas.restoreToCount(canvasShower);
            }
        }

        Bitmap bitmapN = Bitmap.createBitmap(size.getWidth(), size.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvasN = new Canvas(bitmapN);
        if (this.model.getOutPadding() > 0) {
            // Outer padding is a fraction of the longer side. For 0.05 on 1080x1920 this gives 96
            // px, so the collage is squeezed into (96, 96)-(984, 1824), which scales x and y by
            // different amounts.
            float borderWidth = Math.max(bitmap.getWidth(), bitmap.getHeight()) * this.model.getOutPadding();
            canvasN.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(borderWidth, borderWidth, bitmap.getWidth() - borderWidth, bitmap.getHeight() - borderWidth), null);
        } else {
            canvasN.drawBitmap(bitmap, 0, 0, null);
        }
        Matrix matrix = new Matrix();
        // Mirrors the result top to bottom about its center before it is returned for upload as a
        // GL texture.
        matrix.postScale(1, -1, bitmapN.getWidth() / 2f, bitmapN.getHeight() / 2f);

        Bitmap destinationBitmap = Bitmap.createBitmap(bitmapN, 0, 0, bitmapN.getWidth(), bitmapN.getHeight(), matrix, true);
        bitmapN.recycle();

        return destinationBitmap;
    }


    public PuzzleImgModel getModel() {
        return model;
    }

    public PuzzleImgModel.ShapeMode getSelectedShape() {
        return selectedShape;
    }

    public void setSelectedShape(PuzzleImgModel.ShapeMode selectedShape) {
        this.selectedShape = selectedShape;
    }
}
