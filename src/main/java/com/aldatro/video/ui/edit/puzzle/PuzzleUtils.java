/*
 * Keeps a grid-collage video composition consistent, where each cell (PuzzleRect) holds one media
 * layer and the static rectByLayer map records which layer sits in which cell; the map is shared
 * by every call and every composition. Cells are measured in fractions of the preview canvas.
 * resizeRect moves a seam so the cells on both sides give up or gain space, and fitAssetToRect
 * then scales and centre-crops each layer, along with its freeze copies, into its inset cell.
 * applyPlayOrder lays out timing either all at once or one clip after another, adding silent
 * freeze-frame copies tagged "@start" or "@end" that hold a frame wherever a clip is absent. Layer
 * showingTime and TimeRange.getDuration() are double seconds, while the *L getters and setters
 * work in long microseconds. rebuildRectMap refills the map from the assetId stored on each cell.
 */
package com.aldatro.video.ui.edit.puzzle;

import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Size;

import com.base.basetoolutilsmodule.log.LogUtils;
import com.luck.picture.lib.entity.LocalMedia;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.template.model.FreezeFrame;
import com.aldatro.video.ui.template.model.LayerAssetComposition;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.MediaAssetsComposition;
import com.aldatro.video.ui.template.model.Point;
import com.aldatro.video.ui.template.model.Puzzle;
import com.aldatro.video.ui.template.model.Rect;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.ui.template.model.TimeRange;
import com.aldatro.video.utils.MediaUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * 九宫格工具类
 * 管理图层与拼图矩形的对应关系
 */
public class PuzzleUtils {
    // 记录矩形以及图层的结构
    private static LinkedHashMap<LayerAssetComposition, Puzzle.PuzzleRect> rectByLayer = new LinkedHashMap<>();

    /**
     * 计算层时长，冻结
     *
     * @param mainLayer 主图层
     */
    public static void syncLayerDurations(TemplateMediaAssetsComposition mac, LayerAssetComposition mainLayer, boolean createCopyLayer) {
        // Stretches the composition to its longest layer, then pads the shorter layers with freeze
        // copies. The first asset's range carries the composition length; createComposition makes
        // that asset the hidden background clip. A null mac returns at once, but mainLayer is
        // dereferenced with no check, so callers pass a non-null layer.
        if (mac == null)
            return;

        // 同步图层使用素材的时长
        List<MediaAsset> assets = mac.getAssets();
        List<LayerAssetComposition> layers = mac.getLayers();
        // Longest range duration in microseconds over all layers, freeze copies included. An empty
        // layer list leaves 0.
        long longestDuration = 0;
        for (LayerAssetComposition layer : layers) {
            longestDuration = Math.max(layer.getAsset().getRange().getDurationL(), longestDuration);
        }
        assets.get(0).getRange().setDuration(longestDuration);

        // Iterates a snapshot because extendWithFreezeFrame may append a new layer to mac's list,
        // and appending to the live list while iterating it would throw
        // ConcurrentModificationException.
        List<LayerAssetComposition> tmpList = new ArrayList<>(layers);
        // 主要用户调整主轴的时长
        if (mainLayer.getAsset().getRange().getDurationL() >= longestDuration) {
            // The main layer is already the longest, so only layers from other sources are padded.
            // In both branches a non-zero showingTime marks a layer that starts later on the
            // timeline, as tail freeze copies do, and such a layer is skipped. Head freeze copies
            // start at 0, so this test does not skip them.
            for (LayerAssetComposition layer : tmpList) {
                //  新建的freeze不做处理
                if (layer.showingTime != 0) continue;
                if (!sameSourceAs(layer, mainLayer)) {
                    //  结尾不够延长
                    extendWithFreezeFrame(mac, layer, longestDuration, false);
                }
            }
        } else {
            // 新添加的图层 与 主层素材相同；
            for (LayerAssetComposition layer : tmpList) {
                //  新建的freeze不做处理
                if (layer.showingTime != 0) continue;
                // Main is shorter than some layer here, so every start-at-0 layer shorter than
                // longestDuration is padded. The last argument differs only by whether the layer
                // shares main's source.
                if (sameSourceAs(layer, mainLayer)) {
                    //  结尾不够延长 最后一帧一下
                    extendWithFreezeFrame(mac, layer, longestDuration, true);
                } else {
                    extendWithFreezeFrame(mac, layer, longestDuration, false);
                }
            }
        }

    }


    /**
     * 以未偏移图层的最长时长（至少1秒）同步主轴时长，时长变化时在各图层尾部补冻结帧
     *
     * @param mac mac
     * @return 时长是否发生变化
     */
    public static boolean syncMainDuration(TemplateMediaAssetsComposition mac) {
        // Returns true when the composition length was rewritten. A null mac, or one with no
        // layers, returns false.
        boolean result = false;
        if (null != mac && mac.getLayers().size() > 0) {
            long originDuration = mac.getAssets().get(0).getRange().getDurationL();
            // One-second floor in microseconds: layers of 0.4 s and 0.7 s still give 1,000,000.
            long newDuration = 1000000;
            for (LayerAssetComposition layer : mac.getLayers()) {
                // Only layers that start at 0 count, so a tail freeze copy's own duration never
                // sets the length.
                if (layer.showingTime != 0) continue;
                newDuration = Math.max(newDuration, layer.asset.getRange().getDurationL());
            }
            // 不需要更新
            if (newDuration == originDuration) {
                // Length unchanged, so no freeze copies are added.
                return false;
            }
            // 开始调整
            mac.getAssets().get(0).getRange().setDuration(newDuration);
            // Snapshot, because extendWithFreezeFrame can append to mac.layers.
            List<LayerAssetComposition> tmpList = new ArrayList<>(mac.layers);
            for (LayerAssetComposition layer : tmpList) {
                if (layer.showingTime != 0) continue;
                // Each start-at-0 layer shorter than newDuration gets a freeze copy. That copy
                // ends exactly at newDuration when the layer shows from 0.
                extendWithFreezeFrame(mac, layer, newDuration, false);
            }
            result = true;
        }
        return result;
    }


