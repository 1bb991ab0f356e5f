/*
 * Places a media asset on the timeline as one layer, with a draw index, a size, a timeline start
 * (showingTime), optional sticker and related-asset data, and a build flag. The JSON constructor
 * reads these with fallbacks and toJson writes them back. copy re-creates an instance by
 * round-tripping through that JSON, then copies the asset for a new root path. Identity rests on a
 * random id alone: equals and hashCode compare only id, which is never serialized or copied, so
 * every constructed or copied instance is distinct. The timing methods read and change both
 * showingTime and the asset's range and keyframes.
 */
package com.aldatro.video.ui.template.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.aldatro.video.ui.template.base.AssetBoundProperty;

import java.util.Objects;
import java.util.UUID;

public class LayerAssetComposition extends AssetBoundProperty<LayerAssetComposition> {
    /**
     * Drawn fresh from UUID for each instance, including each one parsed from JSON, since toJson
     * does not write it.
     */
    public String id = UUID.randomUUID().toString();
    public MediaAsset asset;
    public Boolean isSticker = false;
    public int index;
    public Point size;
    public double showingTime;
    public float rotation = 45;
    public MediaAssetsComposition.RelatedAssetMetadata relatedAssetMetadata;
    public Sticker sticker;
    public boolean buildForMain = false;
    public LayerAssetComposition(){
    }
    /**
     * Asset-based layers start with size (0.5, 0.5), index 0 and showingTime 0, while a JSON layer
     * without a size key gets (1, 1).
     */
    public LayerAssetComposition(MediaAsset asset, boolean isSticker) {
        this();
        this.asset = asset;
        this.isSticker = isSticker;
        index = 0;
        size = new Point(0.5, 0.5);
        showingTime = 0;
    }

    public LayerAssetComposition(JsonObject jsonObject, String rootPath) {
        this();
        asset = new MediaAsset(jsonObject.get("asset").getAsJsonObject(), rootPath);
        this.isSticker = ModelUtils.getBool(jsonObject.get("isSticker"), false);
        // index is only read when size is present; otherwise it stays 0.
        if (jsonObject.has("size")) {
            index = ModelUtils.getInt(jsonObject.get("index"), 0);
            JsonArray array = jsonObject.get("size").getAsJsonArray();
            size = new Point(array.get(0).getAsFloat(), array.get(1).getAsFloat());
        } else {
            size = new Point(1, 1);
        }
        // startTime only matters for deriving showingTime when no showingTime key exists.
        double startTime = ModelUtils.parseTime(jsonObject.get("startTime"), 0);

        if (jsonObject.has("showingTime")) {
            showingTime = ModelUtils.parseTime(jsonObject.get("showingTime"), 0);
        } else {
            // Falls back to startTime plus the asset range's start, e.g. startTime [2] and range
            // start 1 give 3; with no asset range, showingTime stays 0.
            if (asset != null && asset.range != null) {
                showingTime = startTime + asset.range.startTime;
            }
        }
        if (jsonObject.has("center")) {

            JsonArray points = jsonObject.get("center").getAsJsonArray();
            // The center is stored on the asset's metadata, not on this layer, and this class's
            // toJson does not write it back.
            asset.metadata.center =
                    new Point(points.get(0).getAsFloat(), points.get(1).getAsFloat());
        }
        if (jsonObject.has("sticker")) {
            sticker = new Sticker(jsonObject.get("sticker").getAsJsonObject());
        }
        if (jsonObject.has("relatedAssetMetadata")) {
            relatedAssetMetadata = new MediaAssetsComposition.RelatedAssetMetadata(jsonObject.getAsJsonObject("relatedAssetMetadata"));
        }
        this.buildForMain = ModelUtils.getBool(jsonObject.get("buildForMain"), false);
    }

    /**
     * Round-trips through toJson, so the clone gets a new id and takes its timing from the
     * showingTime array, since startTime is written empty. It then swaps in a copy of the asset
     * bound to rootPath.
     */
    public LayerAssetComposition copy(String rootPath) {
        LayerAssetComposition comp = new LayerAssetComposition((JsonObject) this.toJson(), rootPath);
        comp.asset = comp.asset.copy(rootPath);
        return comp;
    }

    public Rect displayRect(android.util.Size presentSize) {
        return asset.displayRect(presentSize, size);
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LayerAssetComposition that = (LayerAssetComposition) o;
        // Only id decides equality, so two layers with identical content but different ids are
        // unequal.
        return id.equals(that.id);
    }

    public MediaAsset getAsset() {
        return this.asset;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Starts at showingTime and passes the asset's composited time as the second value.
     */
    public TimeRange getRange() {
        return new TimeRange(showingTime, this.asset.getCompositedTime());
    }

    public double getShowingTime() {
        return this.showingTime;
    }

    public long getShowingTimeL() {
        return (long) (this.showingTime * 1000000.0);
    }

    public Point getSize() {
        return size;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    public boolean isSticker() {
        return this.isSticker;
    }

    /**
     * Shifts every keyframe of the asset, but showingTime itself is not moved; asset must be set.
     */
    public void onMoveOffset(double moveOffset) {
        for (Keyframe keyframe :
                this.asset.keyframes) {
            keyframe.moveKeyframe(moveOffset);
        }
    }

    /**
     * Splits the range: the start goes to showingTime, and the duration goes to the asset range,
     * which keeps its own start. For example, asset range (1, 4) and range (10, 2) give
     * showingTime 10 and asset range (1, 2); asset.range must already exist.
     */
    public void setRange(TimeRange range) {
        this.showingTime = range.getStartTime();
        this.asset.range =
                new TimeRange(asset.range.startTime, range.getDuration());
    }

    @Override
    public JsonElement toJson() {
        JsonObject map = new JsonObject();
        map.add("asset", asset.toJson());
        map.addProperty("isSticker", isSticker);
        map.addProperty("index", index);
        map.add("size", ModelUtils.toJsonArray(size));
        // startTime is written as an empty array, which parseTime turns into 0, so only
        // showingTime carries the timing on reload.
        map.add("startTime", new JsonArray());
        JsonArray array = new JsonArray();
        // Wrapped in a one-element array, the form parseTime reads through its first element.
        array.add(showingTime);
        map.add("showingTime", array);
        if (sticker != null) {
            map.add("sticker", sticker.toJson());
        }
        if (relatedAssetMetadata != null) {
            map.add("relatedAssetMetadata", relatedAssetMetadata.toJson());
        }
        map.addProperty("buildForMain", buildForMain);
        return map;
    }

    @Override
    public void copyProperty(LayerAssetComposition dest) {
        // The base copy runs before the null check; id is not copied, so dest keeps its own
        // identity under equals.
        super.copyProperty(dest);
        if (dest == null)
            return;
        // Asset, size and sticker are copied into dest's own objects, which are created when dest
        // lacks them; a null source leaves dest's value untouched, and relatedAssetMetadata alone
        // ends up shared by reference.
        if (asset != null) {
            if (dest.asset == null) {
                dest.asset = new MediaAsset();
            }
            asset.copyProperty(dest.asset);
        }
        dest.isSticker = this.isSticker;
        dest.buildForMain = this.buildForMain;
        dest.index = this.index;
        if (size != null) {
            if (dest.size == null) {
                dest.size = new Point();
            }
            size.copyProperty(dest.size);
        }
        dest.showingTime = this.showingTime;
        if (sticker != null) {
            if (dest.sticker == null) {
                dest.sticker = new Sticker();
            }
            sticker.copyProperty(dest.sticker);
        }
        // 直接赋值
        dest.relatedAssetMetadata = this.relatedAssetMetadata;
    }
}