    /**
     * 延长某一图层 durationL 冻结方向向后；
     *
     * @param srcLayer
     * @return 如果延长返回用于冻结的图层 没延长返回null
     */
    public static LayerAssetComposition extendWithFreezeFrame(TemplateMediaAssetsComposition mac, LayerAssetComposition srcLayer, long targetDuration, boolean bidirectionalFreeze) {
        // Returns the freeze layer it filled in, or null when nothing was extended. It first looks
        // for an existing offset layer of the same size and vertical centre, so repeated calls
        // refill that one layer instead of stacking new copies.
        if (null == srcLayer) return null;
        if (mac.getLayers().isEmpty()) return null;
        List<LayerAssetComposition> tmpList = new ArrayList<>(mac.getLayers());
        // 尝试从列表中找到 尺寸与位置相同的已偏移图层
        LayerAssetComposition layer = null;
        // Candidate search over a snapshot: the first other layer with non-zero showingTime whose
        // width, height and centre y equal srcLayer's is taken.
        for (LayerAssetComposition item : tmpList) {
            if (item == srcLayer) continue;
            if (item.showingTime == 0) continue; // 只匹配已偏移的图层
            Point size = srcLayer.getSize();
            Point center = srcLayer.asset.metadata.center;

            Point itemSize = item.getSize();
            Point itemCenter = item.getAsset().getMetadata().getCenter();
            if (itemSize.y != size.y) continue;
            if (itemSize.x == size.x && center.y == itemCenter.y && size.x == itemSize.x) {
                layer = item;
                break;
            }
        }
        long originDurationL = srcLayer.getAsset().getRange().getDurationL();
        // A target no longer than the current duration returns null and changes nothing, even when
        // a candidate was found; this method never shortens.
        if (originDurationL >= targetDuration) {
            // 延长方法，放大，不做收缩处理
            return null;
        }
        // With no reusable layer, a copy of srcLayer is appended to mac's layers. This is why
        // callers loop over copies of that list.
        if (null == layer) {
            layer = srcLayer.copy(mac.editorDirectory);
            mac.getLayers().add(layer);
        }
        // 添加时长
        long addedDurationL = targetDuration - originDurationL;
        // Example: target 5,000,000 µs with a source range of 0 to 2,000,000 showing at 0 gives
        // 3,000,000 µs to add and a startTime of 2,000,000. The copy's showingTime becomes 2.0 s,
        // right where the source ends.
        long startTime = srcLayer.getAsset().getRange().getEndTimeL();
        layer.showingTime = (srcLayer.getShowingTimeL() + srcLayer.getAsset().getRange().getDurationL()) / 1000000.0;
        MediaAsset tmpAsset = layer.getAsset();

        //  开始冻结
        tmpAsset.getRange().setStartTime(startTime - 100000);
        // The range start was just set 100,000 µs before the source end (1,900,000 in the
        // example), and the range now runs for the added length. The held frame is startTime
        // itself.
        tmpAsset.getRange().setDuration(addedDurationL);
        // Silenced so the held frame adds no audio.
        tmpAsset.volume = 0;

        FreezeFrame freezeFrame = tmpAsset.getFreezeFrame();
        // Unlike createTailFreezeLayer, this path creates a FreezeFrame when the layer has none,
        // and it appends no "@end" to the id.
        if (null == freezeFrame) {
            freezeFrame = new FreezeFrame();
            tmpAsset.setFreezeFrame(freezeFrame);
        }
        freezeFrame.setFreezeFrameEnable(true);
        freezeFrame.setFreezeFrameTime(startTime);
        return layer;
    }

    /**
     * 清除矩形信息
     */
    public static void clearRectMap() {
        // Drops every layer-to-cell link. The map is static, so this affects whichever composition
        // is being edited.
        rectByLayer.clear();
    }

    /**
     * 调整矩形
     *
     * @param mac
     * @param layer
     * @param scale 比例
     */

    public static void resizeRect(TemplateMediaAssetsComposition mac, LayerAssetComposition layer, RectF scale) {

        // Moves one or more edges of the layer's cell. Each field of scale multiplies the cell's
        // width (left, right) or height (top, bottom). Neighbours along the same seam shift the
        // opposite way, and every layer is refitted at the end.
        if (mac == null || mac.getLayers().isEmpty()) return;
        if (null == scale) return;
        if (null == layer) return;
        // The four factors multiply to 1 in the no-change case where every side is 1, and that
        // case returns early.
        if ((scale.top * scale.bottom * scale.left * scale.right) == 1) return;
        if (mac.getPuzzle().getTempViewRect() == null) return;
        // The layer must already be mapped to a cell; the delta helpers look up the cell again
        // through the same map.
        Puzzle.PuzzleRect puzzleRect = rectByLayer.get(layer);
        if (null == puzzleRect) return;
        // All cells of the view grid, flattened; the neighbour search runs over this list.
        List<Puzzle.PuzzleRect> puzzleRectList = flattenRects(mac);

        // Left edge example: a cell at x 0.5 with width 0.5 and scale.left 1.2 expects width 0.6,
        // so leftDelta is 0.1. The neighbour spanning 0 to 0.5 shrinks to width 0.4, and the cell
        // becomes x 0.4, width 0.6.
        if (scale.left != 1) {
            // 左右扩大
            LinkedHashSet<Puzzle.PuzzleRect> puzzleRects = collectAdjacentRects(puzzleRectList, puzzleRect, 0);
            // 调整图片rect
            float left = puzzleRect.x();
            float leftDelta = computeLeftDelta(puzzleRects, layer, scale.left);
            for (Puzzle.PuzzleRect rect : puzzleRects) {
                if (null == rect) {
                    continue;
                }
                // A cell wholly left of the seam (its right edge at or before the old left edge)
                // loses width from its right side. Any other collected cell lies on the dragged
                // side of the seam and grows leftward, with x kept at or above 0.
                if (left - (rect.x() + rect.width()) >= 0) {
                    // 收缩左侧
                    Rect realRect = rect.rect;
                    realRect.width -= leftDelta;
                } else {
                    // 放大当前View左侧
                    rect.rect.width += leftDelta;
                    rect.rect.x -= leftDelta;
                    rect.rect.x = Math.max(0, rect.x());
                }
            }
            // The dragged cell is never in the collected set, so it is moved here on its own.
            puzzleRect.rect.width += leftDelta;
            puzzleRect.rect.x -= leftDelta;
        }

        // The top edge mirrors the left edge on the y axis.
        if (scale.top != 1) {
            LinkedHashSet<Puzzle.PuzzleRect> puzzleRects = collectAdjacentRects(puzzleRectList, puzzleRect, 1);
            // 竖直上下扩大
            float topDelta = computeTopDelta(puzzleRects, layer, scale.top);
            float top = puzzleRect.y();

            for (Puzzle.PuzzleRect rect : puzzleRects) {
                if (null == rect) {
                    continue;
                }
                // Cells wholly above the old top edge lose height at their bottom. The rest grow
                // upward, with y floored at 0.
                if (top - (rect.y() + rect.height()) >= 0) {
                    Rect realRect = rect.rect;
                    realRect.height -= topDelta;
                } else {
                    // 竖直上扩大
                    rect.rect.height += topDelta;
                    rect.rect.y -= topDelta;
                    rect.rect.y = Math.max(0, rect.y());
                }
            }
            puzzleRect.rect.height += topDelta;
            puzzleRect.rect.y -= topDelta;
        }

        if (scale.right != 1) {
            // 横向
            LinkedHashSet<Puzzle.PuzzleRect> puzzleRects = collectAdjacentRects(puzzleRectList, puzzleRect, 2);
            // Read before the cell's own width changes below, so the left/right test uses the old
            // right edge.
            float rightWidth = puzzleRect.width();
            float rightPx = puzzleRect.x();
            // 调整图片rect
            float rightDelta = computeRightDelta(puzzleRects, layer, scale.right);
            for (Puzzle.PuzzleRect rect : puzzleRects) {
                if (null == rect) {
                    continue;
                }
                // Cells starting at or past the old right edge give up width on their left: x
                // moves right by the delta and the width shrinks by the same amount. The rest grow
                // to the right.
                if (rect.x() - (rightPx + rightWidth) >= 0) {
                    Rect realRect = rect.rect;
                    // 收缩左侧
                    realRect.width -= rightDelta;
                    realRect.x += rightDelta;
                    realRect.x = Math.max(0, rect.x());
                } else {
                    rect.rect.width += rightDelta;

                }
            }
            puzzleRect.rect.width += rightDelta;
        }

        if (scale.bottom != 1) {
            // 竖直下方扩大
            LinkedHashSet<Puzzle.PuzzleRect> puzzleRects = collectAdjacentRects(puzzleRectList, puzzleRect, 3);
            // Height and top are read before the cell grows a few lines down, which keeps the
            // classification on the old bottom edge.
            float height = puzzleRect.height();
            float top = puzzleRect.y();
            // 调整图片rect
            float bottomDelta = computeBottomDelta(puzzleRects, layer, scale.bottom);
            // 当前 View
            puzzleRect.rect.height += bottomDelta;

            for (Puzzle.PuzzleRect rect : puzzleRects) {
                if (null == rect) {
                    continue;
                }
                // Cells starting at or below the old bottom edge move down and shrink. The rest
                // grow downward.
                if (rect.y() - (top + height) >= 0) {
                    Rect realRect = rect.rect;
                    realRect.height -= bottomDelta;
                    realRect.y += bottomDelta;
                    realRect.y = Math.max(0, rect.y());
                } else {
                    rect.rect.height += bottomDelta;
                }
            }
        }
        // Cell geometry changed, so every mapped layer and its freeze copies are refitted.
        refitAllSiblings(mac);
    }

    /**
     * Rewrites findUsedLayers in place. It keeps only the layers bound to some cell, in the order
     * of the cells in puzzleRectList, so sequential timing follows grid order. A layer that is
     * mapped to no cell, or is absent from findUsedLayers, is dropped.
     */
    private static void keepLayersInRects(List<Puzzle.PuzzleRect> puzzleRectList, List<LayerAssetComposition> findUsedLayers) {
        List<LayerAssetComposition> layers = new ArrayList<>();
        for (Puzzle.PuzzleRect rect : puzzleRectList) {
            LayerAssetComposition tmpLayer = findLayerOfRect(rect);
            if (findUsedLayers.contains(tmpLayer)) {
                layers.add(tmpLayer);
            }
        }
        findUsedLayers.clear();
        findUsedLayers.addAll(layers);

    }


    /**
     * 从视频中裁剪
     *
     * @param mac     mac
     * @param layer   视频图层
     * @param scale   缩放比例
     * @param widthPx widthPx
     */
    public static void zoomCrop(TemplateMediaAssetsComposition mac, LayerAssetComposition layer, float scale, float widthPx) {

        // Zooms the layer's crop by dividing its width and height by scale while keeping the
        // crop's centre. Example: a crop at x 0 with width 1 and scale 2 becomes width 0.5 at x
        // 0.25.
        if (mac == null || mac.getLayers().isEmpty()) return;
        if (null == layer) return;

        // 默认充满全部
        Rect cropRect = layer.getAsset().getMetadata().getCroppedRect();
        float x = cropRect.x;
        float w = cropRect.width;
        float y = cropRect.y;
        float h = cropRect.height;
        // A scale above 1 shrinks the crop and zooms in; a scale below 1 widens it.
        float newW = w / scale;
        float newH = h / scale;
        // 更新X ,y轴
        cropRect.width = newW;
        cropRect.height = newH;
        cropRect.x = x + w / 2 - newW / 2;
        cropRect.y = y + h / 2 - newH / 2;

    }


    /**
     * @param mac     mac
     * @param layer   视频图层
     * @param scaleX  x挪动比例
     * @param scaleY  y挪动
     */
    public static void panCrop(TemplateMediaAssetsComposition mac, LayerAssetComposition layer, float scaleX, float scaleY) {
        // Pans by subtracting the offsets from the crop origin, so a positive scaleX lowers crop
        // x. The crop size is untouched.
        if (mac == null || mac.getLayers().isEmpty()) return;
        if (null == layer) return;

        Rect cropRect = layer.getAsset().getMetadata().getCroppedRect();
        cropRect.x -= scaleX;
        cropRect.y -= scaleY;
    }


    /**
     * 添加图层到矩形
     *
     * @param mac
     * @param media
     * @param puzzleRect
     * @return 新建的图层
     */
    public static LayerAssetComposition addMediaToRect(TemplateMediaAssetsComposition mac, LocalMedia media, Puzzle.PuzzleRect puzzleRect) {
        // Any null argument returns null and adds nothing.
        if (null == mac || null == media || null == puzzleRect) {
            return null;
        }
        // media.getDuration() divided by 1000 gives the TimeRange length. Zero or negative values
        // fall back to 3.
        double duration = media.getDuration() / 1000.0;
        if (duration <= 0) {
            // 无时长时使用默认值
            duration = 3;
        }
        MediaAsset asset = new MediaAsset(media.getRealPath(),
                new TimeRange(0.0, duration)
                ,mac.editorDirectory);
        LayerAssetComposition layerAssetComposition = new LayerAssetComposition(asset, false);
        // The layer is appended before fitting and before applyPlayOrder, which builds mac's layer
        // list anew from the cells.
        mac.layers.add(layerAssetComposition);
        fitAssetToRect(mac, layerAssetComposition, puzzleRect);
        // Links are kept both ways: the map serves lookups now, and the cell's assetId lets
        // rebuildRectMap restore the link later.
        rectByLayer.put(layerAssetComposition, puzzleRect);
        puzzleRect.assetId =asset.getId();

        // Re-runs the stored play order so the new layer gets its timeline slot and freeze copies;
        // this replaces mac's layer list.
        applyPlayOrder(mac, mac.getPuzzle().getPlayOrder());

        return layerAssetComposition;
    }

    /**
     * 选择列表
     *
     * @param mac        mc
     * @param localMedia 媒体文件
     * @param currentRect 当前矩形，可能为null 例如选择全部时
     */
    public static void addMediaList(TemplateMediaAssetsComposition mac, List<LocalMedia> localMedia, Puzzle.PuzzleRect currentRect) {
        if (null == localMedia) return;
        // The first item goes into the tapped cell and is removed from the caller's list, which
        // this method mutates.
        if (localMedia.size() >= 1 && null != currentRect) {
            // 找到用户点击的矩形
            addMediaToRect(mac, localMedia.get(0), currentRect);
            localMedia.remove(0);
        }
        // Nothing is left to place, either because the only item went to the tapped cell or
        // because the list was empty.
        if (localMedia.size() <= 0) return;
        // Each remaining item takes the first cell with no bound layer, in getTempRealRect order.
        // When currentRect is null, this includes the first item. Items beyond the free cells are
        // not added.
        List<Puzzle.PuzzleRect> puzzleRectList = mac.getPuzzle().getTempRealRect();
        // 其余素材依次填入空矩形
        for (LocalMedia media : localMedia) {
            for (Puzzle.PuzzleRect puzzleRect : puzzleRectList) {
                if (findLayerOfRect(puzzleRect) == null) {
                    addMediaToRect(mac, media, puzzleRect);
                    break;
                }
            }
        }

    }

    /**
     * Free cells are getTempRectRealSize minus the number of mapped layers, never below 1. For
     * example, 9 cells with 9 layers gives 1, and a null mac or puzzle also gives 1. The count
     * reads the static map, so it reflects whatever was mapped last.
     */
    public static int emptySlotCount(TemplateMediaAssetsComposition mac) {
        if (mac == null || mac.getPuzzle()==null) return 1;
        int size = Math.max(mac.getPuzzle().getTempRectRealSize() - rectByLayer.size(), 1);
        return size;
    }


    /**
     * 更改播放顺序 PlayMode
     *
     * @param mac   mac
     * @param order order
     */
    public static boolean applyPlayOrder(TemplateMediaAssetsComposition mac, @MediaAssetsComposition.PlayerMode int order) {
        // Returns false with no change for a null mac or no layers. Otherwise it stores the order
        // and builds mac's layer list from scratch.
        if (mac == null) return false;
        List<LayerAssetComposition> layers = mac.getLayers();
        if (layers == null || layers.isEmpty()) return false;
        mac.getPuzzle().setPlayOrder(order);
        // 全部图层中去除 freeze layer
        List<LayerAssetComposition> findUsedLayers = new ArrayList<>(layers);
        for (LayerAssetComposition layerAssetComposition : layers) {
            FreezeFrame freezeFrame = layerAssetComposition.getAsset().getFreezeFrame();
            if (freezeFrame != null && freezeFrame.isFreezeFrameEnable()) {
                findUsedLayers.remove(layerAssetComposition);
            }
        }
        // 找到出现中Puzzle中的图层进行布局
        List<Puzzle.PuzzleRect> puzzleRectList = flattenRects(mac);
        // 保证矩形匹配的图层
        keepLayersInRects(puzzleRectList, findUsedLayers);
        // 计算总时长
        long totalDuration = computeTotalDuration(mac, order);
        // 更新视频时长
        mac.getAssets().get(0).getRange().setDuration(totalDuration);
        // 设置播放逻辑
        if (order == 0) {
            // The result holds the kept layers first, with new freeze copies appended after them.
            // After setLayers, layers outside any cell are no longer in mac.
            List<LayerAssetComposition> tmpList = new ArrayList<>(findUsedLayers);
            // 同时播放
            for (LayerAssetComposition layerAssetComposition : findUsedLayers) {
                layerAssetComposition.showingTime = 0;
                // Total in seconds minus the layer's range length in seconds; for example, a total
                // of 5,000,000 µs and a 2 s layer leave a 3 s tail.
                double computeTailTime = (totalDuration / 1000000.0) - layerAssetComposition.getAsset().getRange().getDuration();
                if (computeTailTime > 0) {
                    // 有未冻结的tail
                    LayerAssetComposition tailFreezeLayer = createTailFreezeLayer(mac, layerAssetComposition, computeTailTime);
                    tmpList.add(tailFreezeLayer);
                }
            }
            mac.setLayers(tmpList);
        } else {
            // Sequential example with layers of 2 s and 3 s (total 5 s): the first shows at 0 with
            // a 3 s tail, and the second shows at 2 with a 2 s head and no tail.
            List<LayerAssetComposition> tmpList = new ArrayList<>(findUsedLayers);
            // 依次排队播放
            double timePre = 0;
            for (LayerAssetComposition layerAssetComposition : findUsedLayers) {
                // timePre is the running start in seconds, advanced by each layer's length at the
                // end of the loop.
                layerAssetComposition.showingTime = timePre;
                double computeHeadTime = timePre - 0;
                // Every layer after the first starts late, so a head copy holding its first frame
                // fills 0 to timePre.
                if (computeHeadTime > 0) {
                    // 首部有空缺，需要首部冻结
                    LayerAssetComposition headFreezeLayer = createHeadFreezeLayer(mac, layerAssetComposition, computeHeadTime);
                    tmpList.add(headFreezeLayer);
                }
                // 检测是否需要添加视频尾部的冻结;
                double computeTailTime = (totalDuration / 1000000.0) - (layerAssetComposition.showingTime + layerAssetComposition.getAsset().getRange().getDuration());
                // The tail covers from the layer's end to the total; for the last layer of a
                // sequence it is usually zero and skipped.
                if (computeTailTime > 0) {
                    // 有未冻结的tail
                    LayerAssetComposition tailFreezeLayer = createTailFreezeLayer(mac, layerAssetComposition, computeTailTime);
                    tmpList.add(tailFreezeLayer);
                }
                timePre += layerAssetComposition.getAsset().getRange().getDuration();
            }
            mac.setLayers(tmpList);
        }
        return true;
    }

    private static boolean sameSourceAs(LayerAssetComposition layer, LayerAssetComposition mainLayer) {
        // 去掉冻结后缀后比较图层id
        String layerId = layer.id.replaceAll("@start", "");
        String layerBaseId = layerId.replaceAll("@end", "");
        String mainId = mainLayer.id.replaceAll("@start", "");
        String mainBaseId = mainId.replaceAll("@end", "");
        return layerBaseId.equals(mainBaseId);
    }


    /**
     * 从视频空白 开始创建一个九宫格
     */
    public static TemplateMediaAssetsComposition createComposition(JFTBaseActivity activity, Rect[][] rects) {
        // Builds an empty collage: a Puzzle from the given cell grid, and a 3 s background asset
        // as the composition's first asset. The background path comes from prepareEmptyVideo and
        // stays empty if that step failed.
        String dirPath = MediaFileHelper.getOrCreateOutputPath("");
        TemplateMediaAssetsComposition mac = new TemplateMediaAssetsComposition(dirPath);
        List<MediaAsset> assets = mac.getAssets();
        String backPath = prepareEmptyVideo(activity, mac);
        // Fixed square preview size; fitAssetToRect converts cell fractions to pixels with it.
        Size size = new Size(1080, 1080);
        Puzzle puzzle = new Puzzle();
        mac.setPuzzle(puzzle);
        mac.setVideoPreviewSize(size);

        puzzle.initTempViewRect(rects);
        MediaAsset firstAsset = new MediaAsset(backPath,
                TimeRange.fromMicrosecond(0, (long) (3 * 1000000))
                ,mac.editorDirectory);
        assets.add(firstAsset);
        // 把原始比例调整为0.00001，即成为透明图片覆盖即可。
        firstAsset.getMetadata().scale = 0.00001f;
        firstAsset.getMetadata().scaleX = 0.00001f;
        firstAsset.getMetadata().scaleY = 0.00001f;
        return mac;
    }

    /**
     * 在图片结尾后冻结一层
     *
     * @param mac                 mac
     * @param layerAssetComposition 冻结图层
     * @param computeTail         computeTailL
     */
    private static LayerAssetComposition createTailFreezeLayer(TemplateMediaAssetsComposition mac, LayerAssetComposition layerAssetComposition, double computeTail) {
        // Silent copy placed on the timeline where the source ends, holding a frame near the
        // source's end for computeTail seconds. Example: a source showing at 0 with a range ending
        // at 2,000,000 µs and a 3 s tail gives a copy shown at 2.0, whose range and frozen time
        // both start at 1,850,000.
        LayerAssetComposition layer = layerAssetComposition.copy(mac.editorDirectory);
        layer.showingTime = layerAssetComposition.showingTime + layerAssetComposition.getAsset().getRange().getDuration();
        layer.getAsset().volume = 0;
        // "@end" makes the copy a sibling of its source for sameSourceAs and findSiblingLayers, so
        // refits move it along with the source.
        layer.id = layerAssetComposition.id + "@end";
        TimeRange range = layer.getAsset().getRange();
        range.setStartTime(range.getEndTimeL() - 150000);
        range.setDuration(computeTail);
        // getFreezeFrame() is used without a null check, so the copy must already carry a
        // FreezeFrame.
        FreezeFrame freezeFrame = layer.getAsset().getFreezeFrame();
        freezeFrame.setFreezeFrameTime(range.getStartTimeL());
        freezeFrame.setFreezeFrameEnable(true);
        return layer;
    }


    /**
     * 在layerAsset 头部添加冻结帧
     *
     * @param mac                 mac
     * @param layerAssetComposition layerAssetComposition
     * @param computeHeadTimeL    computeHeadTimeL
     */
    private static LayerAssetComposition createHeadFreezeLayer(TemplateMediaAssetsComposition mac, LayerAssetComposition layerAssetComposition, double computeHeadTimeL) {
        // Silent copy from timeline 0 that holds the first frame of the source's range for
        // computeHeadTimeL seconds, until the source itself starts. getFreezeFrame() is used here
        // without a null check, as in the tail case.
        LayerAssetComposition layer = layerAssetComposition.copy(mac.editorDirectory);
        layer.showingTime = 0;
        // "@start" groups the copy with its source in sameSourceAs.
        layer.id = layerAssetComposition.id + "@start";
        layer.getAsset().volume = 0;
        TimeRange range = layer.getAsset().getRange();
        range.setDuration(computeHeadTimeL);
        FreezeFrame freezeFrame = layer.getAsset().getFreezeFrame();
        freezeFrame.setFreezeFrameTime(range.getStartTimeL());
        freezeFrame.setFreezeFrameEnable(true);
        return layer;
    }


    /**
     * Unlinks each given layer from its cell and clears that cell's assetId, so findLayerOfRect,
     * isRectBound and rebuildRectMap no longer see the pair. The layers themselves are not removed
     * from any composition list.
     */
    public static void releaseLayers(List<LayerAssetComposition> allFreeze) {
        if (null == allFreeze || allFreeze.isEmpty()) return;
        // 移除
        for (LayerAssetComposition layer : allFreeze) {
            Puzzle.PuzzleRect rect = rectByLayer.remove(layer);
            if (null != rect) {
                rect.assetId = "";
            }
        }
    }

    /**
     * 准备空素材
     *
     * @param mac 空素材
     */
    private static String prepareEmptyVideo(JFTBaseActivity activity, TemplateMediaAssetsComposition mac) {

        // Path of alpha_empty.mp4 in the parent of editorDirectory. When that file is missing,
        // MediaUtils2.copyAssets is asked to copy the "empty" asset into that directory, and the
        // path is returned whether or not the file exists afterwards.
        String backPath = "";
        try {
            if (!TextUtils.isEmpty(mac.editorDirectory)) {
                String directory = new File(mac.editorDirectory).getParent();
                String assetOutPath = directory + File.separator + "alpha_empty.mp4";
                File file = new File(assetOutPath);
                if (!file.exists()) {
                    MediaUtils2.copyAssets(activity, "empty", new File(mac.editorDirectory).getParent());
                }
                backPath = assetOutPath;
            }
        } catch (Exception e) {
            // An exception is only logged; if it came before the assignment, the returned path
            // stays empty.
            LogUtils.exception("PuzzleUtils",e);
        }
        return backPath;
    }

    /**
     * 交换素材
     *
     * @param mac 媒体资源
     */
    public static boolean swapRects(TemplateMediaAssetsComposition mac, PuzzleView.PuzzleCell from, PuzzleView.PuzzleCell to) {
        // Both cells must hold a layer, or nothing changes and false is returned.
        if (null == from || null == to) {
            return false;
        }
        LayerAssetComposition layerFrom = findLayerOfRect(from.source);
        LayerAssetComposition layerTo = findLayerOfRect(to.source);
        if (null == layerTo || null == layerFrom) {
            return false;
        }
        // Asset ids and map entries are exchanged first, so later lookups from either side see the
        // new pairing.
        to.source.assetId = layerFrom.getAsset().getId();
        from.source.assetId = layerTo.getAsset().getId();
        rectByLayer.put(layerFrom, to.source);
        rectByLayer.put(layerTo, from.source);

        // Each layer and all its freeze siblings are refitted to the other cell's geometry.
        List<LayerAssetComposition> groupFromAssets = findSiblingLayers(mac, layerFrom);
        for (LayerAssetComposition item : groupFromAssets) {
            fitAssetToRect(mac, item, to.source);
        }
        List<LayerAssetComposition> groupToAssets = findSiblingLayers(mac, layerTo);
        for (LayerAssetComposition item : groupToAssets) {
            fitAssetToRect(mac, item, from.source);
        }
        return true;
    }


    /**
     * Every layer in mac sharing the given layer's source, the given layer included when it is in
     * mac. A null input gives null.
     */
    public static List<LayerAssetComposition> findSiblingLayers(TemplateMediaAssetsComposition mac, LayerAssetComposition layerAssetComposition) {
        if (null == layerAssetComposition) return null;
        List<LayerAssetComposition> assets = new ArrayList<>();
        for (LayerAssetComposition item : mac.getLayers()) {
            if (sameSourceAs(layerAssetComposition, item)) {
                assets.add(item);
            }
        }
        return assets;
    }

    /**
     * Returns the first same-source layer without an active freeze. If there is none, the argument
     * comes back unchanged.
     */
    public static LayerAssetComposition findOriginalLayer(TemplateMediaAssetsComposition mac, LayerAssetComposition layerAssetComposition) {
        if (null == layerAssetComposition) return null;
        for (LayerAssetComposition item : mac.getLayers()) {
            if (sameSourceAs(layerAssetComposition, item)) {
                FreezeFrame freezeFrame = item.getAsset().getFreezeFrame();
                if (null == freezeFrame || !freezeFrame.isFreezeFrameEnable()) {
                    layerAssetComposition = item;
                    break;
                }
            }
        }
        return layerAssetComposition;
    }

    /**
     * Finds the cell whose assetId equals the layer asset's id. Returns null when mac has no
     * Puzzle.
     */
    private static Puzzle.PuzzleRect findRectOfLayer(TemplateMediaAssetsComposition mac, LayerAssetComposition layerAssetComposition) {
        if (null == mac.getPuzzle()) {
            return null;
        }
        Puzzle.PuzzleRect puzzleRect = mac.getPuzzle().getByAssetId(layerAssetComposition.asset.getId());
        return puzzleRect;
    }

    /**
     * @param rect 找到图层
     * @return 矩形对应的图层，未占用返回null
     */
    public static LayerAssetComposition findLayerOfRect(Puzzle.PuzzleRect rect) {
        // 检测rect是否被占用
        if (!isRectBound(rect)) {
            return null;
        }
        // Linear scan of the map comparing cells by identity; the first matching layer is
        // returned.
        for (Map.Entry<LayerAssetComposition, Puzzle.PuzzleRect> entry : rectByLayer.entrySet()) {
            if (rect == entry.getValue()) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * 更新总时长
     *
     * @param mac   mac
     * @param order order
     */
    private static long computeTotalDuration(TemplateMediaAssetsComposition mac, @MediaAssetsComposition.PlayerMode int order) {
        long totalDuration;

        // 3,000,000 µs default, also returned for a null mac or an empty layer list.
        totalDuration = 3000000;
        if (null == mac || mac.getLayers() == null || mac.getLayers().isEmpty()) {
            // 图层为null使用默认3s;
            return totalDuration;
        }
        if (order == 0) {
            // 先取最长的素材时长
            for (LayerAssetComposition wLayer : mac.getLayers()) {
                FreezeFrame freezeFrame = wLayer.getAsset().getFreezeFrame();
                // Only layers carrying a FreezeFrame that is disabled count here. A layer whose
                // FreezeFrame is null is skipped in this branch but counted in the sequential one.
                if (freezeFrame != null && !freezeFrame.isFreezeFrameEnable()) {
                    totalDuration = Math.max(wLayer.getAsset().getRange().getDurationL(), totalDuration);
                }
            }
        } else {
            // The sequential total starts at 0, so it has no 3 s floor; it sums layers without an
            // active freeze.
            totalDuration = 0;
            // 所有素材时长使用主轴相加
            for (LayerAssetComposition wLayer : mac.getLayers()) {
                FreezeFrame freezeFrame = wLayer.getAsset().getFreezeFrame();
                if (freezeFrame == null || !freezeFrame.isFreezeFrameEnable()) {
                    totalDuration += wLayer.getAsset().getRange().getDurationL();
                }
            }
        }
        return totalDuration;
    }


    /**
     * 返回list数组中有相邻的边
     *
     * @param puzzleRectList 全部数组，可能为过滤后的数组
     * @param puzzleRect     目标矩形
     * @param direction      边方向 left = 0 top = 1 right = 2 bottom = 3;
     * @return 相邻的矩形
     */
    private static LinkedHashSet<Puzzle.PuzzleRect> collectAdjacentRects(List<Puzzle.PuzzleRect> puzzleRectList, Puzzle.PuzzleRect puzzleRect, int direction) {
        // Collects every cell along the seam on the given side of puzzleRect. Each neighbour found
        // is searched again in the opposite direction, which finds the cells on puzzleRect's side
        // of the same seam, and so on. Each level removes its own cell from the copy it passes
        // down, which bounds the recursion depth by the list size. The LinkedHashSet drops cells
        // reached more than once.
        LinkedHashSet<Puzzle.PuzzleRect> rects = new LinkedHashSet<>();
        if (null == puzzleRectList) return rects;
        List<Puzzle.PuzzleRect> wPuzzleRectList = new ArrayList<>(puzzleRectList);
        wPuzzleRectList.remove(puzzleRect);
        for (Puzzle.PuzzleRect rect : wPuzzleRectList) {
            // Gap on each axis is the distance between centres minus half the summed sizes; a
            // negative value means the spans overlap. Example: y spans of 0 to 0.5 and 0.25 to
            // 0.75 give 0.25 - 0.5 = -0.25.
            float intervalX = Math.abs((puzzleRect.x() + puzzleRect.width() / 2) - (rect.x() + rect.width() / 2)) - ((puzzleRect.width() + rect.width()) / 2);
            float intervalY = Math.abs((puzzleRect.y() + puzzleRect.height() / 2) - (rect.y() + rect.height() / 2)) - ((puzzleRect.height() + rect.height()) / 2);
            switch (direction) {
                case 0: // 寻找左边相邻
                    // Edges count as touching within 0.05. The overlap check then excludes cells
                    // that only meet at a corner or lie fully above or below.
                    if (puzzleRect.x() >= rect.x() + rect.width() - 0.05 && puzzleRect.x() - (rect.x() + rect.width()) <= 0.05) {
                        // 垂直有交集
                        if (intervalY < 0) {
                            rects.add(rect);
                            // From the left neighbour, search rightward to pick up the other cells
                            // that border the same vertical seam.
                            rects.addAll(collectAdjacentRects(wPuzzleRectList, rect, 2));
                        }
                    }
                    break;
                case 1:// 寻找上边相邻
                    if (puzzleRect.y() >= rect.y() + rect.height() - 0.05 && puzzleRect.y() - (rect.y() + rect.height()) <= 0.05) {
                        // 水平有交集
                        if (intervalX < 0) {
                            rects.add(rect);
                            rects.addAll(collectAdjacentRects(wPuzzleRectList, rect, 3));
                        }
                    }
                    break;
                case 2:// 寻找右边相邻
                    if (rect.x() >= puzzleRect.x() + puzzleRect.width() - 0.05 && rect.x() - (puzzleRect.x() + puzzleRect.width()) <= 0.05) {
                        if (intervalY < 0) {
                            rects.add(rect);
                            rects.addAll(collectAdjacentRects(wPuzzleRectList, rect, 0));
                        }
                    }
                    break;
                case 3:// 寻找下边相邻
                    if (rect.y() >= puzzleRect.y() + puzzleRect.height() - 0.05 && rect.y() - (puzzleRect.y() + puzzleRect.height()) <= 0.05) {
                        // 水平有交集
                        if (intervalX < 0) {
                            rects.add(rect);
                            rects.addAll(collectAdjacentRects(wPuzzleRectList, rect, 1));
                        }
                    }
                    break;
            }
        }
        return rects;
    }


    /**
     * Plain map lookup; null for a layer that is not mapped.
     */
    public static Puzzle.PuzzleRect getRectOfLayer(LayerAssetComposition layer) {
        Puzzle.PuzzleRect rect = rectByLayer.get(layer);
        return rect;
    }

    /**
     * 展平所有矩形
     *
     * @param mac mc
     * @return 全部矩形
     */
    private static List<Puzzle.PuzzleRect> flattenRects(TemplateMediaAssetsComposition mac) {
        // Concatenates the inner arrays in outer-array order. The list is empty when there is no
        // view grid.
        List<Puzzle.PuzzleRect> rects = new ArrayList<>();
        if (null == mac || mac.getPuzzle().getTempViewRect() == null) {
            return rects;
        }
        Puzzle.PuzzleRect[][] puzzleRect = mac.getPuzzle().getTempViewRect();
        for (Puzzle.PuzzleRect[] iRects : puzzleRect) {
            rects.addAll(Arrays.asList(iRects));
        }
        return rects;
    }

    /**
     * How far the bottom edge moves, in canvas fractions. A requested height (height * scale)
     * under 0.15 means no move. Otherwise the delta is clamped so a cell below keeps at least 0.15
     * after shrinking and a cell on the same side keeps at least 0.15 after changing; only the
     * first cell needing a clamp is applied. Example: height 0.5 and scale 1.2 give 0.1, and a
     * cell below of height 0.2 clamps that to 0.05.
     */
    private static float computeBottomDelta(LinkedHashSet<Puzzle.PuzzleRect> puzzleRects, LayerAssetComposition layer, float scale) {
        float bottomDelta;
        Puzzle.PuzzleRect rect = getRectOfLayer(layer);
        float expectH = rect.height() * scale;
        if (expectH < 0.15) {
            // 小于最小尺寸，不调整
            bottomDelta = 0;
        } else {
            float top = rect.y();
            float height = rect.height();
            bottomDelta = expectH - height;
            for (Puzzle.PuzzleRect iRect : puzzleRects) {
                if (iRect.y() - (top + height) >= 0) {
                    // 下方rect 收缩上方
                    if (iRect.height() - bottomDelta < 0.15) {
                        bottomDelta = (float) (iRect.height() - 0.15);
                        break;
                    }
                } else {
                    // 相邻矩形不能小于最小尺寸
                    if (iRect.height() + bottomDelta < 0.15) {
                        bottomDelta = (float) (0.15 - iRect.height());
                        break;
                    }
                }
            }
        }
        return bottomDelta;
    }

    /**
     * Same clamping rule on the x axis: cells left of the left edge shrink and the rest grow.
     * Example: width 0.5 and scale 0.5 request a delta of -0.25. A same-side cell of width 0.3
     * would drop to 0.05, so the delta becomes 0.15 - 0.3 = -0.15.
     */
    private static float computeLeftDelta(LinkedHashSet<Puzzle.PuzzleRect> puzzleRects, LayerAssetComposition layer, float scaleLeft) {
        float leftDelta;
        Puzzle.PuzzleRect rect = getRectOfLayer(layer);
        float expectWidth = rect.width() * scaleLeft;
        if (expectWidth < 0.15) {
            // 小于最小尺寸，不调整
            leftDelta = 0;
        } else {
            float left = rect.x();
            float width = rect.width();
            leftDelta = expectWidth - width;
            for (Puzzle.PuzzleRect iRect : puzzleRects) {
                if (left - (iRect.x() + iRect.width()) >= 0) {
                    // 左侧rect 收缩右边
                    if (iRect.width() - leftDelta < 0.15) {
                        leftDelta = (float) (iRect.width() - 0.15);
                        break;
                    }
                } else {
                    // 相邻矩形不能小于最小尺寸
                    if (iRect.width() + leftDelta < 0.15) {
                        leftDelta = (float) (0.15 - iRect.width());
                        break;
                    }
                }
            }
        }
        return leftDelta;
    }

    /**
     * Mirror for the right edge: cells starting at or past the right edge shrink from their left
     * and the rest grow, with the same 0.15 floor and first-clamp rule.
     */
    private static float computeRightDelta(LinkedHashSet<Puzzle.PuzzleRect> puzzleRects, LayerAssetComposition
            layer, float scaleX) {

        float rightDelta;
        Puzzle.PuzzleRect rect = getRectOfLayer(layer);
        float expectWidth = rect.width() * scaleX;
        if (expectWidth < 0.15) {
            // 小于最小尺寸，不调整
            rightDelta = 0;
        } else {
            float rightPx = rect.x();
            float rightWidth = rect.width();
            rightDelta = expectWidth - rightWidth;
            for (Puzzle.PuzzleRect iRect : puzzleRects) {
                if (iRect.x() - (rightPx + rightWidth) >= 0) {
                    // 右侧rect 收缩左边
                    if (iRect.width() - rightDelta < 0.15) {
                        rightDelta = (float) (iRect.width() - 0.15);
                        break;
                    }
                } else {
                    // 相邻矩形不能小于最小尺寸
                    if (iRect.width() + rightDelta < 0.15) {
                        rightDelta = (float) (0.15 - iRect.width());
                        break;
                    }
                }
            }
        }

        return rightDelta;
    }

    /**
     * Mirror for the top edge using heights: cells wholly above shrink and the rest grow, with the
     * same 0.15 floor.
     */
    private static float computeTopDelta(LinkedHashSet<Puzzle.PuzzleRect> rects, LayerAssetComposition layer, float scaleY) {
        float topDelta;
        Puzzle.PuzzleRect rect = getRectOfLayer(layer);
        float expectH = rect.height() * scaleY;
        if (expectH < 0.15) {
            // 小于最小尺寸，不调整
            topDelta = 0;
        } else {
            float top = rect.y();
            float height = rect.height();
            topDelta = expectH - height;
            for (Puzzle.PuzzleRect iRect : rects) {
                if (top - (iRect.y() + iRect.height()) >= 0) {
                    // 上方rect 收缩下边
                    if (iRect.height() - topDelta < 0.15) {
                        topDelta = (float) (iRect.height() - 0.15);
                        break;
                    }
                } else {
                    // 相邻矩形不能小于最小尺寸
                    if (iRect.height() + topDelta < 0.15) {
                        topDelta = (float) (0.15 - iRect.height());
                        break;
                    }
                }
            }
        }
        return topDelta;
    }


    /**
     * True when some layer is mapped to this cell, using the map's containsValue.
     */
    public static boolean isRectBound(Puzzle.PuzzleRect puzzleRect) {
        return rectByLayer.containsValue(puzzleRect);
    }


    /**
     * Rebuilds the static map for derivedContent: every non-freeze layer whose asset id matches a
     * cell's assetId is mapped to that cell. The map is cleared first, even when derivedContent is
     * null or has no layers.
     */
    public static void rebuildRectMap(TemplateMediaAssetsComposition derivedContent) {
        rectByLayer.clear();
        if (derivedContent == null || derivedContent.getLayers().isEmpty()) return;
        List<LayerAssetComposition> layers = derivedContent.getLayers();
        for (LayerAssetComposition layer : layers) {
            if (layer.asset.getFreezeFrame() != null && layer.asset.getFreezeFrame().isFreezeFrameEnable())
                continue;
            Puzzle.PuzzleRect rect = findRectOfLayer(derivedContent, layer);
            if (null != rect) {
                rectByLayer.put(layer, rect);
            }
        }
    }

    /**
     * 当图层rect发生改变时 调用
     *
     */
    public static void refitAllSiblings(TemplateMediaAssetsComposition mac) {
        // Fits each mapped layer, and every same-source copy of it, to that layer's cell; unmapped
        // freeze copies follow their source this way.
        if (null == mac || mac.getLayers().isEmpty()) {
            return;
        }
        List<LayerAssetComposition> layers = mac.getLayers();
        for (LayerAssetComposition layer : layers) {
            Puzzle.PuzzleRect rect = rectByLayer.get(layer);
            if (null == rect) continue;
            List<LayerAssetComposition> groupAssets = findSiblingLayers(mac, layer);
            for (LayerAssetComposition item : groupAssets) {
                fitAssetToRect(mac, item, rect);
            }
        }
    }

    /**
     * 填充layer到矩形中
     *
     * @param mac               MediaAssetsComposition
     * @param layer             图层
     * @param puzzleRect 矩形区域
     */
    private static void fitAssetToRect(TemplateMediaAssetsComposition mac, LayerAssetComposition
            layer, Puzzle.PuzzleRect puzzleRect) {

        // Places a layer inside its cell with a border inset, scales it to cover the inset area,
        // and centre-crops the overflow.
        Size videoSize = mac.getVideoPreviewSize();

        // Twice the border width as a canvas fraction. Outer edges (within 0.05 of the canvas
        // edge) are inset by half of it and inner edges by a quarter, so horizontal gaps all equal
        // the border width in pixels. Example: border 10 on a 1080-wide preview gives about
        // 0.0185; an outer margin is 0.00926 (10 px), and two facing inner edges move 0.00463
        // each, 10 px together.
        float DIstance = mac.getPuzzle().getBorderWidth() * 2.0f / videoSize.getWidth();
        Rect assetRect = new Rect(puzzleRect.x(), puzzleRect.y(), puzzleRect.width(), puzzleRect.height());
        // A left edge on the canvas border gets a half inset. The width loses a full DIstance when
        // the right edge also touches the border, otherwise half plus a quarter.
        if (puzzleRect.x() < 0.05) {
            assetRect.x += DIstance / 2;
            if (puzzleRect.x() + puzzleRect.width() >= 0.95) {
                assetRect.width -= DIstance;
            } else {
                assetRect.width -= (DIstance / 2 + DIstance / 4);
            }
        } else if (puzzleRect.x() + puzzleRect.width() >= 0.95) {
            assetRect.x += DIstance / 4;
            assetRect.width -= (DIstance / 2 + DIstance / 4);
        } else {
            assetRect.x += DIstance / 4;
            assetRect.width -= DIstance / 2;
        }

        // Vertical insets follow the same rule, reusing the width-based fraction.
        if (puzzleRect.y() < 0.05) {
            assetRect.y += DIstance / 2;
            if (puzzleRect.y() + puzzleRect.height() >= 0.95) {
                assetRect.height -= DIstance;
            } else {
                assetRect.height -= (DIstance / 2 + DIstance / 4);
            }
        } else if (puzzleRect.y() + puzzleRect.height() >= 0.95) {
            assetRect.y += DIstance / 4;
            assetRect.height -= (DIstance / 2 + DIstance / 4);

        } else {
            assetRect.y += DIstance / 4;
            assetRect.height -= DIstance / 2;
        }

        // Pixel size of the inset area, truncated to int.
        Size rectPixelSize = new Size(
                (int) (assetRect.width * videoSize.getWidth()),
                (int) (assetRect.height * videoSize.getHeight()));

        MediaAsset miaAsset = layer.getAsset();

        miaAsset.metadata.center = new Point(assetRect.x + assetRect.width / 2.0f, assetRect.y + assetRect.height / 2.0f);
        Size assetPixelSize = miaAsset.getDimension();
        miaAsset.metadata.center = new Point(assetRect.x + assetRect.width / 2.0f,
                assetRect.y + assetRect.height / 2.0f);

        // Cover fit: the larger factor is applied to both axes, so one axis overflows and is
        // cropped below.
        float scaleX = ((float) rectPixelSize.getWidth()) / assetPixelSize.getWidth();
        float scaleY = ((float) rectPixelSize.getHeight()) / assetPixelSize.getHeight();

        miaAsset.metadata.scale = Math.max(scaleX, scaleY);
        miaAsset.metadata.scaleX = miaAsset.metadata.scale;
        miaAsset.metadata.scaleY = miaAsset.metadata.scale;
        miaAsset.metadata.setCorner(puzzleRect.corner);
        float w = 1;
        float h = 1;
        // The crop fraction on the overflowing axis is that axis's factor divided by the larger
        // one. Example: a 1920x1080 asset into a 540x540 area gives scaleX 0.28125 and scaleY 0.5,
        // so scale is 0.5 and the crop width is 0.5625, centred at x 0.21875.
        if (scaleX > scaleY) {
            h = ((assetRect.height * videoSize.getHeight()) / (assetPixelSize.getHeight()))
                    / miaAsset.metadata.scale;

        } else {
            // layer.size is the cropped area relative to the preview before metadata.scale. In the
            // example it is 0.5625*1920/1080 = 1.0 wide, which times 0.5 matches the 540 px area.
            w = ((assetRect.width * videoSize.getWidth()) / (assetPixelSize.getWidth()))
                    / miaAsset.metadata.scale;
        }
        // 剪切视频
        miaAsset.metadata.croppedRect = new Rect(0.5f - w / 2, 0.5f - h / 2, w, h);
        // 改变layer尺寸
        layer.size = new Point(w * assetPixelSize.getWidth() / videoSize.getWidth(),
                h * assetPixelSize.getHeight() / videoSize.getHeight());

    }

}
